package app.ui.messages;

import android.os.Handler;
import android.os.Message;

import androidx.activity.result.d_2;

import timeout.TimeoutManager;

public final class SyncHandlerCallback implements Handler.Callback {

    public final TimeoutManager target;

    public SyncHandlerCallback(TimeoutManager target) {
        this.target = target;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            TimeoutManager target = this.target;
            d_2.i(msg.obj);
            // The rest of this branch runs holding target.lock.
            synchronized (target.lock) {
                d_2.i(target.current);
                throw null;
            }
        }
        // Any code other than 0 is not consumed here. The Handler's own handleMessage gets it.
        return false;
    }
}
