/*
 * Keeps an XMPP push connection alive in a background Android service. Callers send Intents
 * through the static action methods, and onStartCommand turns them into work items on actionQueue.
 * The single AutoConnect thread takes items one at a time and builds, connects, pings or sends
 * keepalives on the shared connection. Two repeating wakeup alarms fire PING and KEEPALIVE
 * broadcasts at intervals chosen by setNetworkStrategy. Connection config passes from the INIT
 * Bundle into the PREFS_NAME preferences, and init reads it back from there, so a later lazy
 * re-init reuses the last stored values.
 */
package cn.weldetro.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.weldetro.jabberd.ConnectionStatusObserver;
import cn.weldetro.jabberd.XmppConnectionManager;
import cn.weldetro.jabberd.exception.ConnectionInUseException;
import cn.weldetro.jabberd.utils.Network;

import com.allevo.songcanapp.Logger;
import com.allevo.songcanapp.RrkdApplication;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/*
 * 交由AutoConnect线程做业务处理,只负责事件分发.
 */
public class PushService extends Service {

    /**
     * Set in onCreate and cleared in onDestroy, so getCurrentConnection returns null while no
     * instance is alive.
     */
    private static PushService currentService;

    // 被要求停止时（actionStop、ACTION_STOP），onDestroy 不再重启服务
    private static volatile boolean stopped = false;

    /**
     * Log tag, equal to the simple class name "PushService".
     */
    private static final String TAG = PushService.class.getSimpleName();

    /**
     * SharedPreferences file that storeConnectionConfig writes and init reads; it holds the
     * xmpp_host, xmpp_port, xmpp_domain, xmpp_name and xmpp_password keys.
     */
    public static final String PREFS_NAME = "XMPP_SETTING";

    public static final String ACTION_INIT = "cn.weldetro.push.INIT";

    public static final String ACTION_STOP = "cn.weldetro.push.STOP";

    public static final String ACTION_RESTART = "cn.weldetro.push.RESTART";

    public static final String ACTION_CHANGE_NETWORK_STRATEGY = "cn.weldetro.push.CHANGE_NETWORK_STRATEGY";

    public static final String ACTION_PING = "cn.weldetro.push.PING";

    public static final String ACTION_PAUSE = "cn.weldetro.push.PAUSE";

    public static final String ACTION_PUSH_MESSAGE = "cn.weldetro.push.PUSH_MESSAGE";

    public static final String ACTION_KEEPALIVE = "cn.weldetro.push.KEEP_ALIVE";

    public static final String ACTION_CONNECTION_STATUS = "cn.weldetro.push.CONNECTION_STATUS";

    /**
     * Network strategy codes 1 to 4, passed through the network_strategy extra to
     * setNetworkStrategy.
     */
    public static final int UNSTABLE_FAST = 1;

    public static final int STABLE_SLOW = 2;

    public static final int NORMAL = 3;

    public static final int NONE = 4;

    /**
     * Intervals in milliseconds; 1000 * 60 * 3 is 180000 ms, three minutes, and the LOW ping value
     * is 300000 ms, five minutes.
     */
    public static final int HIGH_PING_FREQUENCY = 1000 * 60 * 3;

    public static final int MIDDLE_PING_FREQUENCY = 1000 * 60 * 3;

    public static final int LOW_PING_FREQUENCY = 1000 * 60 * 5;

    public static final int HIGH_KEEPALIVE_FREQUENCY = 1000 * 60 * 3;

    public static final int MIDDLE_KEEPALIVE_FREQUENCY = 1000 * 60 * 3;

    public static final int LOW_KEEPALIVE_FREQUENCY = 1000 * 60 * 3;

    /**
     * Static, so one wake lock is shared across instances; AutoConnect.handleMsg releases it after
     * every message it processes.
     */
    private static PowerManager.WakeLock mWakeLock = null;

    /**
     * On first use it creates the lock and returns without acquiring if the screen is on.
     * Otherwise it acquires only when the lock is not already held, and it is made
     * non-reference-counted so a single release frees it however many acquires came before.
     */
    public static void maybeAquireWakelock(Context context) {
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "PushService");
            if (pm.isScreenOn()) {
                return;
            }
        } else {
            if (mWakeLock.isHeld()) {
                return;
            }
        }
        mWakeLock.setReferenceCounted(false);
        mWakeLock.acquire();
    }

    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver networkReceiver;

    /**
     * Hand-off from the main thread to AutoConnect; onStartCommand enqueues only INIT, PING and
     * KEEPALIVE intents, all with a non-null action.
     */
    private BlockingQueue<Intent> actionQueue;

    /**
     * Worker thread, started in onCreate and stopped through requestStop in onDestroy.
     */
    private AutoConnect keepAlive = new AutoConnect();

    /**
     * Starts at NONE (4), so the first INIT's NORMAL (3) counts as a change and registers both
     * alarms.
     */
    private int NetworkStrategy = NONE;

    /**
     * Created lazily by AutoConnect.init, used by the worker thread, and set to null by pause.
     */
    private XmppConnectionManager connection;

    /**
     * Zero until a strategy is set; the register alarm methods skip scheduling while it is not
     * positive.
     */
    private int pingFrequency = 0;

    private int keepaliveFrequency = 0;

    /**
     * Overwritten in onCreate with the telephony device id and passed to the builder as Source.
     */
    private String source = "pushapp";

    private AlarmReceiver alarmReceiver;

    private PendingIntent pingPendingIntent;

    private PendingIntent keepalivePendingIntent;

    /**
     * Volatile because the observer callback writes it and isConnected can read it from another
     * thread.
     */
    private volatile boolean connectionStatus = false;

    ConnectionObserver connectionObserver = new ConnectionObserver();

    class ConnectionObserver implements ConnectionStatusObserver {

        /**
         * Called with each status change reported to the registered listener; it caches the value
         * and rebroadcasts it as ACTION_CONNECTION_STATUS with the boolean extra "status".
         */
        @Override
        public void update(boolean connectedStatus) {
            connectionStatus = connectedStatus;
            Intent intent = new Intent();
            intent.setAction(ACTION_CONNECTION_STATUS);
            intent.putExtra("status", connectedStatus);
            sendBroadcast(intent);
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; returning null refuses binding.
        return null;
    }

    /*
     * 1.检测网络是否可用，push功能服务出现异常的时候一般都和当前网络有关 2.添加接收心跳包的委托事件
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "Push onCreate");
        currentService = this;
        stopped = false;
        TelephonyManager tm = (TelephonyManager) this.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Requires the phone-state permission; the result becomes the connection's Source when
        // init builds it.
        source = tm.getDeviceId();
        actionQueue = new LinkedBlockingQueue<Intent>();
        // Daemon, so this thread alone does not keep the JVM from exiting.
        keepAlive.setDaemon(true);
        keepAlive.start();
        // Both receivers stay registered for the service's lifetime and are unregistered in
        // onDestroy.
        registerConnectivityReceiver();
        registerAlarmReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {

                    // RESTART and STOP are separate ifs, not part of the else-if chain below, so
                    // they also fall through to the final else branch.
                    if (action.equals(ACTION_RESTART)) {
                        Logger.d(TAG, "------ ACTION_RESTART");
                        RrkdApplication.getApplication()
                                .getRrkdPushServiceManager().loginPushService();
                    }
                    // Setting stopped before stopSelf makes onDestroy skip its self-restart;
                    // clearing the queue drops work still waiting.
                    if (action.equals(ACTION_STOP)) {
                        stopped = true;
                        actionQueue.clear();
                        pause();
                        stopSelf();
                    }
                    // Clearing first drops stale pings or keepalives, so the new config is the
                    // next thing the worker handles.
                    if (action.equals(ACTION_INIT)) {
                        setNetworkStrategy(NORMAL);
                        actionQueue.clear();
                        actionQueue.put(intent);
                        Logger.d(TAG, "------ ACTION_INIT");
                    } else if (action.equals(ACTION_PING)) {
                        actionQueue.put(intent);
                        Logger.d(TAG, "------ ACTION_PING");
                    } else if (action.equals(ACTION_KEEPALIVE)) {

                        // A keepalive is queued only when nothing else is pending, so alarm ticks
                        // cannot pile up behind slow pings or connects.
                        if (actionQueue.isEmpty()) {
                            actionQueue.put(intent);
                            Logger.d(TAG, "------ ACTION_KEEPALIVE");
                        }
                    } else if (action.equals(ACTION_CHANGE_NETWORK_STRATEGY)) {
                        // A missing extra defaults to NORMAL.
                        int strategy = intent.getIntExtra("network_strategy",
                                NORMAL);
                        setNetworkStrategy(strategy);
                        Logger.d(TAG, "------ ACTION_CHANGE_NETWORK_STRATEGY");
                    } else if (action.equals(ACTION_PAUSE)) {
                    } else {
                        Logger.d(TAG, "just Start service");
                    }
                }
            }// 服务被系统清理后会被重启，此时intent应该为null
            // START_STICKY asks the system to recreate the service after it is killed, and that
            // restart delivers a null intent, which skips every branch.
            return START_STICKY;
        } catch (InterruptedException e) {
            // put on a LinkedBlockingQueue created without a capacity does not wait for space, so
            // an interrupt is the only way to reach this branch.
            throw new RuntimeException("Too many Keepalive actions");
        }
    }

    private void setNetworkStrategyTest(int dTime, String name) {
        pingFrequency = dTime;
        keepaliveFrequency = dTime;
        System.out.println(name + " ------ pingFrequency = " + pingFrequency
                + ", keepaliveFrequency = " + keepaliveFrequency);
        NetworkStrategy = NORMAL;
        unRegisterPingAlarm();
        registerPingAlarm();
        unRegisterKeepaliveAlarm();
        registerKeepaliveAlarm();
    }

    /**
     * Does nothing when the strategy is unchanged, so repeated INITs leave the running alarms
     * alone. Example: STABLE_SLOW sets ping to 180000 and keepalive to 180000, then cancels and
     * re-registers both alarms with those periods.
     */
    private void setNetworkStrategy(int strategy) {

        if (NetworkStrategy != strategy) {
            switch (strategy) {
            case UNSTABLE_FAST:
                pingFrequency = HIGH_PING_FREQUENCY;
                keepaliveFrequency = HIGH_KEEPALIVE_FREQUENCY;
                break;
            case STABLE_SLOW:
                pingFrequency = MIDDLE_PING_FREQUENCY;
                keepaliveFrequency = LOW_KEEPALIVE_FREQUENCY;
                break;
            case NORMAL:
                pingFrequency = MIDDLE_PING_FREQUENCY;
                keepaliveFrequency = MIDDLE_PING_FREQUENCY;
                break;
            default:
                pingFrequency = MIDDLE_PING_FREQUENCY;
                keepaliveFrequency = MIDDLE_PING_FREQUENCY;
                break;
            }

            Logger.d(TAG, "---------change network strategy from "
                    + NetworkStrategy + " to " + strategy + ", ping:"
                    + pingFrequency + ", keepalive:" + keepaliveFrequency);

            // Stored before re-registering so later calls compare against the new value.
            NetworkStrategy = strategy;
            unRegisterPingAlarm();
            registerPingAlarm();
            unRegisterKeepaliveAlarm();
            registerKeepaliveAlarm();

        }

    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "Push -----------------------------------------onDestroy");
        super.onDestroy();
        // Alarms and receivers are torn down before the restart below, and the new instance's
        // onCreate registers its own.
        unRegisterKeepaliveAlarm();
        unRegisterPingAlarm();
        unRegisterAlarmReceiver();
        unRegisterConnectivityReceiver();
        // Interrupts the blocked take so the worker exits and disconnects in clearup.
        keepAlive.requestStop();
        currentService = null;
        // stopped is set by ACTION_STOP or actionStop; otherwise the service starts itself again
        // with ACTION_RESTART.
        if (stopped) {
            return;
        }
        Intent localIntent = new Intent();
        localIntent.setAction(PushService.ACTION_RESTART);
        localIntent.setClass(this, PushService.class);
        this.startService(localIntent);
    }

    // 开启服务
    public static void actionInit(Context context, String host, int port,
            String domain, String name, String password) {
        // The Bundle keys must match those read by storeConnectionConfig; the worker stores them
        // in preferences before connecting.
        Intent i = new Intent(context, PushService.class);
        i.setAction(ACTION_INIT);
        Bundle bundle = new Bundle();
        bundle.putString("xmpp_host", host);
        bundle.putInt("xmpp_port", port);
        bundle.putString("xmpp_domain", domain);
        bundle.putString("xmpp_name", name);
        bundle.putString("xmpp_password", password);
        i.putExtras(bundle);
        context.startService(i);

    }

    // 开启服务
    public static void actionInitTest(Context context, String name,
            int intervalTime) {
        Intent i = new Intent(context, PushService.class);
        i.setAction(ACTION_INIT);
        System.out.print("------name = " + name);
        Bundle bundle = new Bundle();
        bundle.putString("xmpp_host", "203.0.113.10");
        bundle.putInt("xmpp_port", 5222);
        bundle.putString("xmpp_domain", "localhost");
        bundle.putString("xmpp_name", name);
        bundle.putString("xmpp_password", "PASSWORD_PLACEHOLDER");
        bundle.putInt("intervalTime", intervalTime);
        i.putExtras(bundle);
        context.startService(i);
    }

    // 完全停止服务
    public static void actionStop(Context context) {
        // Sets the static flag before stopService so onDestroy does not restart the service; no
        // ACTION_STOP intent is sent, so the queue is not cleared.
        Intent i = new Intent(context, PushService.class);
        stopped = true;
        context.stopService(i);
    }

    // 唤醒连接
    public static void actionPing(Context context) {
        Intent i = new Intent(context, PushService.class);
        i.setAction(ACTION_PING);
        context.startService(i);
    }

    // 发送暂停指令
    public static void actionPause(Context context) {
        Intent i = new Intent(context, PushService.class);
        i.setAction(ACTION_PAUSE);
        context.startService(i);
    }

    // 发送心跳指令
    public static void actionKeepalive(Context context) {
        Intent i = new Intent(context, PushService.class);
        i.setAction(ACTION_KEEPALIVE);
        context.startService(i);
    }

    /* 更改连接频率 */
    public static void actionChangeStrategy(Context context, int strategy) {
        Intent i = new Intent(context, PushService.class);
        i.setAction(ACTION_CHANGE_NETWORK_STRATEGY);
        i.putExtra("network_strategy", strategy);
        context.startService(i);
    }

    // 开始监听网络变化
    private void registerConnectivityReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkStatusReceiver();
        registerReceiver(networkReceiver, filter);
    }

    // 反注册网络监听
    private void unRegisterConnectivityReceiver() {
        unregisterReceiver(networkReceiver);

    }

    // 注册闹钟广播接收器，用于唤醒PING和心跳
    private void registerAlarmReceiver() {
        IntentFilter filter = new IntentFilter();
        // Both actions are the ones the ping and keepalive PendingIntents broadcast, so alarm
        // firings reach this receiver.
        filter.addAction("cn.weldetro.push.intent.PING");
        filter.addAction("cn.weldetro.push.intent.KEEPALIVE");
        alarmReceiver = new AlarmReceiver();
        registerReceiver(alarmReceiver, filter);
    }

    // 反注册闹钟
    private void unRegisterAlarmReceiver() {
        unregisterReceiver(alarmReceiver);
    }

    // 注册ping闹钟
    private void registerPingAlarm() {
        if (pingFrequency > 0) {
            Intent intent = new Intent();
            intent.setAction("cn.weldetro.push.intent.PING");
            // Request code 0 is shared with the keepalive PendingIntent, but the different actions
            // keep the two PendingIntents distinct.
            pingPendingIntent = PendingIntent.getBroadcast(this, 0, intent,
                    0);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // Starting at the current time makes the first firing come about immediately;
            // setInexactRepeating lets the system batch later firings.
            long triggerAtTime = System.currentTimeMillis();
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    triggerAtTime, pingFrequency, pingPendingIntent);
        }

    }

    // 反注册ping闹钟
    private void unRegisterPingAlarm() {
        if (pingPendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.cancel(pingPendingIntent);
            // Nulling the field makes a second unregister a no-op, so callers can always
            // unregister before registering.
            pingPendingIntent = null;
        }
    }

    // 注册心跳闹钟
    private void registerKeepaliveAlarm() {
        if (keepaliveFrequency > 0) {
            Intent intent = new Intent();
            intent.setAction("cn.weldetro.push.intent.KEEPALIVE");
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent
            // instead of keeping the old ones.
            keepalivePendingIntent = PendingIntent.getBroadcast(this, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            long triggerAtTime = System.currentTimeMillis();
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    triggerAtTime, keepaliveFrequency, keepalivePendingIntent);

        }

    }

    // 反注册心跳闹钟
    private void unRegisterKeepaliveAlarm() {
        if (keepalivePendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.cancel(keepalivePendingIntent);
            keepalivePendingIntent = null;
        }
    }

    // 处理连接事件的后台线程
    final class AutoConnect extends Thread {
        /**
         * Message codes; the shown dispatch uses the action strings instead.
         */
        public static final int INIT = 1;

        public static final int KEEPALIVE = 2;

        public static final int END = 3;

        private static final int PING_RETRY_TIME = 3;

        /**
         * Timestamps of the last connect attempt and last successful ping; both throttle ping and
         * connect.
         */
        private long lastTryConnectingTime = 0;

        private long lastPingSuccessTime = 0;

        /**
         * Milliseconds: a ping waits up to 10000 ms for the pong, and ping and connect are skipped
         * when within 5000 ms of the last success or attempt.
         */
        private static final int PING_TIMEOUT = 10000;

        private static final int PING_INTERVAL = 5 * 1000;

        private static final int RECONNECT_RETYR_TIME = 6;

        private static final int RECONNECT_INTERVAL = 5 * 1000;

        /**
         * Volatile because requestStop writes it from the main thread while the loop reads it.
         */
        private volatile boolean stopRequested = false;

        @Override
        public void run() {
            // Each exception is printed and swallowed so one failed message does not end the loop;
            // the interrupt from requestStop lands here too, and the flag check then exits.
            while (!stopRequested) {
                try {
                    Intent intent = actionQueue.take();
                    Logger.e(TAG, intent + "");
                    handleMsg(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 退出前断开连接
            clearup();

        }

        /**
         * The interrupt is needed because a thread blocked in take would not otherwise see the
         * flag.
         */
        public void requestStop() {
            stopRequested = true;
            interrupt();
        }

        private void handleMsg(Intent intent) throws ConnectionInUseException {
            String action = intent.getAction();
            try {

                // action is never null here because onStartCommand enqueues only intents whose
                // action it has already matched.
                if (action.equals(ACTION_INIT)) {
                    Bundle bundle = intent.getExtras();
                    storeConnectionConfig(bundle);
                    init();
                } else if (action.equals(ACTION_PING)) {
                    ping();
                } else if (action.equals(ACTION_KEEPALIVE)) {
                    keepalive();
                } else {
                    Logger.e(TAG, "Unknown message " + action);
                }
            } finally {
                // The release is in finally so the lock is freed even when handling throws.
                if (mWakeLock != null) {
                    if (mWakeLock.isHeld()) {
                        mWakeLock.release();
                    }
                }
            }
        }

        /**
         * Lazily initialises from stored preferences, as after pause nulled the connection; a
         * dropped link is reconnected instead of sent a keepalive.
         */
        private void keepalive() throws ConnectionInUseException {
            if (connection == null) {
                // 初始化连接
                init();
            }
            if (!connection.isConnected()) {
                connect();
            } else {
                connection.sendKeepalive();
            }
        }

        private void ping() throws ConnectionInUseException {
            if (connection == null) {
                // 初始化连接
                init();
            }
            if (!connection.isConnected()) {
                connect();
            } else {
                long currentTime = System.currentTimeMillis();
                System.out.println("--------PING_INTERVAL " + PING_INTERVAL);
                // Skips the ping when recently confirmed. Example: last success at 0 and a ping at
                // 3000 ms gives 3000 > 5000 false, so nothing is sent.
                if (currentTime - lastPingSuccessTime > PING_INTERVAL
                        && currentTime - lastTryConnectingTime > PING_INTERVAL) {
                    int tryTime = PING_RETRY_TIME;
                    boolean pingSuccess = false;
                    // Up to three attempts of up to 10 s each; stopRequested cuts the loop short
                    // during shutdown.
                    while (tryTime > 0 && !pingSuccess && !stopRequested) {
                        try {
                            // PING超时时间10s
                            Logger.e(TAG, "ping start");
                            connection.pingAndWaitPong(PING_TIMEOUT);
                            lastPingSuccessTime = System.currentTimeMillis();
                            pingSuccess = true;
                            Logger.e(TAG, "ping end");
                        } catch (Exception e) {
                            Logger.e(TAG, "ping timeout");
                            tryTime--;
                        }
                    }
                    // After three failures the link is torn down and rebuilt, since it may be dead
                    // without a disconnect notice.
                    if (!pingSuccess) {
                        // 需要断开连接,否则可能出现已经是断开状态,但由于超时没有通知
                        connection.disconnect();
                        connect();
                    }
                }
            }
        }

        // 第一次连接和重新配置连接参数时调用
        private void init() throws ConnectionInUseException {

            // Reads the values storeConnectionConfig committed; on a lazy init with nothing
            // stored, the defaults are "" and port 0.
            SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

            // 如果connection不为空
            Log.d(TAG, "--INIT------------------connection " + connection);
            // An existing connection is reconfigured and disconnected, not replaced, so connect
            // below reopens it with the new settings.
            if (connection != null) {
                connection.setHost(prefs.getString("xmpp_host", ""));
                connection.setPort(prefs.getInt("xmpp_port", 0));
                connection.setDomain(prefs.getString("xmpp_domain", ""));
                connection.setName(prefs.getString("xmpp_name", ""));
                connection.setPassword(prefs.getString("xmpp_password", ""));
                connection.disconnect();
            } else {

                XmppConnectionManager.Builder builder = new XmppConnectionManager.Builder(
                        PushService.this);
                Log.d(TAG, "xmpp_host = " + prefs.getString("xmpp_host", ""));
                Log.d(TAG, "xmpp_port = " + prefs.getInt("xmpp_port", 0));
                Log.d(TAG, "xmpp_domain = " + prefs.getString("xmpp_domain", ""));
                Log.d(TAG, "xmpp_name = " + prefs.getString("xmpp_name", ""));
                Log.d(TAG, "xmpp_password = ***");
                connection = builder
                        .Host(prefs.getString("xmpp_host", ""))
                        .Port(prefs.getInt("xmpp_port", 0))
                        .Domain(prefs.getString("xmpp_domain", ""))
                        .Name(prefs.getString("xmpp_name", ""))
                        .Password(prefs.getString("xmpp_password", ""))
                        .Source(source).build();
            }

            // 注册连接状态观察者
            connection.registerStatusListener(connectionObserver);
            // Registers the status observer and then tries to connect straight away.
            connect();
        }

        /**
         * Runs once on the worker thread after its loop ends; a ConnectionInUseException is only
         * printed.
         */
        private void clearup() {
            Logger.e(TAG, "clear up");
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (ConnectionInUseException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Callers guarantee connection is non-null. Nothing happens without a usable network, when
         * already connected, or within 5000 ms of the last attempt; otherwise up to six
         * back-to-back tries are made.
         */
        private void connect() {
            if (Network.isNetworkUsable(PushService.this)
                    && !connection.isConnected()) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastTryConnectingTime > RECONNECT_INTERVAL) {
                    int tryTime = RECONNECT_RETYR_TIME;
                    boolean pingSuccess = false;
                    while (tryTime > 0 && !pingSuccess && !stopRequested) {
                        try {
                            Logger.e(TAG, "connect start");
                            connection.connect();
                            pingSuccess = true;
                            Logger.e(TAG, "connect end");
                        } catch (Exception e) {
                            e.printStackTrace();
                            tryTime--;
                            Logger.e(TAG, "connect error");
                        }
                    }
                    // Recorded after the loop whether or not a try succeeded, which throttles the
                    // next connect and ping by 5 s.
                    lastTryConnectingTime = System.currentTimeMillis();
                }
            }
        }

        // 把重新连接的参数保存起来
        private void storeConnectionConfig(Bundle bld) {
            // commit writes synchronously, so init, called right after, reads the new values; a
            // missing port key gives 0.
            SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("xmpp_host", bld.getString("xmpp_host"));
            editor.putInt("xmpp_port", bld.getInt("xmpp_port"));
            editor.putString("xmpp_domain", bld.getString("xmpp_domain"));
            editor.putString("xmpp_name", bld.getString("xmpp_name"));
            editor.putString("xmpp_password", bld.getString("xmpp_password"));
            editor.commit();
        }
    }

    /**
     * Static access for other components; it reads the field without synchronisation.
     */
    public static XmppConnectionManager getCurrentConnection() {
        return currentService != null ? currentService.connection : null;
    }

    /**
     * Returns the last value the observer reported, not a live check of the connection.
     */
    public boolean isConnected() {
        return connectionStatus;
    }

    /* 断开连接 */
    public void pause() {
        unRegisterPingAlarm();
        unRegisterKeepaliveAlarm();
        if (connection != null && connection.isConnected()) {
            try {
                connection.disconnect();
                connection = null;
                Logger.d(TAG, "connection is disconnect");
            } catch (ConnectionInUseException e) {
                e.printStackTrace();
            }
        }
    }

}
