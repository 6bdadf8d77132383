/*
 * Provides the SMS connection type: it supplies its display name and no wizard step, and its
 * cancel, write, reload and connect calls do nothing.
 */
package app.net;

import android.content.Context;

import ar.com.torrirel.g100wizard.R;

import app.g100.ui.WizardStep;

/**
 * Canal de conexión de SMS.
 */
public final class SmsChannel extends CommChannel {
  public SmsChannel(Context activity) {
    super(activity, ConnectionType.SMS);
  }

  @Override
  public final String getDisplayName() {
    return this.context.getString(R.string.sms);
  }

  @Override
  public final void requestCancel(boolean immediate) {

  }

  /**
   * No tiene paso de conexión en el wizard.
   */
  @Override
  public final WizardStep createConnectionStep() {
    // Callers get null here and must handle the lack of a wizard step.
    return null;
  }

  @Override
  public final void writeDevice() {

  }

  @Override
  public final void reloadBlocks() {

  }

  @Override
  public final void connect(Object... parametros) {

  }
}
