/*
 * A text view that plays a voice clip and shows its state as a left icon. play looks for a local
 * copy through Tools.getLocalVoiceFile. If one exists, palyXXX plays or pauses it. Otherwise a
 * DownloadVoicTask saves the clip under DIR, named by the MD5 of the URL plus ".amr", and plays it
 * when done. The MediaPlayer is handed out and cleared by the application object. currentStat
 * selects the icon in refreshIcon.
 */
package com.allevo.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.allevo.songcanapp.Logger;
import com.allevo.songcanapp.RrkdApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class PlayerButton extends TextView {
	public static final int STATA_NORMAL = 0;
	private static final int STATA_LOADING = 1;
	private static final int STATA_PALYING = 2;
	private static final int STATA_PAUSE = 3;
	public static final String TAG = "PlayerButton";
	/**
	 * Written from the download worker thread as well as the UI thread.
	 */
	private int currentStat = STATA_NORMAL;
	private String url;
	private String time;
	private Context mContext;
	private MediaPlayer mediaPlayer;
	/**
	 * When a clip finishes, the application's player is cleared and the button returns to NORMAL.
	 */
	private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			Logger.i(TAG, "onCompletion------------");
			RrkdApplication.getApplication()
					.cleanMediaPlayerInstence();
			reset();
		}
	};
	/**
	 * Set only in setVoicUrl. Download paths and the directory check are built from it, so
	 * setVoicUrl must run before play.
	 */
	private String DIR;
	private final int PLAY_SINGLEFILE = 1;
	private final int PLAY = 2;
	private DownloadVoicTask downloadVoicTask;

	/**
	 * The chained constructors each call this, so a one-argument construction runs it three times.
	 * It must stay repeatable.
	 */
	private void init(Context context) {
		this.mContext = context;
		refreshIcon();
	}

	public PlayerButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PlayerButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init(context);
	}

	public PlayerButton(Context context) {
		this(context, null);
		init(context);
	}

	/**
	 * Acts only if this button has obtained a player; the state and icon are left unchanged.
	 */
	public void onPause() {
		if (mediaPlayer != null) {
			RrkdApplication.getApplication().cleanMediaPlayerInstence();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mediaPlayer != null) {
			RrkdApplication.getApplication()
					.cleanMediaPlayerInstence();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * PlayerButton的初始化
	 * 
	 * @param URL
	 */
	public void setVoicUrl(String URL, String time) {

		// Saved clips go to an app-specific "expresses" folder on external storage.
		DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
				.toString()
				+ File.separator
				+ "com.allevo.songcanapp"
				+ File.separator + "expresses";
		this.url = URL;
		// A null or empty time keeps the current text; otherwise "12" is shown as 12".
		if (!TextUtils.isEmpty(time)) {
			this.time = time;
			setText(this.time + "\"");
		}
		refreshIcon();
	}

	public int getCurrentStat() {
		return currentStat;
	}

	public void refreshIcon() {
		int stat = getCurrentStat();
		switch (stat) {
		case STATA_NORMAL: {
			Drawable backgtound = getResources().getDrawable(
					R.drawable.nsdk_drawable_rg_ic_speed_3);
			setCompoundDrawablesWithIntrinsicBounds(backgtound, null, null,
					null);
		}
			break;
		case STATA_LOADING: {
			Drawable backgtound = getResources().getDrawable(
					R.drawable.nsdk_drawable_rg_ic_speed_1_night);
			setCompoundDrawablesWithIntrinsicBounds(backgtound, null, null,
					null);

		}
			break;
		case STATA_PALYING: {
			Drawable backgtound = getResources().getDrawable(
					R.drawable.nsdk_drawable_rg_ic_straight_horizontal);
			setCompoundDrawablesWithIntrinsicBounds(backgtound, null, null,
					null);
		}
			break;
		case STATA_PAUSE: {
			// 暂停状态与普通状态使用相同图标
			Drawable backgtound = getResources().getDrawable(
					R.drawable.nsdk_drawable_rg_ic_speed_3);
			setCompoundDrawablesWithIntrinsicBounds(backgtound, null, null,
					null);
		}
			break;
		}
	}

	public void setSingleFileTime(String time) {
		setText(time + "\"");
		refreshIcon();
	}

	/**
	 * A null path replays the last url, and a non-null path becomes the new url. The file is
	 * played directly with no download, and a missing file is only logged.
	 */
	public void playSingleFile(String path) {
		if (path == null) {
			path = url;
		} else {
			url = path;
		}
		File file = new File(path);
		try {
			if (file != null && file.exists()) {
				try {
					palyXXX(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				Logger.i("PlayerButton", " path IS NULL");
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 开始让按钮进入状态（在开始播放时调用）<BR>
	 * 如果此文件本地已下载则直接播放，否则启动异步任务下载文件再播放
	 */
	public void play(String URL) {
		// A null argument falls back to the url set by setVoicUrl or playSingleFile.
		String path = URL;
		if (path == null) {
			path = url;
		}
		File file = Tools.getLocalVoiceFile(path);
		if (file != null && file.exists()) {
			try {
				palyXXX(file);
			} catch (IOException e) {
				// If playing the local copy throws IOException, the copy is deleted and fetched
				// again, but only while the button is NORMAL.
				file.delete();
				if (Tools.createVoiceDir(DIR) && currentStat == STATA_NORMAL) {
					downloadVoicTask = new DownloadVoicTask();
					if (downloadVoicTask.getStatus() != AsyncTask.Status.RUNNING) {
						downloadVoicTask.execute(new String[] {
								path,
								MD5Utils.MD5(path) + ".amr" }

						);
					}
				}
			}

		} else {
			// A download starts only when the SD check passes, the directory exists or is created,
			// and the button is NORMAL. A tap while LOADING, PLAYING or PAUSE does nothing on this
			// path.
			if (Tools.checkSD(getContext())) {
				if (Tools.createVoiceDir(DIR) && currentStat == STATA_NORMAL) {
					downloadVoicTask = new DownloadVoicTask();
					if (downloadVoicTask.getStatus() != AsyncTask.Status.RUNNING) {
						downloadVoicTask.execute(new String[] {
								path,
								MD5Utils.MD5(path) + ".amr" }

						);
					}
				}
			}
		}
	}

	/**
	 * 下载音频文件的任务
	 * 
	 */
	class DownloadVoicTask extends AsyncTask<String, Integer, Integer> {
		/**
		 * Kept so onPostExecute can look up the saved file again by URL.
		 */
		private String urlStr; // 下载的语音链接

		/**
		 * Runs on a worker thread and replaces any existing file of the same name. Returns 100 on
		 * success, or -1 on any exception after deleting the partial file.
		 */
		protected Integer doInBackground(String... str) { // 线程开始工作
			setCurrentStat(STATA_LOADING);
			urlStr = str[0];
			String fileName = str[1];
			FileOutputStream output = null;
			InputStream stream = null;
			try {
				URL url = new URL(urlStr);
				String path = DIR + File.separator + fileName;
				Logger.i("PlayerButton", "path " + path);
				File f = new File(path);
				if (f.exists()) {
					f.delete();
				}
				boolean isCrteated = f.createNewFile();
				output = new FileOutputStream(f);
				if (url != null && isCrteated) {
					stream = url.openStream();
					byte[] temp = new byte[1024];
					int i = 0;
					while ((i = stream.read(temp)) > 0) {
						output.write(temp, 0, i);
					}
					output.flush();
					output.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				new File(DIR + File.separator + fileName).delete(); // 下载失败：删掉半个文件
				return -1;
			} finally {
				try {
					if (stream != null) {
						stream.close();
					}
					if (output != null) {
						output.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return 100;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			setCurrentStat(STATA_LOADING);
		}

		/**
		 * Runs on the UI thread. On 100 it looks the file up by URL and plays it. On -1, or when
		 * no file is found, it returns to NORMAL.
		 */
		protected void onPostExecute(Integer result) {
			if (result == 100) {
				setCurrentStat(STATA_PALYING);
				File file = Tools.getLocalVoiceFile(urlStr);
				if (file != null) {
					try {
						palyXXX(file);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					reset();
				}
			} else {
				reset();
			}
		}

	}

	/**
	 * Acts as a toggle. If the application's player is playing, it pauses and shows PAUSE;
	 * otherwise it shows PLAYING and starts. A player is created and prepared from the file only
	 * when none exists. Resuming after a pause therefore reuses the paused player and ignores the
	 * file argument. A prepare failure clears the player and resets to NORMAL.
	 */
	private void palyXXX(File file) throws IOException {
		mediaPlayer = RrkdApplication.getApplication()
				.getMediaPlayerInstence();
		if (mediaPlayer!=null&&mediaPlayer.isPlaying()) {
			Log.d(TAG, "===播放暂停===");
			setCurrentStat(STATA_PAUSE);
			mediaPlayer.pause();
		} else {
			Log.d(TAG, "===准备播放===");
			setCurrentStat(STATA_PALYING);
			if (mediaPlayer == null) {
				Log.d(TAG, "===开始播放===");
				mediaPlayer = RrkdApplication.getApplication()
						.createNewInstence();
				try {
					mediaPlayer.setDataSource(file.getAbsolutePath());
					mediaPlayer.prepare();
				} catch (Exception e) {
					Log.e("player", "player  prepare() err");
					RrkdApplication.getApplication().cleanMediaPlayerInstence();
					reset();
					return;
				}

			}
			// The listener is attached on every start, including a resume, so that this button is
			// the one reset at completion.
			mediaPlayer.setOnCompletionListener(onCompletionListener);
			mediaPlayer.start();
		}
	}

	/**
	 * Same effect as onPause: it releases the player through the application and leaves
	 * currentStat as it is.
	 */
	public void stop() {
		if (mediaPlayer != null) {
			RrkdApplication.getApplication().cleanMediaPlayerInstence();
		}
	}

	private void reset() {
		setCurrentStat(STATA_NORMAL);
	}

	/**
	 * The field changes at once. The icon refresh is posted to the view's queue so it runs on the
	 * UI thread even when called from doInBackground.
	 */
	public void setCurrentStat(int currentStat) {
		this.currentStat = currentStat;
		post(new Runnable() {

			@Override
			public void run() {
				refreshIcon();
			}
		});

	}
}
