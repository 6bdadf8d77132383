package app.ui.dialogs;

import android.app.Dialog;
import android.content.Context;

import androidx.fragment.app.l;
import androidx.fragment.app.n_2;

import ar.com.torrirel.g100wizard.R;

/**
 * The dialog body is the "mensaje" string read in v(Context) and passed to the builder.
 */
public class ErrorDialogFragment extends n_2 {

    public String message;

    @Override
    public final Dialog X() {

        l alertDialogBuilder = new l(h());
        alertDialogBuilder.m(q(R.string.error_de_validacion));
        alertDialogBuilder.j(message);
        alertDialogBuilder.h();
        alertDialogBuilder.l(R.string.aceptar, null);

        return alertDialogBuilder.a();
    }

    @Override
    public final void v(Context context) {
        super.v(context);
        // Fills message before the builder uses it.
        message = g.getString("mensaje");
    }
}
