package app.sidesheet;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.sidesheet.SideSheetBehavior;

import accessibility.compat.w_2;

import tasks.DispatchRunnable;

import viewutil.ViewLayoutState;

/**
 * Accessibility action that moves the sheet to a fixed state; it always reports the action as
 * handled.
 */
public final class SettleCallback implements w_2 {
    public final SideSheetBehavior behavior;
    public final int state;

    public SettleCallback(SideSheetBehavior behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }

    @Override
    public boolean i(View view) {
        behavior.getClass();
        // Dragging (1) and settling (2) are transient states, so requesting them throws.
        if (state == 1 || state == 2) {
            throw new IllegalArgumentException(
                    "STATE_"
                            + (state == 1 ? "DRAGGING" : "SETTLING")
                            + " should not be set externally.");
        }

        if (behavior.o != null && behavior.o.get() != null) {
            View sheet = (View) behavior.o.get();
            DispatchRunnable settleRunnable = new DispatchRunnable(state, 1, behavior);

            // Defer the settle while a layout pass is pending.
            ViewParent parent = sheet.getParent();
            // The settle is deferred only when the sheet has already been laid out once. A sheet
            // not yet laid out settles at once.
            boolean postSettle =
                    parent != null &&
                            parent.isLayoutRequested() &&
                            ViewLayoutState.isLaidOut(sheet);
            if (postSettle) {
                sheet.post(settleRunnable);
            } else {
                settleRunnable.run();
            }
        } else {
            // With no sheet view held, the state goes straight to r.
            behavior.r(state);
        }
        return true;
    }
}
