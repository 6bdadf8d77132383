package accessibility.compat;

import actionbar.ActionBarHelper;

/**
 * Command class that the action table pairs with the scroll-to-position action.
 */
public abstract class ScrollToPositionCommand extends ActionBarHelper {
}
