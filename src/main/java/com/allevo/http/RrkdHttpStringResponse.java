/*
 * Adapts the text response handler's callbacks to three simpler abstract ones. A 200 status goes
 * to onSuccess200. Any other status reaching onSuccess, and every failure, goes to the
 * two-argument onFailure. Progress goes to onResponseProgress, so subclasses implement only these
 * three.
 */
package com.allevo.http;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 文本请求的回调：状态200交给onSuccess200，其它都交给onFailure
 */
public abstract class RrkdHttpStringResponse extends TextHttpResponseHandler {

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		if (statusCode == 200) {
			onSuccess200(statusCode, responseString);
		} else {
			onFailure(statusCode, responseString);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		// The headers and throwable are dropped, so subclasses see only the status and the body
		// text.
		onFailure(statusCode, responseString);
	}

	@Override
	public void onProgress(int bytesWritten, int totalSize) {
		onResponseProgress(bytesWritten, totalSize);
	}

	public abstract void onSuccess200(int statusCode, String responseString);

	public abstract void onFailure(int statusCode, String responseString);

	public abstract void onResponseProgress(int bytesWritten, int totalSize);
}
