/*
 * Connects the programmer over a USB serial adapter. onActivityCreated fetches the UsbManager,
 * registers a receiver for attach, detach and permission broadcasts, and remembers an attached
 * device. openUsbDriver picks a serial driver for that device, using its vendor and product IDs or
 * a CDC data interface. It then configures the port and hands it to the activity's CommChannel.
 * onEvent reflects connection states through the progress dialog and the open-or-close button.
 * openUsbDriver reads usbManager and usbDevice, so both must already be set, as onActivityCreated
 * does.
 */
package app.g100.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ar.com.torrirel.g100wizard.ActivityMain;
import ar.com.torrirel.g100wizard.R;

import listeners.ClickHandler;
import support.UsbReceiver;
import app.driver.Ch34xDriver;
import app.driver.Cp21xxDriver;
import app.driver.CdcDriver;
import app.driver.FtdiDriver;
import app.driver.ProlificDriver;
import app.usb.SerialDriver;
import app.net.CommChannel;
import app.net.DeviceEvent;
import app.util.AppUtils;
import app.usb.CdcIds;
import app.usb.FtdiIds;
import app.usb.ProlificIds;
import app.usb.SupportedUsbIds;
import app.util.StateMapper;

import java.util.Iterator;

public class UsbConnectionFragment extends WizardStep {
    public static final int NO_ID = 0;
    public UsbManager usbManager;
    public UsbDevice usbDevice;
    public SerialDriver serialDriver;
    public Button openOrCloseButton;
    /**
     * The receiver lives from onActivityCreated to onDestroyView, matching the fragment's view.
     */
    public final UsbReceiver usbReceiver = new UsbReceiver(2, this);
    public final ClickHandler openOrCloseClickListener = new ClickHandler(4, this);

    public UsbConnectionFragment() { super("conectarEquipo"); }

    /**
     * UsbManager.openDevice returns null when the device cannot be opened, for instance when USB
     * permission has not been granted.
     */
    public final void openUsbDriver() {
        // Obtiene una conexión a la interfaz USB.
        UsbDeviceConnection connection = usbManager.openDevice(usbDevice);

        // A local copy of the field; every ID read below uses this device.
        UsbDevice usbDevice = this.usbDevice;
        int deviceVID = usbDevice.getVendorId();
        int devicePID = usbDevice.getProductId();

        // Checkear si SupportedUsbIds contiene los ID
        boolean isCH34x = AppUtils.containsId(SupportedUsbIds.ids, usbDevice.getVendorId(), usbDevice.getProductId());

        // ID tables are checked in order CH34x, Cp21xx, Prolific, FTDI, so an ID listed in several
        // tables gets the first matching driver.
        // By position these are the FTDI, CP210x, PL2303 and CH34x chips: isCH34x/SupportedUsbIds/
        // Ch34xDriver, CdcIds and FtdiIds/FtdiDriver are named after another chip than they serve.
        if (!isCH34x) {
            // Checkear el VID 1240 (0x04d8)
            if (usbDevice.getVendorId() == 1240) {

                // Checkear el PID 10 (0x000a)
                if (usbDevice.getProductId() == 10) {

                    // Buscar una interfaz de clase 255, subclase 255 y protocolo 0
                    for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
                        UsbInterface usbIf = usbDevice.getInterface(i);
                        // Only this exact class/subclass/protocol triple counts.
                        if (usbIf.getInterfaceClass() == UsbConstants.USB_CLASS_VENDOR_SPEC && usbIf.getInterfaceSubclass() == UsbConstants.USB_SUBCLASS_VENDOR_SPEC && usbIf.getInterfaceProtocol() == 0) {
                            isCH34x = true;
                            break;
                        }
                    }
                }
            }
        }


        // Elegir el controlador según los ID del dispositivo
        if (isCH34x) {
            serialDriver = new Ch34xDriver(usbDevice, connection);
        }

        else if (AppUtils.containsId(CdcIds.ids, deviceVID, devicePID)) {
            serialDriver = new Cp21xxDriver(usbDevice, connection);
        }

        else if (AppUtils.containsId(ProlificIds.ids, deviceVID, devicePID)) {
            serialDriver = new ProlificDriver(usbDevice, connection);
        }

        else if (AppUtils.containsId(FtdiIds.ids, deviceVID, devicePID)) {
            serialDriver = new FtdiDriver(usbDevice, connection);
        }

        // Si no coincide ningún ID, buscar una interfaz de datos CDC.
        else {
            boolean compatible = false;
            int interfaceCount = usbDevice.getInterfaceCount();
            // Scans every interface. The first one with the CDC data class is enough to choose
            // CdcDriver.
            for (int i = 0; i <= interfaceCount - 1; i++) {
                UsbInterface usbInterface = usbDevice.getInterface(i);
                if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
                    compatible = true;
                    break;
                }
            }

            if (compatible) {
                serialDriver = new CdcDriver(usbDevice, connection);
            } else {
                serialDriver = null;
            }
        }

        // No ID and no CDC interface: the adapter is not supported.
        if (serialDriver == null) {
            // The connection is closed before returning so the device is not left open without a
            // driver.
            if (connection != null) connection.close();
            activity.showMessage("El dispositivo USB conectado no es compatible.", true);
            return;
        }

        // Every setting below is applied after open() and before the driver reaches the
        // CommChannel, so the channel receives a port that is already configured.
        serialDriver.open();

        serialDriver.setDtr(false);

        // Seteo el baudrate a 19200
        serialDriver.setBaudRate(19200);

        serialDriver.configureDefaults();

        // Seteo los bits de parada
        serialDriver.setStopBits(1);

        // Seteo la paridad
        serialDriver.setParity();

        // Seteo el control de flujo
        serialDriver.setFlowControl();

        try {
            ActivityMain main = activity;
            Object[] params = {serialDriver};
            // The configuration holder is attached as the channel's device before connect, and the
            // driver is the single connect parameter. With no channel, nothing is connected and no
            // message is shown.
            CommChannel connectionChannel = main.connection;
            if (connectionChannel != null) {
                connectionChannel.device = main.configHolder;
                connectionChannel.connect(params);
            }
        } catch (Exception e) {
            // A connect failure is only printed as a stack trace. The driver stays open and the
            // user sees no message.
            e.printStackTrace();
        }
    }

    @Override
    public final void restoreSelection() {}

    @Override
    public final String getHelpText() { return getString(R.string.ayuda_conectar_usb); }

    @Override
    public final int getMenuItemId() { return R.id.itemConectar; }

    @Override
    public final int getTitleResId() { return NO_ID; }

    @Override
    public final String getTitle() {
        return String.format(getString(R.string.programacion_por), "Interfaz USB/MaP");
    }

    @Override
    public final void saveSettings() { }

    @Override
    public final boolean isComplete() { return true; }

    /**
     * States 7 and 9 only close the dialog. State 4 also re-enables the button when a device is
     * known. State 1 closes the dialog and disables the button.
     */
    @Override
    public final void onEvent(DeviceEvent event) {
        // Los estados llegan como ordinal
        switch (StateMapper.ordinal(event.code)) {
            case 0:
                showProgressDialog("Conectar Programador", "Conectando con\nInterfaz USB/MaP...", null);
                return;
            case 4:
                dismissDialog();
                openOrCloseButton.setEnabled(usbDevice != null);
                return;
            case 7:
            case 9:
                dismissDialog();
                return;
            case 6:
                showProgressDialog("Equipo detectado", "Identificando equipo conectado...", null);
                return;
            case 1:
                dismissDialog();
                openOrCloseButton.setEnabled(false);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The manager is fetched here, so openUsbDriver depends on this method having run.
        usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);

        IntentFilter usbFilter = new IntentFilter();
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        usbFilter.addAction("com.example.wizard.USB_PERMISSION");
        // Attach, detach and permission broadcasts arrive until onDestroyView unregisters the
        // receiver.
        // The permission action is the app's own broadcast: API 33+ registers it as not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(usbReceiver, usbFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(usbReceiver, usbFilter);
        }

        // With a programmer already connected, the button is disabled and the current usbDevice is
        // left unchanged.
        if (activity.connection.isProgrammerConnected()) {
            openOrCloseButton.setEnabled(false);
        } else {
            // getDeviceList returns a HashMap, so with several devices attached, which one comes
            // first is not defined. With no device attached, usbDevice is cleared.
            Iterator<UsbDevice> iterator = usbManager.getDeviceList().values().iterator();
            UsbDevice device = null;
            if (iterator.hasNext()) device = iterator.next();

            if (device != null) {
                usbDevice = device;
                openOrCloseButton.setEnabled(true);
            } else {
                usbDevice = null;
                openOrCloseButton.setEnabled(false);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.conexion_usb, container, false);
        // The USB layout reuses the btnConectarBluetooth id for its single button.
        openOrCloseButton = (Button) view.findViewById(R.id.btnConectarBluetooth);
        openOrCloseButton.setOnClickListener(openOrCloseClickListener);
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Balances the receiver registration made in onActivityCreated.
        activity.unregisterReceiver(usbReceiver);
    }
}
