package compat;

import android.content.Intent;

import androidx.activity.j_2;

import base.ActionBarHelper;

public final class ResultIntentContract extends ActionBarHelper {
    
    /**
     * destination must be an Intent. It is returned unchanged once both null checks pass.
     */
    @Override
    public Intent createIntent(j_2 context, Object destination) {
        
        Intent intent = (Intent) destination;
        checkNotNull(context, "context");
        checkNotNull(intent, "input");
        
        return intent;
    }
    
    @Override
    public Object parseResult(Intent intent, int resultCode) {
        return new androidx.activity.result.b_2(intent, resultCode);
    }

}
