package app.g100.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import ar.com.torrirel.g100wizard.R;

import app.net.DeviceEvent;
import app.ui.DialogClickListener;

/**
 * La pantalla que muestra los orígenes de datos posibles:
 * -Mantener actuales
 * -Cargar predeterminados
 * -Cargar desde el almacenamiento
 * -Leer al conectar
 */
public class DataSourceStep extends WizardStep {

    public static final int DEFAULT_LOAD_MODE = 0;

    public RadioButton keepActualRadio;
    public RadioButton loadDefaultRadio;
    public RadioButton loadFromStorageRadio;
    public RadioButton readWhenConnectRadio;
    /**
     * Mientras está seteado, RadioSelectionListener ignora los cambios de selección.
     */
    public boolean suppressListener;

    public DataSourceStep() {
        super("tagDataSource");
        // Starts unset, so selection changes are handled as soon as the listener is attached.
        suppressListener = false;
    }

    @Override
    public final void restoreSelection() {
        // Checking this fires RadioSelectionListener. Unless suppressListener is set, it falls
        // into the last branch and turns reading on connect off.
        keepActualRadio.setChecked(true);
    }

    @Override
    public final String getHelpText() {
        return getString(R.string.ayuda_datos_del_asistente);
    }

    @Override
    public final int getMenuItemId() {
        return R.id.itemDataSource;
    }

    @Override
    public final int getTitleResId() {
        return R.string.origen_de_datos;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.origen_de_datos);
    }

    @Override
    public final void saveSettings() {

    }

    @Override
    public final boolean isComplete() {
        return true;
    }

    /**
     * Pide confirmación para sobrescribir los datos actuales.
     *
     * @param choice 1 para cargar los datos por defecto, 2 para cargarlos del almacenamiento.
     */
    public final void showOverwriteDialog(final int choice) {
        // Construir el cuadro de diálogo de aviso
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(getString(R.string.origen_de_datos));
        builder.setMessage(getString(R.string.msg_sobrescribir_datos));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.aceptar, new LoadDataConfirmListener(this, choice));
        // Cancel gets its own listener, so a cancelled overwrite is handled too and not just
        // dismissed.
        builder.setNegativeButton(R.string.cancelar, new DialogClickListener(1, this));
        // Mostrar el mensaje
        builder.create().show();
    }

    @Override
    public final void onEvent(DeviceEvent event) {
        // Only event code 10 re-enables reading on connect; no event here disables it, only onActivityCreated
        // does.
        if (event.code == 10) {
            readWhenConnectRadio.setEnabled(true);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // super.onActivityCreated assigns activity, so it must run before activity.connection is read.
        super.onActivityCreated(savedInstanceState);
        // Es necesario restaurar la habilitación
        readWhenConnectRadio.setEnabled(!(activity.connection.hub.deviceState == 8));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflar el layout del fragmento asociado al origen de datos
        View v = inflater.inflate(R.layout.fragment_data_source, container, false);
        keepActualRadio = v.findViewById(R.id.rBtnKeepActual);
        loadDefaultRadio = v.findViewById(R.id.rBtnLoadDefault);
        loadFromStorageRadio = v.findViewById(R.id.rBtnLoadFromStorage);
        readWhenConnectRadio = v.findViewById(R.id.rBtnReadWhenConnect);
        // Atender los cambios de selección del origen de datos
        RadioGroup radioGroup = v.findViewById(R.id.loadDataRadioGroup);
        // Id 0 routes changes to the DataSourceStep branch of the listener.
        radioGroup.setOnCheckedChangeListener(new RadioSelectionListener(this, 0));
        return v;
    }
}
