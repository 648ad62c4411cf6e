/*
 * Forwards each received broadcast to MessageService, holding a partial wake lock while the screen
 * is off so the device stays awake until the service finishes. The lock is static and guarded by
 * mSync, so the receiver and finishStartingService see the same instance.
 */
package com.allevo.receiver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.allevo.service.MessageService;

public class PushReceiver extends BroadcastReceiver {

    private static final String TAG = "PushReceiver";

    static PowerManager.WakeLock mWk;

    static final Object mSync = new Object();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != intent) {
            intent.setClass(context, MessageService.class);
            intent.putExtra("result", this.getResultCode());
            beginToStartService(context, intent);
        }
    }

    private void beginToStartService(Context context, Intent intent) {
        synchronized (mSync) {
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            if (mWk == null) {
                mWk = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "push_wake");
                // Not reference-counted, so one release frees it no matter how many acquires
                // preceded it.
                mWk.setReferenceCounted(false);
            }
            // Acquired only when the screen is off and the lock is not already held.
            if (!pm.isScreenOn() && !mWk.isHeld()) {
                mWk.acquire();
            }
            context.startService(intent);
        }
    }

    public static void finishStartingService(Service service, int startId) {
        synchronized (mSync) {
            // stopSelfResult returns true only if startId is the service's latest start, so the
            // lock stays held while newer start requests are still queued.
            if (service.stopSelfResult(startId) && mWk != null)
                mWk.release();
        }
    }

}
