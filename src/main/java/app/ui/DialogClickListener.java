/*
 * Dialog button handler whose target type depends on kind. Kind 0 expects an ActivityMain,
 * dismisses the dialog and cancels its connection request. Any other kind expects a DataSourceStep
 * and puts back its previous selection.
 */
package app.ui;

import android.content.DialogInterface;

import ar.com.torrirel.g100wizard.ActivityMain;
import app.g100.ui.DataSourceStep;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        switch (kind) {
            case 0:
                ActivityMain activity = (ActivityMain) target;

                dialog.dismiss();

                activity.connection.requestCancel(false);

                break;
            default:
                DataSourceStep step = (DataSourceStep) target;
                // Restaurar seleccion previa sin disparar listener
                step.suppressListener = true;
                step.restoreSelection();
                step.suppressListener = false;
                break;
        }
    }
}
