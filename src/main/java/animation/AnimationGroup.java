package animation;

import android.view.View;
import android.view.animation.Interpolator;

import viewcompat.AnimationListener;
import viewcompat.AnimatorHolder;

import java.util.ArrayList;

/**
 * Starts and cancels a set of view animators as one unit. The started flag makes a repeated
 * start2() or cancel() do nothing until the other method has run.
 */
public final class AnimationGroup {
    public final ArrayList<AnimatorHolder> animators = new ArrayList();
    public AnimationListener listener;
    public final ChannelSettings proxyListener = new ChannelSettings(this);
    public long duration = -1;
    public Interpolator interpolator;
    public boolean started;

    public final void cancel() {
        if (!started) {
            return;
        }
        for (AnimatorHolder animator : animators) {
            animator.cancel();
        }
        started = false;
    }

    public final void start2() {
        if (started) {
            return;
        }

        for (AnimatorHolder animatorHolder : animators) {
            // The default of -1 leaves each animator's own duration in place.
            if (duration >= 0) {
                animatorHolder.setDuration(duration);
            }
            if (interpolator != null) {
                // The view is held by reference and may already be gone; in that case the
                // interpolator is skipped for that view.
                View view = (View) animatorHolder.viewRef.get();
                if (view != null) {
                    view.animate().setInterpolator(interpolator);
                }
            }
            // Every animator reports to the one shared proxy listener, and only when a listener
            // has been set.
            if (listener != null) {
                animatorHolder.setListener(proxyListener);
            }
            View view = (View) animatorHolder.viewRef.get();
            if (view != null) {
                view.animate().start();
            }
        }
        started = true;
    }

}
