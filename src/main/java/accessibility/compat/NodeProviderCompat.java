/*
 * Adapts a bridge object to the platform AccessibilityNodeProvider. Node creation and action
 * requests are forwarded to the bridge, and compat nodes are unwrapped into platform nodes. The
 * bridge is fixed at construction and shared with the subclasses, which add focus and extra-data
 * handling.
 */
package accessibility.compat;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import compat.CollectionInfoCompat;

import java.util.List;

public abstract class NodeProviderCompat extends AccessibilityNodeProvider {
    /**
     * Set once by the constructor; each override here and in the subclasses reads it.
     */
    public final CollectionInfoCompat bridge;

    public NodeProviderCompat(CollectionInfoCompat accessibilityNodeProviderCompat) {
        this.bridge = accessibilityNodeProviderCompat;
    }

    @Override
    public final AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
        // A null node from the bridge means there is no node for that virtual view id.
        AccessibilityNodeInfoCompat node = this.bridge.createAccessibilityNodeInfo(virtualViewId);
        if (node == null) {
            return null;
        }
        return node.unwrap();
    }

    @Override
    public final List findAccessibilityNodeInfosByText(String text, int virtualViewId) {
        this.bridge.getClass();
        return null;
    }

    @Override
    public final boolean performAction(int virtualViewId, int action, Bundle arguments) {
        // Returns the bridge's answer unchanged, so the bridge decides whether the action was
        // handled.
        return this.bridge.performAction(virtualViewId, action, arguments);
    }
}
