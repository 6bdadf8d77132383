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

/**
 * Delivers content committed by an input method to the held view as a ClipData, with its link URI
 * and extras attached.
 */
public final class ContentCommitter implements InputConnectionCompat.OnCommitContentListener {
    public final Object view;

    public ContentCommitter(Object obj) {
        this.view = obj;
    }

    /**
     * Returns true only when performReceiveContent returns null for the built payload.
     */
    @Override
    public final boolean onCommitContent(InputContentInfoCompat connection, int flags, Bundle opts) {
        ContentInfoCompat.Builder traverseCallback;
        View view = (View) this.view;
        if (Build.VERSION.SDK_INT >= 25) {
            // Flag 1: ask for access to the content before passing the content info on in the extras
            if ((flags & 1) != 0) {
                try {
                    connection.requestPermission();
                } catch (Exception e) {
                    Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                    // A failed permission request ends the commit and delivers nothing.
                    return false;
                }
                InputContentInfo inputContentInfo = (InputContentInfo) connection.unwrap();
                // The caller's bundle is copied rather than written to, so the extras passed in
                // stay unchanged.
                if (opts == null) {
                    opts = new Bundle();
                } else {
                    opts = new Bundle(opts);
                }
                opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo);
            }
        }
        // The clip carries the description and one item with the content URI; the link URI goes to
        // the builder separately.
        ClipData clip = new ClipData(connection.getDescription(), new ClipData.Item(connection.getContentUri()));
        if (Build.VERSION.SDK_INT >= 31) {
            // Both builders get the same clip and the same second argument, so only the platform
            // level decides which one is used.
            traverseCallback = new ContentInfoCompat.Builder(clip, 2);
        } else {
            traverseCallback = new ContentInfoCompat.Builder(clip, 2);
        }
        traverseCallback.setLinkUri(connection.getLinkUri());
        traverseCallback.setExtras(opts);
        return ViewCompat.performReceiveContent(view, traverseCallback.build()) == null;
    }
}
