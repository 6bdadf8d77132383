package app.net;

import android.content.Context;
import android.hardware.usb.UsbRequest;

import ar.com.torrirel.g100wizard.R;

import app.config.DeviceSettings;
import app.device.config.BlockEncoder;
import app.g100.ui.UsbConnectionFragment;
import app.g100.ui.WizardStep;
import app.usb.SerialDriver;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * USB programmer connection device.
 *
 * <p>Manages the {@link SerialDriver} that talks
 * to the MaP programmer firmware and drives the protocol through
 * {@link ProgrammerStateMachine}. Extends {@link CommChannel} so the
 * activity can react to state, data and error events.
 */
public final class UsbProgrammerDevice
    extends CommChannel {
    public final ProgrammerStateMachine protocol;

    public UsbProgrammerDevice(Context ctx) {
        super(ctx, ConnectionType.USB);
        this.protocol = new ProgrammerStateMachine(this);
    }


    @Override
    public final void requestCancel(boolean immediate) {
        // Runs under the state machine lock, so the flags are not changed halfway through a step.
        ProgrammerStateMachine fsm = this.protocol;
        ReentrantLock lock = fsm.lock;

        try {
            lock.lock();

            int deviceState = fsm.owner.hub.deviceState;
            // Cancels immediately unless the device state is 8 and immediate is false. In that case
            // the state machine sends startFrame itself on its next idle step.
            if (immediate || deviceState != 8) {
                fsm.stopExecution();
            } else {
                fsm.cancelRequested = true;
            }
        } finally {
            lock.unlock();
        }

    }

    @Override
    public final String getDisplayName() {
        return this.context.getString(R.string.interfaz_usb_map);
    }

    @Override
    public final WizardStep createConnectionStep () {
        return new UsbConnectionFragment();
    }

    @Override
    public final void writeDevice() {
        ProgrammerStateMachine fsm = this.protocol;
        ReentrantLock lock = fsm.lock;

        try {
            lock.lock();

            DeviceSettings cfg = (DeviceSettings)fsm.owner.device;
            cfg.handler.prepareWrite();
            // The extended read is requested only when there are extended blocks to read.
            // Otherwise the write starts straight away.
            fsm.readRequested = fsm.extendedReadBlocks != null && fsm.extendedReadBlocks.length > 0;
            fsm.writeRequested = true;
        } finally {
            lock.unlock();
        }

    }

    @Override
    public final void reloadBlocks() {
        ProgrammerStateMachine fsm = this.protocol;
        ReentrantLock lock = fsm.lock;

        try {
            lock.lock();
            fsm.readRequested = true;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public final void connect (Object... driver) {
        // driver[0] must be a SerialDriver, or the cast throws ClassCastException.
        SerialDriver serialDriver = (SerialDriver)driver[0];
        ProgrammerStateMachine fsm = this.protocol;
        fsm.usbPort = serialDriver;
        // DTR starts low and the state starts at 1. Block arrays are loaded before polling is
        // scheduled, so the first step already sees them.
        serialDriver.setDtr(false);
        fsm.deviceMatched = true;
        fsm.deviceDetected = false;
        fsm.setState(1);

        DeviceSettings cfg = (DeviceSettings)fsm.owner.device;
        BlockEncoder h = cfg.handler;

        fsm.readBlocks = h.allBlocks();
        fsm.extendedReadBlocks = h.firstBlock();
        fsm.writeBlocks = h.writeBlocks();
        fsm.owner.fireProgrammerEvent(1);

        // Poll the serial buffer every 250ms
        fsm.pollFuture = fsm.scheduler.scheduleAtFixedRate(fsm.pollTask, 0L, 250L, TimeUnit.MILLISECONDS);

        // 30-second timeout that resets if a valid response arrives
        fsm.timeoutFuture = fsm.scheduler.schedule(fsm.timeoutTask, 30L, TimeUnit.SECONDS);
        // Received bytes go to the read callback, which keeps them for the next step.
        fsm.usbPort.read(fsm.readCallback);

        fsm.usbPort.setListener(fsm.writeCallback);
    }
}
