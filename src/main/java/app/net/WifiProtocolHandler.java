/*
 * Runs a line-based request/reply exchange with a device over TCP as a state machine that advances
 * one step per processState call. On a call where sendPending is set, it only hands outgoing to
 * the TcpClient's executor. On any other call, it classifies incoming against PATTERNS, updates
 * the timeout, garbage and NACK counters, and dispatches on the current state, usually staging a
 * reply with sendMessage. This makes receive-and-decide calls alternate with send calls.
 * WifiConnection fills the block arrays and request flags before and during a session. setState
 * clears the retry counters whenever the state actually changes, and stop ends the session.
 */
package app.net;

import android.util.Log;

import ar.com.torrirel.g100wizard.ActivityMain;

import app.config.DeviceSettings;
import app.device.config.HexBlock;
import app.config.ConfigHolder;
import app.util.AppUtils;
import app.util.StateMapper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.locks.ReentrantLock;

public final class WifiProtocolHandler {

    /**
     * The owning channel. Every event and the device record used by the states are reached through
     * it.
     */
    public final WifiConnection connection;
    /**
     * Verified one reply at a time during a read pass, indexed by blockIndex, when writeRequested
     * is not set.
     */
    public HexBlock[] readBlocks;
    /**
     * Sent in order by writeBlock; a write pass ends when blockIndex reaches this array's length.
     */
    public HexBlock[] writeBlocks;
    /**
     * Used in place of readBlocks while writeRequested is set. It is filled from the same device
     * record as the other two arrays.
     */
    public HexBlock[] readWriteBlocks;
    /**
     * The transport. processState stores the message in its pendingMessage and runs its writeTask
     * on its executor; stop skips it when null.
     */
    public TcpClient sender;

    /**
     * Position in the block array in use; reset to 0 at the '9-' that starts each read or write
     * pass.
     */
    public int blockIndex;
    /**
     * Retry counters, checked with post-increment so a test such as '== 5' trips on the sixth
     * call; setState clears them all on a state change.
     */
    public int resendCount;
    public int outOfContextCount;
    public int garbageCount;
    public int timeoutCount;
    public int blockRetryCount;
    public int tcpRetryCount;
    /**
     * Raw state value. The dispatch switch maps it through StateMapper.ordinal, so switch labels
     * are not compared with this value directly.
     */
    public int state;

    /**
     * The last line received. Cleared to an empty string after each receive pass so the same line
     * is not handled twice.
     */
    public String incoming;
    /**
     * Staged by sendMessage and consumed by the next send call of processState.
     */
    public String outgoing;
    /**
     * The last message sent other than the bare '0-' reply; resend repeats it and falls back to
     * '1-' when it is null.
     */
    public String lastOutgoing;

    /**
     * True only on a receive pass that found a non-empty incoming line; every state except the
     * first four does nothing when it is false.
     */
    public boolean receiving;
    /** True when the last incoming line matches one of the known responses. */
    public boolean knownResponse;
    /**
     * True when incoming is exactly '0-'; most states answer it with resend.
     */
    public boolean nackReceived;
    /**
     * Cleared just before connectRunnable is scheduled, so values from an earlier attempt cannot
     * advance the wait that follows.
     */
    public boolean connected;
    public boolean handshakeDone;
    /**
     * Chooses the branch of processState: when true, the next call only sends and then clears it.
     */
    public boolean sendPending;
    /**
     * Cleared by connect; the first two states wait for it before moving on.
     */
    public boolean canContinue;
    public boolean stopped;
    /**
     * Selects the command form: when set, reads use '2-' and writes carry a password; when clear,
     * reads use '4-' and writeBlock sends a bare newline.
     */
    public boolean authenticated;
    /**
     * Copied from the device record in connect; it selects padded block numbers in read requests
     * and the number-plus-size header in writes.
     */
    public boolean hexAddressing;
    /**
     * Taken at the next '9-' only when neither a read nor a write is requested; it then sends
     * '8-'.
     */
    public boolean pendingCancel;
    /**
     * At a '9-', readRequested is checked before writeRequested, so a write that is requested
     * together with a read waits for the read pass to finish.
     */
    public boolean writeRequested;
    public boolean readRequested;

    /**
     * Latched by resend and by the garbage count, and acted on by the state switch; cleared by
     * setState on a change or by an idle '9-'.
     */
    public boolean nackLimitReached;
    public boolean garbageLimitReached;

    /**
     * Held by WifiConnection while it changes the request flags and pendingCancel.
     */
    public final ReentrantLock lock;
    /**
     * Two threads, so connectRunnable can run while the fixed-rate poll task is also active.
     */
    public final ScheduledExecutorService scheduler;
    /**
     * connect schedules pollRunnable at a fixed 250 ms rate after a 100 ms delay; connectRunnable
     * is run once per connection attempt.
     */
    public final ConnectionTask pollRunnable = new ConnectionTask(this, 0);
    public final ConnectionTask connectRunnable = new ConnectionTask(this, 1);
    public final TcpConnectionHolder clientListener = new TcpConnectionHolder(
            this);

    /**
     * Handle of the fixed-rate poll. stop cancels it and sets it to null, so a later stop skips
     * the cancel.
     */
    public ScheduledFuture pollFuture;

    /**
     * Creates the lock and the two-thread scheduler; nothing is scheduled until connect runs.
     */
    public WifiProtocolHandler(WifiConnection connection) {
        this.connection = new WeakReference<>(connection).get();
        lock = new ReentrantLock();
        scheduler = Executors.newScheduledThreadPool(2);
    }

    /** Responses the device may send; anything else is treated as garbage. */
    public static final String[] PATTERNS = new String[]{"^0-$",
            "^1-$",
            "^2-([0-9A-F])()([0-9A-F]{128})([0-9A-F]{2})-$",
            "^2-([0-9A-F]{2})([0-9A-F]{3})([0-9A-F]{128,4096})([0-9A-F]{2})-$",
            "^3-$",
            "^4-[0-9A-F]{132}-$",
            "^4-[0-9A-F]{135,4103}-$",
            "^5-$",
            "^6-[0-9A-F]{4}-[0-9A-F]{2}-[0-9A-F]{2}-$",
            "^7-$",
            "^8-$",
            "^9-$",
            "^A-$",
            "^B-$"};

    /**
     * Performs one step of the exchange. Each state treats the incoming line the same way unless
     * it handles it specially. A '0-' leads to resend, and another known line is counted by
     * checkOutOfContext, with the session stopped on the sixth. An unknown line is answered with
     * '0-' until garbageLimitReached, and then the session stops or the pass fails.
     */
    public static void processState(WifiProtocolHandler handler) {
        // Send call: no matching and no state change, so a reply staged during one call goes out
        // on the next.
        if (handler.sendPending) {
            if (handler.outgoing != null) {
                try {
                    TcpClient client = handler.sender;
                    // The message is stored on the client before the task is queued, so writeTask
                    // can read it when it runs.
                    client.pendingMessage = handler.outgoing;
                    ExecutorService executor = (ExecutorService) client.executor;
                    // A shut-down executor counts as a lost connection and goes to the same catch
                    // as a write failure.
                    if (executor.isShutdown() || executor.isTerminated()) {
                        throw new IOException("Client executor service is shutdown!");
                    }
                    executor.execute((Runnable) client.writeTask);

                    // '0-\n' is the reply to unreadable input; keeping it out of lastOutgoing
                    // means resend repeats the last real command instead.
                    if (!"0-\n".equals(handler.outgoing)) {
                        handler.lastOutgoing = handler.outgoing;
                    }
                } catch (IOException ex) {
                    // A lost connection ends the session with event 12 and the lost-connection
                    // message.
                    handler.stop();
                    handler.connection
                            .fireDeviceConnectionEvent(
                                    12,
                                    "Comunicación finalizada. Se ha perdido la conexión con el equipo a programar.");
                }
            }

            // Cleared even when outgoing is null, so a null message is dropped rather than
            // retried.
            handler.sendPending = false;
        } else {

            boolean timedOut;
            if (handler.incoming != null && !handler.incoming.isEmpty()) {
                handler.receiving = true;
                boolean match = false;
                String[] arr = PATTERNS;
                int len = PATTERNS.length;

                int i;
                // The scan stops at the first match; only whether any pattern matched is kept.
                for (i = 0; i < len; ++i) {
                    String pattern = arr[i];
                    if (handler.incoming.matches(pattern)) {
                        match = true;
                        break;
                    }
                }

                handler.knownResponse = match;
                handler.nackReceived = handler.incoming.matches("^0-$");
                // Any non-empty line, known or not, restarts the silence count.
                handler.timeoutCount = 0;
                if (match) {
                    handler.garbageCount = 0;
                } else {
                    // Post-increment, so the limit latches on the sixth unmatched line since the
                    // last matched one or the last state change; the count then restarts from
                    // zero.
                    if (handler.garbageCount++ == 5) {
                        handler.garbageCount = 0;
                        handler.garbageLimitReached = true;
                        if (ActivityMain.debugEnabled) {
                            Log.d("AsistenteApp", "Max garbage data!");
                        }
                    }
                    if (ActivityMain.debugEnabled) {
                        Log.d("AsistenteApp", "GARBAGE: " + handler.incoming);
                    }
                }
            } else {
                // An empty line is neither receiving nor known, so the states below take no action
                // on this call.
                handler.receiving = false;
                handler.knownResponse = false;
                timedOut = false;
                // The poll runs every 250 ms, so tripping when the counter reads 40 means 41
                // silent ticks, about 10 s. That matches the "10 segundos" text sent below.
                if (handler.timeoutCount++ == 40) {
                    handler.timeoutCount = 0;
                    if (ActivityMain.debugEnabled) {
                        Log.d("AsistenteApp", "TimeOut Reached!!");
                    }

                    timedOut = true;
                }

                // stop does not return from processState, so the state switch below still runs on
                // this call.
                if (timedOut) {
                    handler.stop();
                    handler.connection
                            .fireProgrammerConnectionEvent(13, "10 segundos");
                }
            }

            // Dispatches on the mapped ordinal of state, not on the raw value passed to setState.
            switch (StateMapper.ordinal(handler.state)) {
                // Waits for canContinue. timeoutCount is held at 0 meanwhile, so waiting here
                // never times out.
                case 0:
                    if (handler.canContinue) {
                        handler.setState(2);
                    } else {
                        handler.timeoutCount = 0;
                    }
                    break;
                // Also waits for canContinue, with the silence count held at 0; tcpRetryCount is
                // reset before the handshake wait that follows.
                case 1:
                    if (handler.canContinue) {
                        handler.tcpRetryCount = 0;
                        handler.setState(3);
                    }
                    handler.timeoutCount = 0;
                    break;
                // Starts one connection attempt on the scheduler's second thread and moves on at
                // once, without waiting on the poll thread.
                case 2:
                    handler.connected = false;
                    handler.handshakeDone = false;
                    handler.timeoutCount = 0;
                    handler.scheduler.execute(handler.connectRunnable);
                    handler.setState(4);
                    break;
                // Nothing happens until connected is set. After that, handshakeDone advances the
                // state; otherwise each call adds to tcpRetryCount, and the sixth call ends the
                // session.
                case 3:
                    if (handler.connected) {
                        if (handler.handshakeDone) {
                            handler.setState(5);
                        } else if (handler.tcpRetryCount++ == 5) {
                            handler.stop();
                            handler.connection.fireDeviceConnectionEvent(
                                    12,
                                    "Comunicación finalizada. No se pudo establecer la comunicación con el Equipo.\n"
                                    + "\nMAX_TRY_TCP_CONNECTIONS_ERROR");
                        } else {
                            handler.setState(3);
                        }
                    }
                    break;
                // Waits for 'A-'. It answers with the selected device's code and moves to state 6;
                // other lines follow the shared handling.
                case 4:
                    if (handler.receiving) {
                        if (handler.knownResponse) {
                            if (handler.nackLimitReached) {
                                handler.stop();
                                handler.connection
                                        .fireDeviceConnectionEvent(
                                                12,
                                                "Comunicación finalizada. El equipo no reconoce los datos enviados.\n\nMAX_NACK_ERROR");
                            } else if (handler.incoming.matches("^A-$")) {
                                handler.connection.fireDeviceEvent(7);
                                ConfigHolder cfg = handler.connection.device;
                                // The reply embeds cfg.getSelected().code between 'A-' and the
                                // fixed '-DEVICE_KEY-' suffix.
                                handler.sendMessage(String.format("A-%1$s-DEVICE_KEY-\n", cfg.getSelected().code));
                                handler.setState(6);
                            } else if (handler.nackReceived) {
                                handler.resend();
                            } else if (!handler.checkOutOfContext()) {
                                handler.stop();
                                handler.connection
                                        .fireDeviceConnectionEvent(
                                                12,
                                                "Comunicación finalizada. Comando fuera de contexto.\n\nMAX_OUT_OF_CONTEXT_COMMAND_ERROR");
                            }
                        } else if (handler.garbageLimitReached) {
                            handler.stop();
                            handler.connection
                                    .fireDeviceConnectionEvent(
                                            12,
                                            "Comunicación finalizada. Los datos recibidos desde el equipo son inválidos.\n\nMAX_GARBAGE_ERROR");
                        } else {
                            handler.sendMessage("0-\n");
                        }
                    }
                    break;
                // Identifies the device: '1-' is answered with '6-', and a '6-' reply is checked
                // against the device record.
                case 5:
                    if (handler.receiving) {
                        if (handler.knownResponse) {
                            if (handler.nackLimitReached) {
                                handler.stop();
                                handler.connection
                                        .fireDeviceConnectionEvent(
                                                12,
                                                "Comunicación finalizada. El equipo no reconoce los datos enviados.\n\nMAX_NACK_ERROR");
                            } else if (handler.incoming.matches("^1-$")) {
                                handler.sendMessage("6-\n");
                            } else if (handler.incoming.matches("^6-[0-9A-F]{4}-[0-9A-F]{2}-[0-9A-F]{2}-$")) {
                                // For "6-1A2B-3C-4D-", characters 7 to 9 give "3C", the first
                                // two-digit field after the four-digit one.
                                String rId = handler.incoming.substring(7, 9);
                                handler.incoming.substring(10, 12);
                                ConfigHolder cfg = handler.connection.device;
                                // devMatch is 1 when matchesRelatedId rejects rId and 0 when it
                                // accepts it; only 0 continues the session.
                                int devMatch = !cfg.matchesRelatedId(rId) ? 1 : 0;
                                if (devMatch != 0) {
                                    switch (devMatch) {
                                        case 1:
                                            handler.stop();
                                            handler.connection
                                                    .fireDeviceConnectionEvent(
                                                            11,
                                                            "El equipo conectado no coincide con el seleccionado en la aplicación.\n\nDEVICE_ID_ERROR");
                                            break;
                                        case 2:
                                            handler.stop();
                                            handler.connection
                                                    .fireDeviceConnectionEvent(
                                                            11,
                                                            "Los equipos asociados no coinciden.\n\nDEVICE_ID_ERROR");
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    // On a match, both events fire, '1-' is sent and the state
                                    // moves to 7.
                                    handler.connection.fireProgrammerEvent(2);
                                    handler.connection.fireDeviceEvent(8);
                                    handler.sendMessage("1-\n");
                                    handler.setState(7);
                                }
                            } else if (handler.nackReceived) {
                                handler.resend();
                            } else if (!handler.checkOutOfContext()) {
                                handler.stop();
                                handler.connection
                                        .fireDeviceConnectionEvent(
                                                12,
                                                "Comunicación finalizada. Comando fuera de contexto.\n\nMAX_OUT_OF_CONTEXT_COMMAND_ERROR");
                            }
                        } else if (handler.garbageLimitReached) {
                            handler.stop();
                            handler.connection
                                    .fireDeviceConnectionEvent(
                                            12,
                                            "Comunicación finalizada. Los datos recibidos desde el equipo son inválidos.\n\nMAX_GARBAGE_ERROR");
                        } else {
                            handler.sendMessage("0-\n");
                        }
                    }
                    break;
                // Idle loop. Each '9-' is the point where pending work is taken, in the order
                // read, write, cancel. With nothing pending, the counters and both limits are
                // cleared and '1-' keeps the exchange going.
                case 6:
                    if (handler.receiving) {
                        if (handler.knownResponse) {
                            if (handler.nackLimitReached) {
                                handler.stop();
                                handler.connection
                                        .fireDeviceConnectionEvent(
                                                12,
                                                "Comunicación finalizada. El equipo no reconoce los datos enviados.\n\nMAX_NACK_ERROR");
                            } else if (handler.incoming.matches("^9-$")) {
                                if (handler.readRequested) {
                                    handler.readRequested = false;
                                    // Each pass starts at block 0, so an interrupted earlier pass
                                    // is not resumed.
                                    handler.blockIndex = 0;
                                    if (handler.authenticated) {
                                        handler.setState(9);
                                        handler.sendMessage("1-\n");
                                    } else {
                                        handler.setState(8);
                                        throw new NullPointerException();
                                    }
                                } else if (handler.writeRequested) {
                                    handler.writeRequested = false;
                                    handler.blockIndex = 0;
                                    if (handler.authenticated) {
                                        ((DeviceSettings) handler.connection.device).handler.prepareWrite();
                                        handler.setState(10);
                                        handler.writeBlock(handler.blockIndex);
                                    } else {
                                        throw new NullPointerException();
                                    }
                                } else if (handler.pendingCancel) {
                                    // Cleared before '8-' is sent, so the cancel is sent once.
                                    handler.pendingCancel = false;
                                    handler.connection.fireDeviceEvent(9);
                                    handler.sendMessage("8-\n");
                                    handler.setState(11);
                                } else {
                                    handler.resendCount = 0;
                                    handler.outOfContextCount = 0;
                                    handler.garbageCount = 0;
                                    handler.nackLimitReached = false;
                                    handler.garbageLimitReached = false;
                                    handler.sendMessage("1-\n");
                                }
                            } else if (handler.nackReceived) {
                                handler.resend();
                            } else if (!handler.checkOutOfContext()) {
                                handler.stop();
                                handler.connection
                                        .fireDeviceConnectionEvent(
                                                12,
                                                "Comunicación finalizada. Comando fuera de contexto.\n\nMAX_OUT_OF_CONTEXT_COMMAND_ERROR");
                            }
                        } else if (handler.garbageLimitReached) {
                            handler.stop();
                            handler.connection
                                    .fireDeviceConnectionEvent(
                                            12,
                                            "Comunicación finalizada. Los datos recibidos desde el equipo son inválidos.\n\nMAX_GARBAGE_ERROR");
                        } else {
                            handler.sendMessage("0-\n");
                        }
                    }
                    break;
                // After the handshake or a finished pass: '1-' is answered with '1-' and state 9.
                // '3-', '5-' and 'B-' are reported as read failures.
                case 7:
                    if (handler.receiving) {
                        if (handler.knownResponse) {
                            if (handler.nackLimitReached) {
                                handler.stop();
                                handler.connection
                                        .fireDeviceConnectionEvent(
                                                12,
                                                "Comunicación finalizada. El equipo no reconoce los datos enviados.\n\nMAX_NACK_ERROR");
                            } else if (handler.incoming.matches("^1-$")) {
                                handler.sendMessage("1-\n");
                                handler.setState(9);
                            } else if (handler.incoming.matches("^3-$")) {
                                // failWithMessage moves to state 7 and sends '1-', which keeps the
                                // session in this state.
                                handler.failWithMessage("La clave BIDI del equipo asociado es incorrecta.\n\nBIDI_KEY_ERROR", true);
                            } else if (handler.incoming.matches("^5-$")) {
                                handler.failWithMessage("No hay equipo asociado conectado al equipo programador o la comunicación con el equipo asociado falló.\n\nRELATED_DEVICE_COMM_ERROR", true);
                            } else if (handler.incoming.matches("^B-$")) {
                                handler.failWithMessage("El equipo no soporta la operación.\n\nINVALID_COMMAND_ERROR", true);
                            } else if (handler.nackReceived) {
                                handler.resend();
                            } else if (!handler.checkOutOfContext()) {
                                handler.stop();
                                handler.connection
                                        .fireDeviceConnectionEvent(
                                                12,
                                                "Comunicación finalizada. Comando fuera de contexto.\n\nMAX_OUT_OF_CONTEXT_COMMAND_ERROR");
                            }
                        } else if (handler.garbageLimitReached) {
                            handler.stop();
                            handler.connection.fireDeviceConnectionEvent(12, "Comunicación finalizada. Los datos recibidos desde el equipo son inválidos.\n\nMAX_GARBAGE_ERROR");
                        } else {
                            handler.sendMessage("0-\n");
                        }
                    }
                    break;
                // Read loop. Each '9-' asks for the block at blockIndex, and a '2-' reply is
                // verified against that same block before blockIndex advances.
                case 8:
                    if (handler.receiving) {
                        if (handler.knownResponse) {
                            if (handler.nackLimitReached) {
                                handler.failWithMessage("Lectura abortada. El equipo no reconoce los datos enviados.\n\nMAX_NACK_ERROR", true);
                            } else if (handler.incoming.matches("^9-$")) {

                                HexBlock block;
                                String readCommand;
                                String blockNumber;
                                // writeRequested selects the array. It must match the choice made
                                // when the reply is checked below, or the reply is verified
                                // against a different block.
                                block = handler.writeRequested
                                        ? handler.readWriteBlocks[handler.blockIndex]
                                        : handler.readBlocks[handler.blockIndex];

                                handler.connection.fireCommunicationEvent(
                                    CommState.MESSAGE,
                                            String.format("Leyendo bloque [%1$s]...",
                                                    block.hexNumber)
                                );

                                // The '2-' form is used when authenticated and the '4-' form
                                // otherwise; the block number fills %1$s.
                                if (handler.authenticated) {
                                    readCommand = "2-%1$s-\n";
                                } else {
                                    readCommand = "4-%1$s-\n";
                                }

                                blockNumber = block.hexNumber;
                                // Padding with AppUtils.padHex to width 2 applies only in the
                                // authenticated hex mode, matching the two-digit number field of
                                // the longer '2-' pattern.
                                if (handler.authenticated && handler.hexAddressing) {
                                    blockNumber = AppUtils.padHex(blockNumber, 2);
                                }

                                handler.sendMessage(String.format(readCommand, blockNumber));
                            } else {

                                String pattern;
                                // The reply passes this check if it fits either '2-' form.
                                // parseAndVerify then checks it against the one pattern chosen by
                                // authenticated and hexAddressing.
                                if (handler.incoming.matches("^2-([0-9A-F])()([0-9A-F]{128})([0-9A-F]{2})-$")
                                        || handler.incoming.matches("^2-([0-9A-F]{2})([0-9A-F]{3})([0-9A-F]{128,4096})([0-9A-F]{2})-$")) {

                                    if (handler.authenticated) {
                                        if (handler.hexAddressing) {
                                            pattern = "^2-([0-9A-F]{2})([0-9A-F]{3})([0-9A-F]{128,4096})([0-9A-F]{2})-$";
                                        } else {
                                            pattern = "^2-([0-9A-F])()([0-9A-F]{128})([0-9A-F]{2})-$";
                                        }
                                    } else {
                                        pattern = "^4-[0-9A-F]{132}-$";
                                    }

                                    HexBlock block = handler.writeRequested
                                            ? handler.readWriteBlocks[handler.blockIndex]
                                            : handler.readBlocks[handler.blockIndex];

                                    if (block.parseAndVerify(handler.incoming, pattern)) {
                                        handler.connection.fireCommunicationEvent(
                                                CommState.MESSAGE,
                                                "<Correcto>");

                                        // blockRetryCount restarts for each block, so retries for
                                        // one block do not count against the next.
                                        ++handler.blockIndex;
                                        handler.blockRetryCount = 0;
                                        // The pass ends when blockIndex reaches the length of the
                                        // array in use. finishRead and the success event happen
                                        // only when writeRequested is not set.
                                        if (handler.writeRequested && handler.blockIndex == handler.readWriteBlocks.length
                                                || !handler.writeRequested && handler.blockIndex == handler.readBlocks.length) {

                                            if (!handler.writeRequested) {
                                                ((DeviceSettings) handler.connection.device).handler.finishRead();
                                                handler.connection.fireCommunicationEvent(
                                                        CommState.FIN_LECTURA,
                                                        String.format("¡¡ %1$s exitosa !!", "Lectura"));
                                            }

                                            handler.setState(7);
                                        }

                                        // '1-' follows every verified block, including the last,
                                        // whose state change has already been made.
                                        handler.sendMessage("1-\n");
                                    } else if (handler.blockRetryCount++ == 3) {
                                        handler.failWithMessage("Lectura abortada. Los datos recibidos desde el equipo son inválidos.\n\nMAX_MEM_BLOCK_REQUEST", true);
                                    } else {
                                        handler.connection.fireCommunicationEvent(CommState.MESSAGE, "<ERROR>");
                                        handler.connection.fireCommunicationEvent(CommState.MESSAGE, "Reintentando...");
                                        handler.sendMessage("0-\n");
                                    }
                                } else if (handler.incoming.matches("^3-$")) {
                                    handler.failWithMessage("Ocurrió un error al solicitar la entrada a modo programación del equipo. Por favor reintente la operación.\n\nRELATED_DEV_NOT_IN_PROGRAM_MODE_ERROR", true);
                                } else if (handler.incoming.matches("^5-$")) {
                                    handler.failWithMessage("No hay equipo asociado conectado al equipo programador o la comunicación con el equipo asociado falló.\n\nRELATED_DEVICE_COMM_ERROR", true);
                                } else if (handler.incoming.matches("^B-$")) {
                                    handler.failWithMessage("El equipo no soporta la operación.\n\nINVALID_COMMAND_ERROR", true);
                                } else if (handler.nackReceived) {
                                    handler.resend();
                                } else if (!handler.checkOutOfContext()) {
                                    handler.stop();
                                    handler.connection
                                            .fireDeviceConnectionEvent(
                                                    12,
                                                    "Comunicación finalizada. Comando fuera de contexto.\n\nMAX_OUT_OF_CONTEXT_COMMAND_ERROR");
                                }
                            }
                        } else if (handler.garbageLimitReached) {

                            handler.failWithMessage("Lectura abortada. Los datos recibidos desde el equipo son inválidos.\n\nMAX_GARBAGE_ERROR", true);

                        } else {

                            handler.sendMessage("0-\n");

                        }
                    }
                    break;
                // Write acknowledgements. With three write blocks, block 0 is sent from the idle
                // loop, and the acks move blockIndex from 0 to 1 and from 1 to 2 and send those
                // blocks. The ack that makes it 3 reports success, returns to state 7 and sends
                // '1-'.
                case 9:
                    if (handler.receiving) {
                        if (handler.knownResponse) {
                            if (handler.incoming.matches("^1-$")) {
                                // Pre-increment: the index moves past the acknowledged block
                                // before it is compared with the length.
                                if (++handler.blockIndex == handler.writeBlocks.length) {
                                    handler.connection
                                            .fireCommunicationEvent(
                                                    CommState.FIN_ESCRITURA,
                                                    String.format("¡¡ %1$s exitosa !!",
                                                            "Escritura"));
                                    handler.setState(7);
                                    handler.sendMessage("1-\n");
                                } else {
                                    handler.connection.fireCommunicationEvent(CommState.MESSAGE, "<Correcto>");
                                    handler.writeBlock(handler.blockIndex);
                                }
                            } else if (handler.nackLimitReached) {
                                handler.failWithMessage("Escritura abortada. El equipo no reconoce los datos enviados.\n\nMAX_NACK_ERROR", false);
                            } else if (!handler.nackReceived && !handler.incoming.matches("^7-$")) {
                                if (handler.incoming.matches("^3-$")) {
                                    handler.failWithMessage("Ocurrió un error al solicitar la entrada a modo programación del equipo. Por favor reintente la operación.\n\nRELATED_DEV_NOT_IN_PROGRAM_MODE_ERROR", false);
                                } else if (handler.incoming.matches("^5-$")) {
                                    handler.failWithMessage("No hay equipo asociado conectado al equipo programador o la comunicación con el equipo asociado falló.\n\nRELATED_DEVICE_COMM_ERROR", false);
                                } else if (handler.incoming.matches("^8-$")) {
                                    handler.failWithMessage("Las versiones del equipo seleccionado y del equipo a programar NO coinciden.\n\nVERSION_MISSMATCH_ERROR", false);
                                } else if (handler.incoming.matches("^9-$")) {
                                    handler.failWithMessage("Escritura cancelada.\n\nSTAND_BY_COMMAND", false);
                                } else if (handler.incoming.matches("^B-$")) {
                                    handler.failWithMessage("El equipo no soporta la operación.\n\nINVALID_COMMAND_ERROR", false);
                                } else if (!handler.checkOutOfContext()) {
                                    handler.stop();
                                    handler.connection
                                            .fireDeviceConnectionEvent(
                                                    12,
                                                    "Comunicación finalizada. Comando fuera de contexto.\n\nMAX_OUT_OF_CONTEXT_COMMAND_ERROR");
                                }
                            } else {
                                // resend returns without sending on the sixth call, and the
                                // latched limit then ends the write on the next line.
                                handler.connection.fireCommunicationEvent(CommState.MESSAGE, "<ERROR>");
                                handler.connection.fireCommunicationEvent(CommState.MESSAGE, "Reintentando...");
                                handler.resend();
                            }
                        } else if (handler.garbageLimitReached) {
                            handler.failWithMessage("Escritura abortada. Los datos recibidos desde el equipo son inválidos.\n\nMAX_GARBAGE_ERROR", false);
                        } else {
                            handler.sendMessage("0-\n");
                        }
                    }
                    break;
                // Waits for the '8-' cancel to be answered. '1-', any known line other than '0-',
                // or the NACK limit stops the session; a '0-' below the limit gets no reply.
                case 10:
                    if (handler.receiving) {
                        if (handler.knownResponse) {
                            if (handler.incoming.matches("^1-$")
                                    || !handler.nackReceived
                                    || handler.nackLimitReached) {
                                handler.stop();
                            }
                        } else if (handler.garbageLimitReached) {
                            handler.stop();
                        } else {
                            handler.sendMessage("0-\n");
                        }
                    }
                    break;
                // A state with no case here throws and ends the processState call.
                default:
                    throw new NullPointerException("El estado \""
                            + StateMapper.wifiStateName(handler.state)
                            + "\" NO existe en la tabla de interrupcion");
            }

            // Cleared after every receive pass, so a line is handled once and the next call sees
            // no input unless something fills it again.
            handler.incoming = "";
        }
    }

    /**
     * Reports a read or write failure, then sends "1-\n" and moves to state 7. A read failure also
     * drops writeRequested, so a later pass reads from readBlocks.
     */
    public final void failWithMessage(String message, boolean reading) {
        CommState target;
        if (reading) {
            this.writeRequested = false;
            target = CommState.ERROR_LECTURA;
        } else {
            target = CommState.ERROR_ESCRITURA;
        }

        // The event is fired before the state change, and '1-' is staged after it.
        this.connection.fireCommunicationEvent(target, message);
        this.setState(7);
        this.sendMessage("1-\n");
    }

    /**
     * Ends the session: marks it stopped, disconnects the sender if present, cancels the poll, and
     * fires the closing device and programmer events.
     */
    public final void stop() {
        this.stopped = true;
        TcpClient client = this.sender;
        if (client != null) {
            client.disconnect();
        }
        if (ActivityMain.debugEnabled) {
            Log.d("AsistenteApp", "Stopping excecution...");
        }

        if (this.pollFuture != null) {
            // cancel(true) also interrupts the poll task if one is running.
            this.pollFuture.cancel(true);
            this.pollFuture = null;
        }

        // These events fire on every call, even when the poll was already cancelled by an earlier
        // stop.
        this.connection.fireDeviceEvent(10);
        this.connection.fireProgrammerEvent(5);
    }

    /**
     * Only stages the message; nothing goes out until the next processState call sees sendPending.
     * A second call before then replaces the first message.
     */
    public final void sendMessage(String message) {
        this.outgoing = message;
        this.sendPending = true;
    }

    /**
     * Builds and stages the write command for writeBlocks[blockNumber] and fires the matching
     * progress message first.
     */
    public final void writeBlock(int blockNumber) {
        HexBlock block = this.writeBlocks[blockNumber];
        this.connection.fireCommunicationEvent(
                CommState.MESSAGE,
                String.format("Escribiendo bloque [%1$s]...", block.hexNumber));

        StringBuilder sb = new StringBuilder();
        // Joins the first size entries of bytes in order; each entry is appended with its string
        // form.
        for (int i = 0; i < block.size; ++i) {
            sb.append(block.bytes[i]);
        }

        String writeBlock = sb.toString();
        String checksum = block.checksum;

        String command;
        if (authenticated) {
            ConfigHolder dev = connection.device;
            // The password is entry 16 of the device record's block 0 and is placed after the
            // checksum in both command forms.
            String password = ((DeviceSettings) dev).handler.getBlock(0).bytes[16];

            String number;
            String size;

            if (hexAddressing) {
                // For block.number 26, toHexString gives "1a" and toUpperCase "1A", which then
                // goes through padHex with width 2; the size field is treated the same way with
                // width 3.
                number = Integer.toHexString(block.number).toUpperCase();
                number = AppUtils.padHex(number, 2);
                size = Integer.toHexString(block.size).toUpperCase();
                size = AppUtils.padHex(size, 3);

                // Hex form: '3-', number, size, data and checksum with no separators, then '-',
                // the password and '-\n'.
                command = String.format("3-%1$s%2$s%3$s%4$s-%5$s-\n", number, size, writeBlock, checksum, password);
            } else {
                // Plain form: hexNumber stands in for both the number and size fields.
                command = String.format("3-%1$s%2$s%3$s-%4$s-\n",
                        block.hexNumber, writeBlock, checksum, password);
            }
        } else {
            command = "\n";
        }

        sendMessage(command);
    }

    /**
     * Post-increment: calls one to five re-send lastOutgoing, and the sixth since the last reset
     * latches nackLimitReached without sending anything.
     */
    public final void resend() {
        if (resendCount++ == 5) {
            if (ActivityMain.debugEnabled) {
                Log.d("AsistenteApp", "Max resend Reached!!");
            }

            resendCount = 0;
            nackLimitReached = true;
        } else {
            if (lastOutgoing == null) {
                lastOutgoing = "1-\n";
            }

            sendMessage(lastOutgoing);
        }
    }

    /**
     * Post-increment: calls one to five send '1-' and return true. The sixth returns false with
     * the count reset, and every caller then stops the session.
     */
    public final boolean checkOutOfContext() {
        if (outOfContextCount++ == 5) {
            if (ActivityMain.debugEnabled) {
                Log.d("AsistenteApp", "Max out of context responses reached!");
            }

            outOfContextCount = 0;
            return false;
        } else {
            sendMessage("1-\n");
            return true;
        }
    }

    /**
     * Counters and limits are cleared only when the value changes. Setting the same state again
     * keeps them, so retry counts continue across such calls.
     */
    public final void setState(int newState) {
        int oldState = state;
        state = newState;
        if (oldState != newState) {
            // timeoutCount is also cleared, so each new state gets a full silent period before
            // timing out.
            timeoutCount = 0;
            resendCount = 0;
            outOfContextCount = 0;
            garbageCount = 0;
            blockRetryCount = 0;
            nackLimitReached = false;
            garbageLimitReached = false;

            if (ActivityMain.debugEnabled) {
                Log.d("AsistenteApp", StateMapper.wifiStateName(newState));
            }
        }
    }
}
