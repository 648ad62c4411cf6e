/*
 * Turns incoming push messages into vibration, sound, a status-bar notification and/or an overlay
 * dialog, and shows a blocking alert when the account is signed in on another device. DisplayMsg
 * plays the alerts and passes each known type through playImpl to shouldBeShowDialog, which picks
 * a display mode from the message's dt value, the screen state and which app's task is in front.
 * preDecide then calls notifcationPushMessage and showPushMessageDlg for that mode. The
 * constructor resolves the launcher list and the managers used by these checks, so an instance
 * must exist before any display call.
 */
package com.allevo.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.allevo.model.MessageEntry;
import com.allevo.model.PushMessage;
import com.allevo.songcanapp.Logger;
import com.allevo.songcanapp.MainActivity_sliding;
import com.allevo.songcanapp.R;
import com.allevo.songcanapp.RrkdApplication;
import com.allevo.songcanapp.contact.Contacts;

import java.util.List;

public class RrkdMsgPlayer {
	/**
	 * Push message types read from getMsgType(); playImpl acts on these six values and ignores any
	 * other.
	 */
	public static final int MSG_TYPE_SYSTEM = 1;
	public static final int MSG_TYPE_ORDER = 2;
	public static final int MSG_TYPE_MYSHOP = 3;
	public static final int MSG_TYPE_CS = 7;
    public static final int MSG_TYPE_CHAT = 4 ;
    public static final int MSG_TYPE_NEARBY = 5;
    
    public static final int MSG_TYPE_SYSTEM_NOJUMP = 1;
    public static final int MSG_TYPE_SYSTEM_JUMPWEB = 2;
    public static final int MSG_TYPE_SYSTEM_JUMP_NEARY_ORDER = 3;
    public static final int MSG_TYPE_SYSTEM_JUMP_NEARY_MYSHOP = 4;
    public static final int MSG_TYPE_SYSTEM_JUMP_EXPRESSER_STATE = 5;
    public static final int MSG_TYPE_SYSTEM_JUMP_MYACCOUNT = 6;
    
    private static final String TAG = "RrkdMsgDisplayManager";
	/**
	 * Every notification here is posted under this one ID, so a new one replaces the previous
	 * instead of stacking.
	 */
	private static final int NOTIFICATION_ID_BASE = 9527;
	
	private Context mContext;
	/**
	 * Kept across calls so repeated sign-in-elsewhere events reshow one dialog rather than
	 * building new ones.
	 */
	private Dialog mmpDlg;
	/**
	 * The push dialog currently tracked; showPushMessageDlg dismisses it before building the next.
	 */
	private Dialog pushDialog;
	/**
	 * Resolved once at construction, so launchers installed later are not seen by isHomeActivity.
	 */
	private List<ResolveInfo> homeResolveInfos = null;
	private final NotificationManager mNotificationManager;
    private ActivityManager activityManager;
	
	/**
	 * The launcher list and both system managers are fetched here and never refreshed afterwards.
	 */
	public RrkdMsgPlayer(Context context)
	{
		this.mContext = context;
		homeResolveInfos = queryHomeActivityPackname();
		mNotificationManager =(NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	}
	
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that creates this object; that thread must have a Looper or construction throws.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			// Sent only by DisplaySingleLogin: push reception is stopped first, then the alert is
			// shown.
			case 10198:
				// 停止推送服务的接收
				RrkdApplication.getApplication().getRrkdPushServiceManager()
						.logoutPushService();
				
				// Built once with only the OK button and no listener, so tapping it only
				// dismisses; later events call show() on the same instance.
				if (mmpDlg == null) {
					mmpDlg = createSimpleOkCacelDialog(R.string.ok, null, 0, null, "您的帐号已在其他设备登录", 0);
					mmpDlg.findViewById(R.id.dialogLeftBtn).setVisibility(
							View.GONE);
					mmpDlg.getWindow().setType(
							WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					mmpDlg.show();
				} else {
					mmpDlg.show();
				}
				break;

			}
		}
	};
	
	/**
	 * Builds, but does not show, a two-button dialog from custom_dialog. A zero text id hides that
	 * button and a zero titleId falls back to rrkd_tip. Each visible button dismisses the dialog
	 * and only then runs its listener, and only while the dialog is still showing, so a quick
	 * double tap runs the listener once. It cannot be closed by touching outside, and the
	 * system-alert window type is set because the dialog is built on the application context,
	 * which has no activity window.
	 */
	protected Dialog createSimpleOkCacelDialog(int okBtnTextId,
			final View.OnClickListener okBtnListener,
			int cancelBtnTextId,
			final View.OnClickListener cancelBtnListener,
			String dialogText, int titleId) {
		final Dialog dlg = new Dialog(RrkdApplication.getApplication(), R.style.rrkddlg_custom);
		dlg.setContentView(R.layout.custom_dialog);
		dlg.setCanceledOnTouchOutside(false);
		TextView tv;
		tv = (TextView) dlg.findViewById(R.id.dialogTitle);
		tv.setText(titleId == 0 ? R.string.rrkd_tip : titleId);
		tv = (TextView) dlg.findViewById(R.id.dialogText);
		tv.setText(dialogText);
		TextView dialogLeftBtn = (TextView) dlg.findViewById(R.id.dialogLeftBtn);
		TextView dialogRightBtn = (TextView) dlg.findViewById(R.id.dialogRightBtn);
		if (cancelBtnTextId == 0) {
			dialogLeftBtn.setVisibility(View.GONE);
		} else {
			dialogLeftBtn.setText(cancelBtnTextId);
			dialogLeftBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dlg != null && dlg.isShowing()) {
						dlg.dismiss();
						if (cancelBtnListener != null) {
							cancelBtnListener.onClick(v);

						}
					}
				}
			});
		}
		if (okBtnTextId == 0) {
			dialogRightBtn.setVisibility(View.GONE);
		} else {
			dialogRightBtn.setText(okBtnTextId);
			dialogRightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dlg != null && dlg.isShowing()) {
						dlg.dismiss();
						if (okBtnListener != null) {
							okBtnListener.onClick(v);
						}
					}
				}
			});
		}
		dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		return dlg;
	}
	
	/**
	 * Posts to the handler instead of building the dialog here, so the caller's thread does not
	 * need to be the handler's thread.
	 */
	public void DisplaySingleLogin(){
		handler.sendEmptyMessage(10198);
	}
	
	/**
	 * Vibration and sound play before the type is examined, so even types playImpl ignores still
	 * alert. A RuntimeException from the display path, such as a message without an entry, is
	 * printed and swallowed so the caller keeps running.
	 */
	public void DisplayMsg(PushMessage pushMessage){
		Logger.i(TAG, "DisplayMsg------------------");
		RrkdApplication app = RrkdApplication.getApplication();
		app.getRrkdMediaPlay().playVibrate();
		app.getRrkdMediaPlay().playDidiSound();
		try {
		    playImpl(pushMessage);
		    System.out.println("play impl start :" + pushMessage.getMsgType());
		} catch (RuntimeException e) {
		    e.printStackTrace();
		} 
	}
	
	
	private static final int SHOW_NOTHIND = 0;
	private static final int SHOW_DLG = 1; 
	private static final int SHOW_NOTIFY =2;
	private static final int SHOW_ALL = 3;
	
	/**
	 * Every handled type takes the same decide-then-display path; unknown types get neither
	 * notification nor dialog.
	 */
	private void playImpl(PushMessage pushMessage) {
	    int msgType = pushMessage.getMsgType();
	    switch (msgType) {
	    case MSG_TYPE_SYSTEM:
	        {
	            int should = shouldBeShowDialog(pushMessage);
	            System.out.println("should show dialog :" + should);
	            preDecide(should,pushMessage);
	            break;
	        }
        case MSG_TYPE_CS:
            // Declared in the switch body's shared scope, so the later cases assign this same
            // variable, while the braces of the first case keep its own should separate.
            int should = shouldBeShowDialog(pushMessage);
            System.out.println("should show dialog :" + should);
            preDecide(should,pushMessage);
            break;
	        
	    case MSG_TYPE_ORDER:
	        {
	         should = shouldBeShowDialog(pushMessage);
	         preDecide(should,pushMessage);
                break;
	        }
	        
	    case MSG_TYPE_MYSHOP:
	        {
	            should = shouldBeShowDialog(pushMessage);
	            preDecide(should,pushMessage);
	            break;
	        }
         case MSG_TYPE_CHAT:
            {
                should = shouldBeShowDialog(pushMessage);
                preDecide(should,pushMessage);
                break;
            }
         case MSG_TYPE_NEARBY:
             {
                should = shouldBeShowDialog(pushMessage);
                preDecide(should,pushMessage);
                break;

             }
         default :
	    }
	}
	
	/**
	 * SHOW_DLG shows only the dialog; SHOW_NOTIFY and SHOW_ALL both post the notification and then
	 * the dialog; SHOW_NOTHIND and any other value do nothing.
	 */
	private void preDecide(int should,PushMessage pushMessage){
	    Logger.i(TAG,"=-----------should " + should);
	    switch (should) {
            case SHOW_DLG:{
                showPushMessageDlg(pushMessage);
            }
                break;
            case SHOW_NOTIFY:
                System.out.println("推送消息进来了:" + pushMessage.getMsgType());
                notifcationPushMessage(pushMessage);
                showPushMessageDlg(pushMessage);
                break;
            case SHOW_ALL:
                notifcationPushMessage(pushMessage);
                showPushMessageDlg(pushMessage);
                break;
            default:
                break;
        }
	}
	
	/**
	 * Any earlier push dialog is dismissed first, so at most one is tracked; types other than
	 * system and CS leave pushDialog null.
	 */
	private void showPushMessageDlg(final PushMessage pushMessage){
	 if (pushDialog!=null&&pushDialog.isShowing()) {
         pushDialog.dismiss();
     }
     pushDialog = null;
     int msgType = pushMessage.getMsgType();
     switch (msgType) {
         case MSG_TYPE_SYSTEM:
             // System messages get a confirm/cancel dialog titled mmp23 showing the message text;
             // confirming sends the CANSONG_UPDATE_ORDER_LIST broadcast with no package
             // restriction, and cancelling only closes it.
             pushDialog = createSimpleOkCacelDialog(R.string.mmp21, 
                     new View.OnClickListener() {
                 public void onClick(View v) {
                     pushDialog.dismiss();
                     Intent intent = new Intent();
                     intent.setAction("CANSONG_UPDATE_ORDER_LIST");
                     RrkdApplication.getApplication().sendBroadcast(intent);
                 } 
             }, R.string.mmp22, 
             new View.OnClickListener() {
                 public void onClick(View v) {
                     pushDialog.dismiss();
                 }
             }, pushMessage.getMsg().getContent(),
                     R.string.mmp23);
             pushDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
             pushDialog.show();
             break;
          // CS messages build no dialog here; their content goes out in a
          // CANSONG_UPDATE_ORDER_LIST broadcast restricted to this app's own package.
          case MSG_TYPE_CS :{
               System.out.println("弹出dialog的逻辑");
               Intent intent = new Intent();
               intent.putExtra("content", pushMessage.getMsg().getContent());
               intent.setAction("CANSONG_UPDATE_ORDER_LIST");
               intent.setPackage(RrkdApplication.getApplication().getPackageName());
               RrkdApplication.getApplication().sendBroadcast(intent);
               break;
           }
          
     }
	}
	
	/**
	 * All of this app's notifications are cleared before posting, so only the newest push
	 * notification remains.
	 */
	private void notifcationPushMessage(PushMessage pushMessage){
	    if (mNotificationManager!=null) {
            mNotificationManager.cancelAll();
        }
	    PendingIntent tmpDendingIntent = null;
	    Notification noti;
	    int type = pushMessage.getMsgType();
	    switch (type) {
        case MSG_TYPE_SYSTEM: {
            String content;
            MessageEntry msg = pushMessage.getMsg();
            Intent intent = new Intent(RrkdApplication.getApplication(), 
                    MainActivity_sliding.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent to
            // MainActivity_sliding for every message; NEW_TASK is required because the start comes
            // from outside an activity.
            tmpDendingIntent = PendingIntent.getActivity(
                    RrkdApplication.getApplication(), 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            content = msg.getContent();
            noti = new NotificationCompat.Builder(RrkdApplication.getApplication())
            .setContentTitle("您有新的消息")
            .setContentText(content)
            .setSmallIcon(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_net_refresh)
            .setContentIntent(tmpDendingIntent)
            .setAutoCancel(true)
            .setLights(Contacts.LED_COLOR, 500, 1000) 
            .getNotification();
            mNotificationManager.notify(NOTIFICATION_ID_BASE, noti);
            break;
        }
            
        // Builds the same notification as the system case; only the log line differs.
        case MSG_TYPE_CS:{
            System.out.println("noti come in MSG_TYPE_CS");
            MessageEntry msg_cs = pushMessage.getMsg();
            Intent intent_cs = new Intent(RrkdApplication.getApplication(), 
                    MainActivity_sliding.class);
            intent_cs.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            tmpDendingIntent = PendingIntent.getActivity(
                    RrkdApplication.getApplication(), 0,
                    intent_cs, PendingIntent.FLAG_UPDATE_CURRENT);
            String content_cs = msg_cs.getContent();
            Notification noti_cs = new NotificationCompat.Builder(RrkdApplication.getApplication())
            .setContentTitle("您有新的消息")
            .setContentText(content_cs)
            .setSmallIcon(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_net_refresh)
            .setContentIntent(tmpDendingIntent)
            .setAutoCancel(true)
            .setLights(Contacts.LED_COLOR, 500, 1000) 
            .getNotification();
            mNotificationManager.notify(NOTIFICATION_ID_BASE, noti_cs);
            break;
        }
            
        default:
            if (pushMessage!=null&&tmpDendingIntent!=null) {
                System.out.println("pending intent is not null");
                MessageEntry msg = pushMessage.getMsg();
                String content = msg.getContent();
                Notification noti1 = new NotificationCompat.Builder(RrkdApplication.getApplication())
                .setContentTitle("您有新的消息")
                .setContentText(content)
                .setSmallIcon(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_net_refresh)
                .setContentIntent(tmpDendingIntent)
                .setAutoCancel(true)
                .setLights(Contacts.LED_COLOR, 500, 1000) 
                .getNotification();
                mNotificationManager.notify(NOTIFICATION_ID_BASE, noti1);
            }
            break;
        }
	}
	
	/**
	 * Returns the display mode and never SHOW_NOTHIND; the message entry must be non-null. Nearby
	 * messages always get SHOW_ALL. Otherwise dt 1 gives SHOW_NOTIFY, and any other dt starts at
	 * SHOW_NOTIFY, becomes SHOW_ALL with the screen off, and becomes SHOW_DLG when a launcher is
	 * in front. Example: a system message with dt 0, screen on and the home screen showing yields
	 * SHOW_DLG, so preDecide shows the dialog without a notification.
	 */
	private int shouldBeShowDialog(PushMessage pushMessage){
	    int showful = 0;
	    MessageEntry msg = pushMessage.getMsg();
	    int dt =  msg.getDt();
	    if (pushMessage.getMsgType() == RrkdMsgPlayer.MSG_TYPE_NEARBY) {
            showful = SHOW_ALL;
        }else {
            Logger.i(TAG, "dt ------------ =  " + dt);
            switch (dt) {
            case 1:
                showful =  SHOW_NOTIFY;
                break;
            default:
                showful =  SHOW_NOTIFY;
                boolean screenOn = isScreenOn();
                if (!screenOn) {
                    showful = SHOW_ALL;
                }else{
                    // The app check runs before the launcher check; if neither matches, as when
                    // some other app is in front, the mode stays SHOW_NOTIFY.
                    if (isRrkdShown()) {
                        showful =  SHOW_NOTIFY;
                    }else if(isHomeActivity()) 
                        showful =  SHOW_DLG;
                }
                break;
        }
        }
	    return showful;
	}
	
	/**
	 * Screen off here means the device is not interactive; a locked but lit screen still counts as
	 * on.
	 */
	private boolean isScreenOn(){
	    PowerManager pw = (PowerManager) mContext
                .getSystemService(Context.POWER_SERVICE);
        return pw.isScreenOn();
	}
	
	/**
	 * Lists the activities answering the HOME intent, that is the installed launchers;
	 * MATCH_DEFAULT_ONLY keeps only those accepting the default category.
	 */
	private List<ResolveInfo> queryHomeActivityPackname(){
        Intent tmpIntent = new Intent(Intent.ACTION_MAIN);
        tmpIntent.addCategory(Intent.CATEGORY_HOME);
        return mContext.getPackageManager().queryIntentActivities(tmpIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
    }
	
    /**
     * Reads the most recent task from getRunningTasks(1) and compares its top activity's package
     * with a fixed package string. The match is a substring test in either direction, so a.b
     * matches a.b.c and a.b.c matches a.b. No task or an empty package name gives false.
     */
    private boolean isRrkdShown(){
        boolean tmpIsRrkd = false;
        List<RunningTaskInfo> tmpTasks = activityManager.getRunningTasks(1);
        if (tmpTasks.size() > 0) {
            RunningTaskInfo tmpRunningTaskInfo = tmpTasks.get(0);
            ComponentName tmpCom = tmpRunningTaskInfo.topActivity;
            String tmpPackName = tmpCom.getPackageName();
            if (!TextUtils.isEmpty(tmpPackName)) {
                String tmpResPackName = "cn.weldetro";
                if (!TextUtils.isEmpty(tmpResPackName)) {
                    if (tmpResPackName.contains(tmpPackName)) {
                        tmpIsRrkd = true;
                    } else {
                        if (tmpPackName.contains(tmpResPackName)) {
                            tmpIsRrkd = true;
                        } else {
                            tmpIsRrkd = false;
                        }
                    }
                } else {
                    tmpIsRrkd = false;
                }
            } else {
                tmpIsRrkd = false;
            }
        }

        return tmpIsRrkd;
    }
 
    /**
     * Same front-task lookup as isRrkdShown, tested against each resolved launcher package with
     * the two-way substring match; returns true at the first match, false if none match or no task
     * is returned.
     */
    private boolean isHomeActivity(){
        boolean tmpIsHome = false;
        List<RunningTaskInfo> tmpTasks = activityManager.getRunningTasks(1);
        if (tmpTasks.size() > 0) {
            RunningTaskInfo tmpRunningTaskInfo = tmpTasks.get(0);
            ComponentName tmpCom = tmpRunningTaskInfo.topActivity;
            String tmpPackName = tmpCom.getPackageName();
            if (!TextUtils.isEmpty(tmpPackName)) {

                for (ResolveInfo r : homeResolveInfos) {
                    String tmpResPackName = r.activityInfo.packageName;
                    if (!TextUtils.isEmpty(tmpResPackName)) {
                        if (tmpResPackName.contains(tmpPackName)) {
                            tmpIsHome = true;
                        } else {
                            if (tmpPackName.contains(tmpResPackName)) {
                                tmpIsHome = true;
                            } else {
                                tmpIsHome = false;
                            }
                        }
                        if (tmpIsHome) {
                            return tmpIsHome;
                        }
                    } else {
                        tmpIsHome = false;
                        continue;
                    }
                }
            } else {
                tmpIsHome = false;
            }
        }
        return tmpIsHome;
    }
}
