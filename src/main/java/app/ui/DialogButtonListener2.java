package app.ui;

import android.content.DialogInterface;
import android.os.Build;

import androidx.fragment.app.n_2;
import ar.com.torrirel.g100wizard.ActivityMain;
import app.g100.ui.BluetoothConnectionFragment;
import compat.PermissionChecker;

/**
 * Kind selects both the button and the owner type. 0 is the close dialog's no button and does
 * nothing, 1 expects a CloseAppDialogFragment, and any other value expects a
 * PermissionsDialogFragment.
 */
public final class DialogButtonListener2 implements DialogInterface.OnClickListener {
    public final int kind;
    public final n_2 owner;

    public DialogButtonListener2(n_2 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                break;
            case 1:
                ActivityMain listener = (ActivityMain) ((CloseAppDialogFragment) owner).host;

                if (listener.connection.isConnected()) {
                    // Conectado: desconectar y cerrar
                    listener.cancelTimeout();
                    // Marks that the activity should finish once disconnected, since finish() is
                    // not called on this branch.
                    listener.finishOnDisconnect = true;
                    listener.closeConnection(false);
                } else {
                    // No conectado: cerrar directamente
                    listener.finishOnDisconnect = false;
                    // Apagar el Bluetooth si corresponde
                    if ((Build.VERSION.SDK_INT < 33) && (listener.disableBluetoothOnDisconnect)) {
                        // Bluetooth is turned off only below API 33, only when the activity asks
                        // for it, and only with BLUETOOTH_CONNECT granted (result 0).
                        if (PermissionChecker.check(listener, "android.permission.BLUETOOTH_CONNECT") != 0) {
                            break;
                        }
                        listener.bluetoothAdapter.disable();
                    }
                    listener.finish();
                }
                break;
            default:
                PermissionsHost sharedListener = ((PermissionsDialogFragment) owner).host;
                if (sharedListener != null) {
                    // Request code 2 identifies this request in the permission result callback.
                    PermissionChecker.request(((BluetoothConnectionFragment) sharedListener).activity, BluetoothConnectionFragment.requiredPermissions, 2);
                    break;
                }
                break;
        }
    }
}
