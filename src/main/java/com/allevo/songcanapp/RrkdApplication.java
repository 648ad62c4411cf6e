/*
 * Process-wide application object. It sets up the Baidu map SDK and location manager, creates the
 * push, user-info, message-player, media and stack managers, and installs the crash handler. It
 * then starts location updates. Activities reach these through the static getApplication(). It
 * also keeps the activity list finished by onTerminate, plus one lazily created GeoCoder and
 * MediaPlayer shared by callers.
 */
package com.allevo.songcanapp;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.allevo.manager.RrkdPushServiceManager;
import com.allevo.manager.RrkdUserInfoManager;
import com.allevo.utils.CrashHandler;
import com.allevo.utils.PushMsgFilter;
import com.allevo.utils.RrkdLocationManager;
import com.allevo.utils.RrkdMediaPlay;
import com.allevo.utils.RrkdMsgPlayer;
import com.allevo.utils.StackManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class RrkdApplication  extends Application {
	/**推送服务的Manager*/
	private RrkdPushServiceManager rrkdPushServiceManager;
	/**存储账户信息的Manager*/
	private RrkdUserInfoManager rrkdUserInfoManager;
	/**地图定位的Manager*/
	private RrkdLocationManager rrkdLocationManager ;
	/** Application单例 */
	private static RrkdApplication sRrkdApp = null;
	/**接收推送消息的filter*/
	private PushMsgFilter rrkdPushMsgFilter;
	/**接收到推送消息后的播放器*/
	private RrkdMsgPlayer rrkdMsgPlayer;
	/**播放器服务*/
	private RrkdMediaPlay rrkdMediaPlay;
	/**存储栈*/
	private StackManager rrkdStackManager;
	/** 地理编码*/
	private GeoCoder mGeoCoder;
	
	/**
	 * Filled by addActivity, as RegistSecond does in onCreate; entries stay until removeActivity
	 * is called.
	 */
	private List<Activity> activities = new ArrayList<Activity>();
	@Override
	public void onCreate() {
		//初始化百度地图SDK
		SDKInitializer.initialize(this);
		//初始化地图定位服务
		rrkdLocationManager = RrkdLocationManager.getInstance(this);
		super.onCreate();
		// Assigned only after SDK and location setup, so getApplication() returns null before
		// onCreate reaches this line.
		sRrkdApp = this;
		MobclickAgent.openActivityDurationTrack(false);
		rrkdPushServiceManager = new RrkdPushServiceManager(this);
		rrkdUserInfoManager = new RrkdUserInfoManager(this);
		rrkdPushMsgFilter = PushMsgFilter.getPushFilter();
		rrkdMsgPlayer = new RrkdMsgPlayer(this);
		rrkdMediaPlay = new RrkdMediaPlay(this);
		rrkdStackManager = StackManager.getScreenManager();
		CrashHandler.getInstance().init(getApplicationContext());
		// Location is started only if the manager exists and the static isStart flag is false.
		startLoaclLoaction();
	}
	
	public static synchronized RrkdApplication getApplication() {
		return sRrkdApp;
	}
	
	public StackManager getRrkdStackManager() {
		return rrkdStackManager;
	}
	
	/**获得RrkdApplication中注册的rrkdLocationManager对象*/
	public RrkdLocationManager getRrkdLocationManager() {
		return rrkdLocationManager;
	}
	
	/** 获取地理编码器*/
	public GeoCoder getRrkdGeoCoder(){
		// Created on the first call; later calls return the same instance.
		if(mGeoCoder == null){
			mGeoCoder = GeoCoder.newInstance();
		}
		return mGeoCoder;
	}
	
	/**
	 * 启动本地地理定位
	 */
	public void startLoaclLoaction() {
		/*如果RrkdApplication的rrkdLocationManager被实例化，并且没有被启用
		 * 则启动定位*/
		if(rrkdLocationManager != null && (!RrkdLocationManager.isStart)) {
			rrkdLocationManager.start();
		}
	}
	
	/**
	 * 获得该服务的manager，通过该manager控制服务的启动停止
	 */
	public RrkdPushServiceManager getRrkdPushServiceManager() {
		return rrkdPushServiceManager;
	}
	/**
	 * 获得该服务的manager，通过该manager控制客户信息保存
	 */
	public RrkdUserInfoManager getRrkdUserInfoManager() {
		return rrkdUserInfoManager;
	}
	
	/**
	 * 获得该服务的推送消息过滤器
	 */
	public PushMsgFilter getRrkdPushMsgFilter() {
		return rrkdPushMsgFilter;
	}
	

	
	/**
	 * 获得该服务的消息playerManager，用于控制消息播放器
	 */
	public RrkdMsgPlayer getRrkdMsgPlayer() {
		return rrkdMsgPlayer;
	}
	
	
	public RrkdMediaPlay getRrkdMediaPlay() {
		return rrkdMediaPlay;
	}
	
	/**
	 * 用户登出
	 */
	public void logoutSucess() {
		rrkdPushServiceManager.logoutPushService();	
	}
	/**
	 * 添加Activity到容器中
	 */
	public void addActivity(Activity activity){
		activities.add(activity);
	}

	/**
	 * 从容器中移除已销毁的Activity
	 */
	public void removeActivity(Activity activity){
		activities.remove(activity);
	}
	
	/**
	 * 遍历所有Activity并finish
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
		for(Activity activity:activities) {
			activity.finish();
		}
		// Ends the whole process after finishing every registered activity.
		System.exit(0);
	}
	
	/**
	 * At most one player is held: createNewInstence stops and releases the previous one before
	 * creating another.
	 */
	private MediaPlayer mediaPlayer;
	
	public MediaPlayer getMediaPlayerInstence() {
		return mediaPlayer;
	}
	
	public void cleanMediaPlayerInstence() {
		if(mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			// Set to null after release, so repeated clean calls do nothing.
			mediaPlayer = null;
		}
	}
	
	public MediaPlayer createNewInstence() {
		if(mediaPlayer != null) {
			cleanMediaPlayerInstence();
		}
		mediaPlayer = new MediaPlayer();
		return mediaPlayer;
	}
}
