/*
 * Wraps an input connection so that content committed by an input method goes to a
 * ContentCommitter first. The wrapper is created as not mutable. If the committer declines, the
 * same arguments go to the wrapped connection, so unconsumed content keeps its normal path.
 */
package inputcontent;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.inputmethod.InputContentInfoCompat;

public final class ContentInputConnection extends InputConnectionWrapper {
    public final ContentCommitter committer;

    public ContentInputConnection(InputConnection target, ContentCommitter committer) {
        super(target, false);
        this.committer = committer;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        InputContentInfoCompat contentInfo = null;
        // With no content info, or below API 25, no wrapper is built and null is passed on.
        if (inputContentInfo != null && Build.VERSION.SDK_INT >= 25) {
            contentInfo = InputContentInfoCompat.wrap(inputContentInfo);
        }
        // The original platform object, not the wrapper, is passed to super.
        return this.committer.onCommitContent(contentInfo, flags, opts) ? true : super.commitContent(inputContentInfo, flags, opts);
    }
}
