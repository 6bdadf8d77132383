/*
 * Defines a fixed table of accessibility actions. Each entry pairs a numeric id with an optional
 * platform AccessibilityNodeInfo.AccessibilityAction, an optional view command and an optional
 * arguments class. The static initializer builds every entry once, when the class loads. If an
 * entry's platform constant needs a newer API level, it passes null, and the constructor then
 * builds the platform action from the android.R.id value. getId and getLabel read from the wrapped
 * platform action, and equals and hashCode compare only that action. Below API 21 no platform
 * action exists, so id and label fall back to 0 and null.
 */
package accessibility.compat;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityViewCommand;

public final class AccessibilityActionCompat {
    public static final AccessibilityActionCompat actionClearFocus;
    public static final AccessibilityActionCompat actionClick;
    public static final AccessibilityActionCompat actionCollapse;
    public static final AccessibilityActionCompat actionDismiss;
    public static final AccessibilityActionCompat actionExpand;
    public static final AccessibilityActionCompat actionFocus;
    public static final AccessibilityActionCompat actionScrollBackward;
    public static final AccessibilityActionCompat actionScrollDown;
    public static final AccessibilityActionCompat actionScrollForward;
    public static final AccessibilityActionCompat actionScrollUp;
    /**
     * Platform action. From API 21 it is never null, because the constructor builds one when none
     * is passed. Below API 21 it holds whatever was passed, which is null for every entry in the
     * static block.
     */
    public final Object action;
    /**
     * The id given to the constructor, stored even when a ready platform action is supplied. getId
     * does not read it; it asks the platform action instead.
     */
    public final int actionId;
    /**
     * Arguments type the action expects, such as SetTextCommand for id 2097152. It is null for
     * entries that take no arguments.
     */
    public final Class commandClass;
    /**
     * Command passed to the full constructor; every entry in the static block passes null.
     */
    public final AccessibilityViewCommand viewCommand;

    static {
        // The int-only ids are single bits that double from 1 up to 2097152. Entries given a
        // command class record which arguments type the action carries, such as
        // GranularityMoveCommand for 256 and 512.
        actionFocus = new AccessibilityActionCompat(1);
        actionClearFocus = new AccessibilityActionCompat(2);
        new AccessibilityActionCompat(4);
        new AccessibilityActionCompat(8);
        actionClick = new AccessibilityActionCompat(16);
        new AccessibilityActionCompat(32);
        new AccessibilityActionCompat(64);
        new AccessibilityActionCompat(128);
        new AccessibilityActionCompat(256, GranularityMoveCommand.class);
        new AccessibilityActionCompat(512, GranularityMoveCommand.class);
        new AccessibilityActionCompat(1024, HtmlElementMoveCommand.class);
        new AccessibilityActionCompat(2048, HtmlElementMoveCommand.class);
        actionScrollForward = new AccessibilityActionCompat(4096);
        actionScrollBackward = new AccessibilityActionCompat(8192);
        new AccessibilityActionCompat(16384);
        new AccessibilityActionCompat(32768);
        new AccessibilityActionCompat(65536);
        new AccessibilityActionCompat(131072, SetSelectionCommand.class);
        actionExpand = new AccessibilityActionCompat(262144);
        actionCollapse = new AccessibilityActionCompat(524288);
        actionDismiss = new AccessibilityActionCompat(1048576);
        new AccessibilityActionCompat(2097152, SetTextCommand.class);
        // Each later entry passes the platform constant only on the API level that defines it, and
        // null otherwise. With null, the constructor builds the action from the android.R.id
        // value. Example: ACTION_PAGE_UP needs 29, so on API 28 the action is built from
        // accessibilityActionPageUp with a null label.
        int sdk = Build.VERSION.SDK_INT;
        new AccessibilityActionCompat(sdk >= 23 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN : null, android.R.id.accessibilityActionShowOnScreen, null, null, null);
        new AccessibilityActionCompat(sdk >= 23 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION : null, android.R.id.accessibilityActionScrollToPosition, null, null, ScrollToPositionCommand.class);
        actionScrollUp = new AccessibilityActionCompat(sdk >= 23 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP : null, android.R.id.accessibilityActionScrollUp, null, null, null);
        new AccessibilityActionCompat(sdk >= 23 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT : null, android.R.id.accessibilityActionScrollLeft, null, null, null);
        actionScrollDown = new AccessibilityActionCompat(sdk >= 23 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN : null, android.R.id.accessibilityActionScrollDown, null, null, null);
        new AccessibilityActionCompat(sdk >= 23 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT : null, android.R.id.accessibilityActionScrollRight, null, null, null);
        new AccessibilityActionCompat(sdk >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_UP : null, android.R.id.accessibilityActionPageUp, null, null, null);
        new AccessibilityActionCompat(sdk >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_DOWN : null, android.R.id.accessibilityActionPageDown, null, null, null);
        new AccessibilityActionCompat(sdk >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_LEFT : null, android.R.id.accessibilityActionPageLeft, null, null, null);
        new AccessibilityActionCompat(sdk >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_RIGHT : null, android.R.id.accessibilityActionPageRight, null, null, null);
        new AccessibilityActionCompat(sdk >= 23 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK : null, android.R.id.accessibilityActionContextClick, null, null, null);
        new AccessibilityActionCompat(sdk >= 24 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS : null, android.R.id.accessibilityActionSetProgress, null, null, SetProgressCommand.class);
        new AccessibilityActionCompat(sdk >= 26 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_MOVE_WINDOW : null, android.R.id.accessibilityActionMoveWindow, null, null, MoveWindowCommand.class);
        new AccessibilityActionCompat(sdk >= 28 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TOOLTIP : null, android.R.id.accessibilityActionShowTooltip, null, null, null);
        new AccessibilityActionCompat(sdk >= 28 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_HIDE_TOOLTIP : null, android.R.id.accessibilityActionHideTooltip, null, null, null);
        new AccessibilityActionCompat(sdk >= 30 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PRESS_AND_HOLD : null, android.R.id.accessibilityActionPressAndHold, null, null, null);
        new AccessibilityActionCompat(sdk >= 30 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_IME_ENTER : null, android.R.id.accessibilityActionImeEnter, null, null, null);
        new AccessibilityActionCompat(sdk >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_START : null, android.R.id.accessibilityActionDragStart, null, null, null);
        new AccessibilityActionCompat(sdk >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_DROP : null, android.R.id.accessibilityActionDragDrop, null, null, null);
        new AccessibilityActionCompat(sdk >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_CANCEL : null, android.R.id.accessibilityActionDragCancel, null, null, null);
        new AccessibilityActionCompat(sdk >= 33 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TEXT_SUGGESTIONS : null, android.R.id.accessibilityActionShowTextSuggestions, null, null, null);
    }

    /**
     * Builds an entry from an id alone, with no label, command or arguments class. On API 21 and
     * later this yields a platform action with that id and a null label.
     */
    public AccessibilityActionCompat(int actionId) {
        this(null, actionId, null, null, null);
    }

    /**
     * Relies on the constructor rule that action is non-null from API 21, so the cast reads the
     * platform id. For example, actionClick is built from 16 and returns 16. Below API 21 it
     * always returns 0, whatever actionId holds.
     */
    public final int getId() {
        if (Build.VERSION.SDK_INT >= 21) {
            return ((AccessibilityNodeInfo.AccessibilityAction) this.action).getId();
        }
        return 0;
    }

    /**
     * Entries built from an id alone got a null label, so they return null here too. Below API 21
     * the result is always null.
     */
    public final CharSequence getLabel() {
        if (Build.VERSION.SDK_INT >= 21) {
            return ((AccessibilityNodeInfo.AccessibilityAction) this.action).getLabel();
        }
        return null;
    }

    @Override
    public final boolean equals(Object other) {
        // Only the wrapped platform actions are compared; actionId, commandClass and viewCommand
        // play no part.
        if (other == null || !(other instanceof AccessibilityActionCompat)) {
            return false;
        }
        Object otherAction = ((AccessibilityActionCompat) other).action;
        Object ownAction = this.action;
        // Two entries whose action is null, which is every entry below API 21, are equal to each
        // other.
        return ownAction == null ? otherAction == null : ownAction.equals(otherAction);
    }

    @Override
    public final int hashCode() {
        Object ownAction = this.action;
        // Mirrors equals by hashing only the wrapped action, giving 0 when it is null.
        if (ownAction != null) {
            return ownAction.hashCode();
        }
        return 0;
    }

    /**
     * Same as the id-only constructor but also records the arguments class. The static block uses
     * it, for example, for 131072 with SetSelectionCommand.
     */
    public AccessibilityActionCompat(int actionId, Class commandClass) {
        this(null, actionId, null, null, commandClass);
    }

    /**
     * action is the platform action or null; label is used only when a platform action has
     * to be built from the id.
     */
    public AccessibilityActionCompat(Object action, int actionId, String label, AccessibilityViewCommand command, Class commandClass) {
        this.actionId = actionId;
        this.viewCommand = command;
        // From API 21 a null action is replaced by a new platform action with id actionId. Example:
        // ACTION_SHOW_ON_SCREEN on API 21 becomes a built action with the show-on-screen id and a
        // null label.
        if (Build.VERSION.SDK_INT < 21 || action != null) {
            this.action = action;
        } else {
            this.action = new AccessibilityNodeInfo.AccessibilityAction(actionId, label);
        }
        this.commandClass = commandClass;
    }
}
