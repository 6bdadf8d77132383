package app.net;

/** Escucha los eventos de conexión. */
public interface DeviceListener {

    /** Invocado en el hilo principal. */
    void onEvent(DeviceEvent event);
}
