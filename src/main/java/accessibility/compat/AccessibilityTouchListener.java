package accessibility.compat;

import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import inputcontent.ContentCommitter;
import textfield.TextFieldHolder;
import viewsupport.ViewAccessibility;
import viewsupport.ViewPropertyRegistry;

import java.util.WeakHashMap;

/**
 * Equality and hash delegate to the wrapped listener, so a new wrapper around the same listener
 * matches an earlier one.
 */
public final class AccessibilityTouchListener implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final TouchExplorationListener listener;

    public AccessibilityTouchListener(TouchExplorationListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AccessibilityTouchListener)) {
            return false;
        }
        return this.listener.equals(((AccessibilityTouchListener) obj).listener);
    }

    @Override
    public final int hashCode() {
        return this.listener.hashCode();
    }

    @Override // android.view.accessibility.AccessibilityManager.TouchExplorationStateChangeListener
    public final void onTouchExplorationStateChanged(boolean enabled) {
        // Assumes the listener is a ContentCommitter whose view is a TextFieldHolder; any other
        // type throws ClassCastException.
        TextFieldHolder holder = (TextFieldHolder) ((ContentCommitter) this.listener).view;
        TextView textView = holder.textView;
        if (textView != null) {
            int inputType = textView.getInputType();
            // Only applies to fields without an input type
            if ((inputType != 0 ? 1 : 0) == 0) {
                WeakHashMap weakHashMap = ViewPropertyRegistry.viewMap;
                // Passes 2 while touch exploration is on and 1 when it is off.
                ViewAccessibility.setImportantForAccessibility(holder.view, enabled ? 2 : 1);
            }
        }
    }
}
