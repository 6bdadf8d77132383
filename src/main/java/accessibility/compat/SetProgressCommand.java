/*
 * Empty abstract CommandArguments subtype, recorded as the arguments class of the set-progress
 * entry.
 */
package accessibility.compat;

import androidx.core.view.accessibility.AccessibilityViewCommand;

public abstract class SetProgressCommand extends AccessibilityViewCommand.CommandArguments {
}
