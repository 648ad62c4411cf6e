/*
 * Holds permission name strings as constants under a nested permission class.
 */
package com.allevo.songcanapp;

/**
 * 实现权限的类
 * 
 */
public final class Manifest {
	public static final class permission {
		/** 推送消息 **/
		public static final String push = "cn.weldetro.push";
		/** 百度定位 **/
		public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
	}
}
