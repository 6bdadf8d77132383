package accessibility.compat;

import actionbar.ActionBarHelper;

/**
 * Command class that the action table pairs with action id 2097152.
 */
public abstract class SetTextCommand extends ActionBarHelper {
}
