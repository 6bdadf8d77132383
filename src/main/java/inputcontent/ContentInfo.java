/*
 * Access to committed content's URIs, description, permission request and platform object.
 */
package inputcontent;

import android.content.ClipDescription;
import android.net.Uri;

public interface ContentInfo {
    ClipDescription getDescription();

    void requestPermission();

    Uri getLinkUri();

    Object unwrap();

    Uri getContentUri();
}
