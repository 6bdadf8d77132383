// A small replacement, written from its caller (UsbConnectionFragment), for a driver of the
// published USB-serial library that the package registries don't serve. Despite its name this is
// the CH34x (CH340/CH341) driver: UsbConnectionFragment binds this class to the CH34x id table
// (FtdiIds).
package app.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import app.usb.SerialDriver;

/** WCH CH340/CH341: vendor requests; the modem-status bits read back inverted. */
public final class FtdiDriver extends SerialDriver {

    public FtdiDriver(UsbDevice device, UsbDeviceConnection connection) {
        super(device, connection);
    }

    private int out(int request, int value, int index) {
        return connection.controlTransfer(0x40, request, value, index, null, 0, TIMEOUT);
    }

    /** Serial init. */
    @Override
    protected boolean init() {
        return out(0xA1, 0, 0) >= 0;
    }

    /** Baud-rate registers 0x1312 (prescaler and divisor) and line control 0x2518. */
    @Override
    protected void applyLine() {
        int factor = 1532620800 / baudRate;
        int prescaler = 3;
        while (factor > 0xFFF0 && prescaler > 0) {
            factor >>= 3;
            prescaler--;
        }
        out(0x9A, 0x1312, ((0x10000 - factor) & 0xFF00) | 0x80 | prescaler);
        out(0x9A, 0x2518, 0xC0 | (dataBits - 5) | (stopBits == 2 ? 0x04 : 0));
    }

    /** Modem control: DTR is bit 5, active low. */
    @Override
    public void setDtr(boolean on) {
        out(0xA4, ~(on ? 0x20 : 0) & 0xFF, 0);
    }

    /** Register 0x0706: CTS is bit 0, active low. */
    @Override
    protected boolean readCts() {
        byte[] status = new byte[2];
        connection.controlTransfer(0xC0, 0x95, 0x0706, 0, status, status.length, TIMEOUT);
        return (status[0] & 0x01) == 0;
    }
}
