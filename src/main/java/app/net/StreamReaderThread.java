/*
 * Reads lines from the Bluetooth socket and hands each one to the ProtocolMachine by setting
 * receivedLine under the machine's lock; the machine's tick consumes it. The thread also holds the
 * writer that state 50 uses. On an IOException it closes the writer, the reader and the socket,
 * then disconnects the machine.
 */
package app.net;

import android.bluetooth.BluetoothSocket;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Hilo que lee las líneas recibidas por el socket Bluetooth.
 */
public final class StreamReaderThread extends Thread {
    public final ProtocolMachine machine;
    public final BluetoothSocket socket;
    public final BufferedWriter writer;
    public final BufferedReader reader;

    public StreamReaderThread(BluetoothSocket currentSocket, ProtocolMachine owner) throws IOException {
        machine = owner;
        socket = currentSocket;
        writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
        reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
    }

    /**
     * Deposita cada línea recibida en la máquina de estados, bajo su lock.
     */
    @Override
    public final void run() {
        ReentrantLock lock = machine.lock;
        try {
            String line;
            // A new line overwrites one the tick has not consumed yet. When readLine returns null
            // at the end of the stream, the loop ends without entering the catch block.
            while ((line = reader.readLine()) != null) {
                try {
                    lock.lock();
                    machine.receivedLine = line;
                } finally {
                    lock.unlock();
                }
            }
        } catch (IOException e) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            try {
                reader.close();
            } catch (IOException ignored) {
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            machine.disconnect();
        }
    }
}
