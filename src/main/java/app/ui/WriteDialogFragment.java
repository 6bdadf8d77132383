/*
 * Asks for confirmation before writing the device, with yes and no buttons handled by
 * WriteDialogListener with kinds 1 and 0. onCreate takes host from the target fragment before the
 * dialog is built, so the caller must set a target fragment before showing it.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import ar.com.torrirel.g100wizard.R;

public final class WriteDialogFragment extends DialogFragment {
    public WriteStepListener host;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(getString(R.string.grabar_equipo));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(getString(R.string.nota_escribir_equipo_dialogo));
        // Kind 1 starts the write, and kind 0 reports it cancelled.
        builder.setPositiveButton(R.string.si, new WriteDialogListener(this, 1));
        builder.setNegativeButton(R.string.no, new WriteDialogListener(this, 0));
        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The object stored here must be a WriteStepListener and, for WriteDialogListener, also a
        // WriteDeviceStep. Otherwise the buttons fail with ClassCastException.
        host = (WriteStepListener) getTargetFragment();
    }
}
