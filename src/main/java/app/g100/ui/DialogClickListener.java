package app.g100.ui;

import android.content.DialogInterface;

import core.ConnectionHolder;
import support.AppHolder;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    // Selects which dialog button this listener handles
    public final int type;
    public final BluetoothConnectionFragment fragment;

    public DialogClickListener(BluetoothConnectionFragment bluetoothConnectionFragment, int i) {
        this.type = i;
        this.fragment = bluetoothConnectionFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The index of the button pressed, i, is ignored; only the type fixed at construction
        // decides the outcome.
        switch (type) {
            // Shows the licence dialog (AppHolder.show) over the fragment's activity, with a
            // ConnectionHolder callback that holds this listener.
            case 0:
                new AppHolder(7).show(fragment.requireActivity(), new ConnectionHolder(27, this));
                break;
            // Any type other than 0 restarts the Bluetooth search.
            default:
                fragment.startBluetoothSearch();
                break;
        }
    }
}
