/*
 * Builds a non-cancelable wait dialog from the dialogo_de_espera layout. It fills in the given
 * title and the localized wait message, hides the cancel row, removes the window's own background,
 * and keeps the cancel row, close button and message view in public fields.
 */
package app.ui.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.com.torrirel.g100wizard.ActivityMain;
import ar.com.torrirel.g100wizard.R;

import java.util.Objects;

/**
 * Dialogo de espera
 */
public final class WaitDialog extends Dialog {

    /**
     * The constructor hides this row, and it stays reachable through this field.
     */
    public final LinearLayout cancelLayout;
    public final Button closeButton;
    public final TextView messageView;

    public WaitDialog(ActivityMain parent, String title) {
        super(parent);

        // Inflate layout
        View dialogView = getLayoutInflater().inflate(R.layout.dialogo_de_espera, null);

        // Get interface elements
        TextView textView = (TextView) dialogView.findViewById(R.id.textViewTitulo);
        cancelLayout = (LinearLayout) dialogView.findViewById(R.id.layoutBtnCancelar);
        closeButton = (Button) dialogView.findViewById(R.id.btnCerrar);
        messageView = (TextView) dialogView.findViewById(R.id.msg);

        // Get message
        String message = parent.getString(R.string.espere);
        if (message != null) {
            messageView.setText(message);
        }

        // Set layout
        textView.setText(title);
        // requestWindowFeature has to come before setContentView, because Android throws an
        // AndroidRuntimeException if a window feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(dialogView);

        // Set transparent background
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Don't allow the dialog to be cancelled
        setCancelable(false);

        // Hide dialog's cancel option
        cancelLayout.setVisibility(View.GONE);
    }
}
