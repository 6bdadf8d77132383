package app.g100.ui;

import android.widget.RadioGroup;

import ar.com.torrirel.g100wizard.R;

import app.net.ConnectionType;

/**
 * Maneja el evento que ocurre cuando se pulsa uno de los botones de la lista
 * de selección de origen de datos o de método de programación.
 */
public final class RadioSelectionListener implements RadioGroup.OnCheckedChangeListener {

    /**
     * Zero means the owner is a DataSourceStep; any other value is treated as a SelectDeviceStep,
     * and a mismatched owner makes the cast throw ClassCastException.
     */
    public final int id;
    public final WizardStep owner;

    /**
     * Constructor.
     * @param owner El fragmento dueño de los botones de opción.
     * @param id Un identificador adicional requerido cuando la visual de un
     *           fragmento tiene varios botones de opción con distinto
     *           comportamiento.
     */
    public RadioSelectionListener(WizardStep owner, int id) {
        this.id = id;
        this.owner = owner;
    }

    /**
     * Arrow cases do not fall through, so the data source branch never reaches the device branch.
     */
    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        // id indica el fragmento al que pertenecen los botones,
        // i es el botón seleccionado

        switch (id) {
            // Cuando el cambio ocurre en el fragmento dataSource
            case 0 -> {
                DataSourceStep frag = (DataSourceStep) owner;
                // Mientras esté seteado se ignoran los cambios
                if (!(frag.suppressListener)) {
                    // The default and storage options only ask for confirmation; data is loaded by
                    // LoadDataConfirmListener after the user accepts.
                    if (i == frag.loadDefaultRadio.getId()) {
                        // Pedir confirmación para cargar con los datos por defecto
                        frag.showOverwriteDialog(1);
                    } else if (i == frag.loadFromStorageRadio.getId()) {
                        // Pedir confirmación para cargar desde el almacenamiento
                        frag.showOverwriteDialog(2);
                    } else if (i == frag.readWhenConnectRadio.getId()) {
                        // Habilitar la lectura al conectar
                        frag.activity.configHolder.getSettings().autoRead = true;
                    } else {
                        // Deshabilitar la lectura al conectar
                        frag.activity.configHolder.getSettings().autoRead = false;
                    }
                }
            }
            // Cuando el cambio ocurre en el fragmento selectDevice
            default -> {
                SelectDeviceStep frag = (SelectDeviceStep) owner;
                // Radio Button de selección de tipo de conexión.
                ConnectionType programmerType;
                // Stays null for any button id not listed below.
                programmerType = null;
                // Tipo de programador según el botón seleccionado
                switch (i) {
                    case R.id.radioButtonBluetooth ->
                    programmerType = ConnectionType.BLUETOOTH;
                    case R.id.radioButtonWifi ->
                    programmerType = ConnectionType.WIFI;
                    case R.id.radioButtonUSB ->
                    programmerType = ConnectionType.USB;
                    case R.id.radioButtonProgSMS ->
                    programmerType = ConnectionType.SMS;
                }
                // -1 indica que se limpió la selección
                if (i != -1) {
                    frag.setConnectionType(programmerType);
                }
            }
        }
    }
}
