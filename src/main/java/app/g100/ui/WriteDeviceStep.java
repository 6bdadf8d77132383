package app.g100.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import ar.com.torrirel.g100wizard.ActivityMain;
import ar.com.torrirel.g100wizard.R;

import app.net.DeviceEvent;
import app.ui.ActionClickListener;
import app.ui.WriteStepListener;
import listeners.ClickHandler;

/**
 * Paso para grabar el equipo. Muestra los botones Guardar y Escribir
 * y la opción de desconectar al finalizar.
 */
public class WriteDeviceStep extends WizardStep implements WriteStepListener {

    /**
     * Zero here means no title resource; the title comes from getTitle.
     */
    public static final int DEFAULT_VALUE = 0;
    public Button writeButton;
    public CheckBox disconnectCheckBox;

    public WriteDeviceStep() {
        super("programarEquipo");
    }

    @Override
    public final void restoreSelection() {
        // Nada que setear en defecto cuando se crea el panel de escribir
    }

    @Override
    public final String getHelpText() {
        return getString(R.string.ayuda_escribir_equipo);
    }

    @Override
    public final int getMenuItemId() {
        return R.id.itemEscribirEquipo;
    }

    @Override
    public final int getTitleResId() {
        return DEFAULT_VALUE;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.grabar_equipo);
    }

    @Override
    public final void saveSettings() {

    }

    @Override
    public final boolean isComplete() {
        return true;
    }

    @Override
    public final void onEvent(DeviceEvent event) {
        // Las condiciones de habilitación se registran acá en base a los eventos
        // de la conexión.
        boolean ready = event.code == 8;
        writeButton.setEnabled(ready);
        disconnectCheckBox.setEnabled(ready);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Habilitar en base al estado actual de la conexión
        boolean ready = activity.connection.hub.deviceState == 8;
        writeButton.setEnabled(ready);
        disconnectCheckBox.setEnabled(ready);
        // Mostrar la última selección de desconectar al finalizar
        disconnectCheckBox.setChecked(((SharedPreferences) ActivityMain.prefs.value).getBoolean("desconexionAutomatica", true));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_escribir_equipo, container, false);
        // Botón para guardar
        Button saveFromFormButton;
        saveFromFormButton = v.findViewById(R.id.btnGuardar);
        saveFromFormButton.setOnClickListener(new ActionClickListener(2, this));
        // Botón para iniciar la escritura
        writeButton = v.findViewById(R.id.btnEscribir);
        writeButton.setOnClickListener(new ClickHandler(5, this));
        // El checkbox con el mensaje "Desconectar al finalizar"
        disconnectCheckBox = v.findViewById(R.id.chkBoxDesconectar);
        disconnectCheckBox.setOnCheckedChangeListener(new AutoDisconnectListener(this));

        return v;
    }
}
