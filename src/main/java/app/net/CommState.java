package app.net;

/** Enumera los distintos eventos de comunicación con el programador. */
public enum CommState {

    /**
     * LEYENDO and ESCRIBIENDO mark a read or write in progress; retry and TimeoutTask check for
     * them.
     */
    LEYENDO,
    ESCRIBIENDO,
    FIN_LECTURA,
    FIN_ESCRITURA,
    ERROR_LECTURA,
    ERROR_ESCRITURA,
    MESSAGE
}
