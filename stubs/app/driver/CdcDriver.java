// A small replacement, written from its caller (UsbConnectionFragment), for a driver of the
// published USB-serial library that the package registries don't serve. UsbConnectionFragment
// uses it for any device with a CDC data interface that no id table matched.
package app.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;

import app.usb.SerialDriver;

/**
 * CDC ACM: the class requests of SerialDriver go to the communication interface, data to the
 * CDC data interface. CDC has no CTS report: CTS counts as clear.
 */
public final class CdcDriver extends SerialDriver {

    public CdcDriver(UsbDevice device, UsbDeviceConnection connection) {
        super(device, connection);
    }

    private UsbInterface find(int interfaceClass) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == interfaceClass)
                return device.getInterface(i);
        }
        return null;
    }

    @Override
    protected UsbInterface dataInterface() {
        return find(UsbConstants.USB_CLASS_CDC_DATA);
    }

    @Override
    protected int controlIndex() {
        UsbInterface comm = find(UsbConstants.USB_CLASS_COMM);
        return comm == null ? 0 : comm.getId();
    }
}
