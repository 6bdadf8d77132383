/*
 * Groups small static wrappers over platform graphics and accessibility calls: animated
 * transitions between state ids on an AnimatedStateListDrawable, collection info, outline shaping
 * and transparency, and tinting. The methods share no state and can be called in any order.
 */
package accessibility.compat;

import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.AnimatedStateListDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;
import ar.com.torrirel.g100wizard.R;

public abstract class AccessibilityCompatHelper {
    public static void addIndeterminateTransition(AnimatedStateListDrawable from, AnimatedVectorDrawableCompat transition) {
        // Registers a transition from the indeterminate state id to the unchecked one; the false
        // argument makes it one-way.
        from.addTransition(R.id.indeterminate, R.id.unchecked, transition, false);
    }

    public static AccessibilityNodeInfo.CollectionInfo obtainCollectionInfo(int rowCount, int columnCount, int selectionMode) {
        // Always passes false for the hierarchical flag.
        return AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, false, selectionMode);
    }

    public static void makeOutlineTransparent(Outline outline) {
        outline.setAlpha(0f);
    }

    public static void setRoundRectOutline(Outline outline, int width, int height, float radius) {
        // The rectangle is anchored at the origin, so it spans 0 to width and 0 to height.
        outline.setRoundRect(0, 0, width, height, radius);
    }

    public static void addCheckedTransition(AnimatedStateListDrawable from, AnimatedVectorDrawableCompat transition) {
        from.addTransition(R.id.checked, R.id.unchecked, transition, false);
    }

    public static void setTintWhite(ShapeDrawable drawable) {
        drawable.setTint(Color.WHITE);
    }
}
