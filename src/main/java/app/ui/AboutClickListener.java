package app.ui;

import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.l;

import ar.com.torrirel.g100wizard.ActivityAcercaDe;
import ar.com.torrirel.g100wizard.R;

import support.AlertParams;
import support.AppHolder;
import support.ConnectionHolder;

public final class AboutClickListener implements View.OnClickListener {
    
    private final int mode;
    private final ActivityAcercaDe activity; //Cada caso utiliza la misma Activity.

    public AboutClickListener(ActivityAcercaDe activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        // Mode 0 runs an AppHolder built with 7; any other mode shows the privacy policy dialog.
        switch (mode) {
            case 0:
                new AppHolder(7).execute(activity, new ConnectionHolder(26, this));
                break;

            default:

                final int defaultButtonRes = R.string.cerrar;
                final l builder = new l(activity);
                final LayoutInflater inflater = activity.getLayoutInflater();
                final int policyLayout = R.layout.layout_politica_privacidad;
                final View layout = inflater.inflate(policyLayout, null, false);

                ((AlertParams) builder.b).view = layout;
                builder.h();
                builder.m(activity.getString(R.string.politica_de_privacidad));
                // Close button with no listener of its own.
                builder.l(defaultButtonRes, null);
                builder.a().show();
                
                break;
        }
    }

}
