package app.ui;

import android.view.MenuItem;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ar.com.torrirel.g100wizard.ActivityMain;
import com.google.android.material.navigation.NavigationView;

/**
 * Al aceptar establece el flag de las preferencias en true; al rechazar, en false.
 * Kind 0 also handles the drawer's item choice. The one-argument form is registered by showStep
 * as fragment lifecycle callbacks: it re-enables the navigation buttons once the step is resumed.
 */
public final class ToggleCallback extends FragmentManager.FragmentLifecycleCallbacks implements NavigationView.OnNavigationItemSelectedListener, ConfirmCallback {
    public final ActivityMain activity;

    public ToggleCallback(ActivityMain activity, int kind) {
        this.activity = activity;
    }

    public ToggleCallback(ActivityMain activity) {
        this.activity = activity;
    }

    /**
     * The choice is kept and handled by MenuItemListener once the drawer has closed.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        activity.pendingMenuItem = item;
        activity.drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * showStep disables one button against double taps; both come back with the next step, and
     * this callback is then removed, since showStep registers a new one on each call.
     */
    @Override
    public void onFragmentResumed(FragmentManager fm, Fragment f) {
        activity.previousButton.setEnabled(true);
        activity.nextButton.setEnabled(true);
        fm.unregisterFragmentLifecycleCallbacks(this);
    }

    @Override
    public void onAccept() {
        // prefs is a static holder on ActivityMain, so the flag is shared by every activity
        // instance rather than kept per instance.
        ActivityMain.prefs.setFlag(true);
    }

    @Override
    public void onReject() {
        ActivityMain.prefs.setFlag(false);
    }
}
