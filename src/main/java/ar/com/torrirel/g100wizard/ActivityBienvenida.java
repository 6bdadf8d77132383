/*
 * Shows the welcome screen: the start button gets a ClickHandler of kind 3 bound to this activity,
 * and the label shows a fixed version text.
 */
package ar.com.torrirel.g100wizard;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import listeners.ClickHandler;

public class ActivityBienvenida extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_bienvenida);
        Button buttonComenzar = this.findViewById(R.id.buttonComenzar);
        buttonComenzar.setOnClickListener(new ClickHandler(3, this));
        TextView textViewVersion = this.findViewById(R.id.textViewVersion);
        textViewVersion.setText("Versión: 2.9.4");
    }
}
