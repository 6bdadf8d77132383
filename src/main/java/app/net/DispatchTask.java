package app.net;

/**
 * Tarea compartida: según {@code kind}, despacha los eventos de conexión de un
 * {@link EventHub} (0) o ejecuta un paso de la {@link ProtocolMachine}.
 */
public final class DispatchTask implements Runnable {
    /**
     * 0 selects the EventHub dispatch loop; any other value runs one ProtocolMachine step.
     */
    public final int kind;
    public final Object target;

    public DispatchTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                try {
                    while (true) {
                        // Blocks until an event arrives; an interrupt here ends the loop and the
                        // thread.
                        DeviceEvent evt = (DeviceEvent) ((EventHub) target).eventQueue.take();
                        // Works on a copy, so listeners added during this round do not change it.
                        DeviceListener[] snap = (DeviceListener[]) ((EventHub) target).listeners.toArray(
                                new DeviceListener[0]);
                        for (final DeviceListener l : snap) {
                            ((EventHub) target).handler.post(
                                    () -> l.onEvent(evt));
                        }
                    }
                } catch (InterruptedException ignored) {
                }
                break;
            default:
                // Si otro hilo tiene el lock, se omite este paso.
                if (((ProtocolMachine) target).lock.tryLock()) {
                    try {
                        // A skipped tick is not replayed; the next scheduled tick tries again.
                        ProtocolMachine.step((ProtocolMachine) target);
                    } finally {
                        ((ProtocolMachine) target).lock.unlock();
                    }
                }
                break;
        }
    }
}
