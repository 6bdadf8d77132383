/*
 * Dialog fragment that asks yes or no after an SMS is sent. Both buttons are handled by
 * ProgramCancelListener instances, each given this fragment and a mode. The listener field is
 * filled from the target fragment in onCreate, which the fragment lifecycle runs before
 * onCreateDialog.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ar.com.torrirel.g100wizard.R;

public class SmsDialogFragment extends DialogFragment {

    public ActivityResultListener listener;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(getString(R.string.sms));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(getString(R.string.msg_sms_enviado));

        // Mode 1 is wired to yes and mode 0 to no.
        builder.setPositiveButton(R.string.si, new ProgramCancelListener(this, 1));
        builder.setNegativeButton(R.string.no, new ProgramCancelListener(this, 0));

        return builder.create();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The target fragment (getTargetFragment()) must implement ActivityResultListener, or the cast throws.
        listener = (ActivityResultListener) getTargetFragment();
    }

}
