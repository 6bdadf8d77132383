/*
 * Handles the write confirmation buttons and reaches the activity through the host fragment cast
 * to WriteDeviceStep. No (kind 0) reports the write as cancelled, and yes starts it.
 */
package app.ui;

import android.content.DialogInterface;

import ar.com.torrirel.g100wizard.ActivityMain;
import app.g100.ui.WriteDeviceStep;
import app.net.CommState;
import tasks.MessageRunnable;

public final class WriteDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final WriteDialogFragment owner;

    public WriteDialogListener(WriteDialogFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        switch (kind) {
            case 0:
                ((WriteDeviceStep) owner.host).activity.showMessage("Escritura cancelada!", true);
                break;
            default:
                ActivityMain activity = ((WriteDeviceStep) owner.host).activity;

                final String titulo = "Grabando Equipo Asociado";
                final String text = "Iniciando escritura.\nEspere por favor...\n";
                // The waiting message is queued on the UI thread, and the ESCRIBIENDO event
                // carrying the same text is fired before writeDevice is called.
                activity.runOnUiThread(new MessageRunnable(activity, titulo, text, 3));
                activity.connection.fireCommunicationEvent(CommState.ESCRIBIENDO, text);
                activity.connection.writeDevice();
                break;
        }
    }
}
