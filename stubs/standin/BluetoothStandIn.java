// Test stand-in, not app code: the Bluetooth side of the alarm communicator. It answers the app's
// Bluetooth protocol (ProtocolMachine) from a DeviceMemory on a pair of streams, e.g. the two
// ends of Robolectric's ShadowBluetoothSocket (getOutputStreamSink() = what the app writes,
// getInputStreamFeeder() = what the app reads).
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Sends "A-", then answers line by line from one thread:
 * <ul>
 *   <li>the app's greeting "A-…" gets "1-"; "6-" gets "6-0102-";</li>
 *   <li>"1-" gets the poll "9-" 500 ms later;</li>
 *   <li>block reads and writes: {@link DeviceMemory#answerBlockLine};</li>
 *   <li>"0-" gets the last reply again; anything else "0-";</li>
 *   <li>"8-" (disconnect) drops the link: the thread ends without closing the streams, so the
 *       app's next read fails as on a lost link (on a pipe: "Write end dead").</li>
 * </ul>
 */
public final class BluetoothStandIn implements Runnable {

    public final DeviceMemory memory;
    private final InputStream fromApp;
    private final OutputStream toApp;

    public BluetoothStandIn(InputStream fromApp, OutputStream toApp, int modelCode, int version) {
        this.memory = new DeviceMemory(modelCode, version);
        this.fromApp = fromApp;
        this.toApp = toApp;
    }

    /** Runs the stand-in on a daemon thread. */
    public Thread start() {
        Thread thread = new Thread(this, "BluetoothStandIn");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    @Override
    public void run() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(fromApp, StandardCharsets.US_ASCII));
            send("A-");
            String last = "A-";
            String line;
            while ((line = in.readLine()) != null && !line.equals("8-")) {
                String reply;
                if (line.startsWith("A-") && line.length() > 2) {
                    reply = "1-";
                } else if (line.equals("6-")) {
                    reply = "6-0102-";
                } else if (line.equals("1-")) {
                    Thread.sleep(500);
                    reply = "9-";
                } else if (line.equals("0-")) {
                    reply = last;
                } else {
                    reply = memory.answerBlockLine(line);
                    if (reply == null)
                        reply = "0-";
                }
                last = reply;
                send(reply);
            }
        } catch (IOException | InterruptedException ignored) {
        }
    }

    private void send(String line) throws IOException {
        toApp.write((line + "\n").getBytes(StandardCharsets.US_ASCII));
        toApp.flush();
    }
}
