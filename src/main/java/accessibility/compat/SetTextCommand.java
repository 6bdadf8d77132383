/*
 * Empty abstract CommandArguments subtype, recorded as the arguments class of id 2097152.
 */
package accessibility.compat;

import androidx.core.view.accessibility.AccessibilityViewCommand;

public abstract class SetTextCommand extends AccessibilityViewCommand.CommandArguments {
}
