/*
 * Empty abstract CommandArguments subtype, recorded as the arguments class of the move-window
 * entry.
 */
package accessibility.compat;

import androidx.core.view.accessibility.AccessibilityViewCommand;

public abstract class MoveWindowCommand extends AccessibilityViewCommand.CommandArguments {
}
