/*
 * Empty abstract CommandArguments subtype, recorded as the arguments class of id 131072.
 */
package accessibility.compat;

import androidx.core.view.accessibility.AccessibilityViewCommand;

public abstract class SetSelectionCommand extends AccessibilityViewCommand.CommandArguments {
}
