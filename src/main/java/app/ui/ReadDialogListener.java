/*
 * Both buttons start a device read on the host activity: no (kind 0) passes false to
 * startDeviceRead, and yes, like any other kind, passes true.
 */
package app.ui;

import android.content.DialogInterface;

import ar.com.torrirel.g100wizard.ActivityMain;

public final class ReadDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ReadDialogFragment owner;

    public ReadDialogListener(ReadDialogFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        switch (kind) {
            case 0:
                ((ActivityMain) owner.host).startDeviceRead(false);
                break;
            default:
                ((ActivityMain) owner.host).startDeviceRead(true);
                break;
        }
    }
}
