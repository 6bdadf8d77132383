/*
 * Adapts a platform InputContentInfo to the ContentInfo interface. It either wraps an existing
 * object or builds one from the content URI, description and link URI. Each method delegates to
 * that single instance, and unwrap returns it unchanged.
 */
package inputcontent;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public final class InputContentInfoImpl implements ContentInfo {
    public final InputContentInfo info;

    public InputContentInfoImpl(Object contentInfo) {
        // Throws ClassCastException unless given an InputContentInfo.
        this.info = (InputContentInfo) contentInfo;
    }

    public InputContentInfoImpl(Uri contentUri, ClipDescription description, Uri linkUri) {
        this.info = new InputContentInfo(contentUri, description, linkUri);
    }

    @Override
    public final ClipDescription getDescription() {
        return this.info.getDescription();
    }

    @Override
    public final void requestPermission() {
        this.info.requestPermission();
    }

    @Override
    public final Uri getLinkUri() {
        return this.info.getLinkUri();
    }

    @Override
    public final Object unwrap() {
        return this.info;
    }

    @Override
    public final Uri getContentUri() {
        return this.info.getContentUri();
    }
}
