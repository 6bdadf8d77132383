/*
 * Holds in the single field value either the app preferences or the licence dialog's callback,
 * depending on which constructor made the object. setFlag casts value to SharedPreferences, so it
 * works only on an object made by AppHolder(Context) on which show has not been called. show
 * replaces value with the callback that the dialog's button listeners read.
 */
package support;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import ar.com.torrirel.g100wizard.R;

import app.ui.ConfirmCallback;
import app.ui.DialogButtonListener;

/**
 * Two roles in one class, told apart by the constructor. AppHolder(Context) keeps the app's single
 * SharedPreferences in value (ActivityMain.prefs). AppHolder(int) is the licence (EULA) dialog:
 * show keeps the ConfirmCallback in value, and DialogButtonListener reads it from there.
 */
public final class AppHolder {

    /** The SharedPreferences of the app, or the ConfirmCallback of the licence dialog. */
    public Object value;

    public AppHolder(Context context) {
        // The file is named package + "_preferences" in private mode, the same name the app's
        // default shared preferences use.
        this.value = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * The licence dialog. The int only tells this constructor apart and is not used.
     */
    public AppHolder(int id) {
        this.value = null;
    }

    /** Stores whether the licence agreement was accepted. */
    public void setFlag(boolean accepted) {
        SharedPreferences.Editor editor = ((SharedPreferences) this.value).edit();
        editor.putBoolean("com.example.devuser.eula", accepted);
        // apply returns at once and writes to disk in the background, while readers in the same
        // process see the new value immediately.
        editor.apply();
    }

    /**
     * Shows the licence agreement. Accept (DialogButtonListener 1) calls callback.onAccept and
     * reject (DialogButtonListener 0) callback.onReject; the dialog cannot be cancelled otherwise.
     */
    public void show(Activity activity, ConfirmCallback callback) {
        // The callback is stored before the dialog is built, because the button listeners fetch it
        // from value only when a button is pressed.
        this.value = callback;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.acuerdo_de_licencia);
        builder.setMessage(R.string.texto_eula);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.aceptar, new DialogButtonListener(this, 1));
        builder.setNegativeButton(R.string.rechazar, new DialogButtonListener(this, 0));
        builder.create().show();
    }
}
