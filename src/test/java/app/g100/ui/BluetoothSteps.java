/*
 * Scripts, for the Bluetooth tests, each user action and each host event the app reacts to,
 * reading the app's fields directly. A test calls them in order: openStep, grantThroughDialog, the
 * mode-specific part, answerSearch, read, write and waitForDisconnect. Each helper asserts the
 * state it expects to find and leaves the next screen ready. answerSearch hands back the
 * BluetoothStandIn, whose memory write later inspects, so the same instance has to be passed on.
 */
package app.g100.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;


import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import app.device.setup.PasswordsFragment;
import app.net.BluetoothChannel;
import app.ui.WaitStep;
import ar.com.torrirel.g100wizard.ActivityMain;
import ar.com.torrirel.g100wizard.R;
import ar.com.torrirel.g100wizard.TestApp;
import standin.BluetoothStandIn;
import standin.DeviceMemory;

/** What the user and the host do in the Bluetooth tests: the step, dialogs, drawer, radio and device. */
final class BluetoothSteps {

    private BluetoothSteps() {
    }

    /** "Siguiente" twice: device selection, data source, then the programmer's step. */
    static BluetoothConnectionFragment openStep(ActivityMain main, String key, String simPhone) {
        // After two "Siguiente" presses, currentStep must be the Bluetooth step, or the cast
        // fails.
        TestApp.next(main, 2);
        BluetoothConnectionFragment step = (BluetoothConnectionFragment) main.currentStep;
        step.installerKeyEditText.setText(key);
        step.simPhoneEditText.setText(simPhone);
        return step;
    }

    /**
     * Every dialog check goes through here, so a dialog that was dismissed or never opened fails
     * with a clear message rather than a null pointer.
     */
    static Dialog shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog is showing", dialog != null && dialog.isShowing());
        return dialog;
    }

    static String message() {
        return ((TextView) shown().findViewById(android.R.id.message)).getText().toString();
    }

    /** The permissions dialog: "Continuar", then the system grants what the step asked for. */
    static void grantThroughDialog(ActivityMain main) {
        // The dialog's text is checked first, so pressing its positive button is known to answer
        // the permissions notice and not some other dialog.
        assertEquals(main.getString(R.string.msg_permisos), message());
        TestApp.press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The request must list exactly the step's requiredPermissions, in the same order.
        assertEquals(Arrays.asList(BluetoothConnectionFragment.requiredPermissions), Arrays.asList(request.requestedPermissions));
        shadowOf(main.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is filled with 0, which is PERMISSION_GRANTED. Every requested
        // permission is therefore reported as granted, matching the grant made on the shadow
        // application just before.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        TestApp.idle();
    }

    static void found(ActivityMain main, String address, String name) {
        // The device comes from the app's own adapter and is named in its shadow. The ACTION_FOUND
        // broadcast then reaches the app's receiver exactly as a discovery result would.
        BluetoothDevice device = main.bluetoothAdapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        main.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        TestApp.idle();
    }

    /**
     * Waits for the search (the step's real wait), lets discovery find another device and "G100-BT",
     * then puts the device stand-in on the RFCOMM socket's streams and waits for identification.
     * The device holds installer key 4321 and main user 1111.
     */
    static BluetoothStandIn answerSearch(ActivityMain main, BluetoothConnectionFragment step) {
        BluetoothAdapter adapter = main.bluetoothAdapter;
        TestApp.waitFor("the discovery", 40000, adapter::isDiscovering);
        found(main, "00:11:22:33:44:01", "Auricular");
        // A device with another name is ignored: the step still has no chosen device.
        assertNull(step.bluetoothDevice);
        found(main, "00:11:22:33:44:02", "G100-BT");
        // Finding "G100-BT" is what makes the app stop discovery, which this checks.
        assertFalse(adapter.isDiscovering());
        // The discovery-finished broadcast that follows a stopped discovery is sent by hand, so
        // the app goes on to open the socket.
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        BluetoothChannel channel = (BluetoothChannel) main.connection;
        TestApp.waitFor("the RFCOMM link", 5000, () -> channel.machine.ioThread != null);
        assertEquals("G100-BT", channel.machine.ioThread.socket.getRemoteDevice().getName());
        ShadowBluetoothSocket socket = shadowOf(channel.machine.ioThread.socket);
        BluetoothStandIn device = new BluetoothStandIn(socket.getOutputStreamSink(), socket.getInputStreamFeeder(), 0xDB, 0x21);
        // Block 0 is edited before start(), so the very first read already sees the keys. The two
        // bytes 0x43, 0x21 read back as "4321".
        byte[] block0 = device.memory.read(0);
        block0[0] = 0x43;
        block0[1] = 0x21;
        block0[2] = 0x11;
        block0[3] = 0x11;
        // The block is stored again with a checksum computed over the edited bytes, so the changed
        // data carries a matching checksum.
        device.memory.write(0, block0, DeviceMemory.checksum(0, block0));
        device.start();
        // Code 8 reached the screen: the activity's idle timeout runs and the step's wait dialog is gone.
        TestApp.waitFor("the identification", 15000, () -> main.timeoutTask != null && step.dialog == null);
        // State 8 is the identified state every test waits for. The connect button is off from
        // then on.
        assertEquals(8, channel.hub.deviceState);
        assertFalse(step.connectButton.isEnabled());
        return device;
    }

    /** "Leer equipo" from the drawer, "Sí"; the read values reach the settings. */
    static void read(ActivityMain main) {
        TestApp.menu(main, R.id.itemLeerG100);
        TestApp.press(DialogInterface.BUTTON_POSITIVE);
        // Confirming the read replaces the current step with a WaitStep. readWriteSession goes
        // back to null only once the session ends.
        assertTrue(main.currentStep instanceof WaitStep);
        TestApp.waitFor("the read", 15000, () -> main.readWriteSession == null);
        assertEquals("4321", main.configHolder.getSettings().installerCode);
    }

    /** Installer key 5678 on the keys step, then "Grabar equipo", "Escribir", "Sí". */
    static WriteDeviceStep write(ActivityMain main, BluetoothStandIn device, boolean disconnectAtEnd) {
        // From the end of the read, two more "Siguiente" presses reach the keys step, which must
        // show the key just read.
        TestApp.next(main, 2);
        PasswordsFragment keys = (PasswordsFragment) main.currentStep;
        assertEquals("4321", keys.keyInstaller.getText().toString());
        keys.keyInstaller.setText("5678");
        TestApp.menu(main, R.id.itemEscribirEquipo);
        WriteDeviceStep write = (WriteDeviceStep) main.currentStep;
        assertTrue(write.writeButton.isEnabled());
        // The caller chooses whether the write ends by closing the link. waitForDisconnect only
        // holds when this is true.
        write.disconnectCheckBox.setChecked(disconnectAtEnd);
        write.writeButton.performClick();
        TestApp.idle();
        TestApp.press(DialogInterface.BUTTON_POSITIVE);
        TestApp.waitFor("the write", 15000, () -> main.readWriteSession == null);
        byte[] block0 = device.memory.read(0);
        // Java bytes are signed, so each one is masked with 0xFF before comparing. Without the
        // mask, a key digit pair such as 0x80 would read as -128. Key 5678 gives 0x56, 0x78, and
        // the main user byte 0x11 must be untouched.
        assertEquals(0x56, block0[0] & 0xFF);
        assertEquals(0x78, block0[1] & 0xFF);
        assertEquals(0x11, block0[2] & 0xFF);
        return write;
    }

    static void waitForDisconnect(ActivityMain main, WriteDeviceStep write) {
        // The link counts as closed when the write button is off, the device state is 10 and the
        // programmer state is 5. These are the same values the other tests see after a disconnect.
        TestApp.waitFor("the disconnection", 10000, () -> !write.writeButton.isEnabled()
                && main.connection.hub.deviceState == 10 && main.connection.hub.programmerState == 5);
    }
}
