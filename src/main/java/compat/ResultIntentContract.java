/*
 * Activity result contract that launches the given Intent unchanged and returns the result code
 * and data together as an ActivityResult.
 */
package compat;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContract;

import java.util.Objects;

public final class ResultIntentContract extends ActivityResultContract<Intent, ActivityResult> {
    
    /**
     * destination is returned unchanged once both null checks pass.
     */
    @Override
    public Intent createIntent(Context context, Intent destination) {
        
        // A null context or intent throws NullPointerException with the message context or input.
        Objects.requireNonNull(context, "context");
        Objects.requireNonNull(destination, "input");
        
        return destination;
    }
    
    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        return new ActivityResult(resultCode, intent);
    }

}
