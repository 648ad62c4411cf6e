/*
 * Receives the push alarm broadcasts and forwards each one to PushService. For both PING and
 * KEEPALIVE it first calls maybeAquireWakelock and then the matching PushService action. Null or
 * other actions are ignored.
 */
package cn.weldetro.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.allevo.songcanapp.Logger;

public class AlarmReceiver extends BroadcastReceiver
{
    
    private static final String TAG = "AlarmReceiver";
    
    public static final String ACTION_KEEPALIVE = "cn.weldetro.push.intent.KEEPALIVE";
    public static final String ACTION_PING = "cn.weldetro.push.intent.PING";
    
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        // An intent can carry no action, so the action is checked for null before it is compared.
        if (action != null){
            if (action.equals(ACTION_PING)){
                Logger.d(TAG, "AlarmReceiver ------ ACTION_PING ");
                PushService.maybeAquireWakelock(context);
                PushService.actionPing(context);
                Logger.d(TAG, "AlarmReceiver ------ ACTION_KEEPALIVE ");
            }else if (action.equals(ACTION_KEEPALIVE)){
                PushService.maybeAquireWakelock(context);
                PushService.actionKeepalive(context);
            }
        }
    }
    
}
