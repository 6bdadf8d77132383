package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.n_2;

/**
 * DialogFragment para informar sobre los permisos requeridos.
 */
public class PermissionsDialogFragment extends n_2 {
    public PermissionsHost host;

    @Override
    public final Dialog X() {
        // There is only a continue button, which requests
        // BluetoothConnectionFragment.requiredPermissions; no negative button is offered.
        AlertDialog.Builder builder = new AlertDialog.Builder(h());
        builder.setTitle(q(ar.com.torrirel.g100wizard.R.string.permisos))
                .setIcon(ar.com.torrirel.g100wizard.R.mipmap.ic_launcher)
                .setMessage(ar.com.torrirel.g100wizard.R.string.msg_permisos)
                .setPositiveButton(ar.com.torrirel.g100wizard.R.string.continuar, new DialogButtonListener2(this, 2));
        return builder.create();
    }

    @Override
    public final void w(Bundle savedInstanceState) {
        super.w(savedInstanceState);
        // The stored host must be a BluetoothConnectionFragment; a null host makes the button do
        // nothing.
        host = (PermissionsHost) r();
    }
}
