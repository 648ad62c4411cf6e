/*
 * Background service that turns push intents into notifications and an app broadcast. Each start
 * request is queued with its start id onto a single HandlerThread, so intents are handled one at a
 * time off the main thread. After each one, PushReceiver.finishStartingService tries to stop the
 * service and release the receiver's wake lock. handleMsgReceived parses the "data" extra into a
 * PushMessage, drops types the application's filter rejects, shows the rest through the message
 * player and broadcasts their type so screens can refresh unread counts. The remaining helpers
 * look up existing rows by message id and build chat rows from the message's JSON expand field.
 */
package com.allevo.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.allevo.db.ChatContentColumn;
import com.allevo.db.DbTools;
import com.allevo.db.MessageColumn;
import com.allevo.model.MessageEntry;
import com.allevo.model.PushMessage;
import com.allevo.receiver.PushReceiver;
import com.allevo.songcanapp.Logger;
import com.allevo.songcanapp.RrkdApplication;
import com.allevo.utils.PushMsgFilter;
import com.allevo.utils.RrkdMsgPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageService extends Service {

    private static final String TAG = "MessageService";

    private int mResultCode;
    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;
    private boolean mSending;// 判断是否为发送状态..

    /**
     * Relative path joined with the platform's File.separator rather than a fixed slash.
     */
    private static final String VOICE_PATH =
            "com.allevo.songcanapp"+
                    File.separator+
                    "chat";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Background-priority thread, so parsing and content-provider queries never run on the
        // main thread.
        HandlerThread thread = new HandlerThread("MessageService",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // PushReceiver stores its result code in the "result" extra; a null intent yields 0, and
        // the code is logged only when nonzero.
        mResultCode = intent != null ? intent.getIntExtra("result", 0) : 0;
        if (mResultCode != 0) {
            Log.v(TAG, "onStart: #" + startId + " mResultCode: " + mResultCode);
        }
        // The start id travels in arg1 so the handler can pass it to finishStartingService after
        // processing.
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // just to deliver a null intent.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops the worker thread's loop; messages still queued are discarded.
        mServiceLooper.quit();
    }

    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            int serviceId = msg.arg1;
            // 处理推送的消息
            Intent intent = (Intent) msg.obj;
            if (intent != null) {
                intent.getAction();
                handleMsgReceived(intent);
            }
            // Called even when the intent is null, so every start id is answered and the wake lock
            // can be released.
            PushReceiver.finishStartingService(MessageService.this, serviceId);
        }
    }

    // 处理推送来的消息数据
    public void handleMsgReceived(Intent intent) {
        // Reads the raw message from the "data" extra; an empty or missing string does nothing.
        if (null != intent) {
            String msg = intent.getExtras().getString("data");
            Logger.d(TAG, "============== : " + msg);
            if (!TextUtils.isEmpty(msg)) {

                // 上下线包
                long count = intent.getLongExtra("count", 0);
                // 多种消息类型混合时不存在上下线（数据4或者数据5）消息,同一种消息多条时，count为多条消息的数量
                // count=0,单条消息 or前台rrkd消息
                int amout = intent.getIntExtra("sum", -1);
                // count > 0 marks a pulled batch; sum and sequence give the batch size and this
                // item's index, and both are -1 when absent.
                int sequence = intent.getIntExtra("sequence", -1);
                Logger.i(TAG, "count = " + count + ", amout = " + amout
                        + ", sequence = " + sequence);
                PushMessage pushMessage = PushMessage.parser(msg);
                if (pushMessage != null) {
                    RrkdApplication application = RrkdApplication
                            .getApplication();
                    PushMsgFilter pushMsgFilter = application
                            .getRrkdPushMsgFilter();
                    // A filtered type returns before display and before the broadcast, so no
                    // refresh is sent for it.
                    if (pushMsgFilter != null
                            && pushMsgFilter.filter(pushMessage.getMsgType())
                            ) {
                        return;
                    }
                    if (count > 0) {// pull
                        // For a single pulled type, only the last item is shown. With sum 3,
                        // sequence 2 is displayed while 0 and 1 are not. With both extras missing,
                        // sequence -1 never equals sum - 1 = -2, so nothing is shown.
                        if (count == 1) {
                            if (sequence == amout - 1) {// 最后一条收到的最新消息推送到通知栏
                                RrkdApplication.getApplication()
                                        .getRrkdMsgPlayer().DisplayMsg(
                                                pushMessage);
                            }

                        } else {
                            RrkdApplication.getApplication().getRrkdMsgPlayer().DisplayMsg(
                                    pushMessage);
                        }
                        Logger.d(TAG, " pull notify msg to user");
                    } else { // push
                        RrkdApplication.getApplication().getRrkdMsgPlayer().DisplayMsg(pushMessage);
                        Logger.d(TAG, " push notify msg to user");
                    }
                    // 发送广播通知界面刷新未读消息数
                    Intent msgIntent = new Intent();
                    // Sent for every message that passed the filter, whether or not it was
                    // displayed; receivers get the type in the "type" extra.
                    msgIntent.setAction("cn.com.rrkd.mmp.newmsg");
                    msgIntent.putExtra("type", pushMessage.getMsgType());
                    sendBroadcast(msgIntent);
                    System.out.println("execute done");
                }
            }
        }
    }

    private boolean filterMsg(PushMessage pushMessage) {
        // Returns true only for the order, chat and nearby types.
        switch (pushMessage.getMsgType()) {
            case RrkdMsgPlayer.MSG_TYPE_ORDER:
            case RrkdMsgPlayer.MSG_TYPE_CHAT:
            case RrkdMsgPlayer.MSG_TYPE_NEARBY:
                return true;
        }
        return false;
    }

    private Uri insertMessage(PushMessage pushMessage) throws JSONException {
        Uri message = null;
        boolean isExist = false;
        int mType = pushMessage.getMsgType();

        // Chat messages are checked against the chat provider's table, all others against the
        // message table.
        if (mType == RrkdMsgPlayer.MSG_TYPE_CHAT) {
            Uri uri = Uri.parse("content://cn.weldetro.providers.chat/"
                    + ChatContentColumn.class.getSimpleName());
            isExist = isMessageExist(uri, pushMessage.getMsg());
        } else
            isExist = isMessageExist(MessageColumn.MESSAGE_URI,
                    pushMessage.getMsg());

        // Nothing is stored when the id already exists; the method then returns null.
        if (!isExist) {
            // 插入数据
            switch (mType) {
                case RrkdMsgPlayer.MSG_TYPE_ORDER:// 信件消息, 不在此处理
                    break;
                case RrkdMsgPlayer.MSG_TYPE_CHAT:
                    storeChatMessage(pushMessage);
                    break;

                case RrkdMsgPlayer.MSG_TYPE_NEARBY:
                    break;

                default:
                    break;
            }

            // Runs for every new message, including chat after its row is stored; its result is
            // what insertMessage returns.
            message = stroeNormalMessage(pushMessage);

        }
        return message;
    }

    private boolean isMessageExist(Uri uri, MessageEntry message) {
        // 插入数据前先查询数据是否存在,存在则不插入
        boolean isExist = false;
        Cursor cursor = null;
        // The two tables name the id column differently: msg_id in the message table, msg_id_d
        // elsewhere.
        if (uri.equals(MessageColumn.MESSAGE_URI)) {
            cursor = getContentResolver().query(uri, null,
                    "msg_id=?", new String[] { String.valueOf(message.getMsgId()) },
                    null);
        } else {
            cursor = getContentResolver().query(uri, null,
                    "msg_id_d=?", new String[] { String.valueOf(message.getMsgId()) },
                    null);
        }

        // A null cursor from the resolver is treated as not existing.
        if (cursor == null) {
        } else if (cursor.getCount() == 0) {
            cursor.close();
            isExist = false;
        } else {
            cursor.close();
            isExist = true;
        }
        return isExist;
    }

    /**
     * Builds a chat row from the JSON in the message's expand field and inserts it through
     * DbTools. getInt and getString throw JSONException when type, cont, second or fromuser is
     * missing, which aborts the insert; gid and fromname tolerate absence.
     */
    private Uri storeChatMessage(PushMessage pushMessage) throws JSONException {
        ChatContentColumn session_msg = new ChatContentColumn();
        MessageEntry message = pushMessage.getMsg();
        // 解析expand
        JSONObject jobj = new JSONObject(message.getExpand());
        Logger.i(TAG, message.getExpand());
        session_msg.setGoodsid_d(jobj.optString("gid"));
        // The row id reuses the receiver time, the same value written to time_d below.
        session_msg.setId_d(message.getReceiverTime());
        // Expand type 1 is stored as 3, any other value as 1.
        session_msg.setType_d((jobj.getInt("type") == 1) ? 3 : 1);
        session_msg.setContent_d(jobj.getString("cont"));
        String second = jobj.getString("second");
        int durationy = 0;
        // Duration stays 0 unless second is all digits: "12" gives 12, "1.5" gives 0.
        if (!TextUtils.isEmpty(second) && TextUtils.isDigitsOnly(second))
            durationy = Integer.parseInt(second);
        session_msg.setMsg_id_d(String.valueOf(pushMessage.getMsg().getMsgId()));
        session_msg.setVoiceLength_d(durationy);
        session_msg.setTime_d(message.getReceiverTime());
        // Recipient is the username held by the application's user info manager.
        session_msg.settoName_d(RrkdApplication.getApplication()
                .getRrkdUserInfoManager().getUsername());

        session_msg.setName_d(jobj.getString("fromuser"));

        session_msg
                .setNick_d(jobj.isNull("fromname") ? "" : jobj.getString("fromname"));
        session_msg.setDownloaded_d(3);
        session_msg.setIsread_d(false);
        Uri uri = DbTools.insertIntoDb(
                RrkdApplication.getApplication().getApplicationContext(),
                session_msg);

        return uri;
    }

    /**
     * Copies source to target in 512-byte chunks until read returns -1, flushing after each write;
     * an existing target is overwritten.
     */
    private void copy(File source, File target) throws IOException {

        FileInputStream input = new FileInputStream(source);
        FileOutputStream output = new FileOutputStream(target);
        byte[] buf = new byte[512];
        int bytesRead = input.read(buf, 0, buf.length);
        while (bytesRead != -1) {
            output.write(buf, 0, bytesRead);
            output.flush();
            bytesRead = input.read(buf, 0, buf.length);
        }
        input.close();
        output.close();
    }

    private Uri stroeNormalMessage(PushMessage pushMessage) {
        MessageEntry message = pushMessage.getMsg();
        return null;
    }
}
