package app.sidesheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.d_2;

import com.google.android.material.sidesheet.SideSheetBehavior;

import java.util.Set;

public final class SideSheetDragCallback extends support.ActionBarHelper {
    public final SideSheetBehavior behavior;

    public SideSheetDragCallback(SideSheetBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public void onStateChanged(int state) {
        // Forwards the dragging state only when g is set.
        if (state == 1 && behavior.g) {
            behavior.r(1);
        }
    }

    @Override
    public void onPositionChanged(View releasedChild, int left, int top) {
        View selectorsButton = behavior.p != null ? (View) behavior.p.get() : null;
        if (selectorsButton != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) selectorsButton.getLayoutParams();
            if (layoutParams != null) {
                int left2 = releasedChild.getLeft();
                releasedChild.getRight();
                // The margin tracks how far the sheet's left edge is short of m. Example: m = 1080
                // and left = 780 give a rightMargin of 300. Past m the margin keeps its last
                // value.
                int maxLeft = ((SideSheetBehavior) behavior.a.behavior).m;
                if (left2 <= maxLeft) {
                    layoutParams.rightMargin = maxLeft - left2;
                }
                selectorsButton.setLayoutParams(layoutParams);
            }
        }

        final Set listeners = behavior.t;
        if (!listeners.isEmpty()) {
            final sheet.SheetEdgeHelper helper = behavior.a;
            helper.getHiddenOffset();
            helper.getExpandedOffset();
            for (Object listener : listeners) {
                d_2.i(listener);
                throw null;
            }
        }
    }

    @Override
    public void onRelease(View releasedChild, float xVelocity, float yVelocity) {
        int targetState;
        final sheet.SheetEdgeHelper helper = behavior.a;
        helper.getClass();
        // Any leftward fling expands the sheet, whatever its position.
        if (xVelocity < 0.0f) {
            // Settle to expanded.
            targetState = 3;
        } else if (Math.abs(releasedChild.getRight()
                + (((SideSheetBehavior) helper.behavior).k * xVelocity)) > 0.5f) {
            // Hides on a mainly horizontal release with yVelocity above 500, or when the left edge
            // is past the midpoint. Example: expanded 0 and hidden 1000 hide when left > 500.
            boolean swipedDownUnderMinimumVelocity =
                    Math.abs(xVelocity) > Math.abs(yVelocity) && yVelocity > 500;
            boolean movedSufficientlyPastThreshold =
                    releasedChild.getLeft() > (helper.getHiddenOffset() - helper.getExpandedOffset()) / 2;
            if (swipedDownUnderMinimumVelocity || movedSufficientlyPastThreshold) {
                // Settle to hidden.
                targetState = 5;
            } else {
                // Settle to expanded.
                targetState = 3;
            }
        } else {
            // With no or mainly vertical x velocity, the nearer offset wins; a tie goes to hidden.
            if (xVelocity == 0.f
                    || !(Math.abs(xVelocity) > Math.abs(yVelocity))) {
                if (Math.abs(releasedChild.getLeft() - helper.getExpandedOffset())
                        < Math.abs(releasedChild.getLeft() - helper.getHiddenOffset())) {
                    // Settle to expanded.
                    targetState = 3;
                } else {
                    // Settle to hidden.
                    targetState = 5;
                }
            } else {
                // Settle to hidden.
                targetState = 5;
            }
        }
        behavior.s(releasedChild, targetState, true);
    }

    @Override
    public int clampLeft(View child, int left) {
        // Keeps the left edge between the expanded offset and m.
        return support.ActionBarHelper.clamp(left, behavior.a.getExpandedOffset(), behavior.m);
    }

    @Override
    public int clampTop(View child, int top) {
        // Returning the current top means the sheet never moves vertically.
        return child.getTop();
    }

    @Override
    public int getHorizontalRange(View child) {
        return behavior.m;
    }

    @Override
    public boolean canCapture(View child, int pointerId) {
        // h is the current state; no new drag is captured while it is 1, dragging.
        if (behavior.h == 1) {
            return false;
        }

        // Only the sheet view held in o can be captured.
        return behavior.o != null && behavior.o.get() == child;
    }
}
