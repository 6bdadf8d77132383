// Test stand-in, not app code: the "Interfaz USB/MaP" programmer interface with the alarm
// communicator behind it. It answers the app's USB protocol (ProgrammerStateMachine) from a
// DeviceMemory, on the bytes that cross the USB-serial link, e.g. Robolectric's
// ShadowUsbDeviceConnection: getOutgoingDataStream() = what the driver's bulkTransfer sent,
// writeIncomingData(bytes) = what the driver's UsbRequest receives.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Consumer;

/**
 * Frames from the app, each ending in CR: "A" (connect) gets the banner "MaP-v01.00" and, 400 ms
 * later, "2" (device connected); "D" (keep-alive) gets "5"; "E" n (read) gets ':' n, the 64
 * bytes and their checksum; "F" n, 64 bytes, checksum (write) is stored and gets "9", or "?"
 * when the checksum is wrong; "C" (disconnect) gets "0". Every reply ends in CR and goes out
 * whole in one call. One thread reads, answers and sends, so it stays the only writer.
 */
public final class UsbProgrammerStandIn implements Runnable {

    public final DeviceMemory memory;
    private volatile boolean stopped;
    private InputStream fromHost;
    private Consumer<byte[]> toHost;

    public UsbProgrammerStandIn(int modelCode, int version) {
        this.memory = new DeviceMemory(modelCode, version);
    }

    /** Serves on a daemon thread: fromHost is polled every 10 ms, replies go to toHost. */
    public Thread start(InputStream fromHost, Consumer<byte[]> toHost) {
        this.fromHost = fromHost;
        this.toHost = toHost;
        Thread thread = new Thread(this, "UsbProgrammerStandIn");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    public void stop() {
        stopped = true;
    }

    @Override
    public void run() {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        long connectedAt = 0;
        byte[] buffer = new byte[256];
        try {
            while (!stopped) {
                int n = fromHost.available();
                if (n > 0) {
                    pending.write(buffer, 0, fromHost.read(buffer, 0, Math.min(n, buffer.length)));
                    byte[] data = pending.toByteArray();
                    int used = 0;
                    while (used < data.length) {
                        int length = frameLength(data[used]);
                        if (data.length - used < length)
                            break;
                        byte[] frame = Arrays.copyOfRange(data, used, used + length);
                        used += length;
                        if (frame[length - 1] != '\r') {
                            used -= length - 1;
                            continue;
                        }
                        if (frame[0] == 'A')
                            connectedAt = System.currentTimeMillis() + 400;
                        send(answer(frame));
                    }
                    pending.reset();
                    pending.write(data, used, data.length - used);
                } else {
                    Thread.sleep(10);
                }
                if (connectedAt != 0 && System.currentTimeMillis() >= connectedAt) {
                    connectedAt = 0;
                    send("2\r".getBytes(StandardCharsets.US_ASCII));
                }
            }
        } catch (IOException | InterruptedException ignored) {
        }
    }

    /** Length of the frame that starts with this byte (1 for an unknown byte, which is dropped). */
    private static int frameLength(byte first) {
        switch (first) {
            case 'A':
            case 'D':
            case 'C':
                return 2;
            case 'E':
                return 3;
            case 'F':
                return 68;
            default:
                return 1;
        }
    }

    private byte[] answer(byte[] frame) {
        String reply;
        switch (frame[0]) {
            case 'A':
                reply = "MaP-v01.00";
                break;
            case 'D':
                reply = "5";
                break;
            case 'C':
                reply = "0";
                break;
            case 'E': {
                int n = frame[1] & 0xFF;
                if (n >= 4) {
                    reply = "?";
                    break;
                }
                byte[] data = memory.read(n);
                byte[] block = new byte[68];
                block[0] = ':';
                block[1] = (byte) n;
                System.arraycopy(data, 0, block, 2, 64);
                block[66] = (byte) DeviceMemory.checksum(n, data);
                block[67] = '\r';
                return block;
            }
            case 'F':
                boolean stored = memory.write(frame[1] & 0xFF, Arrays.copyOfRange(frame, 2, 66), frame[66] & 0xFF);
                reply = stored ? "9" : "?";
                break;
            default:
                return null;
        }
        return (reply + "\r").getBytes(StandardCharsets.US_ASCII);
    }

    private void send(byte[] reply) {
        if (reply != null)
            toHost.accept(reply);
    }
}
