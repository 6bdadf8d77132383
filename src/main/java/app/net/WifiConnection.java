package app.net;

import android.content.Context;
import android.net.wifi.WifiManager;

import ar.com.torrirel.g100wizard.R;

import app.g100.ui.ConnectWifiStep;
import app.g100.ui.WizardStep;
import app.config.ConfigHolder;
import app.config.DeviceSettings;
import app.device.config.HexBlock;
import app.device.config.BlockEncoder;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class WifiConnection extends CommChannel {

    public final WifiProtocolHandler protocol;

    public WifiConnection(Context context) {
        super(context, ConnectionType.WIFI);
        protocol = new WifiProtocolHandler(this);
    }

    /**
     * Stops at once when immediate is set or the device state is not 8. Otherwise the cancel is only
     * flagged, and the protocol sends it after the device's next "9-".
     */
    @Override
    public final void requestCancel(boolean immediate) {
        WifiProtocolHandler sb = this.protocol;
        ReentrantLock lock = sb.lock;

        try {
            lock.lock();
            int deviceState = sb.connection.hub.deviceState;
            if (immediate || deviceState != 8) {
                sb.stop();
            } else {
                sb.pendingCancel = true;
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public final String getDisplayName() {
        return context.getString(R.string.wifi);
    }

    @Override
    public final WizardStep createConnectionStep() {
        return new ConnectWifiStep();
    }

    /**
     * Prepares the block lists and, under the protocol lock, sets the first pass to use
     * readWriteBlocks. readRequested is set only when that array is non-empty.
     */
    @Override
    public final void writeDevice() {
        WifiProtocolHandler sb = this.protocol;
        ReentrantLock lock = sb.lock;

        sb.authenticated = true;

        BlockEncoder dh = ((DeviceSettings) sb.connection.device).handler;
        sb.readBlocks = dh.allBlocks();
        sb.readWriteBlocks = dh.firstBlock();
        sb.writeBlocks = dh.writeBlocks();

        try {
            lock.lock();
            HexBlock[] preWriteBlocks = sb.readWriteBlocks;
            sb.readRequested = preWriteBlocks != null && preWriteBlocks.length > 0;
            sb.writeRequested = true;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Refreshes the block lists and always requests the first step again. writeRequested is left as
     * it was.
     */
    @Override
    public final void reloadBlocks() {
        WifiProtocolHandler sb = this.protocol;
        ReentrantLock lock = sb.lock;

        sb.authenticated = true;
        BlockEncoder dh = ((DeviceSettings) sb.connection.device).handler;
        sb.readBlocks = dh.allBlocks();
        sb.readWriteBlocks = dh.firstBlock();
        sb.writeBlocks = dh.writeBlocks();

        try {
            lock.lock();
            sb.readRequested = true;
        } finally {
            lock.unlock();
        }

    }

    @Override
    public final void connect(Object... params) {
        WifiProtocolHandler sb = this.protocol;

        WifiManager wm = (WifiManager) params[0];
        // Forcing 0 first makes setState(1) a real change, so every counter is reset even if the
        // previous session ended in state 1.
        sb.state = 0;
        sb.setState(1);

        sb.sendPending = false;
        sb.canContinue = false;
        sb.stopped = false;

        ConfigHolder dev = sb.connection.device;
        sb.hexAddressing = dev.hexAddressing;
        sb.connection.fireProgrammerEvent(1);

        // First tick after 100 ms, then every 250 ms. The 40-tick silence limit in processState
        // assumes this period.
        sb.pollFuture = sb.scheduler.scheduleAtFixedRate(sb.pollRunnable, 100L, 250L, TimeUnit.MILLISECONDS);
    }
}
