package app.ui;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import ar.com.torrirel.g100wizard.ActivityMain;
import ar.com.torrirel.g100wizard.R;
import app.g100.ui.ConnectWifiStep;
import app.g100.ui.WifiDialogClickListener;
import app.g100.ui.WriteDeviceStep;
import app.config.ConfigHolder;
import support.AppHolder;

/**
 * Shared click handler whose branch is picked by kind, and target must match it: 0 ActivityMain, 1
 * ConnectWifiStep, 2 WriteDeviceStep. A mismatched pair fails with ClassCastException on click.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ActionClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                ActivityMain activity = (ActivityMain) target;
                HelpDialogFragment newFragment = new HelpDialogFragment();

                Bundle args = new Bundle();
                String helpText = activity.currentStep.getHelpText();
                // A step without help text falls back to the sin_ayuda string, so the dialog is
                // never handed null help text. The keys "textoAyuda" and "seccion" must match the
                // ones HelpDialogFragment reads.
                args.putString("textoAyuda", helpText != null ? helpText : activity.getString(R.string.sin_ayuda));
                args.putString("seccion", activity.currentStep.getTitle());
                newFragment.setArguments(args);

                newFragment.show(activity.getSupportFragmentManager(), null);
                break;
            case 1:
                ConnectWifiStep step = (ConnectWifiStep) target;

                // From API 33 Wi-Fi access is gated by NEARBY_WIFI_DEVICES; older releases check
                // ACCESS_FINE_LOCATION instead.
                boolean permisoUbicacion;

                // Verificar el permiso necesario para usar wifi
                if (Build.VERSION.SDK_INT >= 33)
                    permisoUbicacion = ContextCompat.checkSelfPermission(step.activity, Manifest.permission.NEARBY_WIFI_DEVICES) == PackageManager.PERMISSION_GRANTED;
                else
                    permisoUbicacion = ContextCompat.checkSelfPermission(step.activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

                if (permisoUbicacion)
                    step.showConnectDialog();
                else {
                    boolean mostrarDialogoPermisos;
                    AppHolder prefs = ActivityMain.prefs;
                    // Verificar que los permisos fueron solicitados
                    if (Build.VERSION.SDK_INT >= 33)
                        mostrarDialogoPermisos = !((SharedPreferences) prefs.value).getBoolean("locPremissionsRequested", false) || step.shouldShowRequestPermissionRationale("android.permission.NEARBY_WIFI_DEVICES");
                    else
                        mostrarDialogoPermisos = !((SharedPreferences) prefs.value).getBoolean("locPremissionsRequested", false) || step.shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION");

                    // The explanatory dialog is shown when the permission was never requested (a
                    // missing flag reads as false) or when step.shouldShowRequestPermissionRationale
                    // returns true for it. Otherwise the user is offered the settings screen.
                    if (mostrarDialogoPermisos) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(step.activity);
                        builder.setIcon(R.mipmap.ic_launcher);
                        builder.setTitle(step.getString(R.string.loc_permission_dialog_title));
                        builder.setMessage(R.string.loc_permission_dialog_message);
                        builder.setPositiveButton(R.string.continuar, new WifiDialogClickListener(step, 2));
                        builder.setNegativeButton(R.string.cancelar, null);
                        builder.create().show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(step.activity);
                        builder.setIcon(R.mipmap.ic_launcher);
                        builder.setTitle(step.getString(R.string.loc_permission_dialog_title));
                        builder.setMessage(R.string.loc_permission_not_granted_message);
                        builder.setPositiveButton(R.string.go_to_settings, new WifiDialogClickListener(step, 1));
                        builder.setNegativeButton(R.string.cancelar, null);
                        builder.create().show();
                    }
                }
                break;
            case 2:
                WriteDeviceStep writeStep = (WriteDeviceStep) target;
                ConfigHolder configHolder = writeStep.activity.configHolder;
                // The preferences file is named after the model's name(), so each key keeps its
                // own saved settings.
                SharedPreferences.Editor editor = writeStep.activity.getSharedPreferences(configHolder.model.name(), Context.MODE_PRIVATE).edit();
                configHolder.getSettings().save(editor);
                writeStep.activity.showMessage("Datos guardados!", false);
                break;
        }
    }
}
