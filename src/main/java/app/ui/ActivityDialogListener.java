package app.ui;

import android.content.DialogInterface;

import ar.com.torrirel.g100wizard.ActivityMain;
import app.g100.ui.SelectDeviceStep;

/**
 * Kinds 0 and 2 both close the connection and return to device selection. Kind 1 dismisses and
 * disconnects, and any other kind only dismisses.
 */
public final class ActivityDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ActivityMain activity;

    public ActivityDialogListener(ActivityMain activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        switch (kind) {
            case 0:
                // The step is shown first: the disconnect events that follow show their wait
                // dialog on it, and it must be attached by then.
                this.activity.showStep(new SelectDeviceStep(), false, -1);
                this.activity.closeConnection(false);
                break;
            case 1:
                dialog.dismiss();
                this.activity.connection.requestCancel(false);
                break;
            case 2:
                // The step is shown first: the disconnect events that follow show their wait
                // dialog on it, and it must be attached by then.
                this.activity.showStep(new SelectDeviceStep(), false, -1);
                this.activity.closeConnection(false);
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}
