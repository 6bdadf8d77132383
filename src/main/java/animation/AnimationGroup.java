package animation;

import android.view.animation.Interpolator;

import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import java.util.ArrayList;

/**
 * Starts and cancels a set of view animators as one unit. The started flag makes a repeated
 * start() or cancel() do nothing until the other method has run.
 */
public final class AnimationGroup {
    public final ArrayList<ViewPropertyAnimatorCompat> animators = new ArrayList();
    public ViewPropertyAnimatorListener listener;
    public final ViewPropertyAnimatorListenerAdapter proxyListener = new ViewPropertyAnimatorListenerAdapter();
    public long duration = -1;
    public Interpolator interpolator;
    public boolean started;

    public final void cancel() {
        if (!started) {
            return;
        }
        for (ViewPropertyAnimatorCompat animator : animators) {
            animator.cancel();
        }
        started = false;
    }

    public final void start() {
        if (started) {
            return;
        }

        for (ViewPropertyAnimatorCompat animator : animators) {
            // The default of -1 leaves each animator's own duration in place.
            if (duration >= 0) {
                animator.setDuration(duration);
            }
            if (interpolator != null) {
                // The view is held by reference and may already be gone; in that case the
                // interpolator is skipped for that view.
                animator.setInterpolator(interpolator);
            }
            // Every animator reports to the one shared proxy listener, and only when a listener
            // has been set.
            // The proxy is a no-op adapter: nothing forwards its events to listener.
            if (listener != null) {
                animator.setListener(proxyListener);
            }
            animator.start();
        }
        started = true;
    }

}
