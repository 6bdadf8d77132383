package accessibility.compat;

import actionbar.ActionBarHelper;

/**
 * Command class that the action table pairs with action id 131072.
 */
public abstract class SetSelectionCommand extends ActionBarHelper {
}
