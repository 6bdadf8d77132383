package app.net;

/** Escucha los eventos de comunicación (lectura, escritura y sus mensajes) de un canal. */
public interface ConnectionListener {

    /** Invocado en el hilo principal. */
    void onCommunicationEvent(StateEvent event);
}
