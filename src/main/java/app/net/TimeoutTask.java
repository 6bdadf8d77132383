/*
 * Runs one of two jobs for a ProgrammerStateMachine, chosen by kind. Kind 0 advances the machine
 * one step and skips the step if the lock is held. Any other kind handles inactivity: it announces
 * the cancelled operation, fires programmer code 13, and stops the machine.
 */
package app.net;

import android.util.Log;

import ar.com.torrirel.g100wizard.ActivityMain;

/**
 * Tarea del programador: según {@code kind}, ejecuta un paso de su máquina de
 * estados (0) o atiende el fin por inactividad.
 */
public final class TimeoutTask implements Runnable {

    public final int kind;
    public final ProgrammerStateMachine owner;

    public TimeoutTask(ProgrammerStateMachine owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Si otro hilo tiene el lock, se omite este paso.
                if (owner.lock.tryLock()) {
                    try {
                        ProgrammerStateMachine.step(owner);
                    } finally {
                        owner.lock.unlock();
                    }
                }
                break;
            default:
                if (ActivityMain.debugEnabled) {
                    Log.d("AsistenteWizard", "Inactivity time reached!");
                }
                CommChannel owner = this.owner.owner;
                // current holds the last non-MESSAGE state fired, so the message names the
                // operation in progress; other states get no message.
                CommState elEvento = (CommState) owner.eventSink.current;
                if (elEvento == CommState.LEYENDO) {
                    owner.fireCommunicationEvent(CommState.MESSAGE, "<Lectura CANCELADA>");

                } else if (elEvento == CommState.ESCRIBIENDO) {
                    owner.fireCommunicationEvent(CommState.MESSAGE, "<Escritura CANCELADA>");
                }
                // Fires in every case, but CommChannel queues it only when the programmer state is
                // not already 13.
                owner.fireProgrammerConnectionEvent(13, "30 segundos");
                this.owner.stopExecution();
                break;
        }
    }
}
