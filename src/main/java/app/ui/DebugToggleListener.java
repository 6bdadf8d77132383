/*
 * Applies the debug toggle once the user confirms it: the flag passed in decides the direction,
 * and the listener sets the opposite value. Each branch updates the about screen's version label,
 * writes the preference and mirrors it into the static ActivityMain.debugEnabled. A toast naming
 * the new state is shown last.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import ar.com.torrirel.g100wizard.ActivityAcercaDe;
import ar.com.torrirel.g100wizard.ActivityMain;
import ar.com.torrirel.g100wizard.R;

import support.AppHolder;

public final class DebugToggleListener implements DialogInterface.OnClickListener {

    /**
     * State before the toggle; false means this click turns debug mode on.
     */
    private final boolean debugEnabled;
    private final ActivityAcercaDe activity;
    private final AppHolder prefs;

    public DebugToggleListener(ActivityAcercaDe activity, boolean debugEnabled, AppHolder prefs) {
        this.activity = activity;
        this.debugEnabled = debugEnabled;
        this.prefs = prefs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final int messageRes;

        if (!debugEnabled) {
            activity.versionLabel.setText(String.format("%1$s %2$s %3$s",
                                                        "Versi\u00f3n:",
                                                        "2.9.4",
                                                        "(Modo Debug)"));

            messageRes = R.string.debug_activado;

            SharedPreferences.Editor editor = ((SharedPreferences) prefs.value).edit();
            editor.putBoolean("com.example.devuser.debug", true);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a later read of the key already sees the new value.
            editor.apply();

            ActivityMain.debugEnabled = true;
        } else {
            activity.versionLabel.setText("Versi\u00f3n: 2.9.4");

            messageRes = R.string.debug_desactivado;

            SharedPreferences.Editor editor = ((SharedPreferences) prefs.value).edit();
            editor.putBoolean("com.example.devuser.debug", false);
            editor.apply();

            ActivityMain.debugEnabled = false;
        }

        Toast.makeText(activity, activity.getString(messageRes), Toast.LENGTH_SHORT).show();
    }

}
