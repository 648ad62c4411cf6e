/*
 * Downloads one byte range of a file into the shared local file. download() seeks to startPos,
 * sends an inclusive HTTP Range request and copies the body in 1 KB chunks. It updates a volatile
 * counter that the manager polls each second, and sets isFinished only when the stream ends
 * normally. run swallows every exception, so a failure shows up as a dead thread with isFinished
 * still false.
 */
package com.allevo.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 实现一个文件的子任务下载线程
 */
class FileSegmentDownloadThread extends StopableThread {
	private final static String TAG = "FileSegmentDownloadThread";
	private URL url;
	private File filePath;
	/**
	 * Both fields are volatile so the manager's polling thread sees the worker's latest writes.
	 */
	private volatile boolean isFinished;
	private int startPos;
	private int endPos;
	private int segmentIndex;
	private volatile int currentDownloadLength;

	/**
	 * @param url 下载的网络路径
	 * @param filePath 文件的本地保存路径。
	 * @param startPos 此下载任务要下载的文件的起始位置。
	 * @param endPos 此下载任务要下载的文件的最终位置。
	 * @param segmentIndex 分段序号
	 */
	FileSegmentDownloadThread(URL url, File filePath,
			int startPos, int endPos, int segmentIndex){
		this.url = url;
		this.filePath = filePath;
		this.startPos = startPos;
		this.endPos = endPos;
		this.segmentIndex = segmentIndex;
		this.currentDownloadLength = 0;
		this.isFinished = false;
	}

	@Override
	public void run() {
		try {
			download();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void download() throws IOException, StopableThread.StopException{
		InputStream is = null;
		HttpURLConnection conn = null;
		RandomAccessFile threadFile = null;

		try {
			threadFile = new RandomAccessFile(filePath, "rwd");
			threadFile.seek(startPos);
			conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestProperty("User-Agent", "yongche android driver app");
			// The range is inclusive at both ends: bytes=0-2 asks for three bytes.
			conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
			is = conn.getInputStream();
			final int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int offset = -1;
			while((offset = is.read(buffer,0, bufferSize)) > 0){
				// The stop flag is checked after each read and before writing, so a stopped worker
				// exits through the exception with isFinished left false.
				if(this.stopFlag){
					throw new StopException("This thread is stopped, segment index:" + segmentIndex);
				}
				threadFile.write(buffer, 0, offset);
				this.setDownloadLength(this.getDownloadLength() + offset);
			}		
			// Reached only when read returns 0 or -1. The finally block closes the stream,
			// connection and file whether the loop ended normally or threw.
			this.isFinished = true;
		} finally {
			if (is != null) {
				is.close();
			}

			if (conn != null) {
				conn.disconnect();
			}

			if (threadFile != null) {
				threadFile.close();
			}
		}
	}

	public int getDownloadLength(){
		return currentDownloadLength;
	}

	protected void setDownloadLength(int length){
		currentDownloadLength = length;
	}

	public boolean isFinished(){
		return isFinished;
	}
}
