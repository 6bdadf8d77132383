/*
 * Shows a help dialog titled with the help label and, on a second line, the section name, with the
 * help text as its message and one close button. onAttach reads the "textoAyuda" and "seccion"
 * arguments before onCreateDialog runs, so the caller must set both before show.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Muestra el texto de ayuda de una sección.
 */
public final class HelpDialogFragment
        extends DialogFragment {
    public String helpText;
    public String sectionName;

    /**
     * Crea el cuadro de diálogo asociado a este DialogFragment
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setIcon(ar.com.torrirel.g100wizard.R.mipmap.ic_launcher);
        // A missing "seccion" argument reads as null, which the string concatenation prints as
        // "null".
        builder.setTitle(getString(ar.com.torrirel.g100wizard.R.string.ayuda) + "\n" + sectionName);
        builder.setMessage(helpText);
        builder.setPositiveButton(ar.com.torrirel.g100wizard.R.string.cerrar, null);
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = requireArguments();
        helpText = args.getString("textoAyuda");
        sectionName = args.getString("seccion");
    }
}
