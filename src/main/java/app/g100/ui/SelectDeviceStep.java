package app.g100.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import ar.com.torrirel.g100wizard.ActivityMain;
import ar.com.torrirel.g100wizard.R;

import app.util.AppUtils;
import app.net.CommChannel;
import app.net.ConnectionType;

import model.DeviceModel;
import support.AppHolder;

/**
 * Pantalla para seleccionar el tipo de equipo y el método de programación.
 */
public class SelectDeviceStep extends WizardStep {

    public static final int DEFAULT_VALUE = 0;

    public RadioButton radioBluetooth;

    /**
     * Modelo de equipo seleccionado actualmente.
     */
    public DeviceModel selectedModel;

    /**
     * Tipo de conexión seleccionado actualmente.
     */
    public ConnectionType selectedProgrammer;
    public RadioButton radioWifi;
    public RadioButton radioUsb;
    public RadioButton radioSms;
    public RadioGroup radioGroupDevice;
    public RadioGroup radioGroupProgrammer;

    public SelectDeviceStep() {
        super("seleccionarEquipo");
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Botones de los tipos de programador
        radioBluetooth = view.findViewById(R.id.radioButtonBluetooth);
        radioWifi = view.findViewById(R.id.radioButtonWifi);
        radioUsb = view.findViewById(R.id.radioButtonUSB);
        radioSms = view.findViewById(R.id.radioButtonProgSMS);
        radioGroupProgrammer = view.findViewById(R.id.radioGroupMetodoProgramacion);
        // A non-zero id routes changes to the SelectDeviceStep branch of RadioSelectionListener.
        radioGroupProgrammer.setOnCheckedChangeListener(new RadioSelectionListener(this, 1));
        // Lista de tipos de equipo
        radioGroupDevice = view.findViewById(R.id.radioGroupTipoEquipo);
        radioGroupDevice.setOnCheckedChangeListener(new RadioCheckListener(1, this));
    }

    @Override
    public final void restoreSelection() {
        // Recuperar el tipo de modelo y el de programador preferidos
        AppHolder prefs = ActivityMain.prefs;
        // Defaults apply when nothing is stored. valueOf throws IllegalArgumentException if a
        // stored name no longer matches a DeviceModel constant.
        selectedModel = DeviceModel.valueOf(((SharedPreferences) prefs.value).getString("ultimoEquipo", "G100_2G_GPRS"));
        // Same rule: the stored name must match a ConnectionType constant or valueOf throws.
        ConnectionType last = ConnectionType.valueOf(((SharedPreferences) prefs.value).getString("ultimoProgramador", "BLUETOOTH"));
        selectedProgrammer = last;
        // Acomodar los RadioButtons de acuerdo al último programador
        selectProgrammerRadio(selectedProgrammer);
        // Acomodar la lista de equipos según el modelo que estaba siendo usado
        switch (selectedModel) {
            case G100_2G_GPRS:
                radioGroupDevice.check(R.id.radioButton2g);
                break;
            case G100_2G_WIFI:
                radioGroupDevice.check(R.id.radioButton2g_wf);
                break;
            case COMUNICADOR_WIFI:
                radioGroupDevice.check(R.id.radioButtonComunicadorWf);
                break;
            case G100_4G:
                radioGroupDevice.check(R.id.radioButton4g);
                break;
            case G100_4G_WIFI:
                radioGroupDevice.check(R.id.radioButton4gwf);
                break;
            case G100_4G_DATOS:
                radioGroupDevice.check(R.id.radioButton4gdt);
                break;
            case PANEL_CELULAR:
                radioGroupDevice.check(R.id.radioButtonPanelCelular);
                break;
            default:
                break;
        }
        // Checking the model preselected its best programmer; the last one chosen comes back
        // unless the model cleared the choice.
        if (radioGroupProgrammer.getCheckedRadioButtonId() != -1) {
            selectProgrammerRadio(last);
        }
    }

    @Override
    public final String getHelpText() {
        return getString(R.string.ayuda_seleccionar_equipo);
    }

    @Override
    public final int getMenuItemId() {
        return R.id.itemEquipoAProgramar;
    }

    @Override
    public final int getTitleResId() {
        return 0;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.equipo_a_programar);
    }

    @Override
    public final void saveSettings() {
        // selectedModel and selectedProgrammer must be non-null here; name() on null throws
        // NullPointerException. restoreSelection sets both.
        AppHolder prefs = ActivityMain.prefs;
        // Guardar el modelo del último equipo seleccionado
        String modelName = selectedModel.name();
        SharedPreferences.Editor editor = ((SharedPreferences) prefs.value).edit();
        // Key matches the one read in restoreSelection.
        editor.putString("ultimoEquipo", modelName);
        editor.apply();
        // Guardar el último tipo de programador seleccionado
        String programmerName = selectedProgrammer.name();
        SharedPreferences.Editor editor2 = ((SharedPreferences) prefs.value).edit();
        // Key matches the one read in restoreSelection.
        editor2.putString("ultimoProgramador", programmerName);
        editor2.apply();
    }

    @Override
    public final boolean isComplete() {
        return true;
    }

    /**
     * Activa el botón de opción del programador correspondiente.
     *
     * @param prog El tipo de programador activo en base a la última selección.
     */
    public final void selectProgrammerRadio(ConnectionType prog) {
        switch (prog) {
            case BLUETOOTH:
                radioBluetooth.setChecked(true);
                break;
            case WIFI:
                radioWifi.setChecked(true);
                break;
            case USB:
                radioUsb.setChecked(true);
                break;
            case SMS:
                radioSms.setChecked(true);
                break;
        }
    }

    /**
     * Crea el canal de comunicación para el tipo de programador seleccionado.
     */
    public final void setConnectionType(ConnectionType prog) {
        // This is the value saveSettings persists.
        selectedProgrammer = prog;
        // Every call builds a new channel and replaces the activity's connection, even when the
        // same type is selected again.
        CommChannel connection = AppUtils.createChannel(requireContext(), prog);
        // Establecer la conexión en la actividad
        activity.setConnection(connection);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_seleccionar_equipo, container, false);
    }
}
