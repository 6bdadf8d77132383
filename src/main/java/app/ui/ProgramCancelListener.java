/*
 * Button handler for an SmsDialogFragment whose listener must be a BluetoothConnectionFragment.
 * Kind 0 reports that programming was cancelled, and any other kind starts a new Bluetooth search
 * on that fragment.
 */
package app.ui;

import android.content.DialogInterface;

import ar.com.torrirel.g100wizard.R;
import app.g100.ui.BluetoothConnectionFragment;

public final class ProgramCancelListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final SmsDialogFragment owner;

    public ProgramCancelListener(SmsDialogFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                // A listener of another type fails here with ClassCastException.
                BluetoothConnectionFragment listener = (BluetoothConnectionFragment) owner.listener;
                listener.activity.showMessage(listener.getString(R.string.programacion_cancelada), true);
                break;
            default:
                ((BluetoothConnectionFragment) owner.listener).startBluetoothSearch();
                break;
        }
    }
}
