/*
 * Adds focus lookup to NodeProviderCompat. findFocus asks the shared bridge for the node holding
 * the given focus type and hands the platform its unwrapped AccessibilityNodeInfo.
 */
package accessibility.compat;

import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import compat.CollectionInfoCompat;

public class FocusNodeProvider extends NodeProviderCompat {
    public FocusNodeProvider(CollectionInfoCompat accessibilityNodeProviderCompat) {
        super(accessibilityNodeProviderCompat);
    }

    @Override
    public final AccessibilityNodeInfo findFocus(int focus) {
        // A null node means no node has that focus.
        AccessibilityNodeInfoCompat node = this.bridge.findFocus(focus);
        if (node == null) {
            return null;
        }
        return node.unwrap();
    }
}
