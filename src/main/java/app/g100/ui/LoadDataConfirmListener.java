package app.g100.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.config.ConfigHolder;

/**
 * Listener para el evento asociado al botón "Aceptar" del diálogo que
 * pide confirmación para sobrescribir los datos actuales del formulario.
 * Según la opción, carga los datos predeterminados o bien los que
 * guarda el SharedPreferences.
 */
public final class LoadDataConfirmListener implements DialogInterface.OnClickListener {

    public final DataSourceStep fragment;
    /**
     * Expected to be 1 or 2, as passed by showOverwriteDialog; any other value makes the click do
     * nothing.
     */
    public final int choice;

    public LoadDataConfirmListener(DataSourceStep fragment, int choice) {
        this.fragment = fragment;
        this.choice = choice;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        // Ir a buscar los datos predeterminados o bien desde el almacenamiento
        // de configuraciones.
        if (choice == 1) {
            // Cargar los predeterminados del modelo actual
            fragment.activity.configHolder.getSettings().setDefaults();
        } else if (choice == 2) {
            // Cargar los que se guardan en el SharedPreferences del modelo actual
            ConfigHolder configHolder = fragment.activity.configHolder;
            // The preferences file is named after the model constant, so each model keeps its own
            // stored settings.
            String modelName = configHolder.model.name();
            SharedPreferences prefs =
                    fragment.activity.getSharedPreferences(modelName, Context.MODE_PRIVATE);
            // The current model's configuration is overwritten with the values read from that
            // file.
            configHolder.getSettings().load(prefs);
        }
    }
}
