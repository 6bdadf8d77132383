// Test stand-in, not app code: the Wi-Fi side of the alarm communicator, a TCP server on this
// machine that answers the app's Wi-Fi protocol (WifiProtocolHandler) from a DeviceMemory. Point
// the app's "wifiHost"/"wifiPort" preferences at it.
package standin;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Listens on 127.0.0.1 (port 0 = a free port, see {@link #getPort()}) and serves one app
 * connection at a time, line by line:
 * <ul>
 *   <li>"A-" every second until the app's greeting "A-…" arrives, which gets "1-";</li>
 *   <li>"6-" gets "6-0102-" + the model code + "-00-";</li>
 *   <li>"1-" gets the poll "9-" 300 ms later;</li>
 *   <li>block reads and writes: {@link DeviceMemory#answerBlockLine};</li>
 *   <li>"8-" (disconnect) gets "1-"; "0-" gets the last reply again; anything else "0-".</li>
 * </ul>
 */
public final class WifiStandIn implements Closeable {

    public final DeviceMemory memory;
    private final ServerSocket server;
    private volatile Socket client;

    public WifiStandIn(int port, int modelCode, int version) throws IOException {
        memory = new DeviceMemory(modelCode, version);
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::acceptLoop, "WifiStandIn");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
        Socket s = client;
        if (s != null)
            s.close();
    }

    /** Arguments: port [model code in hex [version byte in hex]]; defaults 9999, CC, 21. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9999;
        int model = args.length > 1 ? Integer.parseInt(args[1], 16) : 0xCC;
        int version = args.length > 2 ? Integer.parseInt(args[2], 16) : 0x21;
        WifiStandIn standIn = new WifiStandIn(port, model, version);
        System.out.println("Wi-Fi stand-in on 127.0.0.1:" + standIn.getPort());
        Thread.currentThread().join();
    }

    private void acceptLoop() {
        try {
            while (true) {
                try (Socket s = server.accept()) {
                    client = s;
                    serve(s);
                } catch (IOException | InterruptedException e) {
                    // The app closed the connection: wait for the next one.
                }
                if (server.isClosed())
                    return;
            }
        } catch (RuntimeException ignored) {
        }
    }

    private void serve(Socket s) throws IOException, InterruptedException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
        Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.US_ASCII);
        boolean[] greeted = {false};
        Thread greeter = new Thread(() -> {
            try {
                while (!s.isClosed()) {
                    synchronized (greeted) {
                        if (greeted[0])
                            return;
                        send(out, "A-");
                    }
                    Thread.sleep(1000);
                }
            } catch (IOException | InterruptedException ignored) {
            }
        });
        greeter.setDaemon(true);
        greeter.start();
        String last = "1-";
        String line;
        while ((line = in.readLine()) != null) {
            String reply;
            if (line.startsWith("A-") && line.length() > 2) {
                synchronized (greeted) {
                    greeted[0] = true;
                }
                reply = "1-";
            } else if (line.equals("6-")) {
                reply = String.format("6-0102-%02X-00-", memory.modelCode());
            } else if (line.equals("1-")) {
                Thread.sleep(300);
                reply = "9-";
            } else if (line.equals("8-")) {
                reply = "1-";
            } else if (line.equals("0-")) {
                reply = last;
            } else {
                reply = memory.answerBlockLine(line);
                if (reply == null)
                    reply = "0-";
            }
            if (!line.equals("0-"))
                last = reply;
            synchronized (greeted) {
                send(out, reply);
            }
        }
    }

    private static void send(Writer out, String line) throws IOException {
        out.write(line + "\n");
        out.flush();
    }
}
