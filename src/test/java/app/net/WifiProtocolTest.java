/*
 * Runs WifiConnection end to end over loopback TCP. The other side is either a scripted Device
 * thread or a WifiStandIn, and ActivityMain is started as in the app, so failures are read from
 * the alerts it shows. connect stores host and port in the preferences, starts the connection and
 * sets canContinue under the protocol lock. Tests then poll hub.deviceState (8 once identified, 10
 * after the silence timeout) and run read sessions through ActivityMain. Device records every line
 * it receives, so assertions can check the exact command order, including the repeats the app
 * sends after a "0-" or a bad block.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import app.g100.ui.SelectDeviceStep;
import ar.com.torrirel.g100wizard.ActivityMain;
import ar.com.torrirel.g100wizard.R;
import ar.com.torrirel.g100wizard.TestApp;
import standin.DeviceMemory;
import standin.WifiStandIn;

/**
 * Rules of the Wi-Fi protocol (WifiConnection + WifiProtocolHandler) against a scripted device or the
 * stand-in on 127.0.0.1, with ActivityMain listening as in the app: its alerts are what the user sees.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiProtocolTest {

    private ActivityMain main;
    private Closeable device;

    @After
    public void tearDown() throws IOException {
        // A test may leave both a connection and a device open; both are ended here, the app's
        // connection first.
        if (main != null)
            main.connection.requestCancel(true);
        if (device != null)
            device.close();
    }

    /** A device on 127.0.0.1: "A-" until the app's greeting, then one reply a line, the script's
     * (null: as the stand-in's memory would answer; "": no answer). "0-" answers the last line again. */
    private static final class Device implements Closeable {
        /**
         * Port 0 lets the system pick a free port, read back with getLocalPort; the backlog is 1
         * since only the app connects.
         */
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        /**
         * Answers block-request lines whenever the script returns null.
         */
        final DeviceMemory memory = new DeviceMemory(0xCC, 0x21);
        /**
         * Copy-on-write because the device thread appends while the test thread joins the list.
         */
        final List<String> received = new CopyOnWriteArrayList<>();

        Device(Function<String, String> script) throws IOException {
            Thread thread = new Thread(() -> {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                    Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.US_ASCII);
                    // The greeting is repeated every 300 ms until the app writes anything, so a
                    // late connection still sees one.
                    while (!in.ready()) {
                        send(out, "A-");
                        Thread.sleep(300);
                    }
                    // last keeps the last real command; a "0-" from the app repeats it, so the
                    // script and memory answer that command again.
                    String last = "";
                    for (String line; (line = in.readLine()) != null; ) {
                        received.add(line);
                        if (!line.equals("0-"))
                            last = line;
                        // The script is given last, not the raw line, so a rule keyed on "6-" also
                        // matches its repeat.
                        String reply = script.apply(last);
                        // Default replies: the greeting and "8-" get "1-", "6-" gets a fixed
                        // identification line, "1-" gets "9-", and anything else is answered as a
                        // block request.
                        if (reply == null)
                            reply = last.startsWith("A-") || last.equals("8-") ? "1-" : last.equals("6-") ? "6-0102-CC-00-"
                                    : last.equals("1-") ? "9-" : memory.answerBlockLine(last);
                        // An empty reply sends nothing; this is how a silent device is scripted.
                        if (!reply.isEmpty())
                            send(out, reply);
                    }
                } catch (IOException | InterruptedException ignored) {
                }
            });
            // A daemon thread, so one blocked in accept or readLine never keeps the JVM alive
            // after the tests.
            thread.setDaemon(true);
            thread.start();
        }

        private static void send(Writer out, String line) throws IOException {
            out.write(line + "\n");
            out.flush();
        }

        @Override
        public void close() throws IOException {
            // Closing the server also ends an accept still waiting when the app never connected.
            server.close();
        }
    }

    /** The communicator chosen with its Wi-Fi programmer, and the connection started as ConnectWifiStep does. */
    private void connect(int port) {
        // The activity is started and the Wi-Fi communicator chosen only once; a second connect in
        // the same test reuses them.
        if (main == null) {
            main = TestApp.startMain();
            main.findViewById(R.id.radioButtonComunicadorWf).performClick();
            TestApp.idle();
        }
        ((SharedPreferences) ActivityMain.prefs.value).edit()
                .putString("wifiHost", "127.0.0.1").putInt("wifiPort", port).apply();
        WifiConnection wifi = (WifiConnection) main.connection;
        // The connection works on the activity's configHolder, as the connect step sets it.
        wifi.device = main.configHolder;
        wifi.connect(new Object[]{null});
        // canContinue is written while the protocol's lock is held.
        wifi.protocol.lock.lock();
        wifi.protocol.canContinue = true; // back from the system Wi-Fi picker
        wifi.protocol.lock.unlock();
    }

    private void waitForIdentified() {
        // State 8 is the identified state that reads and the silence timeout start from.
        TestApp.waitFor("the device to be identified", 10000, () -> main.connection.hub.deviceState == 8);
    }

    /** Runs a read session from ActivityMain and returns its log. */
    private String read() {
        main.startDeviceRead(true);
        TestApp.idle();
        // The log view is captured before the wait because readWriteSession becomes null when the
        // session ends.
        TextView log = main.readWriteSession.logView;
        TestApp.waitFor("the read", 15000, () -> main.readWriteSession == null);
        return log.getText().toString();
    }

    private String alert(String title) {
        // Requires a non-empty message as well as a showing dialog, so an alert whose text is not
        // yet set is not read.
        TestApp.waitFor(title, 15000, () -> TestApp.latestAlert() != null && TestApp.latestAlert().isShowing()
                && ((TextView) TestApp.latestAlert().findViewById(android.R.id.message)).getText().length() > 0);
        return ((TextView) TestApp.latestAlert().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void zeroFromTheDeviceMakesTheAppRepeatItsLastCommand() throws Exception {
        Set<String> refused = ConcurrentHashMap.newKeySet();
        // refused.add is true only the first time, so only the first "6-" gets "0-" and its repeat
        // is answered normally.
        Device d = new Device(line -> line.equals("6-") && refused.add(line) ? "0-" : null);
        device = d;
        connect(d.server.getLocalPort());
        waitForIdentified();
        String lines = String.join(" ", d.received);
        // The greeting reply comes first, then "6-" twice: the second is the app's repeat after
        // "0-".
        assertTrue(lines, lines.startsWith("A-CC-DEVICE_KEY- 6- 6-"));
    }

    @Test
    public void readAsksAgainForARepeatOrABadChecksumAndFourBadAbort() throws Exception {
        Set<String> refused = ConcurrentHashMap.newKeySet();
        AtomicReference<String> badBlock = new AtomicReference<>("2-2-");
        AtomicInteger bad = new AtomicInteger(1);
        Set<String> badOnce = ConcurrentHashMap.newKeySet();
        // Three faults: block 1 is refused once with "0-"; the block in badBlock returns zero data
        // with an "FF-" checksum while bad stays positive; and any line in badOnce gets that bad
        // reply once.
        Device d = new Device(line -> line.equals("2-1-") && refused.add(line) ? "0-"
                : line.equals(badBlock.get()) && bad.getAndDecrement() > 0 || badOnce.remove(line)
                ? line.substring(0, 3) + DeviceMemory.hex(new byte[64]) + "FF-" : null);
        device = d;
        connect(d.server.getLocalPort());
        waitForIdentified();
        String log = read();
        assertTrue(log, log.contains("Leyendo bloque [2]...\n<ERROR>\nReintentando...\n<Correcto>\n"));
        assertTrue(log, log.endsWith("¡¡ Lectura exitosa !!\n"));
        String lines = String.join(" ", d.received);
        // The refused block is asked for again by resending its request, while the bad block 2 is
        // asked for again with "0-".
        assertTrue(lines, lines.contains("2-1- 2-1- 1- 2-2- 0- 1-"));

        badBlock.set("2-0-");
        // Four bad replies on block 0 go over the limit: the read aborts with
        // MAX_MEM_BLOCK_REQUEST, yet the device stays identified (8).
        bad.set(4);
        read();
        assertTrue(alert("Lectura/Escritura").endsWith("MAX_MEM_BLOCK_REQUEST"));
        assertEquals(8, main.connection.hub.deviceState);

        // One bad reply on each block: a good block starts the count again.
        badOnce.addAll(List.of("2-0-", "2-1-", "2-2-", "2-3-"));
        // Each listed line is removed on its first use, so each block fails once and then
        // succeeds.
        assertTrue(read().endsWith("¡¡ Lectura exitosa !!\n"));
    }

    @Test
    public void otherModelIsReportedWithChangeOffered() throws Exception {
        WifiStandIn standIn = new WifiStandIn(0, 0x96, 0x21); // a G100 2G-WIFI, not the communicator
        device = standIn;
        connect(standIn.getPort());
        String message = alert("the mismatch");
        assertTrue(message, message.contains("DEVICE_ID_ERROR") && message.endsWith("¿Desea cambiar el equipo seleccionado actualmente?"));
        assertEquals("Cambiar", TestApp.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Accepting the change returns the wizard to device selection with the programmer
        // disconnected.
        TestApp.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.currentStep instanceof SelectDeviceStep);
        assertFalse(main.connection.isProgrammerConnected());
    }

    @Test
    public void noAnswerEndsTheSession() throws Exception {
        // Nobody listens: the sixth failed TCP attempt gives up.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Closing right after binding leaves a loopback port that refuses connections.
        closed.close();
        connect(closed.getLocalPort());
        // Six refused attempts end with MAX_TRY_TCP_CONNECTIONS_ERROR; pressing OK clears the
        // alert before the second scenario.
        assertTrue(alert("Error de conexión").endsWith("MAX_TRY_TCP_CONNECTIONS_ERROR"));
        TestApp.press(DialogInterface.BUTTON_POSITIVE);

        // The device identifies itself, then falls silent: code 13 after 10 seconds.
        Device d = new Device(line -> line.equals("1-") ? "" : null);
        device = d;
        connect(d.server.getLocalPort());
        waitForIdentified();
        assertEquals("No se ha detectado transferencia de datos por mas de 10 segundos.\n\nLa conexión ha sido cerrada.",
                alert("the timeout"));
        assertFalse(main.connection.isProgrammerConnected());
        // State 10 follows the silence timeout and is distinct from 8, the identified state.
        assertEquals(10, main.connection.hub.deviceState);
    }
}
