package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import androidx.fragment.app.l;
import ar.com.torrirel.g100wizard.ActivityMain;
import ar.com.torrirel.g100wizard.R;
import app.g100.ui.ConnectWifiStep;
import app.g100.ui.DialogClickListener2;
import app.g100.ui.WriteDeviceStep;
import compat.PermissionChecker;
import config.ConfigHolder;
import support.AlertParams;
import support.AppHolder;
import textinput.ActionHolder;
import textinput.ClearableEditor;
import textinput.PasswordToggler;

/**
 * Shared click handler whose branch is picked by kind, and target must match it: 0 ActivityMain, 1
 * ConnectWifiStep, 2 WriteDeviceStep, 3 ClearableEditor, 4 ActionHolder, any other value
 * PasswordToggler. A mismatched pair fails with ClassCastException on click.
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
                newFragment.Q(args);

                newFragment.Z(activity.l());
                break;
            case 1:
                ConnectWifiStep step = (ConnectWifiStep) target;

                // From API 33 Wi-Fi access is gated by NEARBY_WIFI_DEVICES; older releases check
                // ACCESS_FINE_LOCATION instead. A result of 0 is taken as granted.
                boolean permisoUbicacion;

                // Verificar el permiso necesario para usar wifi
                if (Build.VERSION.SDK_INT >= 33)
                    permisoUbicacion = PermissionChecker.check(step.activity, "android.permission.NEARBY_WIFI_DEVICES") == 0;
                else
                    permisoUbicacion = PermissionChecker.check(step.activity, "android.permission.ACCESS_FINE_LOCATION") == 0;

                if (permisoUbicacion)
                    step.showConnectDialog();
                else {
                    boolean mostrarDialogoPermisos;
                    AppHolder prefs = ActivityMain.prefs;
                    // Verificar que los permisos fueron solicitados
                    if (Build.VERSION.SDK_INT >= 33)
                        mostrarDialogoPermisos = !((SharedPreferences) prefs.preferences).getBoolean("locPremissionsRequested", false) || step.T("android.permission.NEARBY_WIFI_DEVICES");
                    else
                        mostrarDialogoPermisos = !((SharedPreferences) prefs.preferences).getBoolean("locPremissionsRequested", false) || step.T("android.permission.ACCESS_FINE_LOCATION");

                    // The explanatory dialog is shown when the permission was never requested (a
                    // missing flag reads as false) or when step.T returns true for it. Otherwise
                    // the user is offered the settings screen.
                    if (mostrarDialogoPermisos) {
                        l builder = new l(step.activity);
                        builder.h();
                        builder.m(step.q(R.string.loc_permission_dialog_title));
                        AlertParams params = (AlertParams) builder.b;
                        params.message = params.context.getText(R.string.loc_permission_dialog_message);
                        builder.l(R.string.continuar, new DialogClickListener2(step, 2));
                        builder.k(R.string.cancelar, null);
                        builder.a().show();
                    } else {
                        l builder = new l(step.activity);
                        builder.h();
                        builder.m(step.q(R.string.loc_permission_dialog_title));
                        AlertParams params = (AlertParams) builder.b;
                        params.message = params.context.getText(R.string.loc_permission_not_granted_message);
                        builder.l(R.string.go_to_settings, new DialogClickListener2(step, 1));
                        builder.k(R.string.cancelar, null);
                        builder.a().show();
                    }
                }
                break;
            case 2:
                WriteDeviceStep writeStep = (WriteDeviceStep) target;
                ConfigHolder deviceList = writeStep.activity.deviceList;
                // The preferences file is named after deviceList.prefsKey, so each key keeps its
                // own saved settings.
                SharedPreferences.Editor editor = writeStep.activity.getSharedPreferences(deviceList.prefsKey.name(), Context.MODE_PRIVATE).edit();
                deviceList.currentSettings().saveTo(editor);
                writeStep.activity.showMessage("Datos guardados!", false);
                break;
            case 3:
                ClearableEditor view2 = (ClearableEditor) target;
                // With no edit text attached nothing happens, not even refreshState. A null
                // Editable still gets the refresh.
                if (view2.editText != null) {
                    Editable text = view2.editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    view2.refreshState();
                }
                break;
            case 4:
                ActionHolder action = (ActionHolder) target;
                action.runAction();
                break;
            default:
                PasswordToggler toggler = (PasswordToggler) target;
                if (toggler.textView != null) {
                    // Captured before the transformation changes, since the swap can move the
                    // cursor. getSelectionEnd gives -1 when there is no selection, and then no
                    // restore is attempted.
                    int currentPos = toggler.textView.getSelectionEnd();
                    boolean passwordHidden =
                            toggler.textView != null &&
                                    toggler.textView.getTransformationMethod() instanceof PasswordTransformationMethod;
                    // Cambiar visibilidad
                    if (passwordHidden) {
                        toggler.textView.setTransformationMethod(null);
                    } else {
                        toggler.textView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // Restaurar posicion cursor
                    if (currentPos >= 0) {
                        toggler.textView.setSelection(currentPos);
                    }
                    toggler.refreshState();
                }
                break;
        }
    }
}
