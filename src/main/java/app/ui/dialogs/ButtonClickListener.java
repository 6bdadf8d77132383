/*
 * Handles a click on a device-search dialog button; the option code fixed at construction picks
 * the action, and only option 1 (yes) acts, by clearing the host's pending-retry flag and starting
 * a new Bluetooth search.
 */
package app.ui.dialogs;

import android.content.DialogInterface;

import app.g100.ui.BluetoothConnectionFragment;

public final class ButtonClickListener implements DialogInterface.OnClickListener {

    public final int option;
    public final DeviceSearchDialogFragment dialog;

    public ButtonClickListener(DeviceSearchDialogFragment deviceSearchDialog, int option) {
        this.option = option;
        dialog = deviceSearchDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {

        // 0: close, 1: yes, other: no
        switch (option) {
            case 0:
                break;
            case 1:
                // The host is cast to BluetoothConnectionFragment, so a yes click throws
                // ClassCastException when the host is any other DeviceListener.
                BluetoothConnectionFragment fragment = (BluetoothConnectionFragment) dialog.host;
                fragment.retryPending = false;
                fragment.startBluetoothSearch();
                break;
            default:
                break;
        }
    }
}
