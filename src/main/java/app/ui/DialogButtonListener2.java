package app.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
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
                ActivityMain activity = (ActivityMain) ((CloseAppDialogFragment) owner).host;

                if (activity.connection.isProgrammerConnected()) {
                    // Conectado: desconectar y cerrar
                    activity.cancelTimeout();
                    // Marks that the activity should finish once disconnected, since finish() is
                    // not called on this branch.
                    activity.finishOnDisconnect = true;
                    activity.closeConnection(false);
                } else {
                    // No conectado: cerrar directamente
                    activity.finishOnDisconnect = false;
                    // Apagar el Bluetooth si corresponde
                    if ((Build.VERSION.SDK_INT < 33) && (activity.disableBluetoothOnDisconnect)) {
                        // Bluetooth is turned off only below API 33, only when the activity asks
                        // for it, and only with BLUETOOTH_CONNECT granted.
                        // That permission exists from API 31: below it the adapter is turned off.
                        if (Build.VERSION.SDK_INT < 31 || ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                            activity.bluetoothAdapter.disable();
                        }
                    }
                    activity.finish();
                }
                break;
            default:
                PermissionResultListener host = ((PermissionsDialogFragment) owner).host;
                if (host != null) {
                    // Request code 2 identifies this request in the permission result callback.
                    // Asked through the fragment so that the result reaches it.
                    ((Fragment) host).requestPermissions(BluetoothConnectionFragment.requiredPermissions, 2);
                    break;
                }
                break;
        }
    }
}
