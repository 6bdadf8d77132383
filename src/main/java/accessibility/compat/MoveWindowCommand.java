package accessibility.compat;

import actionbar.ActionBarHelper;

/**
 * Command class that the action table pairs with the move-window action.
 */
public abstract class MoveWindowCommand extends ActionBarHelper {
}
