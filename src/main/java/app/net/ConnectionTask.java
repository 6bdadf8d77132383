package app.net;

import android.content.SharedPreferences;
import android.util.Log;

import ar.com.torrirel.g100wizard.ActivityMain;

import support.AppHolder;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Task run for a {@link WifiProtocolHandler}.
 *
 * <ul>
 *   <li>{@code mode == 0}: runs one step of the handler's state machine if its lock is free
 *       and the handler has not been stopped.</li>
 *   <li>any other mode: opens the {@link TcpClient} connection, records whether it succeeded
 *       and marks the handler as connected.</li>
 * </ul>
 */
public final class ConnectionTask implements Runnable {

    public final int mode;
    public final WifiProtocolHandler connection;

    public ConnectionTask(WifiProtocolHandler connection, int mode) {
        this.mode       = mode;
        this.connection = connection;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // tryLock skips this run when a step or a caller holds the lock, so steps never
                // queue up behind one another.
                if (connection.lock.tryLock()) {
                    try {
                        if (!connection.stopped) {
                            WifiProtocolHandler.processState(connection);
                        }
                    } finally {
                        connection.lock.unlock();
                    }
                }
                break;

            default:
                // The device's address is a setting of the app's preferences ("wifiHost",
                // "wifiPort"); by default the device's own access point, 192.168.0.1:9999.
                SharedPreferences prefs = (SharedPreferences) new AppHolder(connection.connection.context).value;
                InetSocketAddress address = new InetSocketAddress(
                        prefs.getString("wifiHost", "192.168.0.1"), prefs.getInt("wifiPort", 9999));

                TcpClient tcpClient;
                try {
                    tcpClient = new TcpClient(connection.clientListener);
                    connection.sender = tcpClient;
                    tcpClient.connect(address);
                    // handshakeDone records whether connect succeeded.
                    connection.handshakeDone = true;
                } catch (IOException e) {
                    connection.handshakeDone = false;
                    connection.sender.disconnect();
                    if (ActivityMain.debugEnabled) {
                        Log.d("AsistenteCEM", "TCPClient Exception: " + e.getMessage());
                    }
                }

                // connected is set under the lock whether the connect succeeded or failed. Code
                // that reads it should check handshakeDone for the outcome.
                try {
                    connection.lock.lock();
                    connection.connected = true;
                } finally {
                	connection.lock.unlock();
				}
        }
    }
}
