package app.observer;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import androidx.emoji2.text.v_2;

/**
 * mode selects the behavior; the only constructor sets 0, so owner is always a QueryCursorAdapter
 * here.
 */
public final class QueryObserver extends ContentObserver {
    public final int mode;
    public final Object owner;

    public QueryObserver(final QueryCursorAdapter wrapped) {
        // new Handler() binds to the calling thread's Looper, so construction needs a looper
        // thread; callbacks run there.
        super(new Handler());
        this.mode = 0;
        this.owner = wrapped;
    }

    @Override public boolean deliverSelfNotifications() {
        switch (this.mode) {
            // Self notifications are delivered so the adapter also requeries after its own
            // changes.
            case 0: return true;
            default: return super.deliverSelfNotifications();
        }
    }

    @Override public void onChange(boolean selfChange) {
        switch (this.mode) {
            case 0: {
                QueryCursorAdapter oeWrapper = (QueryCursorAdapter) this.owner;
                if (oeWrapper.autoRequery) {
                    final android.database.Cursor c = oeWrapper.cursor;
                    // Null or closed cursors are skipped; dataValid takes requery's result, false
                    // when it fails.
                    if (c != null && !c.isClosed())
                        oeWrapper.dataValid = oeWrapper.cursor.requery();
                }
            } break;
            default: super.onChange(selfChange); break;
        }
    }

    @Override public void onChange(boolean selfChange, Uri uri) {
        switch (this.mode) {
            case 1: ((v_2) this.owner).c(); break;
            // In mode 0, the platform default forwards to onChange(selfChange), reaching the
            // requery path.
            default: super.onChange(selfChange, uri); break;
        }
    }
}
