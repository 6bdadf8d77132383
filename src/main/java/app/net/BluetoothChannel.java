/*
 * Connects to the device over Bluetooth by way of a ProtocolMachine. connect must run first: it
 * resets the machine, builds the greeting from deviceId and devicePin, starts a StreamReaderThread
 * on the socket and schedules the machine's 500 ms tick. After that, writeDevice, reloadBlocks and
 * requestCancel send nothing themselves. They set request flags and block lists on the machine
 * while holding its lock, and the tick acts on them at the device's next "9-" in state 2.
 */
package app.net;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import ar.com.torrirel.g100wizard.R;

import app.config.DeviceSettings;
import app.g100.ui.BluetoothConnectionFragment;
import app.g100.ui.WizardStep;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Canal de conexión de bluetooth.
 */
public final class BluetoothChannel extends CommChannel {

    public final ProtocolMachine machine;

    public BluetoothChannel(Context activity) {
        super(activity, ConnectionType.BLUETOOTH);
        machine = new ProtocolMachine(this);
    }

    @Override
    public final String getDisplayName() {
        return this.context.getString(R.string.bluetooth);
    }

    @Override
    public final WizardStep createConnectionStep() {
        return new BluetoothConnectionFragment();
    }

    /**
     * Codes 9 and 3 fire at once, but "8-" goes out only later: state 2 sends it on a "9-" reply,
     * and only once no read or write request is still pending, since those are checked first.
     */
    @Override
    public final void requestCancel(boolean immediate) {
        ProtocolMachine machine = this.machine;
        CommChannel owner = machine.owner;
        ReentrantLock lock = machine.lock;
        owner.fireDeviceEvent(9);
        owner.fireProgrammerEvent(3);
        try {
            lock.lock();
            machine.cancelRequested = true;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public final void writeDevice() {
        ProtocolMachine machine = this.machine;
        CommChannel owner = machine.owner;
        ReentrantLock lock = machine.lock;
        try {
            lock.lock();
            // Writing takes two passes. readRequested makes state 2 first read the blocks from
            // firstBlock. writeRequested is still set when that read ends, so finishRead skips
            // FIN_LECTURA and the next "9-" starts the write blocks.
            machine.writeRequested = true;
            ((DeviceSettings) owner.device).handler.prepareWrite();
            machine.writeBlocks = ((DeviceSettings) owner.device).handler.writeBlocks();
            machine.readBlocks = ((DeviceSettings) owner.device).handler.firstBlock();
            machine.readRequested = true;
            Log.d("AsistenteWizard", "grabarEquipo() en maquina de estados");
        } finally {
            lock.unlock();
        }
    }

    @Override
    public final void reloadBlocks() {
        // Queues a read only. writeRequested is left as it is, so finishRead announces FIN_LECTURA unless
        // a write is pending.
        ProtocolMachine machine = this.machine;
        ReentrantLock lock = machine.lock;
        try {
            lock.lock();
            machine.readBlocks = ((DeviceSettings) machine.owner.device).handler.allBlocks();
            machine.readRequested = true;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Inicia la conexión: arranca el hilo lector y el tick de 500 ms; al recibir
     * "A-" se envía el saludo "A-deviceId-devicePin-".
     *
     * @param args (BluetoothSocket socket, String deviceId, String devicePin)
     */
    @Override
    public final void connect(Object... args) throws IOException {
        // Arguments are positional and cast without checks, so a wrong type or order throws before
        // the machine is reset.
        BluetoothSocket socket = (BluetoothSocket) args[0];
        this.deviceId = (String) args[1];
        this.devicePin = (String) args[2];
        ProtocolMachine machine = this.machine;
        machine.state = 0;
        machine.returnState = machine.state;
        machine.receivedLine = "";
        machine.sentLine = "";
        machine.lastSent = "";
        BluetoothChannel owner = machine.owner;
        machine.greetingCommand = "A-" + owner.deviceId + "-" + owner.devicePin + "-";
        machine.cancelRequested = false;
        machine.readRequested = false;
        machine.writeRequested = false;
        machine.waitingReply = false;
        machine.authorized = false;
        machine.verifying = true;
        machine.retryCount = 20;
        machine.timeoutCounter = 120;
        machine.blockIndex = 0;
        this.fireDeviceEvent(6);
        // The reader's constructor opens the socket streams. If that throws IOException, connect
        // fails before the tick is scheduled, though code 6 has already fired.
        machine.ioThread = new StreamReaderThread(socket, machine);
        machine.ioThread.start();
        machine.timerTask = machine.scheduler.scheduleAtFixedRate(machine.pollTask,
                0L, 500L, TimeUnit.MILLISECONDS);
    }

    public String deviceId;

    public String devicePin;
}
