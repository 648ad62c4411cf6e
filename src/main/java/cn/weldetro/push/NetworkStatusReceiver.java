/*
 * Reacts to connectivity-change broadcasts by steering PushService. When the active network is
 * connected, it chooses a keepalive strategy from the network type and carrier and then calls
 * actionPing. Otherwise it calls actionPause. The strategy change is sent before the ping.
 */
package cn.weldetro.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.weldetro.jabberd.utils.Network;

import com.allevo.songcanapp.Logger;

public class NetworkStatusReceiver extends BroadcastReceiver
{
    private static final String ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    private static final String TAG = "NetworkStatusReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (action.equals(ACTION))
        {
            if (Network.isNetworkUsable(context))
            {
                Logger.e(TAG,
                        "network is ready" + ", type: " + Network.getActiveNetworkType(context) 
                        + ", carrier type:" + Network.getActiveCarrierType(context));
                setPushKeepaliveStrategy(context,Network.getActiveCarrierType(context));
                PushService.actionPing(context);
            }
            else
            {
                // Also reached while a network is only connecting, since isNetworkUsable requires
                // an established connection.
                PushService.actionPause(context);
            }

        }
    }
    
    /**
     * 设置保活策略
     * */
    private void setPushKeepaliveStrategy(Context context,int carrierType){
        // This is null when no network is connected or connecting.
        String netType = Network.getActiveNetworkType(context);
        // Wi-Fi and unknown types get NORMAL whatever the carrier; for example, a CUC_WCDMA SIM on
        // Wi-Fi still gets NORMAL.
        if(netType == null || netType.equals("WIFI")){
            PushService.actionChangeStrategy(context, PushService.NORMAL);
        }else{
            // On other network types, CNC_CDMA maps to UNSTABLE_FAST and CUC_WCDMA maps to
            // STABLE_SLOW. OTHER, which getActiveCarrierType also returns on GPRS, falls to
            // NORMAL.
            switch(carrierType){
            case Network.CNC_CDMA:
                PushService.actionChangeStrategy(context, PushService.UNSTABLE_FAST);
                break;
            case Network.CUC_WCDMA:
                PushService.actionChangeStrategy(context, PushService.STABLE_SLOW);
                break;
            default:
                PushService.actionChangeStrategy(context, PushService.NORMAL);
                break;
            }
        }
    }
}
