/*
 * Keeps one TCP connection for a TcpConnectionHolder. connect opens the socket, wraps its streams
 * in a buffered reader and writer, and starts the read worker on a two-thread pool. disconnect
 * tears the connection down. Both workers read this object's reader, writer, listener and
 * pendingMessage fields, so connect must run before either worker.
 */
package app.net;

import ar.com.torrirel.g100wizard.ActivityMain;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class TcpClient {

    public Object reader;
    public Object writer;
    public final Object executor;
    public Object socket;
    public Object listener;
    public Object pendingMessage;

    public final Object readTask;
    public final Object writeTask;

    public TcpClient(TcpConnectionHolder listener) {
        this.readTask = new TcpWorker(this, 0);
        this.writeTask = new TcpWorker(this, 1);
        this.listener = listener;
        this.executor = java.util.concurrent.Executors.newFixedThreadPool(2);
    }

    public final void disconnect () {
        // Clearing the listener first stops the read worker from delivering further lines, because
        // it re-reads this field for each line.
        this.listener = null;
        if (this.executor != null)
            ((java.util.concurrent.ExecutorService) this.executor).shutdownNow();
        if (this.socket != null) {
            try { ((Socket) this.socket).shutdownInput();}
            catch (IOException ignored) { }
            try { ((Socket) this.socket).shutdownOutput(); }
            catch (IOException ignored) { }
            try { ((Socket) this.socket).close(); }
            catch (IOException ignored) { }
        }
    }

    public final void connect (InetSocketAddress server) throws IOException {
        // Address reuse has to be set before bind, and binding to null picks an ephemeral local
        // port. connect throws if the server does not accept within 5000 ms.
        this.socket = new Socket();
        ((Socket) this.socket).setReuseAddress(true);
        ((Socket) this.socket).bind(null);
        ((Socket) this.socket).connect(server, 5000); // connect timeout of 5 seconds

        this.reader = new BufferedReader(new InputStreamReader(((Socket) this.socket).getInputStream()));
        this.writer = new BufferedWriter(new OutputStreamWriter(((Socket) this.socket).getOutputStream()));
        java.util.concurrent.ExecutorService exec = (java.util.concurrent.ExecutorService) this.executor;
        // The reader starts only while the pool is still running, so connecting after disconnect
        // opens a socket that nothing reads from.
        if (!exec.isShutdown() && !exec.isTerminated())
            exec.execute((Runnable) this.readTask);
        if (ActivityMain.debugEnabled)
            android.util.Log.d("ExampleApp", "TCP Client connected.");
    }
}
