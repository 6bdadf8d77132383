/*
 * Drives the serial protocol with the programmer as a polled state machine. Each call to step
 * takes the newest received bytes as an uppercase hex string and matches it whole against fixed
 * reply patterns, then changes state, re-queues a frame or raises events on the owner. Outgoing
 * frames wait in the single pendingWrite slot and incoming bytes wait in receivedBytes, and both
 * are swapped under this object's monitor. Counters for retries, garbage, resets, errors and idle
 * ticks each end a failure path after a fixed count, and setState clears them only on a real
 * change of state. The owner's connect fills usbPort and the block arrays and schedules pollTask
 * and timeoutTask, while its request methods set the read, write and cancel flags under lock for
 * the idle branch of step to consume.
 */
package app.net;

import android.util.Log;

import ar.com.torrirel.g100wizard.ActivityMain;

import app.config.DeviceSettings;
import app.device.config.HexBlock;
import app.usb.SerialDriver;
import app.util.StateMapper;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * State machine that drives the USB serial protocol with the MaP programmer
 * firmware. Polls the serial receive buffer every 250 ms via
 * {@link #pollTask} and dispatches the collected response to the
 * appropriate state handler.
 */
public final class ProgrammerStateMachine {
    public static final byte[] startFrame =  new byte[] { 0x43, 0x0D };    // "C<CR>"
    public static final byte[] ackFrame = new byte[] { 0x44, 0x0D };   // "D<CR>"
    /**
     * Single outgoing slot filled by queueWrite under this object's monitor; a newer frame
     * replaces one that has not been taken yet.
     */
    public byte[] pendingWrite;

    /**
     * Built with mode 0; the owner's connect runs it at a fixed 250 ms rate on scheduler.
     */
    public final TimeoutTask pollTask;
    /**
     * Built with mode 1; connect schedules it once for 30 s, and readResponse reschedules it when
     * a known reply arrives.
     */
    public final TimeoutTask timeoutTask;

    /**
     * Handles kept so stopExecution can cancel both schedules; each is set to null once cancelled.
     */
    public ScheduledFuture pollFuture;
    public ScheduledFuture timeoutFuture;
    /**
     * Raw value given to setState; step and handleGarbage switch on StateMapper.ordinal of it, not
     * on the raw value.
     */
    public int state;
    /**
     * Bytes received from the port waiting for readResponse to take them; null when nothing new
     * has arrived.
     */
    public byte[] receivedBytes;
    /**
     * retryCount and garbageCount end a failure path at 5 and are cleared by any state change,
     * while resetCount survives every change except a move to 1.
     */
    public int retryCount;
    public int garbageCount;
    public int resetCount;

    /**
     * Tick counters advanced once per step call: dtrTicks reaches 12 before DTR is raised,
     * waitTicks reaches 40 before a resend, and stopTicks counts the final stop delay.
     */
    public int dtrTicks;
    public int waitTicks;
    public int stopTicks;

    /**
     * Frame queued again by the resend paths after a silent wait, an out-of-context reply or
     * garbage.
     */
    public byte[] lastFrame;

    /**
     * Position in whichever block array the current transfer uses; a transfer ends when it equals
     * that array's length.
     */
    public int blockIndex;
    /**
     * Filled by the owner's connect from h.allBlocks(), h.firstBlock() and h.writeBlocks();
     * extendedReadBlocks is read instead of readBlocks while writeRequested is set.
     */
    public HexBlock[] readBlocks;
    public HexBlock[] extendedReadBlocks;
    public HexBlock[] writeBlocks;
    public SerialDriver usbPort;
    public String lastResponse;

    /**
     * Request flags set by the owner under lock and consumed one per tick by the idle branch, read
     * first, then write, then cancel.
     */
    public boolean readRequested;
    public boolean writeRequested;
    public boolean cancelRequested;
    /**
     * Counts known but out-of-context replies during a block transfer; the fifth cancels the
     * transfer.
     */
    public int errorCount;
    /**
     * deviceDetected becomes true once the identification block is parsed and deviceMatched
     * records whether its id code matched the selected device; connect starts deviceMatched as
     * true so an unidentified device is not treated as a mismatch.
     */
    public boolean deviceDetected;
    public boolean deviceMatched;
    /**
     * Two separate listener instances: connect hands readCallback to usbPort.read and
     * writeCallback to usbPort.setListener.
     */
    public final CtsListener readCallback;
    public final CtsListener writeCallback;

    public final UsbProgrammerDevice owner;
    public final ScheduledExecutorService scheduler;
    /**
     * Taken by the owner's requestCancel, writeDevice and reloadBlocks while they change the
     * request flags or stop execution.
     */
    public final ReentrantLock lock;

    /**
     * Whole-reply patterns over the uppercase hex text built by readResponse; each ends in 0D. The
     * 3A pattern expects one byte, an empty group, 64 data bytes and one more byte, the same
     * 68-byte shape as the frame writeBlock builds but with a different first byte.
     */
    public static final String[] KNOWN_RESPONSES = {
        "4D61502D76[A-Fa-f0-9]{4}2E[A-Fa-f0-9]{4}0D", "300D", "310D", "320D", "330D", "340D", "350D" , "360D", "370D", "380D", "390D",
        "3A([0-9A-F]{2})()([0-9A-F]{128})([0-9A-F]{2})0D", "3B0D", "3C0D", "3D0D", "3E0D", "3F0D"
    };


    public ProgrammerStateMachine(UsbProgrammerDevice owner){
        // Mode 0 for the polling task and mode 1 for the timeout, matching how connect schedules
        // them.
        pollTask = new TimeoutTask(this, 0);
        timeoutTask = new TimeoutTask(this, 1);
        this.readCallback = new CtsListener(this);
        this.writeCallback = new CtsListener(this);

        this.owner = new WeakReference<>(owner).get();
        this.lock = new ReentrantLock();
        // Two threads, for the fixed-rate poll and the one-shot timeout that connect schedules
        // here.
        this.scheduler = Executors.newScheduledThreadPool(2);

    }



    /**
     * String.matches needs the whole reply to fit a pattern, never just part of it. This lets
     * callers tell a known but out-of-context reply, which leads to a reset or retry, from
     * garbage.
     */
    public static boolean isKnownResponse(String response) {
        for(String pattern : KNOWN_RESPONSES)
            if (response.matches(pattern))
                return true;
        return false;
    }

    /**
     * Takes the pending bytes, writes them as uppercase two-digit hex into lastResponse and
     * returns true, or returns false and leaves lastResponse unchanged when nothing has arrived.
     */
    public final boolean readResponse() {
        final byte[] bytes;
        // Reading and clearing in one synchronized block means each received array is consumed by
        // exactly one call.
        synchronized (this) {
            bytes = this.receivedBytes;
            this.receivedBytes = null;
        }
        if(bytes != null) {
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : bytes) {
                // toHexString sign-extends negative bytes, so the result is padded or trimmed to
                // two digits: 0x0D gives d, padded to 0d, while (byte)0x9A gives ffffff9a, cut to
                // its last two characters 9a; both are then upper-cased.
                String hex = Integer.toHexString(b);
                int l = hex.length();
                if (l == 1)
                    hex = "0" + hex;
                else if (l > 2)
                    hex = hex.substring(l - 2, l);
                stringBuilder.append(hex.toUpperCase());
            }

            lastResponse = stringBuilder.toString();
            // A valid response restarts the 30 s timeout
            if(isKnownResponse(lastResponse) && timeoutFuture != null && !timeoutFuture.isDone() && timeoutFuture.cancel(false)) {
                // Reschedules only when cancel succeeded, so a timeout that has already run is not
                // started again.
                this.timeoutFuture = scheduler.schedule(timeoutTask, 30, TimeUnit.SECONDS);
            }

            if (ActivityMain.debugEnabled)
                Log.d("AsistenteCEM", "<<---- " + lastResponse);

            return true;
        }
        return false;
    }

    /**
     * Cancels pending schedules, drops DTR, closes the port and reports the stop to the owner;
     * usbPort must already be set because it is used without a check.
     */
    public final void stopExecution() {
        if(ActivityMain.debugEnabled)
            Log.d("AsistenteCEM", "Stopping excecution...");
        if(pollFuture != null && !pollFuture.isDone()){
            pollFuture.cancel(false);
            pollFuture = null;
        }
        if(timeoutFuture != null && !timeoutFuture.isDone()){
            timeoutFuture.cancel(false);
            timeoutFuture = null;
        }
        usbPort.setDtr(false);
        usbPort.close();
        owner.fireDeviceEvent(10);
        owner.fireProgrammerEvent(5);
    }

    /**
     * Counts an unreadable reply. On the fifth it clears the count, reports an error for the
     * current branch and returns true so the caller can reset or stop; otherwise it re-queues
     * lastFrame and returns false.
     */
    public final boolean handleGarbage() {
        garbageCount++;
        if(garbageCount == 5) {
            garbageCount = 0;
            if(ActivityMain.debugEnabled)
                Log.d("AsistenteCEM", "Max garbage data!");
            CommChannel hub = this.owner;
            // Only ordinals 0, 1 and 2 stop execution; 3, 6 and 7 report without stopping, and
            // other ordinals only clear the count.
            switch(StateMapper.ordinal(state)){
                case 0:
                    stopExecution();
                    hub.fireProgrammerConnectionEvent(4, "No se puede reiniciar la \"Interfaz USB/MaP\"" + "\n\nMAX_GARBAGE_RECEIVED");
                    break;

                case 1:
                    stopExecution();
                    hub.fireProgrammerConnectionEvent(4, "El dispositivo conectado NO se reconoce como una \"Interfaz USB/MaP\"" + "\n\nMAX_GARBAGE_RECEIVED");
                    break;

                case 2:
                    stopExecution();
                    hub.fireProgrammerConnectionEvent(4, "ERROR. Falló la solicitud de conexión con el equipo a programar." + "\n\nMAX_GARBAGE_RECEIVED");
                    break;

                case 3:
                    hub.fireDeviceEvent(10);
                    hub.fireProgrammerConnectionEvent(4, "ERROR. Falló la identificación del equipo a programar." + "\n\nMAX_GARBAGE_RECEIVED");
                    break;

                case 6:
                    hub.fireCommunicationEvent(CommState.MESSAGE, "<Lectura CANCELADA>");
                    hub.fireCommunicationEvent(CommState.ERROR_LECTURA, "ERROR Lectura cancelada por problemas en la comunicación." + "\n\nMAX_GARBAGE_RECEIVED");
                    break;

                case 7:
                    hub.fireCommunicationEvent(CommState.MESSAGE, "<Escritura CANCELADA>");
                    hub.fireCommunicationEvent(CommState.ERROR_ESCRITURA, "ERROR Escritura cancelada por problemas en la comunicación." + "\n\nMAX_GARBAGE_RECEIVED");
                    break;
            }
            return true;
        } else {
            if(state != 2)
            queueWrite(lastFrame);
            return false;
        }

    }

    /**
     * Only stores the frame; the array is kept by reference, not copied.
     */
    public final void queueWrite(byte[] data) {
        synchronized (this) {
            pendingWrite = data;
        }
    }

    /**
     * Picks the block from extendedReadBlocks or readBlocks, reports progress, and queues a
     * three-byte request of 0x45, the block number truncated to a byte, and 0x0D; index must be in
     * range for the chosen array.
     */
    public final void requestReadBlock(int index, boolean extended) {
        HexBlock block;
        if(extended)
            block = extendedReadBlocks[index];
        else
            block = readBlocks[index];

        // The progress message is suppressed while the device state is 7.
        if(owner.hub.deviceState != 7)
            this.owner.fireCommunicationEvent(CommState.MESSAGE, String.format("Leyendo bloque [%1$s]...", block.hexNumber));

        queueWrite(new byte[]{0x45, (byte)block.number, 0x0D});
    }

    /**
     * Counts resets; the fifth clears the count, stops execution and reports the programmer as
     * unresponsive, and any earlier one drops DTR and sets state to 1.
     */
    public final void resetProgrammer() {
        resetCount++;

        if(resetCount == 5) {
            resetCount = 0;
            if(ActivityMain.debugEnabled)
                Log.d("AsistenteCEM", "Max programmer resets reached!");
            stopExecution();
            this.owner.fireProgrammerConnectionEvent(4, "El programador Interfaz USB/MaP no responde." + "\n\nMAX_RESETS");
        }
        else{
            if(ActivityMain.debugEnabled)
                Log.d("AsistenteCEM", "Reseting programmer...");

            usbPort.setDtr(false);
            if(ActivityMain.debugEnabled)
                Log.d("AsistenteCEM", "Programmer DTR signal disabled!");

            // Assigned directly instead of through setState, so retryCount, garbageCount,
            // resetCount and the tick counters keep their values across the reset.
            this.state = 1;
        }
    }

    /**
     * Calling this with the current value leaves every counter alone, so repeated setState calls
     * keep counts and ticks running.
     */
    public final void setState(int newState) {
        int previousState = state;
        state = newState;
        if(previousState != newState) {
            retryCount = 0;
            garbageCount = 0;
            // Only a new connection (connect's setState(1)) clears the resets: the reset cycle
            // (resetProgrammer, DTR wait, banner...) changes state, and the 5th reset must stop.
            if(newState == 1) resetCount = 0;

            dtrTicks = 0;
            waitTicks = 0;
            stopTicks = 0;
            if(ActivityMain.debugEnabled)
                Log.d("AsistenteCEM", StateMapper.usbStateName(newState));
        }
    }

    /**
     * Builds a 68-byte frame of 0x46, the block number as a byte, the data from index 2, the
     * checksum at 66 and 0x0D at 67; 64 data strings fill indexes 2 to 65 exactly, and a non-hex
     * string throws NumberFormatException.
     */
    public final void writeBlock(int index) {
        HexBlock block = writeBlocks[index];
        owner.fireCommunicationEvent(CommState.MESSAGE, String.format("Escribiendo bloque [%1$s]...", block.hexNumber));

        final byte[] frame = new byte[68];
        frame[0] = 0x46;
        frame[1] = (byte)block.number;

        int counter = 2;
        String[] data = block.bytes;
        for(String hexByte : Arrays.copyOf(data, data.length))
            frame[counter++] = (byte) Integer.parseInt(hexByte, 16);
        // parseInt of FF gives 255, which the byte cast stores as -1, the same bit pattern.
        frame[66] = (byte)Integer.parseInt(block.checksum, 16);
        frame[67] = 0x0D;
        queueWrite(frame);
    }

    /**
     * Runs one tick. Branches that wait for a reply take it with readResponse, match it against
     * fixed patterns and return after at most one state change or queued frame; with no reply they
     * count ticks toward a resend.
     */
    public static void step(ProgrammerStateMachine self) {
        CommChannel hub = self.owner;
        switch(StateMapper.ordinal(self.state)){
            case 0:
                self.dtrTicks++;
                // After 12 ticks with DTR low, queues a two-byte frame, raises DTR and moves to
                // state 2.
                if(self.dtrTicks == 12) {
                    self.dtrTicks = 0;
                    hub.device.getClass();
                    self.queueWrite(new byte[]{0x41, 0x0D});
                    self.usbPort.setDtr(true);
                    if(ActivityMain.debugEnabled)
                        Log.d("AsistenteCEM", "Reset time end");
                    Log.d("AsistenteCEM", "Programmer DTR signal enabled");

                    self.setState(2);
                    return;
                }
                break;
            case 1:
                // Classifies the first reply after connect or a reset; anything else counts as
                // garbage, and on the fifth garbage reply handleGarbage reports and
                // resetProgrammer runs as well.
                if(self.readResponse()) {
                    if(self.lastResponse.matches("4D61502D76[A-Fa-f0-9]{4}2E[A-Fa-f0-9]{4}0D")) {
                        hub.fireProgrammerEvent(2);
                        hub.fireDeviceEvent(6);
                        self.setState(3);
                        return;
                    } else if(self.lastResponse.matches("310D")) {
                        hub.fireProgrammerEvent(2);
                        self.setState(9);
                        return;
                    }

                    else if(self.lastResponse.matches("320D")) {
                        hub.fireProgrammerEvent(2);
                        self.setState(5);
                        return;
                    }
                    else if(self.lastResponse.matches("3C0D")) {
                        self.setState(2);
                        return;
                    }

                    else {
                        if(self.handleGarbage())
                            self.resetProgrammer();
                        return;
                    }
                } else {
                    // No reply: after 40 silent ticks lastFrame is queued again and the count
                    // restarts; the other waiting branches use the same 40-tick resend.
                    self.waitTicks++;
                    if(self.waitTicks == 40) {
                        self.waitTicks = 0;
                        self.queueWrite(self.lastFrame);
                        if(ActivityMain.debugEnabled)
                            Log.d("AsistenteCEM", "Waitting data time end!");
                    }
                    return;
                }

            case 2:
                // Reply to the connection request. The replies grouped below mean retry, and the
                // fifth stops execution; other known replies reset the programmer and unknown ones
                // count as garbage.
                if(self.readResponse()) {
                    if(self.lastResponse.matches("320D")) {
                        self.setState(5);
                        return;
                    }
                    else if(self.lastResponse.matches("310D")) {
                        self.setState(9);
                        return;
                    }
                    else if(self.lastResponse.matches("3C0D")) {
                        self.setState(3);
                        return;
                    }
                    else if(self.lastResponse.matches("340D")) {
                        self.resetProgrammer();
                        return;
                    }
                    else if(self.lastResponse.matches("300D")
                            || self.lastResponse.matches("330D")
                            || self.lastResponse.matches("3D0D")
                            || self.lastResponse.matches("3F0D")
                            || self.lastResponse.matches("4D61502D76[A-Fa-f0-9]{4}2E[A-Fa-f0-9]{4}0D")
                    ) {
                        self.retryCount++;
                        if(self.retryCount == 5) {
                            self.stopExecution();
                            hub.fireProgrammerConnectionEvent(4, "ERROR. Falló la solicitud de conexión con el equipo a programar." + "\n\nMAX_RESEND_DAP_CONN_REQUEST");
                            return;
                        }
                        self.queueWrite(self.lastFrame);
                        return;
                    }
                    else if(isKnownResponse(self.lastResponse)) {
                        self.resetProgrammer();
                        return;
                    }
                    else {
                        self.handleGarbage();
                        return;
                    }
                } else {
                    self.waitTicks++;
                    if(self.waitTicks == 40) {
                        self.waitTicks = 0;
                        self.queueWrite(self.lastFrame);
                        if(ActivityMain.debugEnabled)
                            Log.d("AsistenteCEM", "Waitting data time end!");
                    }
                    return;
                }

            case 3:
                if(self.readResponse()) {

                    if(self.lastResponse.matches("310D")) {
                        self.setState(9);
                        return;
                    }
                    else if(self.lastResponse.matches("350D")
                             || self.lastResponse.matches("370D")
                            || self.lastResponse.matches("3C0D")
                    ) {
                        self.setState(4);
                        return;
                    }

                    else if(
                            self.lastResponse.matches("3A([0-9A-F]{2})()([0-9A-F]{128})([0-9A-F]{2})0D")) {
                        // Parses the identification block into readBlocks[0], so readBlocks must
                        // be non-empty; the id code is entry 37 of its bytes.
                        self.readBlocks[0].parseAndVerify(self.lastResponse, "3A([0-9A-F]{2})()([0-9A-F]{128})([0-9A-F]{2})0D");
                        String idCode = self.readBlocks[0].bytes[37];

                        self.deviceDetected = true;
                        String logStatus;
                        // On a mismatch the detected model is named from its id code when it is
                        // one of five listed codes, or labelled unknown, and both names are
                        // reported.
                        if(hub.device.matchesDeviceId(idCode))
                        {
                            hub.fireDeviceEvent(8);
                            self.deviceMatched = true;
                            logStatus = "Detected device match!";
                        }
                        else {
                            self.deviceMatched = false;
                            hub.fireDeviceEvent(10);
                            String detectedName;
                            if(idCode.equals("DB"))
                                detectedName = "G100 2G-GPRS";
                            else if(idCode.equals("7E"))
                                detectedName = "G100 4G-LTE";
                            else if(idCode.equals("96"))
                                detectedName = "G100 2G-WIFI";
                            else if(idCode.equals("B3"))
                                detectedName = "G100 4G-WIFI";
                            else if(idCode.equals("CC"))
                                detectedName = "Comunicador WIFI-CM";
                            else
                                detectedName = "(desconocido)";

                            String message = "El equipo detectado [ " + detectedName + " ] NO coincide " +
                                    "con el seleccionado en la aplicación [ " + hub.device.getName() + " ]";
                            hub.fireDeviceConnectionEvent(11, message);
                            logStatus = "Detected device don't match!";
                        }

                        if(ActivityMain.debugEnabled)
                            Log.d("AsistenteCEM", logStatus);

                        self.setState(6);
                        return;
                    }
                    else if(self.lastResponse.matches("320D")
                            || self.lastResponse.matches("330D")
                            || self.lastResponse.matches("360D")
                            || self.lastResponse.matches("3D0D")
                            || self.lastResponse.matches("3F0D")
                    ) {
                        // The fifth matching reply only reports the failure; earlier ones resend
                        // lastFrame.
                        self.retryCount++;
                        if(self.retryCount == 5) {
                            hub.fireDeviceEvent(10);
                          hub.fireDeviceConnectionEvent(12, "ERROR. Falló la solicitud de conexión con el equipo a programar." + "\n\nMAX_RESEND_ID_REQUEST");
                            return;
                        }
                        self.queueWrite(self.lastFrame);
                        return;
                    }
                    else if(isKnownResponse(self.lastResponse)) {
                        self.resetProgrammer();
                        return;
                    }
                    else {
                        self.handleGarbage();
                        return;
                    }
                }
                else {
                    self.waitTicks++;
                    if(self.waitTicks == 40) {
                        self.waitTicks = 0;
                        self.queueWrite(self.lastFrame);
                        if(ActivityMain.debugEnabled)
                            Log.d("AsistenteCEM", "Waitting data time end!");
                    }
                    return;
                }

            case 4:
                // Requests block 0 unless the id check found a different device or the hub's
                // deviceState is 8; setState(4) leaves counters untouched when state already
                // equals 4.
                if(self.deviceMatched || !self.deviceDetected) {
                    if(hub.hub.deviceState != 8) {
                        hub.fireDeviceEvent(7);
                        self.requestReadBlock(0, false);
                        self.setState(4);
                        return;
                    }
                    else{
                        self.setState(6);
                        return;
                    }
                } else {
                    self.setState(6);
                    return;
                }

            case 5:
                // Idle branch: a reply is handled first; with none, pending requests are served
                // one per tick in the order read, write, cancel, and otherwise a matched device is
                // sent ackFrame.
                if(self.readResponse()){
                    if(self.lastResponse.matches("310D")) {
                        self.setState(9);
                        return;
                    }
					else if(self.lastResponse.matches("320D")) {
						self.setState(5);
                        return;
					}
                    else if(self.lastResponse.matches("350D")
                            || self.lastResponse.matches("370D")
                            || self.lastResponse.matches("3C0D")
                    ) {
                        self.setState(6);
                        return;
                    }
                    else if(self.lastResponse.matches("330D")
                            || self.lastResponse.matches("3D0D")
                            || self.lastResponse.matches("3F0D")
                    	) {
						self.retryCount++;
						if(self.retryCount == 5) {
							self.stopExecution();
                            hub.fireDeviceConnectionEvent(12, "ERROR. El programador no responde correctamente." + "\n\nMAX_OUT_CONTEXT_RESPONSES");
							return;
						}
						self.queueWrite(self.lastFrame);
                        return;
                    }
                    else if(isKnownResponse(self.lastResponse)) {
                        self.resetProgrammer();
                        return;
                    }
                    else {
                        self.handleGarbage();
                        return;
                    }
                }
                else if(self.readRequested) {
                    self.readRequested = false;
                    self.blockIndex = 0;
                    self.errorCount = 0;
                    self.requestReadBlock(0, self.writeRequested);
                    self.setState(7);
                    return;
                }
                else if(self.writeRequested) {
                    self.writeRequested = false;
                    self.blockIndex = 0;
                    self.errorCount = 0;
                    self.writeBlock(0);
                    self.setState(8);
                    return;
                }
                else if(self.cancelRequested) {
                    self.cancelRequested = false;
                    hub.fireDeviceEvent(9);
                    self.queueWrite(startFrame);
                    self.setState(10);
                    return;
                }
                else if(self.deviceDetected && self.deviceMatched){
                    self.queueWrite(ackFrame);
                    return;
                }
                else {
                    self.waitTicks++;
                    if(self.waitTicks == 40) {
                        self.waitTicks = 0;
                        self.queueWrite(self.lastFrame);
                        if(ActivityMain.debugEnabled)
                            Log.d("AsistenteCEM", "Waitting data time end!");
                    }
					return;
                }

            case 6:
                if(self.readResponse()) {
                    // writeRequested selects extendedReadBlocks and also keeps finishRead and the
                    // read-complete event from running when the last block arrives.
                    HexBlock[] blocks = self.writeRequested ? self.extendedReadBlocks : self.readBlocks;

                    if(self.lastResponse.matches("310D")) {
                        hub.fireCommunicationEvent(CommState.MESSAGE, "<Lectura CANCELADA>");
                        self.setState(9);
                        return;
                    }
                    else if(self.lastResponse.matches("350D")
                            || self.lastResponse.matches("370D")
                            || self.lastResponse.matches("3C0D")
                    ) {
                        self.setState(7);
                        return;
                    }
                    else if(self.lastResponse.matches("380D")
                            || self.lastResponse.matches("390D")
                    ){
                        hub.fireCommunicationEvent(CommState.MESSAGE, "<Lectura CANCELADA>");
                        self.setState(6);
                        return;
                    }
                    else if(self.lastResponse.matches(
                            "3A([0-9A-F]{2})()([0-9A-F]{128})([0-9A-F]{2})0D")) {
                        // Stores the reply in the block at blockIndex, then asks for the next one.
                        // Example: with 3 blocks, replies for indexes 0, 1 and 2 raise blockIndex
                        // to 3, which equals the length and ends the read.
                        blocks[self.blockIndex].parseAndVerify(self.lastResponse, "3A([0-9A-F]{2})()([0-9A-F]{128})([0-9A-F]{2})0D");
                        hub.fireCommunicationEvent(CommState.MESSAGE, "<Correcto>");

                        self.blockIndex++;
                        if(self.blockIndex == blocks.length) {

                            if(!self.writeRequested) {
                                ((DeviceSettings)hub.device).handler.finishRead();

                                hub.fireCommunicationEvent(CommState.FIN_LECTURA, String.format("¡¡ %1$s exitosa !!", "Lectura"));
                            }
                             self.setState(6);
                            return;
                        }
                        self.requestReadBlock(self.blockIndex, self.writeRequested);

                        return;
                    }
					else if(self.lastResponse.matches("300D") || self.lastResponse.matches("3B0D") || self.lastResponse.matches("3E0D")) {
						self.resetProgrammer();
                        return;
					}
                    else {
                        // A known reply out of context repeats the current block request, and the
                        // fifth such reply cancels the read; an unknown reply counts as garbage,
                        // and the fifth garbage reply also ends the transfer.
                        if(isKnownResponse(self.lastResponse)){
                            hub.fireCommunicationEvent(CommState.MESSAGE, "<ERROR>");
                            self.errorCount++;
                            if(self.errorCount == 5) {
                                hub.fireCommunicationEvent(CommState.MESSAGE, "<Lectura CANCELADA>");
                                hub.fireCommunicationEvent(CommState.ERROR_LECTURA,
                                        "ERROR Lectura cancelada." +
                                        " La lectura ha sido cancelada por problemas en la comunicación." +
                                        "\n\nMAX_RESEND");
                                self.setState(6);
                                return;
                            }
                            self.requestReadBlock(self.blockIndex, self.writeRequested);
                            hub.fireCommunicationEvent(CommState.MESSAGE, "Reintentando...");
                            return;
                        }
                        else
                            if(self.handleGarbage())
                                self.setState(6);
                            return;
                    }
                }
                else {
                    self.waitTicks++;
                    if(self.waitTicks == 40) {
                        self.waitTicks = 0;
                        // This resend rebuilds the block request instead of queueing lastFrame.
                        self.requestReadBlock(self.blockIndex, self.writeRequested);
                        if(ActivityMain.debugEnabled)
                            Log.d("AsistenteCEM", "Waitting data time end!");
                    }
                    return;
                }
			
            case 7:
                // Write branch: 390D confirms the current block and sends the next from
                // writeBlocks, while 360D or a data block reply cancels the write.
                if(self.readResponse()) {

                    if(self.lastResponse.matches("310D")) {
                        hub.fireCommunicationEvent(CommState.MESSAGE, "<Escritura CANCELADA>");
                        self.setState(9);
                        return;
                    }
                    else if(self.lastResponse.matches("350D")
                            || self.lastResponse.matches("370D")
                            || self.lastResponse.matches("3C0D")
                    ) {
                        self.setState(8);
                        return;
                    }
                    else if(self.lastResponse.matches("360D")
                            || self.lastResponse.matches(
                            "3A([0-9A-F]{2})()([0-9A-F]{128})([0-9A-F]{2})0D")
                    ) {
                        hub.fireCommunicationEvent(CommState.MESSAGE, "<Escritura CANCELADA>");
                        self.setState(6);
                        return;
                    }
                    else if(self.lastResponse.matches("390D")) {
                        hub.fireCommunicationEvent(CommState.MESSAGE, "<Correcto>");

                        self.blockIndex++;
                        // Example: with 2 write blocks, two confirmations raise blockIndex from 0
                        // to 2 and report the write as finished.
                        if(self.blockIndex == self.writeBlocks.length) {
                            hub.fireCommunicationEvent(CommState.FIN_ESCRITURA, String.format("¡¡ %1$s exitosa !!", "Escritura"));
                            self.setState(6);
                            return;
                        }
                        self.writeBlock(self.blockIndex);
                        return;
                    }
                    else if(self.lastResponse.matches("300D") || self.lastResponse.matches("3B0D") || self.lastResponse.matches("3E0D")) {
                        self.resetProgrammer();
                        return;
                    }
                    else {
                        // A known reply out of context rebuilds and resends the current block; the
                        // fifth ends the write.
                        if(isKnownResponse(self.lastResponse)) {
                            hub.fireCommunicationEvent(CommState.MESSAGE, "<ERROR>");
                            self.errorCount++;
                            if(self.errorCount == 5) {
                                hub.fireCommunicationEvent(CommState.MESSAGE, "<Escritura CANCELADA>");
                                hub.fireCommunicationEvent(CommState.ERROR_ESCRITURA,
                                        "ERROR Escritura cancelada." +
                                        "\n\nLa escritura ha sido cancelada por problemas en la comunicación.");
                                self.setState(6);
                                return;
                            }
                            hub.fireCommunicationEvent(CommState.MESSAGE, "Reintentando...");
                            self.writeBlock(self.blockIndex);
                            return;
                        }
                        else
                            if(self.handleGarbage())
                                self.setState(6);
                            return;
                    }
                }
                else {
                    self.waitTicks++;
                    if(self.waitTicks == 40) {
                        self.waitTicks = 0;
                        // The timeout resend rebuilds the frame for the current block through
                        // writeBlock.
                        self.writeBlock(self.blockIndex);
                        if(ActivityMain.debugEnabled)
                            Log.d("AsistenteCEM", "Waitting data time end!");
                    }
                    return;
                }

            case 8:
                // Clears deviceDetected so branch 4 treats the device as not yet identified and
                // requests block 0 again while the hub's deviceState is not 8.
                hub.fireDeviceEvent(10);
                self.deviceDetected = false;
                self.setState(6);
                return;

            case 9:
                // Wind-down branch: 300D, 310D, 3B0D or 3E0D lead to state 11, and 350D, 370D or
                // 3C0D lead to state 10; other known replies resend up to five times before moving
                // to 11, and the fifth garbage reply does the same.
                if(self.readResponse()) {
                    if(self.lastResponse.matches("300D")
                            || self.lastResponse.matches("310D")
                        || self.lastResponse.matches("3B0D")
                        || self.lastResponse.matches("3E0D")
                    ) {
                        self.setState(11);
                        return;
                    }
                     else if(self.lastResponse.matches("350D")
                            || self.lastResponse.matches("370D")
                            || self.lastResponse.matches("3C0D")
                    ) {
                        self.setState(10);
                        return;
                    }
                    else {
                        if(isKnownResponse(self.lastResponse)) {
                            self.retryCount++;
                            if(self.retryCount == 5) {
                                self.setState(11);
                                return;
                            }
                            self.queueWrite(self.lastFrame);
                            return;
                        }
                        else
                            if(self.handleGarbage())
                                self.setState(11);
                            return;
                    }
                }
                else {
                    self.waitTicks++;
                    if(self.waitTicks == 40) {
                        self.waitTicks = 0;
                        self.queueWrite(self.lastFrame);
                        if(ActivityMain.debugEnabled)
                            Log.d("AsistenteCEM", "Waitting data time end!");
                    }
                    return;
                }


            case 10:
                // The post-increment compares the old value: calls that see 0 to 5 only log, and
                // the seventh call, seeing 6, stops execution; setState clears stopTicks on entry.
                if(self.stopTicks++ == 6) {
                    self.stopExecution();
                    return;
                } else {
                    if(ActivityMain.debugEnabled)
                        Log.d("AsistenteCEM", "Stop exce. machine cicle " + self.stopTicks + " of 6");
                    return;
                }

        }
    }

}
