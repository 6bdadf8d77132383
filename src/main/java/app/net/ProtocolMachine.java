/*
 * Runs the line-based exchange with the device as a state machine that advances one step per tick.
 * StreamReaderThread stores each incoming line in receivedLine and step consumes it. Replies are
 * not written directly: sendCommand parks the machine in state 50, and the next tick writes the
 * line and moves to returnState. The usual path is the greeting in state 0, the "6-" reply in
 * state 1, then an idle loop in state 2 that starts pending reads (state 4) or writes (state 7).
 * The first finishRead checks the device id before any requested operation runs.
 */
package app.net;

import android.util.Log;

import app.config.DeviceSettings;
import app.device.config.HexBlock;

import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Ejecuta la lectura y escritura del equipo activo.
 */
public final class ProtocolMachine {
    public final BluetoothChannel owner;

    /** Exclusión mutua con el hilo de recepción ({@link StreamReaderThread}) y el tick periódico. */
    public final ReentrantLock lock;
    public final DispatchTask pollTask;
    public final ScheduledExecutorService scheduler;

    /** Planificación del tick periódico. */
    public ScheduledFuture timerTask;
    /** Hilo lector. */
    public StreamReaderThread ioThread;
    /**
     * sentLine is the line queued for state 50 to write; lastSent keeps the last line actually
     * written, which retry resends.
     */
    public String sentLine;
    public String lastSent;
    public String receivedLine;

    /** Estado actual. */
    public int state;
    /** Estado al que se pasa tras el envío. */
    public int returnState;
    /**
     * True from sendCommand until state 50 has written the line, so a pending send is never
     * counted as an idle tick.
     */
    public boolean waitingReply;
    /** Comando de saludo. */
    public String greetingCommand;

    /**
     * authorized is set by "A-" in state 0, and "1-" is accepted there only after it. verifying
     * stays true until finishRead matches the device id; while it is true, handleAck queues a read
     * of block 0.
     */
    public boolean authorized;
    public boolean verifying;
    public HexBlock[] writeBlocks;
    public HexBlock[] readBlocks;

    /**
     * retryCount counts idle "9-" replies in state 2 down from 20; errorCount counts failures
     * toward the limit of five in retry.
     */
    public int blockIndex;
    public int timeoutCounter;
    public int retryCount;
    public int errorCount;

    public boolean readRequested;
    /**
     * Set by writeDevice. After the pre-write read, state 2 clears it and starts the write blocks.
     */
    public boolean writeRequested;
    public boolean cancelRequested;

    public ProtocolMachine(BluetoothChannel owner) {
        this.owner = new WeakReference<BluetoothChannel>(owner).get();
        this.lock = new ReentrantLock();
        this.pollTask = new DispatchTask(1, this);// tick de 500 ms; el lock evita carreras

        // One thread runs the ticks, so steps never overlap; DispatchTask's tryLock skips a tick
        // while the reader or a channel call holds the lock.
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    /** 120 ticks de 500 ms ≈ 60 s de inactividad antes de desconectar. */
    public static void step(ProtocolMachine machine) {
        // A tick works only when a line has arrived or a send is pending; otherwise it counts down
        // and returns, and disconnect runs once the count reaches zero.
        if (machine.waitingReply || !machine.receivedLine.isEmpty()) {
            if (!machine.waitingReply){
                Log.d("AsistenteWizard", "Interrupcion -> Recibido: " + machine.receivedLine);
            }
            machine.timeoutCounter = 120;
        } else {
            machine.timeoutCounter--;
            if (machine.timeoutCounter <= 0) {
                machine.disconnect();
            }
            return;
        }

        switch (machine.state) {
            case 0:
                // Before "A-" arrives, "1-" falls through to replyToInput, which answers "1-" and
                // stays in state 0.
                if (machine.receivedLine.matches("^A-$")) {
                    machine.authorized = true;
                    machine.sendCommand(machine.greetingCommand, 0);
                } else if (machine.receivedLine.matches("^1-$") && machine.authorized) {
                    machine.owner.fireDeviceEvent(7);
                    machine.sendCommand("6-", 1);
                } else if (machine.receivedLine.matches("^0-$")) {
                    machine.retry();
                } else
                    machine.replyToInput();
                break;
            case 1:
                machine.handleAck();
                break;
            case 2:
                if (machine.receivedLine.matches("^9-$")) {
                    // The order sets priority: a read is served before a write, and cancel after
                    // both, so writeDevice's pre-write read always runs first.
                    if (machine.readRequested) {
                        machine.readRequested = false;
                        machine.blockIndex = 0;
                        machine.sendNextReadBlock();
                    } else if (machine.writeRequested) {
                        machine.writeRequested = false;
                        machine.blockIndex = 0;
                        machine.sendNextWriteBlock();
                    } else if (machine.cancelRequested) {
                        machine.cancelRequested = false;
                        machine.sendCommand("8-", 2);
                    } else {
                        // Each idle "9-" is answered with "1-". Counting from 20, the twentieth
                        // idle "9-" since the last reset is answered with "6-" instead, which
                        // passes back through state 1, and the count restarts.
                        machine.retryCount--;
                        if (machine.retryCount == 0) {
                            machine.retryCount = 20;
                            machine.sendCommand("6-", 1);
                        } else {
                            machine.sendCommand("1-", 2);
                        }
                    }
                } else if (machine.receivedLine.matches("^0-$")) {
                    machine.retry();
                } else
                    machine.replyToInput();
                break;
            case 3:
                machine.handleAck();
                break;
            case 4:
                // A data reply fills readBlocks[blockIndex], and parseAndVerify gets the same
                // pattern so it can split the line into the same groups. With three blocks,
                // indices 0, 1 and 2 are requested in turn, and finishRead runs after the third
                // reply.
                if (machine.receivedLine.matches("^2-([0-9A-F])()([0-9A-F]{128})([0-9A-F]{2})-$")) {
                    HexBlock block = machine.readBlocks[machine.blockIndex];
                    block.parseAndVerify(machine.receivedLine,
                            "^2-([0-9A-F])()([0-9A-F]{128})([0-9A-F]{2})-$");
                    machine.owner.fireCommunicationEvent(CommState.MESSAGE,
                            "<Correcto>");
                    machine.blockIndex++;
                    if (machine.blockIndex == machine.readBlocks.length) {
                        machine.finishRead();
                    } else {
                        machine.sendNextReadBlock();
                    }
                } else if (machine.receivedLine.matches("^0-$")) {
                    machine.retry();
                } else
                    machine.replyToInput();
                break;
            case 5:
                machine.finishRead();
                break;
            case 6:
                machine.sendNextWriteBlock();
                break;
            case 7:
                if (machine.receivedLine.matches("^1-$")) {
                    machine.owner.fireCommunicationEvent(CommState.MESSAGE,
                            "<Correcto>");
                    machine.blockIndex++;
                    if (machine.blockIndex == machine.writeBlocks.length) {
                        String info = String.format("¡¡ %1$s exitosa !!", "Escritura");
                        machine.owner.fireCommunicationEvent(CommState.FIN_ESCRITURA, info);
                        machine.sendCommand("1-", 2);
                    } else {
                        machine.sendNextWriteBlock();
                    }
                } else if (machine.receivedLine.matches("^0-$") || machine.receivedLine.matches("^7-$")) {
                    machine.retry();
                } else if (machine.receivedLine.matches("^8-$")) {
                    machine.owner.fireCommunicationEvent(CommState.MESSAGE, "<Escritura CANCELADA>");
                    machine.owner.fireCommunicationEvent(CommState.ERROR_ESCRITURA,
                            "ERROR. No se pudo completar la escritura.\n\nError de versión.");
                    machine.sendCommand("1-", 2);
                } else {
                    machine.replyToInput();
                }
                break;
            case 50:
                // El saludo lleva el pin: no se registra completo.
                String logged = String.valueOf(machine.sentLine).startsWith("A-")
                        ? "A-****" : machine.sentLine;
                Log.d("AsistenteWizard", "Estado_50 -> Enviado: " + logged);
                machine.lastSent = machine.sentLine;    //quedó una copia para poder reenviarla
                BufferedWriter out = machine.ioThread.writer;
                // A failed write closes the reader's streams and socket and disconnects, which
                // stops further ticks; this step still moves to returnState.
                try {
                    out.write(machine.sentLine + "\n");
                    out.flush();
                } catch (IOException e) {
                    try {
                        machine.ioThread.writer.close();
                    } catch (IOException ignored) {
                    }
                    try {
                        machine.ioThread.reader.close();
                    } catch (IOException ignored) {
                    }
                    try {
                        machine.ioThread.socket.close();
                    } catch (IOException ignored) {
                    }
                    machine.ioThread.machine.disconnect();
                }
                machine.waitingReply = false;
                machine.state = machine.returnState;
                break;
        }

        // Every step ends by clearing the line, so each received line is handled at most once.
        machine.receivedLine = "";//clean received buffer
    }

    /**
     * Programa el envío de 'line' en el próximo tick; tras enviarla
     * el estado pasa a 'respState'.
     */
    public void sendCommand(String line, int respState) {
        waitingReply = true;
        returnState = respState;
        sentLine = line;
        state = 50;
    }

    /**
     * Answers a line that does not fit the current state without changing that state. "A-" gets
     * the greeting again, any known protocol line gets "1-", and anything else gets "0-".
     */
    public void replyToInput() {
        if (receivedLine.matches("^A-$")) {
            sendCommand(greetingCommand, state);
        } else if (receivedLine.matches("^1-$")
                || receivedLine.matches("^2-([0-9A-F])()([0-9A-F]{128})([0-9A-F]{2})-$")
                || receivedLine.matches("^6-[A-F0-9]{4}-$")
                || receivedLine.matches("^7-$")
                || receivedLine.matches("^8-$")
                || receivedLine.matches("^9-$")) {
            sendCommand("1-", state);
        } else {
            sendCommand("0-", state);
        }
    }

    /**
     * Cancela la planificación y notifica la desconexión.
     */
    public void disconnect() {
        // cancel(false) lets a running tick finish but stops later ones. The tick, the reader
        // thread and a failed write can each call this, and CommChannel queues a code only when it
        // differs from the stored one.
        if (timerTask != null && !timerTask.isCancelled()) {
            timerTask.cancel(false);
            timerTask = null;
        }
        owner.fireDeviceEvent(10);
        owner.fireProgrammerEvent(5);
    }

    public void handleAck() {
        // On the "6-" reply with four hex digits, the first pass queues a read of block 0 so that
        // finishRead can check the device id; later passes just return to idle.
        if (receivedLine.matches("^6-[A-F0-9]{4}-$")) {
            if (verifying) {
                readBlocks = new HexBlock[]{((DeviceSettings) owner.device).handler.getBlock(0)};
                readRequested = true;
            }
            sendCommand("1-", 2);
        } else if (receivedLine.matches("^0-$")) {
            retry();
        } else {
            replyToInput();
        }
    }

    public void sendNextReadBlock() {
        String hexNumber = readBlocks[blockIndex].hexNumber;
        if (!verifying) {
            owner.fireCommunicationEvent(CommState.MESSAGE,
                    String.format("Leyendo bloque [%1$s]...", hexNumber));
        }
        sendCommand("2-" + hexNumber + "-", 4);
    }

    /**
     * Fin de lectura.
     */
    public void finishRead() {
        if (verifying) {
            // Entry 37 of the first read block is passed to matchesDeviceId.
            String deviceIdHex = readBlocks[0].bytes[37];
            // On a match, verifying is cleared and the machine idles in state 2. Otherwise codes
            // 10, 5 and 11 fire and "8-" is sent, and the tick keeps running.
            if (owner.device.matchesDeviceId(deviceIdHex)) {
                verifying = false;
                owner.fireDeviceEvent(8);
                sendCommand("1-", 2);
            } else {
                owner.fireDeviceEvent(10);
                owner.fireProgrammerEvent(5);
                owner.fireDeviceEvent(11);
                sendCommand("8-", 2);
            }
        } else {
            // During writeDevice's pre-write read, writeRequested is still set, so the handler's
            // finishRead and FIN_LECTURA are skipped.
            if (!writeRequested) {
                DeviceSettings ds = (DeviceSettings) owner.device;
                ds.handler.finishRead();
                String info = String.format("¡¡ %1$s exitosa !!", "Lectura");
                owner.fireCommunicationEvent(CommState.FIN_LECTURA, info);
            }
            sendCommand("1-", 2);
        }
    }

    public void sendNextWriteBlock() {
        DeviceSettings ds = (DeviceSettings) owner.device;
        // The command is "3-", then the block number, the block's entries concatenated, its
        // checksum, "-", entry 16 of block 0, and "-". For example, block "A" with entries "01"
        // and "02", checksum "03" and entry 16 "FF" gives "3-A010203-FF-".
        String password = ds.handler.getBlock(0).bytes[16];
        HexBlock writeBlock = writeBlocks[blockIndex];
        String hexNumber = writeBlock.hexNumber;
        StringBuilder dataBld = new StringBuilder();
        for (int i = 0; i < writeBlock.size; i++) {
            dataBld.append(writeBlock.bytes[i]);
        }
        String cmd = "3-" + hexNumber + dataBld.toString()
                + writeBlock.checksum + "-" + password + "-";
        owner.fireCommunicationEvent(CommState.MESSAGE,
                String.format("Escribiendo bloque [%1$s]...", hexNumber));
        sendCommand(cmd, 7);
    }

    /**
     * Reenvía el último comando; al quinto error cancela.
     */
    public void retry() {
        // errorCount is reset only here, so the cancel comes on the fifth failure counted since
        // the last reset, which need not be five in a row.
        errorCount++;
        if (errorCount == 5) {
            errorCount = 0;
            // current is the last CommState fired, so the cancel message matches the operation in
            // progress.
            // MESSAGE events do not change it.
            CommState elEvento = (CommState) owner.eventSink.current;
            if (elEvento == CommState.LEYENDO
                    || elEvento == CommState.ESCRIBIENDO) {
                readRequested = false;
                writeRequested = false;
                if (elEvento == CommState.LEYENDO) {
                    owner.fireCommunicationEvent(CommState.MESSAGE, "<Lectura CANCELADA>");
                    owner.fireCommunicationEvent(CommState.ERROR_LECTURA,
                            "ERROR. Lectura cancelada.\n\nNro. máximo de reenvios alcanzado");
                } else {
                    owner.fireCommunicationEvent(CommState.MESSAGE, "<Escritura CANCELADA>");
                    owner.fireCommunicationEvent(CommState.ERROR_ESCRITURA,
                            "ERROR. Escritura cancelada.\n\nNro. máximo de reenvios alcanzado");
                }
                sendCommand("1-", 2);
            } else {
                // With no read or write in progress, "8-" is sent and the machine returns to state
                // 0.
                sendCommand("8-", 0);
            }
        } else {
            // Resends lastSent and stays in the current state, so the same reply is expected
            // again.
            sendCommand(lastSent, state);

            CommState elEvento = (CommState) owner.eventSink.current;
            if (elEvento == CommState.LEYENDO
                    || elEvento == CommState.ESCRIBIENDO) {
                owner.fireCommunicationEvent(CommState.MESSAGE, "<ERROR>");
            }
        }
    }
}
