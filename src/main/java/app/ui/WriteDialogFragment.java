package app.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.l;
import androidx.fragment.app.n_2;
import ar.com.torrirel.g100wizard.R;

public final class WriteDialogFragment extends n_2 {
    public PollRunnable host;

    @Override
    public Dialog X() {
        l builder = new l(k());
        builder.m(q(R.string.grabar_equipo));
        builder.h();
        builder.j(q(R.string.nota_escribir_equipo_dialogo));
        builder.l(R.string.si, new WriteDialogListener(this, 1));
        builder.k(R.string.no, new WriteDialogListener(this, 0));
        return builder.a();
    }

    @Override
    public void w(Bundle savedInstanceState) {
        super.w(savedInstanceState);
        // The object stored here must be a PollRunnable and, for WriteDialogListener, also a
        // WriteDeviceStep. Otherwise the buttons fail with ClassCastException.
        host = (PollRunnable) r();
    }
}
