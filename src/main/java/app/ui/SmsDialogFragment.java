package app.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.l;
import androidx.fragment.app.n_2;

import ar.com.torrirel.g100wizard.R;

public class SmsDialogFragment extends n_2 {

    public ActivityResultListener listener;

    @Override
    public final Dialog X() {
        
        l builder = new l(k());
        builder.m(q(R.string.sms));
        builder.h();
        builder.j(q(R.string.msg_sms_enviado));

        // Yes passes 1 and No passes 0 to ProgramCancelListener.
        final int seleccion = 1;
        builder.l(R.string.si, new ProgramCancelListener(this, seleccion));
        builder.k(R.string.no, new ProgramCancelListener(this, 0));

        return builder.a();
    }

    @Override
    public final void w(Bundle savedInstanceState) {
        super.w(savedInstanceState);
        
        // The object returned by r() must implement ActivityResultListener, or the cast throws.
        listener = (ActivityResultListener) r();
    }

}
