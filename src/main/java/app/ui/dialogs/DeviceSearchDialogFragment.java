/*
 * Builds the device-search alert dialog from the fragment arguments. onCreate reads the host,
 * message and close-only flag, and onCreateDialog, which the fragment lifecycle calls after it,
 * turns them into either a single close button or a yes/no pair, each backed by a
 * ButtonClickListener carrying its option code.
 */
package app.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.net.DeviceListener;
import ar.com.torrirel.g100wizard.R;

public final class DeviceSearchDialogFragment extends DialogFragment {

    public DeviceListener host;
    public boolean onlyCloseOption;
    public String message;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireContext());
        alertDialogBuilder.setTitle(getString(R.string.busqueda_dispositivo));
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setMessage(message);

        // The flag comes from getBoolean, which yields false when "soloOpcionCerrar" is absent, so
        // the yes/no pair is the default.
        if (onlyCloseOption) {
            alertDialogBuilder.setNegativeButton(R.string.cerrar, new ButtonClickListener(this, 0));
        } else {
            alertDialogBuilder.setPositiveButton(R.string.si, new ButtonClickListener(this, 1));
            alertDialogBuilder.setNegativeButton(R.string.no, new ButtonClickListener(this, 2));
        }

        return alertDialogBuilder.create();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException unless getTargetFragment() returns a DeviceListener.
        this.host = (DeviceListener) this.getTargetFragment();
        // requireArguments throws IllegalStateException when the fragment was created without an
        // arguments Bundle.
        Bundle args = requireArguments();
        this.message = args.getString("mensaje");
        this.onlyCloseOption = args.getBoolean("soloOpcionCerrar");
    }
}
