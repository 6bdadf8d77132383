// A small replacement, written from its caller (UsbConnectionFragment), for a driver of the
// published USB-serial library that the package registries don't serve. UsbConnectionFragment
// binds it to the CP210x id table (named CdcIds there).
package app.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import app.usb.SerialDriver;

/** Silicon Labs CP210x: vendor requests to the interface. */
public final class Cp21xxDriver extends SerialDriver {

    public Cp21xxDriver(UsbDevice device, UsbDeviceConnection connection) {
        super(device, connection);
    }

    private int out(int request, int value, byte[] data) {
        return connection.controlTransfer(0x41, request, value, usbInterface.getId(), data,
                data == null ? 0 : data.length, TIMEOUT);
    }

    /** IFC_ENABLE. */
    @Override
    protected boolean init() {
        return out(0x00, 1, null) >= 0;
    }

    /** SET_BAUDRATE and SET_LINE_CTL (stop bits, no parity, data bits). */
    @Override
    protected void applyLine() {
        out(0x1E, 0, new byte[]{(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24)});
        out(0x03, (stopBits == 2 ? 2 : 0) | dataBits << 8, null);
    }

    /** SET_MHS: DTR with its mask bit. */
    @Override
    public void setDtr(boolean on) {
        out(0x07, on ? 0x0101 : 0x0100, null);
    }

    /** GET_MDMSTS: CTS is bit 4. */
    @Override
    protected boolean readCts() {
        byte[] status = new byte[1];
        connection.controlTransfer(0xC1, 0x08, 0, usbInterface.getId(), status, 1, TIMEOUT);
        return (status[0] & 0x10) != 0;
    }
}
