package app.ui;

import android.view.View;

import ar.com.torrirel.g100wizard.ActivityMain;
import app.g100.ui.WizardStep;

/**
 * kind 0 delegates to onBackPressed. Any other kind resets the timeout and goes forward one step,
 * but only from a complete step.
 */
public final class ToolbarClickListener implements View.OnClickListener {
    public final int kind;
    public final ActivityMain activity;

    public ToolbarClickListener(ActivityMain activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                this.activity.onBackPressed();
                break;
            default:

                // Reiniciar timeout al navegar hacia adelante
                activity.resetTimeout();

                WizardStep current = activity.currentStep;
                boolean puedeAvanzar = current != null && current.isComplete();
                if (puedeAvanzar)
                    activity.navigate(1);

                break;
        }
    }
}
