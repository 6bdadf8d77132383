/*
 * Moves StateEvents from whatever fills queue to the ConnectionListeners on the main thread. The
 * constructor starts a daemon thread that blocks on queue, takes each event in order and posts one
 * callback per listener through handler. current is only stored here for other code to read.
 */
package animation;

import android.os.Handler;
import android.os.Looper;

import app.net.ConnectionListener;
import app.net.StateEvent;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Communication events of a channel (CommChannel.eventSink): the last CommState fired, the queue
 * of StateEvents and the ConnectionListeners. A daemon thread takes each event from the queue and
 * hands it to every listener on the main thread.
 */
public final class EventQueue {

    /** Last CommState fired other than MESSAGE; read by ProtocolMachine.retry and TimeoutTask. */
    public volatile Object current;

    /** The StateEvents waiting for delivery (a BlockingQueue). */
    public final Object queue = new LinkedBlockingQueue<StateEvent>();

    /** The ConnectionListeners (a List; listeners added or removed meanwhile are safe). */
    public final Object listeners = new CopyOnWriteArrayList<ConnectionListener>();

    public final Handler handler = new Handler(Looper.getMainLooper());

    /** The int is not used. */
    public EventQueue(int unused) {
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    // take blocks until an event is queued; an interrupt ends the loop and with it
                    // the thread.
                    StateEvent event = ((BlockingQueue<StateEvent>) queue).take();
                    // The copy-on-write list is iterated over a snapshot, so a listener added
                    // during this loop gets the next event, not this one.
                    for (ConnectionListener l : (List<ConnectionListener>) listeners) {
                        handler.post(() -> l.onCommunicationEvent(event));
                    }
                }
            } catch (InterruptedException ignored) {
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
