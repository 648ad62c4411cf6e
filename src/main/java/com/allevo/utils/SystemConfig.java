/*
 * Fixed string constants shared by callers: a device type code, a version string, a page size and
 * several camel-case operation names, two of them typed as Object.
 */
package com.allevo.utils;

public class SystemConfig {
	
	public static final String PDATYPE = "2";
	public static final String VERSION = "1.1.1";
	public static final String PAGE_SIZE = "5";
	public static final String L10 = "getSendInfo";
	public static final String L7 = "sendCSOrder";
	
	public final static Object L14 = "callOrder";
	public final static Object L8 = "senderRecallGoods";
	
	
}
