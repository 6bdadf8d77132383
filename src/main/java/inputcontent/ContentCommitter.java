/*
 * Passes content committed by an input method to a view's receive-content handling. On API 25 and
 * up, when the read-permission flag is set, it first requests URI access. It then adds the
 * platform content info to a copy of the extras. It builds a ClipData and a ContentInfoCompat with
 * input-method source, and reports success only when the view consumes all of it.
 */
package inputcontent;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

public final class ContentCommitter implements InputConnectionCompat.OnCommitContentListener {
    /**
     * Held as Object and cast to View on each commit; a non-View throws ClassCastException there.
     */
    public final Object view;

    public ContentCommitter(Object view) {
        this.view = view;
    }

    @Override
    public final boolean onCommitContent(InputContentInfoCompat contentInfo, int flags, Bundle opts) {
        ContentInfoCompat.Builder builder;
        View view = (View) this.view;
        if (Build.VERSION.SDK_INT >= 25) {
            // Ask for access to the content before passing the content info on in the extras
            if ((flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                try {
                    contentInfo.requestPermission();
                } catch (Exception e) {
                    Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                    // Returning false lets the caller fall back to its own handling.
                    return false;
                }
                InputContentInfo inputContentInfo = (InputContentInfo) contentInfo.unwrap();
                if (opts == null) {
                    opts = new Bundle();
                } else {
                    // Copied so the caller's Bundle is left unchanged when the extra is added.
                    opts = new Bundle(opts);
                }
                opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo);
            }
        }
        ClipData clip = new ClipData(contentInfo.getDescription(), new ClipData.Item(contentInfo.getContentUri()));
        if (Build.VERSION.SDK_INT >= 31) {
            // Both branches build the same builder from the same clip and source, so the platform
            // level makes no difference here.
            builder = new ContentInfoCompat.Builder(clip, ContentInfoCompat.SOURCE_INPUT_METHOD);
        } else {
            builder = new ContentInfoCompat.Builder(clip, ContentInfoCompat.SOURCE_INPUT_METHOD);
        }
        builder.setLinkUri(contentInfo.getLinkUri());
        builder.setExtras(opts);
        // performReceiveContent returns the part left unhandled, so null means the view took
        // everything.
        return ViewCompat.performReceiveContent(view, builder.build()) == null;
    }
}
