/*
 * Shows the about screen: the toolbar gets the title and a version subtitle, the EULA and
 * privacy-policy links get AboutClickListener kinds 0 and 1, and the logo gets a long-click
 * listener bound to this activity. The version label gains a debug marker when the debug
 * preference is set. That preference comes from the static ActivityMain.prefs, which
 * ActivityMain.onCreate assigns.
 */
package ar.com.torrirel.g100wizard;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ui.AboutClickListener;
import app.ui.DebugModeLongClickListener;

public class ActivityAcercaDe extends AppCompatActivity {
    public static final int INITIAL_MODE;
    public TextView versionLabel;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_acerca_de);
        this.setSupportActionBar((Toolbar) this.findViewById(R.id.toolBarAcercaDe));
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(this.getString(R.string.acerca_de));
            actionBar.setSubtitle(this.getString(R.string.app_name) + " - v " + "2.9.4");
        }
        TextView linkEula = this.findViewById(R.id.linkEula);
        linkEula.setOnClickListener(new AboutClickListener(this, 0));
        TextView linkPoliticaDePrivacidad = this.findViewById(R.id.linkPoliticaDePrivacidad);
        linkPoliticaDePrivacidad.setOnClickListener(new AboutClickListener(this, 1));
        this.versionLabel = this.findViewById(R.id.lblVersion);
        // This is the same key that ActivityMain reads into debugEnabled and uses for its subtitle
        // suffix, so both screens agree on debug mode.
        if (((SharedPreferences) ActivityMain.prefs.value).getBoolean("com.example.devuser.debug", false)) {
            this.versionLabel.setText(String.format("%1$s %2$s %3$s", "Versión:", "2.9.4", "(Modo Debug)"));
        } else {
            this.versionLabel.setText("Versión: " + "2.9.4");
        }
        ImageView logoG100 = this.findViewById(R.id.logoG100);
        // A long click is the only way this screen offers to reach DebugModeLongClickListener.
        logoG100.setOnLongClickListener(new DebugModeLongClickListener(this));
    }

    static {
        INITIAL_MODE = 0;
    }
}
