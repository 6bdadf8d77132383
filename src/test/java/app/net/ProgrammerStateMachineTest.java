/*
 * Drives ProgrammerStateMachine by hand, with no scheduler or USB hardware. setUp wires a
 * UsbProgrammerDevice to a recording Port. Each test then sets a state, feeds reply bytes through
 * readCallback and runs pollTask itself, so every tick is deterministic. Assertions read back the
 * frame left in pendingWrite, the DTR changes and the close that Port records, and the
 * DeviceEvents and StateEvents collected from the channel's listeners. Errors reach those lists
 * asynchronously, so the helpers poll them with waitFor rather than checking at once.
 */
package app.net;

import static ar.com.torrirel.g100wizard.TestApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.usb.SerialDriver;
import app.util.AppUtils;
import model.DeviceModel;

/** The USB programmer protocol's limits: resends, resets and the 30-second timeout. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammerStateMachineTest {

    private static final byte[] CONNECT = {0x41, 0x0D};
    private static final String BANNER = "MaP-v01.00\r";

    /** The port as the machine sees it: DTR and close are recorded; frames stay in pendingWrite. */
    static final class Port extends SerialDriver {
        /**
         * Every setDtr call in order, so one reset shows as false then true; tests clear it before
         * each reset they count.
         */
        final List<Boolean> dtr = new ArrayList<>();
        boolean closed;

        Port() {
            // Built with null arguments; only setDtr and close are overridden, and both just
            // record.
            super(null, null);
        }

        @Override
        public void setDtr(boolean on) {
            dtr.add(on);
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    /**
     * Copy-on-write lists let listeners append while waitFor streams over them from the test
     * thread.
     */
    private final List<DeviceEvent> events = new CopyOnWriteArrayList<>();
    private final List<StateEvent> messages = new CopyOnWriteArrayList<>();
    private UsbProgrammerDevice channel;
    private ProgrammerStateMachine fsm;
    private Port port;

    @Before
    public void setUp() {
        channel = new UsbProgrammerDevice(RuntimeEnvironment.getApplication());
        channel.device = AppUtils.createDevice(DeviceModel.G100_2G_GPRS);
        // The cast picks the DeviceListener type for the method reference.
        channel.hub.listeners.add((DeviceListener) events::add);
        ((List<ConnectionListener>) channel.eventSink.listeners).add(messages::add);
        fsm = channel.protocol;
        // With this Port in usbPort, a write is left in pendingWrite and DTR or close are only
        // recorded.
        fsm.usbPort = port = new Port();
    }

    /** One poll tick with these bytes received since the last one (null: nothing), as the scheduler runs it. */
    private void tick(String reply) {
        // ISO-8859-1 turns each char of the reply into exactly one byte.
        if (reply != null)
            fsm.readCallback.onReceivedData(reply.getBytes(StandardCharsets.ISO_8859_1));
        // Running pollTask directly takes the place of the scheduler's periodic call; the reset
        // test counts 12 of these ticks as the 3-second hold.
        fsm.pollTask.run();
    }

    /** Waits for the programmer error (code 4) and returns its message. */
    private String programmerError() {
        waitFor("code 4", 5000, () -> events.stream().anyMatch(e -> e.code == 4));
        // findFirst returns the earliest code-4 event, so the list must be cleared between
        // scenarios, as the first test does.
        return events.stream().filter(e -> e.code == 4).findFirst().get().message;
    }

    @Test
    public void theFifthResendOrUnknownReplyStops() {
        // Waiting for the device connection: out-of-context replies resend the request, the 5th stops.
        fsm.setState(3);
        // lastFrame is what a resend writes again; the loop checks that this same array instance
        // reappears in pendingWrite.
        fsm.lastFrame = CONNECT;
        for (int i = 0; i < 4; i++) {
            // Clearing pendingWrite before each tick proves the resend happened on that tick.
            fsm.pendingWrite = null;
            tick("3\r");
            assertSame(CONNECT, fsm.pendingWrite);
        }
        assertFalse(port.closed);
        // A different reply text still counts toward the same limit, so any out-of-context reply
        // in state 3 adds to the count.
        tick("?\r");
        assertTrue(port.closed);
        assertTrue(programmerError().endsWith("MAX_RESEND_DAP_CONN_REQUEST"));

        // Waiting for the banner: a device that answers nothing known is not a MaP.
        events.clear();
        // Reopens the same Port for the state-2 scenario.
        port.closed = false;
        fsm.setState(2);
        for (int i = 0; i < 4; i++)
            tick("hola\r");
        assertFalse(port.closed);
        tick("hola\r");
        assertTrue(port.closed);
        assertTrue(programmerError().contains("NO se reconoce como una \"Interfaz USB/MaP\""));
    }

    @Test
    public void theFifthResetStops() {
        fsm.setState(3);
        // Four reset cycles complete normally; the fifth "4" reply goes over the limit.
        for (int reset = 1; reset < 5; reset++) {
            // "4": the programmer lost the device; it is reset with DTR low for 12 ticks (3 s).
            port.dtr.clear();
            tick("4\r");
            assertEquals(List.of(false), port.dtr);
            // State 1 while DTR is held low; the banner later brings the machine back to state 3.
            assertEquals(1, fsm.state);
            for (int i = 0; i < 12; i++)
                tick(null);
            assertEquals(List.of(false, true), port.dtr);
            // After the hold, DTR goes high and the connection frame is queued again.
            assertArrayEquals(CONNECT, fsm.pendingWrite);
            tick(BANNER);
            assertEquals(3, fsm.state);
        }
        assertFalse(port.closed);
        tick("4\r");
        assertTrue(port.closed);
        assertTrue(programmerError().endsWith("MAX_RESETS"));
    }

    @Test
    public void aKnownReplyRestartsThe30SecondTimeoutWhichEndsWithCode13() {
        fsm.setState(6);
        // The test schedules the timeout itself so it holds the first future to compare against.
        fsm.timeoutFuture = fsm.scheduler.schedule(fsm.timeoutTask, 30, TimeUnit.SECONDS);
        ScheduledFuture<?> first = fsm.timeoutFuture;
        tick("hola\r");
        // An unknown reply leaves the timer untouched.
        assertSame(first, fsm.timeoutFuture);
        tick("5\r");
        assertNotSame(first, fsm.timeoutFuture);
        assertTrue(first.isCancelled());
        // A delta of 1 second absorbs the time between rescheduling and getDelay.
        assertEquals(30, fsm.timeoutFuture.getDelay(TimeUnit.SECONDS), 1);

        // 30 s later, during a read, the scheduler runs the timeout task.
        channel.fireCommunicationEvent(CommState.LEYENDO, "");
        // Running timeoutTask directly simulates expiry without the 30-second wait; it must close
        // the port and clear timeoutFuture.
        fsm.timeoutTask.run();
        assertTrue(port.closed);
        assertTrue(fsm.timeoutFuture == null);
        waitFor("code 13", 5000, () -> events.stream().anyMatch(e -> e.code == 13));
        assertEquals("30 segundos", events.stream().filter(e -> e.code == 13).findFirst().get().message);
        waitFor("cancel message", 5000, () -> messages.stream().anyMatch(m -> "<Lectura CANCELADA>".equals(m.message)));
    }
}
