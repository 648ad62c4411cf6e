package com.allevo.songcanapp;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs to logcat and, once setLogFileBasePath has been called, appends to a set of rotating files.
 */
public class Logger {

	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS ", Locale.getDefault());
	static long fileSize = 0;
	static boolean isPrint = true;
	static boolean isWriteLogFile = true;

	public static long maxFileSize = 500000;
	public static int maxNumFiles = 3;

	static String priorityString(int priority) {
		String value = "ASSERT ";
		switch (priority) {
		case Log.ERROR:
			value = "ERROR ";
			break;
		case Log.WARN:
			value = "WARN  ";
			break;
		case Log.INFO:
			value = "INFO  ";
			break;
		case Log.DEBUG:
			value = "DEBUG ";
			break;
		case Log.VERBOSE:
			value = "VERBOSE ";
			break;
		case Log.ASSERT:
			value = "ASSERT ";
			break;
		default:
			value = "BADPRI ";
			break;
		}
		return value;
	}

	static BufferedWriter mOutputFile;

	protected static void log(int priority, Throwable t, String tag, String msg) {
		if (!isPrint && !isWriteLogFile) {
			return;
		}
		if (isPrint) {
			print(priority, tag, msg);
		}
		// File logging is off until a base path is set, and a null message writes nothing to the
		// file.
		if (isWriteLogFile && logFileBasePath != null) {
			StringBuilder data = new StringBuilder();
			if (msg != null) {
				data.append(priorityString(priority)).append(":").append(" ").append(dateFormat.format(new Date())).append(" ").append(tag).append(" ").append(msg)
						.append("\n");
			}
			if (data.length() > 0) {
				logToFile(priority, data.toString());
			}
		}
	}

	protected static void logToFile(int priority, String msg) {
		try {
			ensureFile();
			mOutputFile.write(msg.toString());
			mOutputFile.newLine();
			mOutputFile.flush();
			// This counts characters rather than bytes and leaves out the newline, so the size
			// limit is approximate.
			fileSize += msg.toString().length();
		} catch (IOException e) {
		} catch (RuntimeException e) {
		}
	}

	static void ensureFile() throws IOException {
		// The size is checked before each write, so a file can pass maxFileSize by one message.
		if (fileSize > maxFileSize) {
			rotateFiles();
		}
		if (mOutputFile == null && logFileBasePath != null) {
			String filepath = makeLogFilePath(1);
			mOutputFile = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filepath, true)));
			// The file is opened for appending, so the count starts from its current length.
			fileSize = new File(filepath).length();

		}
	}

	static void rotateFiles() throws IOException {
		if (mOutputFile != null) {
			mOutputFile.close();
			mOutputFile = null;
		}
		// With maxNumFiles 3, rrkd_log.3.txt is deleted, .2 becomes .3, and rrkd_log.txt becomes
		// .2; the next write opens a new rrkd_log.txt.
		new File(makeLogFilePath(maxNumFiles)).delete();
		for (int i = maxNumFiles - 1; i >= 1; --i) {
			new File(makeLogFilePath(i)).renameTo(new File(makeLogFilePath(i + 1)));
		}
	}

	static String makeLogFilePath(int index) {
		String s;
		if (index == 1)
			s = "";
		else
			s = "." + index;
		return logFileBasePath + "/rrkd_log" + s + ".txt";
	}

	private static void print(int priority, String TAG, String msg) {
		switch (priority) {
		case Log.WARN:
			Log.w(TAG, msg);
			break;
		case Log.VERBOSE:
			Log.v(TAG, msg);
			break;
		case Log.DEBUG:
			Log.d(TAG, msg);
			break;
		case Log.ASSERT:
		case Log.ERROR:
			Log.e(TAG, msg);
			break;
		case Log.INFO:
			Log.i(TAG, msg);
			break;
		default:
			break;
		}
	}

	public static void logSingleFile(String fileName, String data) {

	}

	private static String logFormat(final Object... msgs) {

		String data = "";
		for (int i = 0; i < msgs.length; i++) {
			if (msgs[i] != null) {
				data += "," + msgs[i];
			}
		}
		// Null arguments are skipped and the leading comma is dropped, so ("a", null, 5) gives
		// "a,5"; no arguments give "".
		data = data.replaceFirst(",", "");

		return data;
	}

	public static void v(String TAG, Object... msg) {
		log(Log.VERBOSE, null, TAG, logFormat(msg));
	}

	public static void d(String TAG, Object... msg) {
		log(Log.DEBUG, null, TAG, logFormat(msg));
	}

	public static void i(String TAG, Object... msg) {
		log(Log.INFO, null, TAG, logFormat(msg));
	}

	public static void w(String TAG, Object... msg) {
		log(Log.WARN, null, TAG, logFormat(msg));
	}

	/**
	 * e() logs at ASSERT, which print sends to Log.e and the file labels "ASSERT".
	 */
	public static void e(String TAG, Object... msg) {
		log(Log.ASSERT, null, TAG, logFormat(msg));
	}

	private static String logFileBasePath;

	public static void setLogFileBasePath(String logFileBasePath) {
		Logger.logFileBasePath = logFileBasePath;

		try {
			File filepath = new File(logFileBasePath);
			filepath.mkdirs();
		} catch (RuntimeException e) {
		}

	}

}
