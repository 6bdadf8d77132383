package accessibility.compat;

import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import compat.CollectionInfoCompat;

public class FocusNodeProvider extends NodeProviderCompat {
    public FocusNodeProvider(CollectionInfoCompat accessibilityNodeProviderCompat) {
        super(accessibilityNodeProviderCompat);
    }

    @Override
    public final AccessibilityNodeInfo findFocus(int i) {
        // i is the focus type; a null holder means no node has that focus.
        AccessibilityNodeInfoCompat nodeInfoHolder = this.bridge.findFocus(i);
        if (nodeInfoHolder == null) {
            return null;
        }
        return nodeInfoHolder.unwrap();
    }
}
