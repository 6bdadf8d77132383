package app.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.l;
import androidx.fragment.app.n_2;

import ar.com.torrirel.g100wizard.R;

public final class DeviceSearchDialogFragment extends n_2 {

    public DeviceListener host;
    public boolean onlyCloseOption;
    public String message;

    @Override
    public final Dialog X() {

        l alertDialogBuilder = new l(k());
        alertDialogBuilder.m(q(R.string.busqueda_dispositivo));
        alertDialogBuilder.h();
        alertDialogBuilder.j(message);

        // Close uses option 0, which does nothing. Yes uses option 1, which starts the reconnect.
        // No uses option 2, which does nothing.
        if (onlyCloseOption) {
            alertDialogBuilder.k(R.string.cerrar, new ButtonClickListener(this, 0));
        } else {
            alertDialogBuilder.l(R.string.si, new ButtonClickListener(this, 1));
            alertDialogBuilder.k(R.string.no, new ButtonClickListener(this, 2));
        }

        return alertDialogBuilder.a();
    }

    @Override
    public final void w(Bundle savedInstanceState) {
        super.w(savedInstanceState);
        // Throws ClassCastException unless r() returns a DeviceListener.
        this.host = (DeviceListener) this.r();
        this.message = g.getString("mensaje");
        // Chooses between a single Close button and a Yes/No pair.
        this.onlyCloseOption = g.getBoolean("soloOpcionCerrar");
    }
}
