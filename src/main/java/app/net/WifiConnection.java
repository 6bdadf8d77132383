package app.net;

import android.content.Context;
import android.net.wifi.WifiManager;

import ar.com.torrirel.g100wizard.R;

import app.g100.ui.ConnectWifiStep;
import app.g100.ui.WizardStep;
import app.config.ConfigHolder;
import app.config.DeviceSettings;
import app.device.config.HexBlock;
import app.device.config.PhoneRecord;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class WifiConnection extends CommChannel {

    public final WifiProtocolHandler protocol;

    public WifiConnection(Context context) {
        super(context, ConnectionType.WIFI);
        protocol = new WifiProtocolHandler(this);
    }

    /**
     * Stops at once when waitForLock is set or the hub type is not 8. Otherwise the cancel is only
     * flagged, and the protocol sends it after the device's next "9-".
     */
    @Override
    public final void requestCancel(boolean waitForLock) {
        WifiProtocolHandler sb = this.protocol;
        ReentrantLock lock = sb.lock;

        try {
            lock.lock();
            int hubType = sb.connection.hub.deviceState;
            if (waitForLock || hubType != 8) {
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
    public final WizardStep createProtocol() {
        return new ConnectWifiStep();
    }

    /**
     * Prepares the block lists and, under the protocol lock, sets the first pass to use
     * readWriteBlocks. pendingFirstStep is set only when that array is non-empty.
     */
    @Override
    public final void loadDevice() {
        WifiProtocolHandler sb = this.protocol;
        ReentrantLock lock = sb.lock;

        sb.authenticated = true;

        PhoneRecord dh = ((DeviceSettings) sb.connection.device).handler;
        sb.readBlocks = dh.allBlocks();
        sb.readWriteBlocks = dh.firstBlock();
        sb.writeBlocks = dh.firstBlocks();

        try {
            lock.lock();
            HexBlock[] firstBlocks = sb.readWriteBlocks;
            sb.pendingFirstStep = firstBlocks != null && firstBlocks.length > 0;
            sb.readingMode = true;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Refreshes the block lists and always requests the first step again. readingMode is left as
     * it was.
     */
    @Override
    public final void reloadBlocks() {
        WifiProtocolHandler sb = this.protocol;
        ReentrantLock lock = sb.lock;

        sb.authenticated = true;
        PhoneRecord dh = ((DeviceSettings) sb.connection.device).handler;
        sb.readBlocks = dh.allBlocks();
        sb.readWriteBlocks = dh.firstBlock();
        sb.writeBlocks = dh.firstBlocks();

        try {
            lock.lock();
            sb.pendingFirstStep = true;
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
