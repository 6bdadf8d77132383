/*
 * Shows a fixed notice built from the restart title and message strings, with one accept button
 * whose null listener just closes the dialog. It takes no arguments and keeps no state.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public final class RestartDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(getString(ar.com.torrirel.g100wizard.R.string.dialogo_reinicio_app));
        builder.setIcon(ar.com.torrirel.g100wizard.R.mipmap.ic_launcher);
        builder.setMessage(getString(ar.com.torrirel.g100wizard.R.string.msg_dialogo_reinicio_app));
        builder.setPositiveButton(ar.com.torrirel.g100wizard.R.string.aceptar, null);
        return builder.create();
    }
}
