/*
 * Minimal background-task helper. execute runs onPreExecute on the caller's thread and
 * doInBackground on a new thread. It then runs onPostExecute through a Handler bound to the
 * constructing thread's looper.
 */
package com.allevo.utils;

import android.os.Handler;
import android.os.Message;

public abstract class MyAsyncTask {

	public void execute() {
		onPreExecute();
		new Thread() {
			public void run() {
				doInBackground();
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			onPostExecute();
		}
	};

	// 在后台完成运算
	public abstract void doInBackground();

	// 在执行完之后完成的工作
	public abstract void onPostExecute();

	// 在开始调用doInBackground()之前完成的工作
	public abstract void onPreExecute();
}
