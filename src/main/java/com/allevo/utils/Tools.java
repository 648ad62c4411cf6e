/*
 * Static helpers for checking form input, external storage state, creating directories and
 * locating a cached voice clip. getLocalVoiceFile relies on checkSD, so taking the fallback path
 * also shows checkSD's toast.
 */
package com.allevo.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.allevo.songcanapp.RrkdApplication;

import java.io.File;

public class Tools {

	/**
	 * 检测读入框的数据 检测当前传入的所有输入框内容
	 * 
	 * @param editTexts
	 *            不定长度可变参数，内容前后的空格会被过滤
	 * @return true/false
	 */
	public static boolean checkInput(EditText... editTexts) {
		// With no arguments the result is true; with several, only the first blank field gets
		// focus, and a null element throws.
		boolean isOk = true;
		for (EditText clearableEditText : editTexts) {
			String info = clearableEditText.getText().toString();
			info = info.trim(); // 过滤空格
			if (TextUtils.isEmpty(info)) {
				isOk = false;
				clearableEditText.requestFocus(); // 获取输入焦点
				break;
			}
		}
		return isOk;
	}

	public static boolean checkPhoneNumber(String number) {
		// Only emptiness is tested; any non-empty string passes and no number format is checked.
		boolean isOk = true;
		if (TextUtils.isEmpty(number)) {
			isOk = false;
		}

		return isOk;
	}

	/**
	 * 检测SD卡
	 * 
	 * @param mCotext
	 * @return
	 */
	public static boolean checkSD(Context mCotext) {
		boolean isNormal = true;
		// Any state other than MEDIA_MOUNTED, including read-only media, returns false and shows a
		// long toast as a side effect.
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(mCotext, "储存卡已拔出，头像、图片、语音等将不可用！",
					Toast.LENGTH_LONG).show();
			isNormal = false;
		}
		return isNormal;
	}

	/**
	 * 创建目录
	 * 
	 * @param dir
	 *            目录
	 * @return 结果
	 */
	public static boolean createDir(String dir) {
		// True if the path already exists, even as a regular file; otherwise the result of mkdirs,
		// which also creates missing parent directories.
		File file = new File(dir);
		if (!file.exists()) { // 判断要创建的文件夹是否存在
			return file.mkdirs();
		} else {
			return true;
		}
	}

	/**
	 * 创建录音文件目录
	 * 
	 * @param dir
	 *            目录
	 * @return 结果
	 */
	public static boolean createVoiceDir(String dir) {
		File file = new File(dir);
		if (!file.exists()) { // 判断要创建的文件夹是否存在
			return file.mkdirs();
		} else {
			return true;
		}
	}

	/**
	 * 获取本地录音文件
	 * 
	 * @param url
	 *            语音链接
	 * @return 本地录音文件（可能尚不存在）
	 */
	public static File getLocalVoiceFile(String url) {
		// Names the file by the MD5 of the URL plus .amr, so the same URL always maps to the same
		// path. It lies under the expresses folder on external storage when mounted, else in the
		// app cache directory; neither the file nor its folder is created here.
		File resultFile = null;
		if (Tools.checkSD(RrkdApplication.getApplication())) { // 如果SD卡存在
			String DIR = Environment.getExternalStorageDirectory()
					.getAbsolutePath().toString()
					+ File.separator
					+ "com.allevo.songcanapp" + File.separator + "expresses";

			String localPath = DIR + File.separator + MD5Utils.MD5(url)
					+ ".amr";
			File file = new File(localPath);
			resultFile = file;
		} else {
			String localPath = RrkdApplication.getApplication().getCacheDir()
					.getAbsolutePath()
					+ File.separator
					+ MD5Utils.MD5(url)
					+ ".amr";
			File file = new File(localPath);
			resultFile = file;
		}
		return resultFile;
	}
}
