/*
 * Shows a new-version prompt built from the launching intent's "remark", "downloadPath" and
 * "version" extras. Confirming opens the download address in an external viewer and closes the
 * screen, while cancelling shows a notice whose button also closes it. A second path downloads the
 * package on a background thread through FileDownloadManager, and its listener posts progress,
 * size, success and failure messages to a main-thread Handler that drives a progress dialog. On
 * success the file is renamed to a version-prefixed name and handed to the package installer. The
 * static Contacts.isDownloading flag keeps a second download from starting while one is running.
 */
package com.allevo.songcanapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.allevo.songcanapp.contact.Contacts;
import com.allevo.utils.DownloadProgressListener;
import com.allevo.utils.FileDownloadManager;

import java.io.File;

public class DownloadActivity extends SimpleActivity {

	private static final String TAG = DownloadActivity.class.getSimpleName();

	/* 下载中 */
	private static final int MSG_ALERADY_APK = 10001;
	/**
	 * Message codes posted by the download listener and handled by mHandler.
	 */
	private static final int MSG_DOWNLOAD_SIZE = 10002;
	private static final int MSG_DOWNLOAD_FAIL = 10003;
	private static final int MSG_FILE_SIZE = 10004;

	/**
	 * Replaced in onCreate by the "remark" extra and used as the prompt's message text.
	 */
	private String updateText = "有新的版本"; //更新提示

	private String downloadPath;
	private String downName;
	/**
	 * Starts as getFilesDir() and becomes the external subfolder when external storage is mounted.
	 */
	private File saveFilePath = null;
	private ProgressDialog mDialog;
	private boolean isInstallSDCard = false;
	private String version;
	/**
	 * Set to version + '_' + downName, so version "2.1" with downName "app.apk" gives
	 * "2.1_app.apk".
	 */
	private String saveName;
	private Handler mHandler;
	private Context mContext;
	/**
	 * Ids passed to showDialog; onCreateDialog routes them to updateMsg.
	 */
	private static final int DIALOG_YES_NO_MESSAGE = 200001; // 更新dialog
	private static final int DIALOG_CANCEL_UPDATE = 200002; // 取消dialog

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download);

		Intent mIntent = this.getIntent();
		// Without extras the screen closes at once and no handler or paths are set up.
		if (mIntent.getExtras() == null) {
			finish();
			return;
		} else {
			updateText = mIntent.getExtras().getString("remark");
			downloadPath = mIntent.getExtras().getString("downloadPath");
			version = mIntent.getExtras().getString("version");
			// Takes the text after the last '/', so "a/b/app.apk" gives "app.apk"; with no slash,
			// lastIndexOf returns -1 and the whole string is kept.
			downName = downloadPath.substring(downloadPath.lastIndexOf("/") + 1);
			saveName = version + '_' + downName;
			// Created on the thread running onCreate, so messages sent from the download thread
			// are handled there and the progress dialog is updated on the UI thread.
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MSG_ALERADY_APK:
						// Clears the shared flag so a later download can start.
						Contacts.isDownloading = false;
						installApp();
						finish();
						break;
					case MSG_DOWNLOAD_SIZE:
						mDialog.setProgress(msg.getData().getInt("size"));
						break;
					case MSG_FILE_SIZE:
						// The file size becomes the bar's maximum, so later MSG_DOWNLOAD_SIZE
						// values are read against it.
						mDialog.setMax(msg.getData().getInt("size"));
						break;
					case MSG_DOWNLOAD_FAIL:
						Contacts.isDownloading = false;
						Toast.makeText(DownloadActivity.this, "网络连接错误,下载失败,请重试.", Toast.LENGTH_SHORT).show();
						finish();
						break;
					default:
						break;
					}
				}
			};

			mContext = this;
			// True only when the state string equals MEDIA_MOUNTED.
			isInstallSDCard = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
			saveFilePath = getFilesDir();
			if (isInstallSDCard) {
				String savePath = Environment.getExternalStorageDirectory() + "/rrkd";
				File saveFileDir = new File(savePath);
				if (!saveFileDir.exists()) {
					// mkdir creates a single directory level, and its result is not checked.
					saveFileDir.mkdir();
				}
				saveFilePath = saveFileDir;
			}
			alertNewVersion();
		}

	}

	/**
	 * Builds and shows the dialog itself rather than returning one.
	 */
	private void updateMsg(int id) {
		switch (id) {
		case DIALOG_YES_NO_MESSAGE: {// 发现新更新
			createSimpleOkCacelDialog(R.string.ok, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//利用intent 打开外部的浏览器
					try {
						// Opens downloadPath with whatever app handles ACTION_VIEW, and the screen
						// finishes whether or not that succeeds.
						Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadPath));
						startActivity(it);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
						Toast.makeText(DownloadActivity.this, "打开浏览器失败,请重新选择需要打开的浏览器", Toast.LENGTH_SHORT).show();
					}
					finish();
				}
			}, R.string.cancel, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelUpdate();
				}
			}, updateText, R.string.center_update_notice).show();
			break;
		}
		case DIALOG_CANCEL_UPDATE: {// 取消更新
			createSimpleOkDialog(R.string.ok, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			}, R.string.cancel_notice, R.string.rrkd_tip).show();
			break;
		}

		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The dialog is already shown by updateMsg, and the superclass result is returned.
		updateMsg(id);
		return super.onCreateDialog(id);
	}

	private void cancelUpdate() {
		showDialog(DIALOG_CANCEL_UPDATE);
	}

	/** 下载最新版本 */
	private void download() {
		// The flag lives in Contacts and is shared, so a call made while a download runs does
		// nothing.
		if (Contacts.isDownloading) {
			return;
		} else {
			Contacts.isDownloading = true;
		}

		File savePath;
		if (!isInstallSDCard) {
			savePath = getFilesDir();
		} else {
			savePath = saveFilePath;
		}
		// When called on the main thread, handler messages are processed only after this method
		// returns, so mDialog exists before progress arrives.
		download(savePath, downName);
		showProgressDialog();
	}

	private void download(final File savedir, final String downName) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Writes to savedir/downName, and the rename to saveName happens only in
					// installApp.
					FileDownloadManager downloadManager = new FileDownloadManager(mContext, 1, downloadPath, savedir.toString() + "/"
							+ downName, isInstallSDCard);
					downloadManager.setListener(new DownloadProgressListener() {
						@Override
						public void onFailed() {
							mHandler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
						}

						@Override
						public void onDownloadSuccess() {
							mHandler.sendEmptyMessage(MSG_ALERADY_APK);
						}

						@Override
						public void onDownloadSize(int size) {
							Message msg = new Message();
							msg.what = MSG_DOWNLOAD_SIZE;
							msg.getData().putInt("size", size);
							mHandler.sendMessage(msg);
						}

						@Override
						public void onFileSize(int size) {
							Message msg = new Message();
							msg.what = MSG_FILE_SIZE;
							msg.getData().putInt("size", size);
							mHandler.sendMessage(msg);
						}
					});
					downloadManager.download();
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.obtainMessage(MSG_DOWNLOAD_FAIL).sendToTarget();
				}
			}
		}).start();
	}

	private void showProgressDialog() {
		removeDialog(DIALOG_YES_NO_MESSAGE);
		try {
			// 构造软件下载对话框
			mDialog = new ProgressDialog(this);
			mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mDialog.setTitle("升级中");
			mDialog.setMessage("正在下载升级文件...");
			mDialog.setProgress(100);
			mDialog.setIndeterminate(false);
			// The dialog cannot be cancelled by the user, so it stays until the activity finishes
			// and onDestroy dismisses it.
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 发现新更新 */
	private void alertNewVersion() {
		// 发现新更新
		showDialog(DIALOG_YES_NO_MESSAGE);
	}

	/** 安装应用 */
	private void installApp() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File saveFile;
		if (!isInstallSDCard) {
			saveFile = getFilesDir();
		} else {
			saveFile = saveFilePath;
		}
		// The rename result is ignored, and the installer is pointed at the versioned name either
		// way.
		reName(downName, saveName);
		String filePath = saveFile.toString() + "/" + saveName;
		Uri mLocalFileUri = Uri.parse("file://" + filePath);
		intent.setDataAndType(mLocalFileUri, "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 重命名生成的文件
	 */
	private boolean reName(String oldName, String newName) {
		File saveFile;
		if (!isInstallSDCard) {
			saveFile = getFilesDir();
		} else {
			saveFile = saveFilePath;
		}
		File oldFile = new File(saveFile + "/" + oldName);
		File newFile = new File(saveFile + "/" + newName);
		// renameTo returns false on failure, and both files are in the same directory.
		return oldFile.renameTo(newFile);
	}

	/**
	 * 检查是否已下载过该apk文件，如已下载则安装，否则删除下载的文件
	 */
	private boolean checkIsDownLoad() {
		try {
			File saveFile;
			if (!isInstallSDCard) {
				saveFile = new File(getFilesDir(), saveName);
			} else {
				saveFile = new File(saveFilePath, saveName);
			}
			// An existing versioned file is installed through MSG_ALERADY_APK, and otherwise the
			// unversioned download file is removed.
			if (saveFile.exists()) {
				mHandler.sendEmptyMessage(MSG_ALERADY_APK);
				return true;
			} else {
				deleteFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 删除下载的文件
	 */
	private boolean deleteFile() {
		boolean result = false;
		File file;
		if (!isInstallSDCard) {
			file = new File(getFilesDir(), downName);
		} else {
			file = new File(saveFilePath, downName);
		}

		// Returns true only when something existed at the downName path and deletion was
		// attempted.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
				result = true;
			} else {
				File files[] = file.listFiles();
				for (File f : files) {
					if (f.isFile()) {
						f.delete();
					} else {
						deleteFile();
					}
				}
				file.delete();
				result = true;
			}
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the activity's window goes away.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
