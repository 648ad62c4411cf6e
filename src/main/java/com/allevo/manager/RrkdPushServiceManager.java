/*
 * Starts and stops the push service for the account saved on the device. loginPushService reads
 * the same "userInfo" preferences that login and the password change write. It calls
 * PushService.actionInit only when auto-login is on and both the name and the password are
 * non-empty. logoutPushService stops the service without any check.
 */
package com.allevo.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.weldetro.push.PushService;

import com.allevo.songcanapp.RrkdApplication;
import com.allevo.songcanapp.contact.Contacts;

/**
 * 推送服务的启动和停止
 */
public class RrkdPushServiceManager {

	private RrkdApplication mApplication;

	public RrkdPushServiceManager(RrkdApplication application) {
		mApplication = application;
	}

	/** 本地保存了账户时，用该账户登录推送服务 */
	public void loginPushService() {
		SharedPreferences sp = mApplication.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String userName = sp.getString("USER_NAME", "");
		String passWord = sp.getString("PASSWORD", "");
		if (sp.getBoolean("IsAuto", false) && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passWord)) {
			PushService.actionInit(mApplication, Contacts.XMPP_SERVER_NAME, Contacts.XMPP_SERVER_PORT,
					Contacts.XMPP_SERVER_NAME, userName, passWord);
		}
	}

	/** 停止推送服务 */
	public void logoutPushService() {
		PushService.actionStop(mApplication);
	}
}
