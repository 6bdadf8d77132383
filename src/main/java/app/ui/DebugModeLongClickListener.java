/*
 * Long-pressing a view on the about screen offers to toggle debug mode. The current flag is read
 * from the shared preferences held by ActivityMain.prefs, and the dialog text and positive label
 * are chosen to match it. The change itself is left to a DebugToggleListener that is given that
 * snapshot of the flag.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import ar.com.torrirel.g100wizard.ActivityAcercaDe;
import ar.com.torrirel.g100wizard.ActivityMain;
import ar.com.torrirel.g100wizard.R;

import support.AppHolder;

public final class DebugModeLongClickListener implements View.OnLongClickListener {

    private final ActivityAcercaDe activity;

    public DebugModeLongClickListener(ActivityAcercaDe activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean onLongClick(View v) {
        
        AppHolder prefs = ActivityMain.prefs;
        // A missing key reads as false, so debug mode starts off.
        boolean isDebugActivated = ((SharedPreferences) prefs.value).getBoolean("com.example.devuser.debug", false);
        String message, positiveMsg;
        
        //Debug desactivado --> activarlo.
        if (!isDebugActivated) {
            message = activity.getString(R.string.nota_debug_on);
            positiveMsg = activity.getString(R.string.activar);
        } else {
            message = activity.getString(R.string.nota_debug_off);
            positiveMsg = activity.getString(R.string.desactivar);
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(activity.getString(R.string.modo_debug));
        // The listener gets the state read above, not the state at the moment the button is
        // pressed.
        DebugToggleListener toggleListener = new DebugToggleListener(activity, isDebugActivated, prefs);
        builder.setPositiveButton(positiveMsg, toggleListener);
        builder.setNegativeButton(R.string.cancelar, null);
        builder.create().show();
        
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
    
}
