package app.net;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Guarda los estados de conexión y despacha sus eventos a los escuchas
 * en el hilo principal.
 */
public final class EventHub {

    /** Estado de conexión con el programador. */
    public int programmerState = 5;
    /** Estado de conexión con el equipo. */
    public int deviceState = 10;
    /** Lista de escuchas. */
    public final ArrayList listeners = new ArrayList();
    /**
     * Posts to the main looper, so listeners run on the UI thread as DeviceListener states.
     */
    public final Handler handler =
            new Handler(Looper.getMainLooper());

    /**
     * Eventos pendientes de despacho.
     */
    public final LinkedBlockingQueue eventQueue = new LinkedBlockingQueue();

    /**
     * Crea el hub y arranca su hilo despachador.
     */
    public EventHub() {
        // The dispatcher thread leaves its loop only when interrupted while waiting for an event.
        new Thread(new DispatchTask(0, this)).start();
    }
}
