/*
 * Carries a UI action and its arguments, all fixed at construction, to be run on the main thread.
 * run casts target to ActivityMain and the other fields to the types its kind needs: title and
 * message to String, and extra to View.OnClickListener for kind 2.
 */
package tasks;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import ar.com.torrirel.g100wizard.ActivityMain;

import app.ui.WaitStep;

/**
 * Runs on the UI thread. kind 2 shows the current step's wait dialog (title, message, cancel
 * command). kind 3 starts a read/write session: the current step is kept in lastStep and a
 * WaitStep with the title and the first log line replaces it until MainActivityTask 1
 * ends the session.
 */
public final class MessageRunnable implements Runnable {
    public final Object target;
    public final Object title;
    public final Object message;
    public final Object extra;
    public final int kind;

    public MessageRunnable(Object target, Object title, Object message, int kind) {
        // extra is left null, which suits kind 3, since that kind never reads it.
        this(target, title, message, null, kind);
    }

    public MessageRunnable(Object target, Object title, Object message, Object extra, int kind) {
        this.target = target;
        this.title = title;
        this.message = message;
        this.extra = extra;
        this.kind = kind;
    }

    @Override
    public void run() {
        ActivityMain activity = (ActivityMain) target;
        switch (kind) {
            case 2:
                activity.currentStep.showProgressDialog((String) title, (String) message, (View.OnClickListener) extra);
                break;
            // Any kind other than 2 starts a session.
            default:
                // The current step must be saved before showStep replaces it, so the end of the
                // session can return to it.
                activity.lastStep = activity.currentStep;
                activity.readWriteSession = new WaitStep((String) title, (String) message);
                activity.showStep(activity.readWriteSession, true, -1);
                // The drawer stays closed and without its indicator until the session ends.
                activity.drawerToggle.setDrawerIndicatorEnabled(false);
                activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                break;
        }
    }
}
