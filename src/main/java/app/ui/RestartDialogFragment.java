package app.ui;

import android.app.Dialog;

import androidx.fragment.app.l;
import androidx.fragment.app.n_2;

public final class RestartDialogFragment extends n_2 {
    @Override
    public Dialog X() {
        // Informational only: the single accept button has no listener, so it triggers no action
        // of its own.
        l builder = new l(k());
        builder.m(q(ar.com.torrirel.g100wizard.R.string.dialogo_reinicio_app));
        builder.h();
        builder.j(q(ar.com.torrirel.g100wizard.R.string.msg_dialogo_reinicio_app));
        builder.l(ar.com.torrirel.g100wizard.R.string.aceptar, null);
        return builder.a();
    }
}
