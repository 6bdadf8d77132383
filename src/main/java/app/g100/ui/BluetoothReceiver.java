/*
 * Handles Bluetooth broadcasts for the connection fragment, with one class serving three roles
 * chosen by type. Type 0 only logs pairing and bond-state changes. Type 1 follows discovery: it
 * keeps a device named G100-BT, and when discovery finishes it either starts a
 * BluetoothConnectThread or shows a retry dialog. Any other type watches the adapter: turning on
 * schedules discovery if the fragment was enabling Bluetooth, and turning off cancels pending
 * work. State passes between these roles through fragment fields: bluetoothDevice, retryPending,
 * enablingBluetooth, smsPending and pushButtonMode.
 */
package app.g100.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import ar.com.torrirel.g100wizard.ActivityMain;
import ar.com.torrirel.g100wizard.R;

import core.ConnectionHolder;

import java.io.IOException;

public final class BluetoothReceiver extends BroadcastReceiver {
    // Selects the broadcasts handled: bonding, discovery or adapter state
    public final int type;
    /**
     * Fragment whose fields carry state across broadcasts, such as the device found and the retry
     * and enabling flags.
     */
    public final BluetoothConnectionFragment fragment;

    public BluetoothReceiver(BluetoothConnectionFragment bluetoothConnectionFragment, int i) {
        super();
        this.type = i;
        this.fragment = bluetoothConnectionFragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Any type other than 0 or 1 takes the default branch.
        switch (type) {
            case 0:
                String action = intent.getAction();
                // Pairing requests are only logged; nothing answers them here.
                if ("android.bluetooth.device.action.PAIRING_REQUEST".equals(action)) {
                    if (ActivityMain.debugEnabled) {
                        Log.d("DemoWizard", "Bluetooth -> Petición de Emparejamiento");
                    }
                } else if ("android.bluetooth.device.action.BOND_STATE_CHANGED".equals(action)) {
                    // A missing extra reads as -1 and matches no case. Every branch only logs.
                    switch (intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", -1)) {
                        case BluetoothDevice.BOND_NONE:
                            if (ActivityMain.debugEnabled) {
                                Log.d("DemoWizard", "Bluetooth -> Sin Enlace");
                                break;
                            }
                            break;
                        case BluetoothDevice.BOND_BONDING:
                            if (ActivityMain.debugEnabled) {
                                Log.d("DemoWizard", "Bluetooth -> Enlazando");
                                break;
                            }
                            break;
                        case BluetoothDevice.BOND_BONDED:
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
                    int sdk = Build.VERSION.SDK_INT;
                    // From API 33 the device is read with the typed getParcelableExtra; earlier levels use the untyped
                    // getParcelableExtra.
                    BluetoothDevice bluetoothDevice = sdk >= 33 ? intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class) : intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (ActivityMain.debugEnabled) {
                        // On API 31 and later, reading the device name needs BLUETOOTH_CONNECT.
                        // Without it the user is told and the broadcast is dropped before the name
                        // check, so the device is not stored. This check runs only when debug
                        // logging is on.
                        if (sdk < 31 || ContextCompat.checkSelfPermission(fragment.activity, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                            Log.d("DemoWizard", "Bluetooth -> Dispositivo Encontrado: " + bluetoothDevice.getName() + " - " + bluetoothDevice.getAddress());
                        } else {
                            fragment.activity.showMessage(fragment.getString(R.string.permisos_blutooth), true);
                            return;
                        }
                    }
                    // Only a device whose name equals G100-BT is stored, and discovery is
                    // cancelled once it is found. A later match with the same name would overwrite
                    // it.
                    if ("G100-BT".equals(bluetoothDevice.getName())) {
                        fragment.bluetoothDevice = bluetoothDevice;
                        fragment.activity.bluetoothAdapter.cancelDiscovery();
                    }
                } else if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action2)) {
                    // Unregisters itself first, so this instance receives no further discovery
                    // broadcasts after this one.
                    fragment.requireContext().unregisterReceiver(this);
                    // When retryPending is set, as the cancel button does, the finished discovery
                    // is ignored after unregistering.
                    if (!fragment.retryPending) {
                        if (ActivityMain.debugEnabled) {
                            Log.d("DemoWizard", "Bluetooth -> Discovery Terminado");
                        }
                        // Pending tasks are cancelled before either connecting or offering a
                        // retry.
                        fragment.cancelPendingTasks();
                        if (fragment.bluetoothDevice != null) {
                            if (ActivityMain.debugEnabled) {
                                if (Build.VERSION.SDK_INT < 31 || ContextCompat.checkSelfPermission(fragment.activity, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                                    Log.d("DemoWizard", "Thread Conexión -> Conectar a: " + fragment.bluetoothDevice.getName() + " - " + fragment.bluetoothDevice.getAddress());
                                } else {
                                    fragment.activity.showMessage(fragment.getString(R.string.permisos_blutooth), true);
                                    return;
                                }
                            }
                            // Connects on a new thread to the stored device, passing the fragment
                            // inside ConnectionHolder(28, fragment). If building the thread or its
                            // holder throws IOException, showRetryDialog(true) is shown; the
                            // no-device case below passes false instead.
                            try {
                                new BluetoothConnectThread(fragment.bluetoothDevice, new ConnectionHolder(28, fragment), fragment.activity).start();
                            } catch (IOException e) {
                                fragment.showRetryDialog(true);
                            }
                        } else {
                            if (ActivityMain.debugEnabled) {
                                Log.d("DemoWizard", "Bluetooth -> No se Encontró Dispositivo Compatible");
                            }
                            // Reached when discovery ended without any G100-BT device being
                            // stored.
                            fragment.showRetryDialog(false);
                        }
                    }
                }
                break;
            default:
                if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(intent.getAction())) {
                    // A missing extra gives -1, which matches neither OFF nor ON.
                    int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1);
                    // Transitional states fall through and are ignored.
                    if (state != BluetoothAdapter.STATE_OFF) {
                        if (state == BluetoothAdapter.STATE_ON) {
                            if (ActivityMain.debugEnabled) {
                                Log.d("DemoWizard", "Bluetooth -> Encendido");
                            }
                            // Acts only if the fragment itself asked to turn the adapter on.
                            // Clearing the flag keeps a later ON broadcast from scheduling a
                            // second discovery, and any earlier device is dropped.
                            if (fragment.enablingBluetooth) {
                                fragment.enablingBluetooth = false;
                                fragment.bluetoothDevice = null;
                                // Delay for scheduleDiscovery: with smsPending it is 10 if
                                // pushButtonMode is set and 30 if not, otherwise 5. Example:
                                // smsPending true and pushButtonMode false gives 30.
                                if (fragment.smsPending) {
                                    fragment.scheduleDiscovery(fragment.pushButtonMode ? 10L : 30L);
                                } else {
                                    fragment.scheduleDiscovery(5L);
                                }
                            }
                        }
                    } else {
                        if (ActivityMain.debugEnabled) {
                            Log.d("DemoWizard", "Bluetooth -> Apagado");
                        }
                        // Adapter off gets the same cleanup and fireProgrammerEvent(5) call as a user
                        // cancel.
                        fragment.cancelPendingTasks();
                        fragment.activity.connection.fireProgrammerEvent(5);
                    }
                }
                break;
        }
    }
}
