/*
 * Runnable for ActivityMain with two jobs, chosen by mode. Mode 0 closes the connection, moving to
 * the UI thread first when needed. Any other mode ends a read/write session by restoring the
 * screen and the drawer and clearing the session state.
 */
package app.ui;

import android.os.Looper;

import androidx.drawerlayout.widget.DrawerLayout;

import ar.com.torrirel.g100wizard.ActivityMain;

public final class MainActivityTask implements Runnable {

    private final int mode;
    private final ActivityMain activity;
    
    public MainActivityTask(ActivityMain activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
    
    @Override
    public void run() {
        switch (mode) {
            case 0:
                
                // The idle timeout runs on the scheduler thread; the close, which may show an
                // alert, runs on the UI thread.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    // Re-posts this same task, so its second run takes the main-thread path and
                    // performs the close.
                    activity.runOnUiThread(this);
                    break;
                }
                activity.closeConnection(false);
                
                break;
                
            default:
                
                activity.readWriteSession.logoAnimation.stop();
                activity.showStep(activity.lastStep, true, -1);
                activity.drawerToggle.setDrawerIndicatorEnabled(true);
                activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                // Cleared only after the animation and showStep calls have used these fields;
                // clearing them first would leave those calls with null references.
                activity.lastStep = null;
                activity.readWriteSession = null;
                
        }
    }
    
}
