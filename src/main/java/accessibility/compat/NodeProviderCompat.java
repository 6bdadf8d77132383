package accessibility.compat;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import compat.CollectionInfoCompat;

import java.util.List;

/**
 * Forwards platform node-provider calls to the bridge.
 */
public abstract class NodeProviderCompat extends AccessibilityNodeProvider {
    public final CollectionInfoCompat bridge;

    public NodeProviderCompat(CollectionInfoCompat accessibilityNodeProviderCompat) {
        this.bridge = accessibilityNodeProviderCompat;
    }

    @Override
    public final AccessibilityNodeInfo createAccessibilityNodeInfo(int i) {
        // i is a virtual view id. A null holder from the bridge means there is no node for it.
        AccessibilityNodeInfoCompat nodeInfoHolder = this.bridge.createAccessibilityNodeInfo(i);
        if (nodeInfoHolder == null) {
            return null;
        }
        return nodeInfoHolder.unwrap();
    }

    @Override
    public final List findAccessibilityNodeInfosByText(String str, int i) {
        // getClass() only throws when bridge is null; the text search always returns null.
        this.bridge.getClass();
        return null;
    }

    @Override
    public final boolean performAction(int i, int i2, Bundle bundle) {
        return this.bridge.performAction(i, i2, bundle);
    }
}
