package com.allevo.db;

public class UtilConfig {
	/**
	 * suffix of database fields name;<br/>
	 */
	public static final String DB_TAG = "_d";
	public static final String Provider = "cn.weldetro.providers.chat";
	//相对应的存取原型Class
	public static final Class[] classes = new Class[] { ChatContentColumn.class };
}
