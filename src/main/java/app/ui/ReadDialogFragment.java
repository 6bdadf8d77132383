/*
 * Asks whether to read the device, with yes and no buttons handled by ReadDialogListener with
 * kinds 1 and 0. onAttach takes host from the attaching context before the dialog is built.
 * ReadDialogListener later casts host to ActivityMain, so the fragment must be shown from that
 * activity.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * DialogFragment para confirmar lectura del equipo.
 */
public final class ReadDialogFragment extends DialogFragment {
    public ReadDialogHost host;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(getString(ar.com.torrirel.g100wizard.R.string.mnu_item_leer_equipo))
                .setIcon(ar.com.torrirel.g100wizard.R.mipmap.ic_launcher)
                .setMessage(getString(ar.com.torrirel.g100wizard.R.string.nota_leer_equipo_dialogo))
                .setPositiveButton(ar.com.torrirel.g100wizard.R.string.si, new ReadDialogListener(this, 1))
                .setNegativeButton(ar.com.torrirel.g100wizard.R.string.no, new ReadDialogListener(this, 0));
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not a ReadDialogHost throws ClassCastException here.
        host = (ReadDialogHost) context;
    }
}
