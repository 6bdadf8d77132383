/*
 * Runs one side of a TcpClient connection on the client's executor. Mode 0 reads lines until the
 * stream ends or fails, handing each line to the listener's protocol handler. Any other mode
 * writes the client's pendingMessage once.
 */
package app.net;

import ar.com.torrirel.g100wizard.ActivityMain;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

public final class TcpWorker implements Runnable {
    public final int mode; // 0 = read ; 1 = write
    public final TcpClient client;

    public TcpWorker (TcpClient tcpClient, int mode) {
        this.mode = mode;
        client = tcpClient;
    }

    @Override
    public final void run () {
        String msg;
        switch (mode) {
            case 0: { // READ from TCP SOCKET.
                for (;;) try {
                    // readLine strips the line terminator and returns null at end of stream, which
                    // ends the loop.
                    if ((msg = ((BufferedReader) client.reader).readLine()) == null) break;
                    Object listener = client.listener;
                    if (listener != null) {
                        WifiProtocolHandler connection = ((TcpConnectionHolder) listener).connection;
                        try {
                            connection.lock.lock();
                            // Each line overwrites incoming under the handler's lock, so if two
                            // lines arrive before the handler reads one, only the later line is
                            // kept.
                            connection.incoming = msg;
                        } finally {
                            connection.lock.unlock();
                        }
                        if (ActivityMain.debugEnabled)
                            android.util.Log.d("ExampleApp", "TCPClient RECEIVED <---- "+msg);
                    }
                }
                catch (IOException ex) {
                    // After a read failure the reader is closed and the loop ends, so this worker
                    // stops reading.
                    try { ((BufferedReader) client.reader).close(); }
                    catch (IOException ignored) { }
                    break;
                }
            } break;
            default: { // WRITE

                // The message is written as it stands with no terminator added, and the flush
                // makes it leave the buffer at once.
                try {
                    ((BufferedWriter) client.writer).write((String) client.pendingMessage);
                    ((BufferedWriter) client.writer).flush();
                    if (ActivityMain.debugEnabled)
                        android.util.Log.d("ExampleApp", "TCPClient SENDED ----> "+client.pendingMessage);
                } catch (IOException ex) {
                    try { ((BufferedWriter) client.writer).close(); }
                    catch (IOException ignored) { }
                }
            } break;
        }
    }
}
