/*
 * Reads the saved user name from the "userInfo" preferences; getUsername returns an empty string
 * when none has been saved.
 */
package com.allevo.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的账户信息
 */
public class RrkdUserInfoManager {

	private Context mContext;

	public RrkdUserInfoManager(Context context) {
		mContext = context;
	}

	/** 获取保存的用户名 */
	public String getUsername() {
		SharedPreferences sp = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		return sp.getString("USER_NAME", "");
	}
}
