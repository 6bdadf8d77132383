// A small replacement, written from its caller (UsbConnectionFragment), for a driver of the
// published USB-serial library that the package registries don't serve. UsbConnectionFragment
// binds it to the PL2303 id table (ProlificIds).
package app.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import app.usb.SerialDriver;

/**
 * Prolific PL2303: line coding and DTR through the CDC-style class requests of SerialDriver on
 * interface 0. Its CTS comes on the interrupt endpoint, which is not read: CTS counts as clear.
 */
public final class ProlificDriver extends SerialDriver {

    public ProlificDriver(UsbDevice device, UsbDeviceConnection connection) {
        super(device, connection);
    }
}
