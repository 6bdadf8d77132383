package app.g100.ui;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import ar.com.torrirel.g100wizard.ActivityMain;
import ar.com.torrirel.g100wizard.R;

import app.net.DeviceEvent;
import app.net.WifiConnection;
import app.net.WifiProtocolHandler;
import app.ui.ActionClickListener;
import app.util.StateMapper;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Paso para conectar el equipo mediante Wi-Fi.
 */
public class ConnectWifiStep extends WizardStep {

    /**
     * Zero here means the step has no title string resource; the shown title is built in getTitle
     * instead.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * When set, the next onResume clears it and lets the Wi-Fi handler continue, so one wait is
     * released only once.
     */
    public boolean waitingForResume;
    public Button connectButton;

    public ConnectWifiStep() {
        super("conectarEquipo");
    }

    /**
     * Cuando se han concedido los permisos de sistema para Wi-Fi,
     * se muestra el aviso previo a la conexión.
     * @param requestCode El código de solicitud.
     * @param permissions Ignorado.
     * @param grantResults Los resultados de la concesión de permisos.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 100 identifies the Wi-Fi permission request; results for any other request code are
        // ignored here.
        if (requestCode == 100) {   // Wifi
            // Los permisos ya han sido preguntados
            SharedPreferences.Editor editor = ((SharedPreferences) ActivityMain.prefs.value).edit();
            // The flag is stored whether or not the permission was granted, so it records that the
            // request was made, not its outcome.
            editor.putBoolean("locPremissionsRequested", true);
            editor.apply();
            // Sólo si están otorgados se inicia la conexión
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showConnectDialog();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (waitingForResume) {
            // Cleared first so a later onResume does not signal the handler a second time.
            waitingForResume = false;
            // Permitir que continúe la comunicación que quedó en espera
            WifiProtocolHandler handler = ((WifiConnection) activity.connection).protocol;
            ReentrantLock lock = handler.lock;
            try {
                // canContinue is written only while holding the handler's own lock.
                lock.lock();
                handler.canContinue = true;
                if (ActivityMain.debugEnabled) {
                    Log.d("AsistenteApp", "Continue excecution...");
                }
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // onEvent, onActivityCreated and onDestroyView all use this field, so it must be assigned before they run.
        connectButton = view.findViewById(R.id.btnConectarWifi);
        // Detectar el click para iniciar la conexión
        connectButton.setOnClickListener(wifiClickListener);
    }

    @Override
    public final void restoreSelection() {

    }

    @Override
    public final String getHelpText() {
        return getString(R.string.ayuda_conectar_wifi);
    }

    @Override
    public final int getMenuItemId() {
        // Identificador del ítem en el menú
        return R.id.itemConectar;
    }

    @Override
    public final int getTitleResId() {
        // Zero: no title resource, so the text comes from getTitle.
        return DEFAULT_VALUE;
    }

    @Override
    public final String getTitle() {
        // En el título del paso aparece el nombre de la conexión
        return String.format(getString(R.string.programacion_por),
                "WiFi");
    }

    @Override
    public final void saveSettings() {

    }

    @Override
    public final boolean isComplete() {
        return true;
    }

    /**
     * Atiende el click en el botón "WiFi".
     */
    public final ActionClickListener wifiClickListener = new ActionClickListener(1, this);

    /**
     * Muestra el aviso "Leer importante" previo a conectar con el punto de acceso.
     */
    public final void showConnectDialog() {
        String msg = getString(R.string.connect_to_ap_msg);

        // Construir el cuadro de diálogo de aviso
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.leer_importante);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new WifiDialogClickListener(this, 0));
        builder.setNegativeButton(R.string.cancelar, null);

        // Only OK continues, through WifiDialogClickListener; cancel has no listener and just
        // closes the notice.
        builder.create().show();
    }

    @Override
    public final void onEvent(final DeviceEvent event) {
        // Cases are mapped event ordinals; any ordinal not listed leaves the screen unchanged.
        switch (StateMapper.ordinal(event.code)) {
            case 0:
                showProgressDialog("Conectar Programador",
                        "Conectando con" + "\n" +
                                activity.configHolder.getName() + "...", null);
                break;
            case 1:
                // Ordinal 1 closes the wait dialog and disables connecting; ordinal 4 closes it
                // and enables connecting again.
                dismissDialog();
                connectButton.setEnabled(false);
                break;
            case 4:
                dismissDialog();
                connectButton.setEnabled(true);
                break;
            case 6:
                showProgressDialog("Equipo detectado",
                        "Identificando equipo conectado...", null);
                break;
            case 7:
            // Ordinals 7 and 9 only close the dialog and leave the button in whatever state it
            // had.
            case 9:
                dismissDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Connecting is offered only while no programmer is connected, so a recreated view matches
        // the live connection.
        connectButton.setEnabled(!activity.connection.isProgrammerConnected());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.connection_wifi, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Runs after super.onDestroyView has taken this step off the hub listeners, so no later event touches
        // the button.
        connectButton.setOnClickListener(null);
    }
}
