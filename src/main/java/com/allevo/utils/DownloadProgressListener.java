package com.allevo.utils;

/**
 * All callbacks run on the thread that calls FileDownloadManager.download(); onDownloadSize comes
 * about once per second.
 */
public interface DownloadProgressListener {
	/**
	 * 当前下载文件的总大小
	 * @param fileSize
	 */
	public abstract void onFileSize(final int fileSize);
	
	/**
	 * 更新当前已下载的文件大小
	 * @param downloadedSize
	 */
	public abstract void onDownloadSize(final int downloadedSize);
	
	/**
	 * 当前的任务下载成功
	 */
	public abstract void onDownloadSuccess();
	/**
	 * 当前下载任务失败
	 */
	public abstract  void onFailed();
}
