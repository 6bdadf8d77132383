package app.g100.ui;

import static ar.com.torrirel.g100wizard.TestApp.idle;
import static ar.com.torrirel.g100wizard.TestApp.menu;
import static ar.com.torrirel.g100wizard.TestApp.press;
import static ar.com.torrirel.g100wizard.TestApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import app.driver.CdcDriver;
import app.driver.Ch34xDriver;
import app.driver.Cp21xxDriver;
import app.driver.FtdiDriver;
import app.driver.ProlificDriver;
import app.net.UsbProgrammerDevice;
import app.usb.CdcIds;
import app.usb.FtdiIds;
import app.usb.ProlificIds;
import app.usb.SerialDriver;
import app.usb.SupportedUsbIds;
import ar.com.torrirel.g100wizard.ActivityMain;
import ar.com.torrirel.g100wizard.R;
import ar.com.torrirel.g100wizard.TestApp;
import standin.DeviceMemory;
import standin.UsbProgrammerStandIn;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.function.Consumer;

/** Programming over "Interfaz USB/MaP": Robolectric's USB shadows carry the bytes to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UsbJobTest {

    /**
     * This action must match the one in the app's permission PendingIntent, or the lookup in the
     * first test finds nothing.
     */
    private static final String PERMISSION = "com.example.wizard.USB_PERMISSION";
    private UsbProgrammerStandIn standIn;

    @After
    public void stopStandIn() {
        if (standIn != null)
            standIn.stop();
    }

    /** One interface with a bulk IN endpoint of packet size 1 (the shadow fills whole requests) and a bulk OUT one. */
    static UsbInterface port(int id, int interfaceClass, int subclass, int protocol) {
        // The interface gets the id, class, subclass and protocol the driver choice depends on.
        // 0x81 is an IN endpoint and 0x02 an OUT one, because bit 7 of a USB endpoint address
        // gives the direction.
        UsbInterface usbIf = new UsbInterface(id, 0, null, interfaceClass, subclass, protocol);
        usbIf.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 1, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        return usbIf;
    }

    static UsbDevice device(int vid, int pid, UsbInterface... interfaces) {
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 0);
        configuration.setInterfaces(interfaces);
        // The device name is built from the vendor and product ids, so each pair gets its own
        // name. For example, 0x10C4, 0xEA60 gives "/dev/bus/usb/001/10c4ea60".
        return new UsbDevice.Builder(String.format("/dev/bus/usb/001/%04x%04x", vid, pid), vid, pid, 0, 0, 0,
                "m", "p", "1.0", new UsbConfiguration[]{configuration}, "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    /** ActivityMain on a USB host, G100 2G-GPRS with the USB programmer, on the USB connect step. */
    static UsbConnectionFragment openUsbStep() {
        // The USB host feature is declared before the activity starts, so the app offers the USB
        // programmer from the start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        ActivityMain main = TestApp.startMain();
        // The 2G device and the USB radio button together must leave a UsbProgrammerDevice as the
        // connection.
        main.findViewById(R.id.radioButton2g).performClick();
        main.findViewById(R.id.radioButtonUSB).performClick();
        idle();
        assertTrue(main.connection instanceof UsbProgrammerDevice);
        TestApp.next(main, 2);
        assertEquals("Programación por Interfaz USB/MaP", main.getSupportActionBar().getTitle().toString());
        return (UsbConnectionFragment) main.currentStep;
    }

    /**
     * The stand-in's replies go to the driver's queued UsbRequest. The shadow's pipe is flushed after
     * each one, which wakes the waiting request at once (unflushed, it looks again only every second).
     */
    static Consumer<byte[]> toHost(ShadowUsbDeviceConnection link) {
        return reply -> {
            link.writeIncomingData(reply);
            // dataListener belongs to an inner class, and its synthetic this$0 field is the
            // enclosing request object. That object owns the pipe the replies are written into.
            Object request = ReflectionHelpers.getField(ReflectionHelpers.getField(link, "dataListener"), "this$0");
            try {
                ((OutputStream) ReflectionHelpers.getField(request, "incomingDataPipedOutputStream")).flush();
            } catch (IOException ignored) {
            }
        };
    }

    /** "Sí" on the last dialog, a platform or an androidx AlertDialog. */
    static void yes() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Platform dialogs expose their buttons and are clicked directly. Anything else goes
        // through TestApp.press.
        if (dialog instanceof android.app.AlertDialog)
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else
            press(DialogInterface.BUTTON_POSITIVE);
        idle();
    }

    @Test
    public void attachConnectReadWriteDisconnectDetach() throws Exception {
        UsbConnectionFragment usbStep = openUsbStep();
        ActivityMain main = usbStep.activity;
        Button connect = usbStep.openOrCloseButton;
        // With no adapter attached, the connect button starts disabled.
        assertFalse(connect.isEnabled());

        // A CP210x adapter is plugged in; the app has no permission for it yet.
        UsbManager usb = main.getSystemService(UsbManager.class);
        UsbDevice adapter = device(0x10C4, 0xEA60, port(0, 255, 0, 0));
        // false registers the device without permission, so connecting has to ask for it.
        shadowOf(usb).addOrUpdateUsbDevice(adapter, false);
        main.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, adapter));
        idle();
        assertTrue(connect.isEnabled());

        // Connecting asks for the permission; the system's answer is the app's own broadcast.
        connect.performClick();
        idle();
        // Without a granted permission no driver is opened yet.
        assertTrue(usbStep.serialDriver == null);
        // FLAG_NO_CREATE returns an existing matching PendingIntent or null, so a non-null result
        // proves the app created its permission request. A mutability flag is required on newer
        // API levels, and FLAG_MUTABLE also lets send add extras.
        PendingIntent request = PendingIntent.getBroadcast(main, 0,
                new Intent(PERMISSION).setPackage(main.getPackageName()), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        assertNotNull(request);
        // The shadow is updated to report the permission before the grant broadcast, so the app's
        // reopen finds it held.
        shadowOf(usb).addOrUpdateUsbDevice(adapter, true);
        // The fill-in intent adds the device and the granted flag, as the system's reply would.
        request.send(main, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, adapter)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        idle();
        // The CP210x driver, opened at 19200 baud, 8 data bits, no parity, 1 stop bit.
        SerialDriver driver = usbStep.serialDriver;
        assertTrue(driver instanceof Cp21xxDriver);
        // The three private fields are read by reflection and joined, so 19200, 8 and 1 give
        // "19200 8N1".
        assertEquals("19200 8N1", ReflectionHelpers.getField(driver, "baudRate") + " "
                + ReflectionHelpers.getField(driver, "dataBits") + "N" + ReflectionHelpers.getField(driver, "stopBits"));
        ShadowUsbDeviceConnection link = shadowOf(usbStep.serialDriver.connection);
        // Byte 37 of block 0 later holds 0xDB, the first value given here.
        standIn = new UsbProgrammerStandIn(0xDB, 1);
        byte[] block0 = standIn.memory.read(0);
        // Byte 1 is left as read, and the "8000" asserted after the read relies on it being 0x00.
        block0[0] = (byte) 0x80; // installer key 8000
        block0[2] = 0x11;        // main user key 1111
        block0[3] = 0x11;
        standIn.memory.write(0, block0, DeviceMemory.checksum(0, block0));
        standIn.start(link.getOutgoingDataStream(), toHost(link));

        // Reset, banner, device connection, identification: code 8.
        waitFor("identification", 15000, () -> main.connection.hub.deviceState == 8);
        // State 8 means identified. The programmer counts as connected and the connect button is
        // off.
        assertTrue(main.connection.isProgrammerConnected());
        assertFalse(connect.isEnabled());

        // Read from the drawer: the key screen shows the device's installer key.
        menu(main, R.id.itemLeerG100);
        yes();
        waitFor("read", 15000, () -> main.readWriteSession == null);
        assertEquals("8000", main.configHolder.getSettings().installerCode);
        // Two "Siguiente" presses reach the keys screen, whose field shows the installer key the
        // read stored.
        TestApp.next(main, 2);
        EditText key = main.findViewById(R.id.editTextClaveInstalador);
        assertEquals("8000", key.getText().toString());

        // Change it, then write from the write step.
        key.setText("1234");
        menu(main, R.id.itemEscribirEquipo);
        main.findViewById(R.id.btnEscribir).performClick();
        idle();
        yes();
        waitFor("write", 20000, () -> main.readWriteSession == null);
        byte[] written = standIn.memory.read(0);
        // Key 1234 is written as 0x12, 0x34, and the main user key bytes 0x11, 0x11 stay as they
        // were.
        assertArrayEquals(new byte[]{0x12, 0x34, 0x11, 0x11}, Arrays.copyOf(written, 4));
        assertEquals((byte) 0xDB, written[37]);

        // "Desconectar al finalizar" is checked: the app disconnects (C) once the write ends.
        assertTrue(((CheckBox) main.findViewById(R.id.chkBoxDesconectar)).isChecked());
        // Programmer state 5 with device state 10 is what every disconnect in these tests ends
        // with.
        waitFor("disconnect", 10000, () -> main.connection.hub.programmerState == 5);
        assertEquals(10, main.connection.hub.deviceState);

        // Connect again (the permission is kept), then unplug: the link closes, the button disables.
        menu(main, R.id.itemConectar);
        UsbConnectionFragment again = (UsbConnectionFragment) main.currentStep;
        // The permission granted earlier still holds, so the reconnect needs no request and the
        // button is enabled at once.
        assertTrue(again.openOrCloseButton.isEnabled());
        again.openOrCloseButton.performClick();
        idle();
        standIn.stop();
        link = shadowOf(again.serialDriver.connection);
        standIn = new UsbProgrammerStandIn(0xDB, 1);
        standIn.start(link.getOutgoingDataStream(), toHost(link));
        waitFor("programmer", 10000, () -> main.connection.isProgrammerConnected());
        // The shadow forgets the device before the detach broadcast, so the app sees it gone from
        // the manager too.
        shadowOf(usb).removeUsbDevice(adapter);
        main.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, adapter));
        // Unplugging must close the link by itself and disable the button, with no disconnect from
        // the drawer.
        waitFor("unplugged", 5000, () -> main.connection.hub.programmerState == 5);
        assertFalse(again.openOrCloseButton.isEnabled());
    }

    @Test
    public void theDriverIsChosenByIdInTableOrderAndAnUnknownAdapterGetsAMessage() {
        UsbConnectionFragment usbStep = openUsbStep();
        ActivityMain main = usbStep.activity;
        UsbManager usb = main.getSystemService(UsbManager.class);
        // Each table packs an id as vendor in the high 32 bits and product in the low 32. For
        // example, a packed 0x10C40000EA60 gives vendor 0x10C4 through >> 32 and product 0xEA60
        // through the int cast. The local names are only labels; the expected class in each case
        // is what the test checks.
        long ftdi = SupportedUsbIds.ids[0], cp210x = CdcIds.ids[0], pl2303 = ProlificIds.ids[0], ch34x = FtdiIds.ids[0];
        // Each case pairs a device with the driver class openUsbDriver must choose for it. The
        // interface class, subclass and protocol differ across the cases, since the choice can
        // depend on them as well as on the id.
        Object[][] cases = {
                {device((int) (ftdi >> 32), (int) ftdi, port(0, 255, 255, 255)), Ch34xDriver.class},
                {device((int) (cp210x >> 32), (int) cp210x, port(0, 255, 0, 0)), Cp21xxDriver.class},
                {device((int) (pl2303 >> 32), (int) pl2303, port(0, 255, 0, 0)), ProlificDriver.class},
                {device((int) (ch34x >> 32), (int) ch34x, port(0, 255, 1, 2)), FtdiDriver.class},
                // Microchip 04D8:000A with a 255/255/0 interface goes down the first (FTDI) branch.
                {device(0x04D8, 0x000A, port(0, 255, 255, 0)), Ch34xDriver.class},
                // No listed id: a CDC data interface is enough.
                {device(0x1234, 0x5678, port(0, UsbConstants.USB_CLASS_COMM, 2, 1),
                        port(1, UsbConstants.USB_CLASS_CDC_DATA, 0, 0)), CdcDriver.class},
        };
        for (Object[] c : cases) {
            UsbDevice adapter = (UsbDevice) c[0];
            shadowOf(usb).addOrUpdateUsbDevice(adapter, true);
            // The device is set on the step directly and openUsbDriver is called, which skips the
            // attach broadcast and the permission round.
            usbStep.usbDevice = adapter;
            usbStep.openUsbDriver();
            assertEquals(adapter.toString(), c[1], usbStep.serialDriver.getClass());
            // The connection is cancelled after each case, so the next openUsbDriver starts from a
            // closed link.
            main.connection.requestCancel(true);
        }

        // 04D8:000A without the vendor interface, and no CDC data interface: not supported.
        UsbDevice unknown = device(0x04D8, 0x000A, port(0, 255, 0, 0));
        shadowOf(usb).addOrUpdateUsbDevice(unknown, true);
        usbStep.usbDevice = unknown;
        usbStep.openUsbDriver();
        idle();
        assertTrue(usbStep.serialDriver == null);
        assertEquals("El dispositivo USB conectado no es compatible.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.connection.isProgrammerConnected());
    }
}
