package app.net;

/**
 * Evento de conexión: el código de conexión más un mensaje asociado.
 */
public final class DeviceEvent {

    /** Código de conexión de la máquina de estados. */
    public final int code;
    /** Mensaje asociado (vacío cuando no aplica). */
    public final String message;

    /**
     * Codes queued by CommChannel have already passed its fire*ConnectionEvent filters.
     */
    public DeviceEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
