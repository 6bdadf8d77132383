package app.ui;

import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.l;

import ar.com.torrirel.g100wizard.ActivityAcercaDe;
import ar.com.torrirel.g100wizard.ActivityMain;
import ar.com.torrirel.g100wizard.R;

import support.AlertParams;
import support.AppHolder;

public final class DebugModeLongClickListener implements View.OnLongClickListener {

    private final ActivityAcercaDe activity;

    public DebugModeLongClickListener(ActivityAcercaDe activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean onLongClick(View v) {
        
        AppHolder prefs = ActivityMain.preferences;
        // A missing flag counts as off. The key must match the one DebugToggleListener writes.
        boolean isDebugActivated = ((SharedPreferences) prefs.value).getBoolean("com.example.devuser.debug", false);
        String title, positiveMsg;
        
        //Debug desactivado --> activarlo.
        if (!isDebugActivated) {
            title = activity.getString(R.string.nota_debug_on);
            positiveMsg = activity.getString(R.string.activar);
        } else {
            title = activity.getString(R.string.nota_debug_off);
            positiveMsg = activity.getString(R.string.desactivar);
        }
        
        l builder = new l(activity);
        builder.j(title);
        builder.h();
        builder.m(activity.getString(R.string.modo_debug));
        // The listener receives the state read now and applies the opposite of it.
        DebugToggleListener toggleListener = new DebugToggleListener(activity, isDebugActivated, prefs);
        // The positive button text and listener are set on the builder's params directly.
        AlertParams params = (AlertParams) builder.b;
        params.positiveButtonText = positiveMsg;
        params.positiveButtonListener = toggleListener;
        builder.k(R.string.cancelar, null);
        builder.a().show();
        
        // Consumes the long press.
        return true;
    }
    
}
