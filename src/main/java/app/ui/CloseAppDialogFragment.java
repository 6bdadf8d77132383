/*
 * Confirms closing the app with a yes/no dialog whose message comes from the "mensaje" argument.
 * onAttach runs before onCreateDialog, so host and message are set by the time the buttons are
 * wired. requireArguments throws IllegalStateException when no Bundle was set, so arguments must
 * be supplied before show. Both buttons use DialogButtonListener2, with kind 1 for yes and kind 0
 * for no.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * DialogFragment para confirmar el cierre de la App.
 */
public final class CloseAppDialogFragment extends DialogFragment {
    public CloseAppHost host;
    public String message;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(getString(ar.com.torrirel.g100wizard.R.string.mnu_item_cerrar_app))
                .setIcon(ar.com.torrirel.g100wizard.R.mipmap.ic_launcher)
                .setMessage(message)
                .setPositiveButton(ar.com.torrirel.g100wizard.R.string.si, new DialogButtonListener2(this, 1))
                .setNegativeButton(ar.com.torrirel.g100wizard.R.string.no, new DialogButtonListener2(this, 0));
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not a CloseAppHost fails here with ClassCastException, and the yes
        // button later casts host to ActivityMain.
        host = (CloseAppHost) context;
        Bundle args = requireArguments();
        message = args.getString("mensaje");
    }
}
