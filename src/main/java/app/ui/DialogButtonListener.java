/*
 * Routes a dialog button press to the ConfirmCallback stored in an AppHolder's value, then
 * dismisses the dialog. Mode 0 reports a rejection; any other mode reports an acceptance.
 */
package app.ui;

import android.content.DialogInterface;

import support.AppHolder;

public final class DialogButtonListener implements DialogInterface.OnClickListener {

    private final int mode;
    private final AppHolder builder;
    
    public DialogButtonListener(AppHolder builder, int mode) {
        this.mode = mode;
        this.builder = builder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                
                ConfirmCallback callback;
                
                // A null callback is skipped, but the dialog is still dismissed.
                if ((callback = (ConfirmCallback) builder.value) != null)
                    callback.onReject();
                
                dialog.dismiss();
                
                break;
                
            default:
                
                // The value is read at click time, not when the listener was built.
                if ((callback = (ConfirmCallback) builder.value) != null)
                    callback.onAccept();
                
                dialog.dismiss();
                
                break;
            
        }
    }

}
