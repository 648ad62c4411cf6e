/*
 * Downloads one file as parallel byte ranges into a single pre-sized local file. The constructor
 * ignores its url argument and fixes the address. download() blocks its caller in several steps:
 * it stops leftover workers, asks the server for the length, prepares the file, and splits the
 * range into segmentNum parts with one daemon FileSegmentDownloadThread each. It then polls once a
 * second, reporting progress until every worker has finished or one has died unfinished.
 * setListener must be called before download() for callbacks to arrive.
 */
package com.allevo.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloadManager {
	private static final  String TAG = "FileDownloadManager";
	private URL url;
	private int fileSize;
	private int segmentNum;
	private File downloadPath;
	private FileSegmentDownloadThread[] segmentDownloaders;
	private Context mContext;
	private boolean isInstallSdCard = false;
    private DownloadProgressListener listener;
    /**
     * @param context 上下文环境
     * @param segmentNum 分段数
     * @param url 文件下载地址（未使用，固定使用默认下载地址）
     * @param downloadPath 文件的下载地址
     * @param isInstallSdCard 文件是否安装到sd卡上，需要sd卡权限。
     * @throws MalformedURLException 下载地址格式错误时抛出。
     */
	public FileDownloadManager(Context context,int segmentNum,String url, 
			String downloadPath,boolean isInstallSdCard) throws MalformedURLException{
		this.segmentNum = segmentNum;
		// segmentNum must be at least 1; with 0, the division in download() throws
		// ArithmeticException.
		this.segmentDownloaders = new FileSegmentDownloadThread[segmentNum];
		this.mContext = context;
		/*固定使用默认下载地址。*/
		this.url = new URL("http://download.example/DownLoad/Client.apk");
		this.isInstallSdCard = isInstallSdCard;
		this.downloadPath = new File(downloadPath);
		listener =null;
	}

	/**
	 * Only asks running workers to stop, since they check the flag between reads, and does not
	 * wait for them to exit before clearing the slots.
	 */
	private void initBeforeDownload(){
		for(int i = 0; i < segmentNum; i++){
			if(segmentDownloaders[i] != null && segmentDownloaders[i].isAlive()){
				segmentDownloaders[i].requestStop();
			}
			this.segmentDownloaders[i] = null;
		}
	}

	/**
	 * 获得要下载的文件大小
	 * @return 如果成功返回文件大小，否则返回-1
	 */
	private int getDownloadFileLength(){
		// -1 is returned when the response is not 200 or an IOException occurs. getContentLength
		// also yields -1 when the length is unknown, and download() treats all three cases alike.
		int fileLength = -1;

		try{
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
				fileLength = conn.getContentLength();
			}
			conn.disconnect();
		}catch(IOException e){
			e.printStackTrace();
		}

		return fileLength;
	}
	/**
	 * 开启下载线程
	 * @throws FileDownloadException 如果出现其它原因无法完成的任务。
	 */
	public void download() throws FileDownloadException{
		initBeforeDownload();
		fileSize = getDownloadFileLength();
		if (fileSize == -1) {
			throw new FileDownloadException("Can't get download file info from " + url.toString());
		}
		if(listener != null){
			listener.onFileSize(fileSize);
		}
		try {
			/* 创建可以存储文件的文件夹。 */
			modifyFilePermission();
			// Pre-sizing lets each worker seek to its own offset and write independently. Mode
			// "rwd" writes content through to storage.
			RandomAccessFile saveFile = new RandomAccessFile(downloadPath, "rwd");
			try {
				saveFile.setLength(fileSize);
			} finally {
				saveFile.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new FileDownloadException("Can't create save file " + downloadPath);
		}

		// For example, with fileSize 10 and segmentNum 3, segmentSize is 3 and the ranges are 0-2,
		// 3-5 and 6-9, so the last segment takes the remainder. segmentSize is 0 whenever fileSize
		// is less than segmentNum.
		int segmentSize = fileSize / segmentNum;

		if (segmentSize == 0) {
			throw new FileDownloadException("this file is too small:" + fileSize + " from " + url.toString());
		}

		for (int i = 0; i < segmentNum; i++) {
			final int startPos;
			final int endPos;
			if (i == 0) { // 第一个子线程
				startPos = 0;
				endPos = segmentSize - 1;
			} else  if (i == segmentNum - 1) { // 最后一个子线程 
				startPos = i * segmentSize;
				endPos = fileSize - 1;
			} else { // 其他
				startPos = i * segmentSize;
				endPos = (i + 1) * segmentSize -1;
			}
			segmentDownloaders[i] = new FileSegmentDownloadThread(url, downloadPath, startPos, endPos, i);
			segmentDownloaders[i].setDaemon(true);
			segmentDownloaders[i].start();
		}
		boolean isFinished = false;
		final int sleepTime = 1000;
		// Each pass sleeps first and then checks every worker. A worker that has ended without
		// isFinished stops the rest, reports onFailed and aborts the download. An interrupted
		// sleep just continues the loop.
		while (!isFinished) { // 循环判断所有线程是否完成下载
			isFinished = true;
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
			}
			for (int i = 0; i < segmentNum; i++) {
				if (segmentDownloaders[i].isAlive()) {
					isFinished=false;
				}else if(!segmentDownloaders[i].isFinished()){
					initBeforeDownload();
					if(listener != null){
						listener.onFailed();
					}
					throw new FileDownloadException("The Segment downloader-"+i+" is failed!");
				}
			}
			if (listener!=null) {
				listener.onDownloadSize(getDownloadedSize()); // 通知目前已下载完成的数据长度
			}
		}
		if (listener != null) {
			listener.onDownloadSuccess();
		}
	}

	/**
	 * Off the SD card, only the file's name is used, so the file is created in the app's private
	 * files directory with world-readable mode. On the SD card, mkdir creates only the last
	 * missing directory level before the empty file is created.
	 */
	@SuppressWarnings("deprecation")
	private void modifyFilePermission() throws FileDownloadException{

		/* 
		 * 应该怎样做到向不同路径下创建文件都能拥有可读、可写、可执行的权限。
		 */
		if (!isInstallSdCard) {
			try {
				mContext.openFileOutput(downloadPath.getName(), Context.MODE_WORLD_READABLE).close();
			} catch (Exception e) {
				e.printStackTrace();
				throw new FileDownloadException("modify the file " + downloadPath.toString() + " failed.");
			}
		}else {
			String dir = downloadPath.getParent();
			File saveDir = new File(dir);
			if (!saveDir.exists()) {
				saveDir.mkdir();
			}
			if(!this.downloadPath.exists()){
				try {
					this.downloadPath.createNewFile();
				} catch (IOException e) {
					throw new FileDownloadException("create the file " + downloadPath.toString() + " failed.");
				}
			}
			 
		}
	}
	/**
	 * 获得要下载的文件大小
	 * @return 文件的总大小 
	 */
	public int getFileSize() {
		return fileSize;
	}
	/**
	 * 设置要下载载体时的回调函数。
	 * @param listener 实现onDownloadSize()方法的下载完成的回调方法
	 */
	public void setListener(DownloadProgressListener listener) {
		this.listener = listener;
	}
	/**
	 * 已下载的文件总长度
	 * @return 已下载的文件总长度
	 */
	public int getDownloadedSize(){
		// Sums the workers' live counters. It needs every slot filled, which holds while
		// download() is polling; after initBeforeDownload the slots are null.
		int downloadLength = 0;
		for(int i = 0; i < segmentNum; i++){
			downloadLength += segmentDownloaders[i].getDownloadLength();
		}

		return downloadLength;
	}
}
