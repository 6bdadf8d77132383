package app.net;

import android.content.Context;
import android.util.Log;

import animation.EventQueue;

import app.config.ConfigHolder;
import app.g100.ui.WizardStep;
import app.util.StateMapper;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;

/**
 * Base for connection channels. Two channels are equal when they share a class and a
 * ConnectionType, whatever their other state.
 */
public abstract class CommChannel {
    /** Equipo configurado. */
    public ConfigHolder device;

    /** Contexto; usado para acceder a recursos. */
    public final Context context;

    /** Estados de conexión y despacho de sus eventos. */
    public final EventHub hub;

    /** Último estado de comunicación y cola de sus eventos. */
    public final EventQueue eventSink;
    /**
     * Sole field used by equals and hashCode.
     */
    public final ConnectionType type;

    public CommChannel(Context activity, ConnectionType tipo) {
        context = activity;
        type = tipo;
        hub = new EventHub();
        eventSink = new EventQueue(6);
    }

    public abstract String getDisplayName();

    /**
     * Devuelve el paso del wizard asociado al canal, o {@code null} si no tiene.
     */
    public abstract WizardStep createConnectionStep();

    /**
     * Indica que se ha cancelado la operación.
     */
    public abstract void requestCancel(boolean immediate);

    /**
     * Graba el equipo en curso.
     */
    public abstract void writeDevice();

    public abstract void reloadBlocks();

    public abstract void connect(Object... params) throws IOException;

    /**
     * Indica si el programador está conectado.
     */
    public final boolean isProgrammerConnected() {
        // Only code 2 counts as connected. EventHub starts the programmer state at 5.
        return hub.programmerState == 2;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other)
            return true;
        // Different subclasses never compare equal, even when they have the same type.
        if (other == null || getClass() != other.getClass())
            return false;
        CommChannel that = (CommChannel) other;
        return this.type == that.type;
    }

    /**
     * Notifica un cambio del estado de comunicación con el hardware a la capa superior.
     * El estado son valores definidos por {@link CommState CommState}.
     */
    public final void fireCommunicationEvent(CommState state, String message) {
        EventQueue sink = this.eventSink;
        Log.d("AsistenteWizard", "fireCommunicationEvent = " + state.name() + " ---> " + message);
        // current is set before queuing, so retry and TimeoutTask see the new state at once.
        // A MESSAGE leaves it as it was: it marks the read or write in progress (LEYENDO/ESCRIBIENDO)
        // until the FIN_ or ERROR_ event.
        if (state != CommState.MESSAGE)
            sink.current = state;
        ((BlockingQueue) sink.queue).offer(new StateEvent(state, message));
    }

    /**
     * Hash coherente con {@link #equals}.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(this.type);
    }

    /**
     * Shorthand with an empty message; the same filter applies.
     */
    public final void fireProgrammerEvent(int code) {
        fireProgrammerConnectionEvent(code, "");
    }

    public final void fireDeviceEvent(int code) {
        fireDeviceConnectionEvent(code, "");
    }

    public final void fireDeviceConnectionEvent(int code, String message) {
        // Only codes 6 to 12 are accepted, and only when they differ from the current device
        // state. Firing 10 twice queues one event.
        if (hub.deviceState != code && (code == 6
                || code == 7
                || code == 8
                || code == 9
                || code == 10
                || code == 11
                || code == 12)) {
            Log.d("AsistenteWizard", "fireDeviceConnectionEvent = "
                    + StateMapper.eventName(code) + " ---> " + message);
            // The field updates before queuing. Listeners get the code in the event, not from this
            // field.
            hub.deviceState = code;
            hub.eventQueue.offer(new DeviceEvent(code, message));
        }
    }

    public final void fireProgrammerConnectionEvent(int code, String message) {
        // Logged even when the code is rejected below.
        Log.d("AsistenteWizard", "fireProgrammerConnectionEvent = "
                .concat(StateMapper.eventName(code)));
        // Accepted codes are 1 to 5 and 13. Repeating the current code queues nothing.
        if (hub.programmerState != code && (code == 1 ||
                code == 2 ||
                code == 3 ||
                code == 5 ||
                code == 4 ||
                code == 13)) {
            hub.programmerState = code;
            hub.eventQueue.offer(new DeviceEvent(code, message));
        }
    }
}
