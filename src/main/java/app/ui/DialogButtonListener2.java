package app.ui;

import android.content.DialogInterface;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import ar.com.torrirel.g100wizard.ActivityMain;
import app.g100.ui.BluetoothConnectionFragment;

/**
 * Kind selects both the button and the owner type. 0 is the close dialog's no button and does
 * nothing, 1 expects a CloseAppDialogFragment, and any other value expects a
 * PermissionsDialogFragment.
 */
public final class DialogButtonListener2 implements DialogInterface.OnClickListener {
    public final int kind;
    public final DialogFragment owner;

    public DialogButtonListener2(DialogFragment owner, int kind) {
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

                if (listener.connection.isProgrammerConnected()) {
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
                        // That permission exists from API 31: below it the adapter is turned off.
                        if (Build.VERSION.SDK_INT < 31 || ContextCompat.checkSelfPermission(listener, "android.permission.BLUETOOTH_CONNECT") == 0) {
                            listener.bluetoothAdapter.disable();
                        }
                    }
                    listener.finish();
                }
                break;
            default:
                PermissionResultListener sharedListener = ((PermissionsDialogFragment) owner).host;
                if (sharedListener != null) {
                    // Request code 2 identifies this request in the permission result callback.
                    // Asked through the fragment so that the result reaches it.
                    ((Fragment) sharedListener).requestPermissions(BluetoothConnectionFragment.requiredPermissions, 2);
                    break;
                }
                break;
        }
    }
}
