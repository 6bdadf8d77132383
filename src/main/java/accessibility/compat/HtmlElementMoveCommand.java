package accessibility.compat;

import actionbar.ActionBarHelper;

/**
 * Command class that the action table pairs with ids 1024 and 2048.
 */
public abstract class HtmlElementMoveCommand extends ActionBarHelper {
}
