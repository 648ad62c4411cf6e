/*
 * Writes and reads whole text files as UTF-8. Errors are printed and then ignored: writeFile gives
 * no sign of failure, and readFile shows one only by returning null.
 */
package com.allevo.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * 文本文件读写
 */
public class FileOperateUtil {

	/** 把内容写入文件（UTF-8），目录不存在时创建 */
	public static void writeFile(String content, String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		OutputStreamWriter writer = null;
		try {
			// FileOutputStream without append truncates the file, so afterwards it holds only this
			// content.
			writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			writer.write(content);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 读取文件内容，文件不存在或读取失败时返回null */
	public static String readFile(String dir, String name) {
		File file = new File(dir, name);
		if (!file.exists()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		InputStreamReader reader = null;
		try {
			reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
			// Reads in chunks of 1024 characters until read returns -1; an empty file gives an
			// empty string, not null.
			char[] buf = new char[1024];
			int len;
			while ((len = reader.read(buf)) != -1) {
				sb.append(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}
}
