/*
 * Sends clicks from several screens to the action their kind selects: leaving the welcome activity
 * for the main one, opening or closing the USB programmer link, opening the write dialog, or
 * restoring a setup field. Kinds 3 to 5 act and return at once. Kinds 6 to 11 use the clicked
 * view's id to pick a field of the target step and leave it for the shared tail of onClick, which
 * calls resetText. target has to be the class its kind names, because each case casts it without
 * checking and a wrong class throws ClassCastException.
 */
package listeners;

import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;

import ar.com.torrirel.g100wizard.ActivityBienvenida;
import ar.com.torrirel.g100wizard.ActivityMain;
import ar.com.torrirel.g100wizard.R;
import ar.com.torrirel.g100wizard.util.CustomEditText;

import app.device.setup.EnablementsFragment;
import app.device.setup.GprsIpFragment;
import app.device.setup.OutputsFragment;
import app.device.setup.PasswordsFragment;
import app.device.setup.TriggerChannelsFragment;
import app.device.setup.WifiConfigFragment;
import app.g100.ui.UsbConnectionFragment;
import app.g100.ui.WriteDeviceStep;
import app.ui.WriteDialogFragment;

/**
 * Click listener shared by several screens. The kind decides how target is cast:
 * 3 ActivityBienvenida "Comenzar", 4 UsbConnectionFragment open/close button, 5 WriteDeviceStep
 * "Escribir", 6 to 11 the recover icons of the setup steps (Trigger channels, Passwords, GPRS/IP,
 * Enablements, Outputs, Wi-Fi). A recover icon puts the stored reference text back in its field.
 */
public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        // Field whose text a recover icon restores; an unknown icon id leaves it null.
        CustomEditText field = null;
        switch (kind) {
            case 3: {
                ActivityBienvenida act = (ActivityBienvenida) target;
                // finish removes the welcome screen, so Back from the main activity does not lead
                // to it again.
                act.startActivity(new Intent(act, ActivityMain.class));
                act.finish();
                return;
            }
            case 4: {
                UsbConnectionFragment f = (UsbConnectionFragment) target;
                // The same button both closes and opens: with a programmer connected it closes the
                // link; otherwise it opens the driver directly if permission is already held, and
                // asks for permission first if it is not.
                if (f.activity.connection.isProgrammerConnected()) {
                    f.activity.closeConnection(false);
                } else if (f.usbManager.hasPermission(f.usbDevice)) {
                    f.openUsbDriver();
                } else {
                    // The answer comes back to the fragment's UsbReceiver.
                    Intent intent = new Intent("com.example.wizard.USB_PERMISSION")
                            .setPackage(f.activity.getPackageName());
                    // The action string must match the one UsbReceiver kind 2 checks, and
                    // setPackage limits delivery to this app. FLAG_MUTABLE lets the system add
                    // EXTRA_PERMISSION_GRANTED, which the receiver reads.
                    f.usbManager.requestPermission(f.usbDevice, PendingIntent.getBroadcast(
                            f.activity, 0, intent, PendingIntent.FLAG_MUTABLE));
                }
                return;
            }
            case 5: {
                WriteDeviceStep step = (WriteDeviceStep) target;
                // The dialog finds the step through getTargetFragment.
                WriteDialogFragment dialog = new WriteDialogFragment();
                dialog.setTargetFragment(step, 0);
                dialog.show(step.getParentFragmentManager(), null);
                return;
            }
            case 6: {
                TriggerChannelsFragment f = (TriggerChannelsFragment) target;
                switch (view.getId()) {
                    case R.id.imageViewRecuperarMsgCanal1: field = f.channel1Input; break;
                    case R.id.imageViewRecuperarMsgCanal2: field = f.channel2Input; break;
                    case R.id.imageViewRecuperarMsgCanal3: field = f.channel3Input; break;
                }
                // break rather than return: the chosen field is reset after the outer switch.
                break;
            }
            case 7: {
                PasswordsFragment f = (PasswordsFragment) target;
                switch (view.getId()) {
                    case R.id.imageViewRecuperarClavePrincipal: field = f.keyMain; break;
                    case R.id.imageViewRecuperarClaveSecundaria: field = f.keySecondary; break;
                    case R.id.imageViewRecuperarClaveInstalador: field = f.keyInstaller; break;
                    case R.id.imageViewRecuperarClaveBidi: field = f.keyBidi; break;
                    case R.id.imageViewRecuperarUsrMonitoreo: field = f.monitorUser; break;
                }
                break;
            }
            case 8: {
                GprsIpFragment f = (GprsIpFragment) target;
                // Kind 11 uses the same recover ids for its IP and port fields, so the kind, not
                // the id, decides which fragment's field is reset.
                switch (view.getId()) {
                    case R.id.imageViewRecuperarApn: field = f.apnInput; break;
                    case R.id.imageViewRecuperarUsrApn: field = f.userInput; break;
                    case R.id.imageViewRecuperarClaveApn: field = f.passwordInput; break;
                    case R.id.imageViewRecuperarIpPrimaria: field = f.primaryIpInput; break;
                    case R.id.imageViewRecuperarPuertoPrimario: field = f.primaryPortInput; break;
                    case R.id.imageViewRecuperarIpSecundaria: field = f.secondaryIpInput; break;
                    case R.id.imageViewRecuperarPuertoSecundario: field = f.secondaryPortInput; break;
                }
                break;
            }
            case 9: {
                EnablementsFragment f = (EnablementsFragment) target;
                // This step has one recover icon, so a single comparison takes the place of a
                // switch.
                if (view.getId() == R.id.imageViewRecuperarPeriodoTest) field = f.periodInput;
                break;
            }
            case 10: {
                OutputsFragment f = (OutputsFragment) target;
                switch (view.getId()) {
                    case R.id.imageViewRecuperarTiempoSalida1: field = f.timeEdit1; break;
                    case R.id.imageViewRecuperarTiempoSalida2: field = f.timeEdit2; break;
                }
                break;
            }
            case 11: {
                WifiConfigFragment f = (WifiConfigFragment) target;
                switch (view.getId()) {
                    case R.id.imageViewRecuperarSid: field = f.sidInput; break;
                    case R.id.imageViewRecuperarClaveWifi: field = f.wifiPasswordInput; break;
                    case R.id.imageViewRecuperarIpPrimaria: field = f.primaryIpInput; break;
                    case R.id.imageViewRecuperarPuertoPrimario: field = f.primaryPortInput; break;
                    case R.id.imageViewRecuperarIpSecundaria: field = f.secondaryIpInput; break;
                    case R.id.imageViewRecuperarPuertoSecundario: field = f.secondaryPortInput; break;
                }
                break;
            }
        }
        // Kinds 3 to 5 returned earlier, and an unknown kind leaves field null, so only a matched
        // recover icon reaches resetText.
        if (field != null) field.resetText();
    }
}
