/*
 * Records the answer to the licence dialog and, for the Bluetooth step, carries that step where it
 * is needed. The constructor resolves fragment from target once, according to kind. onAccept and
 * onReject write the acceptance flag through ActivityMain.prefs, and only kind 27 goes on into the
 * step's startConnection.
 */
package core;

import ar.com.torrirel.g100wizard.ActivityMain;

import app.g100.ui.BluetoothConnectionFragment;
import app.g100.ui.DialogClickListener;
import app.ui.ConfirmCallback;

/**
 * One class, three roles chosen by kind: 26 answers the licence dialog opened from the About
 * screen; 27 answers the licence dialog opened from the Bluetooth step (target is that step's
 * DialogClickListener) and, when accepted, goes on with the connection; 28 only carries the
 * Bluetooth step to BluetoothConnectThread (target is the fragment).
 */
public final class ConnectionHolder implements ConfirmCallback {
    public final int kind;
    public final Object target;
    /** The Bluetooth step (kinds 27 and 28), null otherwise. */
    public final BluetoothConnectionFragment fragment;

    public ConnectionHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
        switch (kind) {
            // The fragment is read from the listener at construction time, so the
            // DialogClickListener must already hold it; if it does not, onAccept for kind 27 has
            // no step to continue.
            case 27 -> this.fragment = ((DialogClickListener) target).fragment;
            case 28 -> this.fragment = (BluetoothConnectionFragment) target;
            default -> this.fragment = null;
        }
    }

    @Override
    public void onAccept() {
        // Stored before the step goes on, so startConnection finds the licence accepted.
        ActivityMain.prefs.setFlag(true);
        if (kind == 27) {
            fragment.startConnection();
        }
    }

    @Override
    public void onReject() {
        // A rejection only records the flag: no step continues, whatever the kind.
        ActivityMain.prefs.setFlag(false);
    }
}
