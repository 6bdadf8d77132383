/*
 * Wraps a single toast so it can be handed to anything that runs a Runnable. run shows message
 * with the long duration when longDuration is true and the short one otherwise.
 */
package app.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Muestra un Toast.
 */
public final class ToastRunnable implements Runnable {
    public final Context context;
    public final String message;
    public final boolean longDuration;

    public ToastRunnable(Context context, String message, boolean longDuration) {
        this.context = context;
        this.message = message;
        this.longDuration = longDuration;
    }

    @Override
    public void run() {
        Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
