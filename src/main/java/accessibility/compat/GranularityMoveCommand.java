package accessibility.compat;

import actionbar.ActionBarHelper;

/**
 * Command class that the action table pairs with ids 256 and 512.
 */
public abstract class GranularityMoveCommand extends ActionBarHelper {
}
