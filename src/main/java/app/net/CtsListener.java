package app.net;

import android.util.Log;

import ar.com.torrirel.g100wizard.ActivityMain;

import java.util.Arrays;

/**
 * Atiende los cambios de la señal CTS del programador: al desactivarse,
 * envía la trama pendiente.
 * También es la devolución de llamada de lectura: guarda los bytes recibidos para el próximo paso de la máquina.
 */
public final class CtsListener {

  public final ProgrammerStateMachine owner;

  public CtsListener(ProgrammerStateMachine owner) {
    this.owner = owner;
  }

  /**
   * Bytes not yet taken by readResponse are kept in front of the new ones, so the pieces of a
   * frame that arrives split are joined, not lost.
   */
  public final void onReceivedData(byte[] data) {
    ProgrammerStateMachine owner = this.owner;
    synchronized (owner) {
      byte[] kept = owner.receivedBytes;
      if (kept == null) {
        owner.receivedBytes = data;
      } else {
        byte[] all = Arrays.copyOf(kept, kept.length + data.length);
        System.arraycopy(data, 0, all, kept.length, data.length);
        owner.receivedBytes = all;
      }
    }
  }

  public final void onCtsChanged(boolean isActive) {
    ProgrammerStateMachine owner = this.owner;
    if (ActivityMain.debugEnabled) {
      Log.d("AsistenteWizard", "Programmer CTS signal state = " + isActive);
    }
    // Data goes out only when CTS drops. While the signal is active, pendingWrite stays queued.
    if (!isActive) {
      // Lee y limpia el pendiente de forma atómica.
      byte[] data;
      synchronized (owner) {
        data = owner.pendingWrite;
        owner.pendingWrite = null;
      }
      if (null != data) {
        // Written outside the monitor, so a new pendingWrite can be set meanwhile.
        owner.usbPort.write(data);
        owner.lastFrame = data;
        StringBuilder bin = new StringBuilder();
        for (int i = 0, max = data.length; i < max; i++) {
          // Byte → dos caracteres hexadecimales en mayúscula.
          String hex = Integer.toHexString(data[i]);
          int len = hex.length();
          // For example, 0x0A gives "a" and becomes "0A", and -1 gives "ffffffff" and becomes
          // "FF".
          if (len == 1) {
            bin.append("0");
          } else if (len > 2) {
            // Bytes negativos devuelven 8 dígitos; quedan los dos últimos.
            hex = hex.substring(len - 2, len);
          }
          bin.append(hex.toUpperCase());
        }
        if (ActivityMain.debugEnabled) {
          Log.d("AsistenteWizard", "---->> " + bin);
        }
      }
    }
  }
}
