package app.g100.ui;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import ar.com.torrirel.g100wizard.ActivityMain;

import app.config.ConfigHolder;

/**
 * Manejar el cambio de selección de desconectar al finalizar.
 */
public final class AutoDisconnectListener implements CompoundButton.OnCheckedChangeListener {

    public final WriteDeviceStep owner;

    public AutoDisconnectListener(WriteDeviceStep owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Guardar la última selección del checkbox en las preferencias
        ActivityMain activity = owner.activity;
        // Stored in ActivityMain.prefs so WriteDeviceStep.onActivityCreated can restore the checkbox next time.
        SharedPreferences.Editor editor = ((SharedPreferences) ActivityMain.prefs.value).edit();
        editor.putBoolean("desconexionAutomatica", isChecked);
        editor.apply();
        // Actualizar también la configuración actual
        ConfigHolder configHolder = activity.configHolder;
        // Also applied to the current configuration so it takes effect without re-reading
        // preferences.
        configHolder.getSettings().autoDisconnect = isChecked;
    }
}
