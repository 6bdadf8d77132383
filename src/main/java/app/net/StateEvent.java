package app.net;

/**
 * Evento de comunicación: estado más el mensaje asociado.
 */
public final class StateEvent {

    /**
     * State reported by this event, one of the CommState values.
     */
    public final CommState state;
    /** Mensaje asociado. */
    public final String message;

    public StateEvent(CommState state, String message) {
        this.state = state;
        this.message = message;
    }
}
