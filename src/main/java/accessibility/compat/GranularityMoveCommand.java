/*
 * Empty abstract CommandArguments subtype, recorded as the arguments class of ids 256 and 512.
 */
package accessibility.compat;

import androidx.core.view.accessibility.AccessibilityViewCommand;

public abstract class GranularityMoveCommand extends AccessibilityViewCommand.CommandArguments {
}
