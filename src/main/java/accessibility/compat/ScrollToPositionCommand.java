/*
 * Empty abstract CommandArguments subtype, recorded as the arguments class of the
 * scroll-to-position entry.
 */
package accessibility.compat;

import androidx.core.view.accessibility.AccessibilityViewCommand;

public abstract class ScrollToPositionCommand extends AccessibilityViewCommand.CommandArguments {
}
