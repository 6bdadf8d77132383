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
        int i2 = this.type;
        BluetoothConnectionFragment fragmentConectarG100 = this.fragment;
        switch (i2) {
            // Hands the fragment's h() result to an AppHolder task, with a callback that holds
            // this listener.
            case 0:
                new AppHolder(7).show(fragmentConectarG100.requireActivity(), new ConnectionHolder(27, this));
                break;
            // Any type other than 0 restarts the Bluetooth search.
            default:
                String[] strArr = BluetoothConnectionFragment.requiredPermissions;
                fragmentConectarG100.startBluetoothSearch();
                break;
        }
    }
}
