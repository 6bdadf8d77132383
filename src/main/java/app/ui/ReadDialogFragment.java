package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import androidx.fragment.app.n_2;

/**
 * DialogFragment para confirmar lectura del equipo.
 */
public final class ReadDialogFragment extends n_2 {
    public ReadDialogHost host;

    @Override
    public Dialog X() {
        // MenuItemListener shows this only while the connection state is 8, and either button
        // leads to a read.
        AlertDialog.Builder builder = new AlertDialog.Builder(k());
        builder.setTitle(q(ar.com.torrirel.g100wizard.R.string.mnu_item_leer_equipo))
                .setIcon(ar.com.torrirel.g100wizard.R.mipmap.ic_launcher)
                .setMessage(q(ar.com.torrirel.g100wizard.R.string.nota_leer_equipo_dialogo))
                .setPositiveButton(ar.com.torrirel.g100wizard.R.string.si, new ReadDialogListener(this, 1))
                .setNegativeButton(ar.com.torrirel.g100wizard.R.string.no, new ReadDialogListener(this, 0));
        return builder.create();
    }

    @Override
    public void v(Context context) {
        super.v(context);
        // The host context must implement ReadDialogHost and, for ReadDialogListener, also be an
        // ActivityMain.
        host = (ReadDialogHost) context;
    }
}
