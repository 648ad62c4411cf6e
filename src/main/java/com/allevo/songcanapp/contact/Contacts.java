/*
 * Holds app-wide constants plus public static session values that start as the string -1 and can
 * be overwritten by any class. Loading the class runs two lookups in textual order: it reads the
 * device ID through the telephony service of the application object, and it resolves and creates a
 * storage directory through getPath. The first use of the class therefore does telephony and
 * file-system work.
 */
package com.allevo.songcanapp.contact;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.allevo.songcanapp.RrkdApplication;

import java.io.File;

public class Contacts {
	public final static String PACKAGE = "com.allevo.songcanapp";
	public final static String HOME_DIR = "com.allevo.songcanapp";
	public final static String AMR = ".amr";
	public static final String XMPP_SERVER_NAME = "chat.example";
	public static final int XMPP_SERVER_PORT = 5222;
	/**
	 * 5 * 60 * 1000 = 300000 ms, that is five minutes between location fixes.
	 */
	public final static int BAIDU_SPAN_INTERVAL = 5 * 60 * 1000;// 百度定位间隔
	public final static boolean IS_WRITE_LOGFILE = true;
	public final static String EXPRESS_VOICE_DIR = "expresses";
	public final static boolean IS_WRITE_ISNGLE_LOGFILE = true;
	public final static String SINGL_LOG_DIR = "single_log";
	public final static String VOICE_DIR = "chat";
	public final static long MSG_BLOCK_TIME = 3000;

	public static String url = "http://api.example/Interface/cs_Interface.php";
	public static String sendUrl = "http://api.example/Interface/Upload/cs_UploadInterface.php";
	public static int LED_COLOR = Color.BLUE;
	public static boolean isDownloading = false;
	public static String USERNAME ="-1";
	public static boolean isLogin = false;
	public static String TOKEN = "-1";
	/**
	 * Static fields initialize top to bottom, so udid must stay above UDID, which copies it once
	 * at load.
	 */
	private static String udid = ((TelephonyManager) RrkdApplication.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	public static String UDID = udid;
	public static String BID = "-1";
	public static String BNAME = "-1";
    public static String MOBILE = "-1";
    /**
     * Computed once at class load; the Uid field below is still initialized after this call
     * returns.
     */
    public static String filePath = getPath();
	public static String Uid = "-1";
	/**
	 * Uses the external storage root when it is mounted and the app's own files directory
	 * otherwise, then appends /rrkd/file in both cases. mkdirs also creates any missing parent
	 * directories, and the path is returned whichever branch ran.
	 */
	private static String getPath(){
		String path;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){//SD卡是否存在
			File sdDir = Environment.getExternalStorageDirectory();//获取根目录
	        
	        path=sdDir.getPath()+"/rrkd/file";
	        }
	        //SD卡不存在则获取应用自己的文件目录
	        else{
	        File SD = RrkdApplication.getApplication().getFilesDir();//获取应用文件目录
	        
	        path=SD.getPath()+"/rrkd/file";
	        }
	        System.out.println("文件路径："+path);
	        //判断文件夹是否存在
	        File file = new File(path);
	        if(!file.exists()){//检测目录是否创建
	            file.mkdirs();//创建目录
	            System.out.println("路径创建成功");
	            }else{
	            System.out.println("路径存在");
				}
		return path;
	}
}
