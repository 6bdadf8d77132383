package app.g100.ui;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import ar.com.torrirel.g100wizard.ActivityMain;
import ar.com.torrirel.g100wizard.R;

import core.ConnectionHolder;

import java.io.IOException;

/**
 * One class serves three roles chosen by type: 0 for bonding broadcasts, 1 for discovery, and any
 * other value for adapter state.
 */
public final class BluetoothReceiver extends BroadcastReceiver {
    // Selects the broadcasts handled: bonding, discovery or adapter state
    public final int type;
    public final BluetoothConnectionFragment fragment;

    public BluetoothReceiver(BluetoothConnectionFragment bluetoothConnectionFragment, int i) {
        super();
        this.type = i;
        this.fragment = bluetoothConnectionFragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int i = this.type;
        BluetoothConnectionFragment fragmentConectarG100 = this.fragment;
        switch (i) {
            case 0:
                String action = intent.getAction();
                if ("android.bluetooth.device.action.PAIRING_REQUEST".equals(action)) {
                    if (ActivityMain.debugEnabled) {
                        Log.d("DemoWizard", "Bluetooth -> Petición de Emparejamiento");
                    }
                } else if ("android.bluetooth.device.action.BOND_STATE_CHANGED".equals(action)) {
                    // 10, 11 and 12 are BluetoothDevice BOND_NONE, BOND_BONDING and BOND_BONDED. A
                    // missing extra reads as -1 and matches no case. Every branch only logs.
                    switch (intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", -1)) {
                        case 10:
                            if (ActivityMain.debugEnabled) {
                                Log.d("DemoWizard", "Bluetooth -> Sin Enlace");
                                break;
                            }
                            break;
                        case 11:
                            if (ActivityMain.debugEnabled) {
                                Log.d("DemoWizard", "Bluetooth -> Enlazando");
                                break;
                            }
                            break;
                        case 12:
                            if (ActivityMain.debugEnabled) {
                                Log.d("DemoWizard", "Bluetooth -> Enlazado");
                                break;
                            }
                            break;
                    }
                }
                break;
            case 1:
                String action2 = intent.getAction();
                if ("android.bluetooth.device.action.FOUND".equals(action2)) {
                    int i2 = Build.VERSION.SDK_INT;
                    // From API 33 the device is read with the typed getParcelableExtra; earlier levels use the untyped
                    // getParcelableExtra.
                    BluetoothDevice bluetoothDevice = i2 >= 33 ? intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class) : (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    if (ActivityMain.debugEnabled) {
                        // This BLUETOOTH_CONNECT check runs only when debug logging is on. When it
                        // fails, the found device is dropped with a message.
                        if (i2 < 31 || ContextCompat.checkSelfPermission(fragmentConectarG100.activity, "android.permission.BLUETOOTH_CONNECT") == 0) {
                            Log.d("DemoWizard", "Bluetooth -> Dispositivo Encontrado: " + bluetoothDevice.getName() + " - " + bluetoothDevice.getAddress());
                        } else {
                            fragmentConectarG100.activity.showMessage(fragmentConectarG100.getString(R.string.permisos_blutooth), true);
                            return;
                        }
                    }
                    // Only an exact "G100-BT" name matches; a null name never does. The first
                    // match is kept, and discovery is stopped, which ends in the
                    // DISCOVERY_FINISHED branch below.
                    if ("G100-BT".equals(bluetoothDevice.getName())) {
                        fragmentConectarG100.bluetoothDevice = bluetoothDevice;
                        fragmentConectarG100.activity.bluetoothAdapter.cancelDiscovery();
                    }
                } else if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action2)) {
                    // Unregisters first, so no more discovery broadcasts arrive. This also happens
                    // when the user has cancelled.
                    fragmentConectarG100.requireContext().unregisterReceiver(this);
                    // retryPending is set by the cancel button. In that case nothing past the
                    // unregister runs.
                    if (!fragmentConectarG100.retryPending) {
                        if (ActivityMain.debugEnabled) {
                            Log.d("DemoWizard", "Bluetooth -> Discovery Terminado");
                        }
                        // Pending tasks are cancelled before either connecting or offering a
                        // retry.
                        fragmentConectarG100.cancelPendingTasks();
                        if (fragmentConectarG100.bluetoothDevice != null) {
                            if (ActivityMain.debugEnabled) {
                                if (Build.VERSION.SDK_INT < 31 || ContextCompat.checkSelfPermission(fragmentConectarG100.activity, "android.permission.BLUETOOTH_CONNECT") == 0) {
                                    Log.d("DemoWizard", "Thread Conexión -> Conectar a: " + fragmentConectarG100.bluetoothDevice.getName() + " - " + fragmentConectarG100.bluetoothDevice.getAddress());
                                } else {
                                    fragmentConectarG100.activity.showMessage(fragmentConectarG100.getString(R.string.permisos_blutooth), true);
                                    return;
                                }
                            }
                            try {
                                // An IOException thrown by the connect thread's constructor shows
                                // the retry dialog with true. No matching device shows it with
                                // false.
                                new BluetoothConnectThread(fragmentConectarG100.bluetoothDevice, new ConnectionHolder(28, fragmentConectarG100), fragmentConectarG100.activity).start();
                            } catch (IOException e) {
                                fragmentConectarG100.showRetryDialog(true);
                            }
                        } else {
                            if (ActivityMain.debugEnabled) {
                                Log.d("DemoWizard", "Bluetooth -> No se Encontró Dispositivo Compatible");
                            }
                            fragmentConectarG100.showRetryDialog(false);
                        }
                    }
                }
                break;
            default:
                if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(intent.getAction())) {
                    int intExtra = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1);
                    // 10 and 12 are BluetoothAdapter STATE_OFF and STATE_ON. Transitional states
                    // fall through and are ignored.
                    if (intExtra != 10) {
                        if (intExtra == 12) {
                            if (ActivityMain.debugEnabled) {
                                Log.d("DemoWizard", "Bluetooth -> Encendido");
                            }
                            // Acts only after the fragment has asked to enable Bluetooth. Clearing
                            // the flag stops a repeated ON broadcast from scheduling twice.
                            // Resetting the device keeps an earlier match from being reused.
                            if (fragmentConectarG100.enablingBluetooth) {
                                fragmentConectarG100.enablingBluetooth = false;
                                fragmentConectarG100.bluetoothDevice = null;
                                if (fragmentConectarG100.smsPending) {
                                    // With an SMS pending the delay is 10 in push-button mode and
                                    // 30 otherwise; with no SMS pending it is 5.
                                    fragmentConectarG100.scheduleDiscovery(fragmentConectarG100.pushButtonMode ? 10L : 30L);
                                } else {
                                    fragmentConectarG100.scheduleDiscovery(5L);
                                }
                            }
                        }
                    } else {
                        if (ActivityMain.debugEnabled) {
                            Log.d("DemoWizard", "Bluetooth -> Apagado");
                        }
                        String[] strArr = BluetoothConnectionFragment.requiredPermissions;
                        // Adapter off gets the same cleanup and connection.k(5) call as a user
                        // cancel.
                        fragmentConectarG100.cancelPendingTasks();
                        fragmentConectarG100.activity.connection.fireProgrammerEvent(5);
                    }
                }
                break;
        }
    }
}
