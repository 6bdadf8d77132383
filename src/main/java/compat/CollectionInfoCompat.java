/*
 * Wraps an accessibility object in a single Object field, choosing the platform call by SDK level.
 * The static factories build collection and collection item descriptions. The no-argument
 * constructor instead stores a node provider that is given this instance. The three query methods
 * answer with no node, no focus and no handled action.
 */
package compat;

import android.os.Build;
import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

import accessibility.compat.AccessibilityCompatHelper;
import accessibility.compat.ExtraDataNodeProvider;
import accessibility.compat.FocusNodeProvider;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public class CollectionInfoCompat {
    /**
     * Holds whatever object the chosen path produced; callers must know its type to use it.
     */
    public final Object info;

    public CollectionInfoCompat(Object info) {
        this.info = info;
    }
    
    public static CollectionInfoCompat obtainCollectionInfo(int rowCount, int columnCount, int selectionMode) {
        // Below API 21 the selection mode is dropped and the collection is created
        // non-hierarchical.
        return Build.VERSION.SDK_INT >= 21
               ? new CollectionInfoCompat(AccessibilityCompatHelper.obtainCollectionInfo(rowCount, columnCount, selectionMode))
               : new CollectionInfoCompat(AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, false));
    }
    
    public static CollectionInfoCompat obtainCollectionItemInfo(int rowIndex, int rowSpan, int columnIndex, int columnSpan, boolean heading, boolean selected) {
        // From API 21 the selected flag is passed on; below that, selected is ignored.
        return Build.VERSION.SDK_INT >= 21
               ? new CollectionInfoCompat(android.view.accessibility.AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, 
                                                                                                                    columnIndex, columnSpan, 
                                                                                                                    heading, selected))
               : new CollectionInfoCompat(AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, 
                                                                                          columnIndex, columnSpan, 
                                                                                          heading));
    }
    
	public CollectionInfoCompat() {
        if (Build.VERSION.SDK_INT >= 26)
            this.info = new ExtraDataNodeProvider(this);
        else
            this.info = new FocusNodeProvider(this);
        
    }
	
	/**
	 * Always null: no node has focus.
	 */
	public AccessibilityNodeInfoCompat findFocus(int focus) {
		return null;
	} 
	
	public AccessibilityNodeInfoCompat createAccessibilityNodeInfo(int virtualViewId) {
		return null;
	} 
	
	/**
	 * Returns false for every view id and action, so no action is ever reported as performed.
	 */
	public boolean performAction(int virtualViewId, int action, Bundle arguments) {
	    return false;
	}

}
