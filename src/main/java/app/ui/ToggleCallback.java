package app.ui;

import ar.com.torrirel.g100wizard.ActivityMain;
import callbacks.ChoiceListener;

/**
 * Al aceptar establece el flag de las preferencias en true; al rechazar, en false.
 */
public final class ToggleCallback implements ChoiceListener, ConfirmCallback {
    public final ActivityMain activity;

    public ToggleCallback(ActivityMain activity, int kind) {
        this.activity = activity;
    }

    public ToggleCallback(ActivityMain activity) {
        this.activity = activity;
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
