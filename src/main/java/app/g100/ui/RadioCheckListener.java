/*
 * A single RadioGroup listener serves four screens, chosen by kind. Kind 0 hides or shows the
 * phone fields of the Bluetooth connection fragment for push-button mode. Kind 1 turns a model
 * radio into a DeviceModel and updates which programmer interfaces can be chosen. Kind 2 enables
 * the pulse time of an output. Any other value stores a phone tab's output format and shows the
 * event options that format allows. The listener writes directly into public fields of the target,
 * so target must be the fragment class that kind implies, or the cast throws ClassCastException.
 */
package app.g100.ui;

import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import ar.com.torrirel.g100wizard.R;

import app.net.ConnectionType;
import app.config.DeviceSettings;
import model.DeviceModel;
import app.util.AppUtils;
import app.device.setup.OutputsFragment;
import app.device.setup.PhoneTabFragment;

public final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    // kind selects which fragment (and which of its radio groups) this listener serves
    public final int kind;
    /**
     * Cast to a concrete fragment type inside each case of onCheckedChanged.
     */
    public final Fragment target;
    public RadioCheckListener(int kind, Fragment target) { this.kind = kind; this.target = target; }
    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (kind) {
            case 0: {
                final BluetoothConnectionFragment f = (BluetoothConnectionFragment) target;
                // Selecting the push-button radio hides the G100 phone label, its edit field and
                // the contacts icon. Any other radio in the group shows them again.
                f.pushButtonMode = (checkedId == R.id.radioButtonPulsador);
                final int visibility = f.pushButtonMode ? View.GONE : View.VISIBLE;
                f.g100PhoneLabel.setVisibility(visibility);
                f.g100PhoneEditText.setVisibility(visibility);
                f.contactsIcon.setVisibility(visibility);
            }
                break;
            case 1: {
                final SelectDeviceStep f = (SelectDeviceStep) target;
                // RadioGroup reports -1 after clearCheck, so clearing the group changes nothing
                // here, including the clear done further down.
                if (checkedId != -1) {
                    DeviceModel selected = null;
                    {
                        switch (checkedId) {
                            case R.id.radioButton2g: selected = DeviceModel.G100_2G_GPRS; break;
                            case R.id.radioButton4g: selected = DeviceModel.G100_4G; break;
                            case R.id.radioButton2g_wf:
                                selected = DeviceModel.G100_2G_WIFI;
                                break;
                            case R.id.radioButton4gwf:
                                selected = DeviceModel.G100_4G_WIFI;
                                break;
                            case R.id.radioButton4gdt:
                                selected = DeviceModel.G100_4G_DATOS;
                                break;
                            case R.id.radioButtonPanelCelular:
                                selected = DeviceModel.PANEL_CELULAR;
                                break;
                            case R.id.radioButtonComunicadorWf:
                                selected = DeviceModel.COMUNICADOR_WIFI;
                                break;
                        }
                    }
                    // An id not listed above leaves selected null. The screen is updated only when
                    // createDevice returns settings.
                    final DeviceSettings settings = AppUtils.createDevice(selected);
                    if (settings != null) {
                        f.selectedModel = selected;
                        f.activity.updateDeviceMenu(settings);
                        // USB availability comes from the fragment's usbCompatible flag, not from
                        // the model's settings.
                        f.radioUsb.setEnabled(f.usbCompatible);
                        f.radioUsb.setText(f.usbCompatible ? R.string.interfaz_usb_map : R.string.interfaz_usb_map_no_compatible);
                        final boolean bluetooth_compatible = settings.supports(ConnectionType.BLUETOOTH);
                        f.radioBluetooth.setEnabled(bluetooth_compatible);
                        f.radioBluetooth.setText(bluetooth_compatible ? R.string.bluetooth : R.string.bluetooth_no_compatible);
                        final boolean wifi_compatible = settings.supports(ConnectionType.WIFI);
                        f.radioWifi.setEnabled(wifi_compatible);
                        f.radioWifi.setText(wifi_compatible ? R.string.wifi : R.string.wifi_no_compatible);
                        // Preference order is Wi-Fi, then USB, then Bluetooth. For example, a
                        // model that supports both Bluetooth and Wi-Fi gets Wi-Fi. If none of
                        // these is available, the current programmer is kept when the model still
                        // supports it. Otherwise the programmer radio is cleared and the
                        // activity's connection is set to null.
                        final boolean programador_compatible = settings.supports(f.selectedProgrammer);
                        if (wifi_compatible) {
                            f.selectProgrammerRadio(ConnectionType.WIFI);
                            f.setConnectionType(ConnectionType.WIFI);
                        } else if (f.usbCompatible) {
                            f.selectProgrammerRadio(ConnectionType.USB);
                            f.setConnectionType(ConnectionType.USB);
                        } else if (bluetooth_compatible) {
                            f.selectProgrammerRadio(ConnectionType.BLUETOOTH);
                            f.setConnectionType(ConnectionType.BLUETOOTH);
                        } else if (!programador_compatible) {
                            f.radioGroupProgrammer.clearCheck();
                            f.activity.setConnection(null);
                        }
                    }
                }
            }
                break;
            case 2: {
                final OutputsFragment f = (OutputsFragment) target;
                // Any group other than modeGroup1 is treated as output 2. Only the pulse radio of
                // an output enables its time field.
                if (group == f.modeGroup1) {
                    if (f.timeEdit1 != null) {
                        f.timeEdit1.setEnabled(checkedId == R.id.radioButtonPulsoSalida1);
                        break;
                    }
                } else {
                    if (f.timeEdit2 != null) {
                        f.timeEdit2.setEnabled(checkedId == R.id.radioButtonPulsoSalida2);
                    }
                }
            }
                break;
            default: {
                final PhoneTabFragment f = (PhoneTabFragment) target;
                // Only changes in formatGroup are handled; the other groups of the phone tab are
                // ignored here.
                if (group == f.formatGroup) {
                    final String phone_key = f.phoneKey;
                    {
                        // Each format radio stores a format code from 0 to 3 for this phone key
                        // and sets index. An unlisted id keeps both the previous format and the
                        // previous index.
                        switch (checkedId) {
                            case R.id.radioButtonProgSMS:
                                f.config.setOutputFormat(phone_key, 0);
                                f.index = 127;
                                break;
                            case R.id.radioButtonGSM:
                                f.config.setOutputFormat(phone_key, 1);
                                f.index = 47;
                                break;
                            case R.id.radioButtonCID:
                                f.config.setOutputFormat(phone_key, 2);
                                f.index = 128;
                                break;
                            case R.id.radioButtonGPRS:
                                f.config.setOutputFormat(phone_key, 3);
                                f.index = 128;
                                break;
                        }
                    }
                    // The phone is checked against the stored format, which the switch above may
                    // just have updated.
                    f.host.checkPhone(f.config.getOutputFormat(phone_key), phone_key, f.phoneEdit.getText().toString());
                    // index 127 is set only by the SMS programming radio and 47 only by GSM. CID
                    // and GPRS both set 128 and take the final branch.
                    final boolean is_prog = f.index == 127;
                    final boolean is_gsm = f.index == 47;
                    if (is_prog) f.noteText.setVisibility(View.GONE);
                    else if (is_gsm) {
                        f.noteText.setVisibility(View.VISIBLE);
                        f.noteText.setText(R.string.nota_evt_segun_formato_gsm);
                    } else {
                        f.noteText.setVisibility(View.VISIBLE);
                        f.noteText.setText(R.string.nota_evt_segun_formato_gprs);
                    }
                    // Channel, battery-low and panel-event checks show for SMS programming and
                    // GSM. The periodic test check and the SMS filter show only for SMS
                    // programming. For example, choosing CID sets index to 128, shows the GPRS
                    // note and hides all of these options.
                    final int group_visibility = (is_prog || is_gsm) ? View.VISIBLE : View.GONE;
                    f.channel1Check.setVisibility(group_visibility);
                    f.channel2Check.setVisibility(group_visibility);
                    f.channel3Check.setVisibility(group_visibility);
                    f.batteryLowCheck.setVisibility(group_visibility);
                    f.periodicTestCheck.setVisibility(is_prog ? View.VISIBLE : View.GONE);
                    f.panelEventsCheck.setVisibility(group_visibility);
                    f.smsFilterLayout.setVisibility(is_prog ? View.VISIBLE : View.GONE);
                }
            }
                break;
        }
    }
}
