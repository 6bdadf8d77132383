/*
 * Extends FocusNodeProvider with an extra-data hook that only dereferences the bridge and leaves
 * the node info unchanged.
 */
package accessibility.compat;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

import compat.CollectionInfoCompat;

public final class ExtraDataNodeProvider extends FocusNodeProvider {
    public ExtraDataNodeProvider(CollectionInfoCompat accessibilityNodeProviderCompat) {
        super(accessibilityNodeProviderCompat);
    }

    @Override
    public final void addExtraDataToAccessibilityNodeInfo(int virtualViewId, AccessibilityNodeInfo info, String extraDataKey, Bundle arguments) {
        // Acts only as a null check: a null bridge throws NullPointerException, and nothing is
        // added to info.
        this.bridge.getClass();
    }
}
