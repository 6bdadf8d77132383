package app.ui;

import android.app.Dialog;
import android.content.Context;

import androidx.fragment.app.l;
import androidx.fragment.app.n_2;

/**
 * Muestra el texto de ayuda de una sección.
 */
public final class HelpDialogFragment
        extends n_2 {
    public String helpText;
    public String sectionName;

    /**
     * Crea el cuadro de diálogo asociado a este DialogFragment
     */
    @Override
    public Dialog X() {
        // The title shows the ayuda string with the section name on a second line.
        l builder = new l(k());
        builder.h();
        builder.m(q(ar.com.torrirel.g100wizard.R.string.ayuda) + "\n" + sectionName);
        builder.j(helpText);
        builder.l(ar.com.torrirel.g100wizard.R.string.cerrar, null);
        return builder.a();
    }

    @Override
    public void v(Context context) {
        super.v(context);
        // Keys must match those written by ActionClickListener and MenuItemListener; a missing key
        // leaves the field null.
        helpText = g.getString("textoAyuda");
        sectionName = g.getString("seccion");
    }
}
