/*
 * Explains the required permissions with one continue button, handled by DialogButtonListener2
 * with kind 2, which requests them through host. onCreate takes host from the target fragment, so
 * the caller must set a target that implements PermissionResultListener. With no target, host is
 * null and the button requests nothing.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * DialogFragment para informar sobre los permisos requeridos.
 */
public class PermissionsDialogFragment extends DialogFragment {
    public PermissionResultListener host;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(getString(ar.com.torrirel.g100wizard.R.string.permisos))
                .setIcon(ar.com.torrirel.g100wizard.R.mipmap.ic_launcher)
                .setMessage(ar.com.torrirel.g100wizard.R.string.msg_permisos)
                .setPositiveButton(ar.com.torrirel.g100wizard.R.string.continuar, new DialogButtonListener2(this, 2));
        return builder.create();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = (PermissionResultListener) getTargetFragment();
    }
}
