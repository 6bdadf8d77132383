// A small replacement, written from its caller (UsbConnectionFragment), for a driver of the
// published USB-serial library that the package registries don't serve. Despite its name this is
// the FTDI (FT232) driver: UsbConnectionFragment binds this class to the FTDI id table
// (SupportedUsbIds) and to the 04D8:000A vendor-class interface.
package app.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import app.usb.SerialDriver;

import java.util.Arrays;

/** FTDI FT232: vendor requests; each IN packet starts with two modem-status bytes. */
public final class Ch34xDriver extends SerialDriver {

    public Ch34xDriver(UsbDevice device, UsbDeviceConnection connection) {
        super(device, connection);
    }

    private int out(int request, int value, int index) {
        return connection.controlTransfer(0x40, request, value, index, null, 0, TIMEOUT);
    }

    /** SIO_RESET. */
    @Override
    protected boolean init() {
        return out(0x00, 0, 0) >= 0;
    }

    /** SIO_SET_BAUD_RATE (3 MHz base, divisor in eighths) and SIO_SET_DATA. */
    @Override
    protected void applyLine() {
        int eighths = (3000000 * 8 + baudRate / 2) / baudRate;
        int[] fraction = {0, 3, 2, 4, 1, 5, 6, 7};
        int divisor = (eighths >> 3) | (fraction[eighths & 7] << 14);
        out(0x03, divisor & 0xFFFF, divisor >> 16);
        out(0x04, dataBits | (stopBits == 2 ? 2 << 11 : 0), 0);
    }

    /** SIO_SET_FLOW_CTRL: none. */
    @Override
    public void setFlowControl() {
        out(0x02, 0, 0);
    }

    /** SIO_SET_MODEM_CTRL. */
    @Override
    public void setDtr(boolean on) {
        out(0x01, on ? 0x0101 : 0x0100, 0);
    }

    /** SIO_GET_MODEM_STATUS: CTS is bit 4 of the first byte. */
    @Override
    protected boolean readCts() {
        byte[] status = new byte[2];
        connection.controlTransfer(0xC0, 0x05, 0, 0, status, status.length, TIMEOUT);
        return (status[0] & 0x10) != 0;
    }

    @Override
    protected byte[] received(byte[] packet) {
        return packet.length <= 2 ? new byte[0] : Arrays.copyOfRange(packet, 2, packet.length);
    }
}
