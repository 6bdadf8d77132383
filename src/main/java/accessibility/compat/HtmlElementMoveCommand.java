/*
 * Empty abstract CommandArguments subtype, recorded as the arguments class of ids 1024 and 2048.
 */
package accessibility.compat;

import androidx.core.view.accessibility.AccessibilityViewCommand;

public abstract class HtmlElementMoveCommand extends AccessibilityViewCommand.CommandArguments {
}
