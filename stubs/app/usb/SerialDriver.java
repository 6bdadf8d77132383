// A small replacement, written from its callers (UsbConnectionFragment, UsbProgrammerDevice,
// ProgrammerStateMachine, CtsListener), for the published USB-serial library that the package
// registries don't serve. It has only the members those callers use.
package app.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import app.net.CtsListener;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A USB-serial port on one interface of a UsbDevice, through Android's UsbDeviceConnection. open()
 * starts two daemon threads: a reader that queues a UsbRequest of one packet on the bulk IN
 * endpoint and hands every batch of received bytes to the read callback, and a poller that reads
 * the chip's CTS line every 50 ms and reports it to the CTS callback: each poll while CTS is clear
 * (the programmer protocol sends its pending frame then), and once when it becomes set.
 *
 * <p>The defaults here are the CDC-ACM class requests (SET_LINE_CODING, SET_CONTROL_LINE_STATE);
 * the chip drivers override what differs. Parity is always none and flow control off.
 */
public abstract class SerialDriver {

    protected static final int TIMEOUT = 1000;

    public final UsbDevice device;
    /** The connection the port talks through (public so a test can reach its shadow). */
    public final UsbDeviceConnection connection;
    protected UsbInterface usbInterface;
    protected UsbEndpoint inEndpoint;
    protected UsbEndpoint outEndpoint;
    protected int baudRate = 9600;
    protected int dataBits = 8;
    protected int stopBits = 1;

    private volatile boolean opened;
    private volatile CtsListener readCallback;
    private volatile CtsListener ctsCallback;

    protected SerialDriver(UsbDevice device, UsbDeviceConnection connection) {
        this.device = device;
        this.connection = connection;
    }

    /** Claims the data interface, finds its bulk endpoints, sets the chip up, starts the threads. */
    public boolean open() {
        usbInterface = dataInterface();
        if (connection == null || usbInterface == null || !connection.claimInterface(usbInterface, true))
            return false;
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint ep = usbInterface.getEndpoint(i);
            if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK)
                continue;
            if (ep.getDirection() == UsbConstants.USB_DIR_IN)
                inEndpoint = ep;
            else
                outEndpoint = ep;
        }
        if (inEndpoint == null || outEndpoint == null || !init())
            return false;
        opened = true;
        start(this::readLoop);
        start(this::ctsLoop);
        return true;
    }

    /** Stops the threads and closes the connection. */
    public void close() {
        if (!opened)
            return;
        opened = false;
        connection.releaseInterface(usbInterface);
        connection.close();
    }

    /** Sends the bytes on the bulk OUT endpoint. */
    public void write(byte[] data) {
        if (opened)
            connection.bulkTransfer(outEndpoint, data, data.length, TIMEOUT);
    }

    /** Sets the read callback (CtsListener.onReceivedData). */
    public void read(CtsListener callback) {
        readCallback = callback;
    }

    /** Sets the CTS callback (CtsListener.onCtsChanged: true = set). */
    public void setListener(CtsListener callback) {
        ctsCallback = callback;
    }

    public void setBaudRate(int baud) {
        baudRate = baud;
        applyLine();
    }

    /** 8 data bits. */
    public void configureDefaults() {
        dataBits = 8;
        applyLine();
    }

    public void setStopBits(int bits) {
        stopBits = bits;
        applyLine();
    }

    /** No parity. */
    public void setParity() {
        applyLine();
    }

    /** No flow control (CTS is polled whatever this setting). */
    public void setFlowControl() {
    }

    /** Sets the DTR line (CDC SET_CONTROL_LINE_STATE). */
    public void setDtr(boolean on) {
        connection.controlTransfer(0x21, 0x22, on ? 1 : 0, controlIndex(), null, 0, TIMEOUT);
    }

    /** The interface with the bulk endpoints. */
    protected UsbInterface dataInterface() {
        return device.getInterface(0);
    }

    /** wIndex of the class requests. */
    protected int controlIndex() {
        return 0;
    }

    /** Chip set-up after the interface is claimed. */
    protected boolean init() {
        return true;
    }

    /** Sends baud rate, data bits, stop bits and no parity (CDC SET_LINE_CODING). */
    protected void applyLine() {
        byte[] coding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16),
                (byte) (baudRate >> 24), (byte) (stopBits == 2 ? 2 : 0), 0, (byte) dataBits};
        connection.controlTransfer(0x21, 0x20, 0, controlIndex(), coding, coding.length, TIMEOUT);
    }

    /** CTS line. CDC reports none on the control pipe: clear. */
    protected boolean readCts() {
        return false;
    }

    /** The data bytes of one received packet. */
    protected byte[] received(byte[] packet) {
        return packet;
    }

    private static void start(Runnable loop) {
        Thread thread = new Thread(loop);
        thread.setDaemon(true);
        thread.start();
    }

    private void readLoop() {
        UsbRequest request = new UsbRequest();
        try {
            if (!request.initialize(connection, inEndpoint))
                return;
            ByteBuffer buffer = ByteBuffer.allocate(inEndpoint.getMaxPacketSize());
            while (opened) {
                buffer.clear();
                if (!request.queue(buffer) || connection.requestWait() != request)
                    break;
                byte[] data = received(Arrays.copyOf(buffer.array(), buffer.position()));
                CtsListener callback = readCallback;
                if (opened && callback != null && data.length > 0)
                    callback.onReceivedData(data);
            }
        } catch (RuntimeException ignored) {
            // The connection was closed under the request.
        } finally {
            request.close();
        }
    }

    private void ctsLoop() {
        boolean last = false;
        try {
            while (opened) {
                CtsListener callback = ctsCallback;
                if (callback != null) {
                    boolean cts = readCts();
                    if (!cts || !last)
                        callback.onCtsChanged(cts);
                    last = cts;
                }
                Thread.sleep(50);
            }
        } catch (InterruptedException ignored) {
        }
    }
}
