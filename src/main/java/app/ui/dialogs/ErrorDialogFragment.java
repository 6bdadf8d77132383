/*
 * Shows a validation-error alert whose only button, accept, has no listener and so just dismisses
 * the dialog.
 */
package app.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ar.com.torrirel.g100wizard.R;

/**
 * The dialog body is the "mensaje" string read in onAttach(Context) and passed to the builder.
 */
public class ErrorDialogFragment extends DialogFragment {

    public String message;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity());
        alertDialogBuilder.setTitle(getString(R.string.error_de_validacion));
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setPositiveButton(R.string.aceptar, null);

        return alertDialogBuilder.create();
    }

    /**
     * onAttach runs before onCreateDialog in the fragment lifecycle, so message is set before the
     * builder reads it. requireArguments throws IllegalStateException if no Bundle was supplied,
     * and a missing "mensaje" key leaves message null.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = requireArguments();
        message = args.getString("mensaje");
    }
}
