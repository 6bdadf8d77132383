package app.ui.messages;

import android.os.Handler;
import android.os.Message;

import androidx.activity.result.d_2;

public final class ThrowingHandlerCallback implements Handler.Callback {

    @Override
    public final boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            d_2.i(msg.obj);
            throw null;
        }
        if (msg.what == 1) {
            d_2.i(msg.obj);
            throw null;
        }
        // Returning false lets the Handler's own handleMessage process other codes.
        return false;
    }
}
