package accessibility.compat;

import actionbar.ActionBarHelper;

/**
 * Command class that the action table pairs with the set-progress action.
 */
public abstract class SetProgressCommand extends ActionBarHelper {
}
