/*
 * Handles clicks on the about screen's entries, choosing the action from the mode fixed at
 * construction. Mode 0 passes the activity and a ConnectionHolder wrapping this listener to
 * AppHolder.show. Any other mode opens a privacy policy dialog built from a layout resource.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import ar.com.torrirel.g100wizard.ActivityAcercaDe;
import ar.com.torrirel.g100wizard.R;

import core.ConnectionHolder;
import support.AppHolder;

public final class AboutClickListener implements View.OnClickListener {
    
    /**
     * 0 selects the AppHolder path; every other value shows the privacy policy dialog.
     */
    private final int mode;
    private final ActivityAcercaDe activity; //Cada caso utiliza la misma Activity.

    public AboutClickListener(ActivityAcercaDe activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                new AppHolder(7).show(activity, new ConnectionHolder(26, this));
                break;

            default:

                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                final LayoutInflater inflater = activity.getLayoutInflater();
                // Inflated with a null parent and attachToRoot false, because setView below hands
                // the view to the dialog.
                final View layout = inflater.inflate(R.layout.layout_politica_privacidad, null, false);

                builder.setView(layout);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setTitle(activity.getString(R.string.politica_de_privacidad));
                builder.setPositiveButton(R.string.cerrar, null);
                builder.create().show();
                
                break;
        }
    }

}
