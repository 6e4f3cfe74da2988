/*
 * Reads strings from the "config" resource bundle and copies files or streams into a destination
 * file. Each copy reports success as a boolean instead of throwing.
 */
package com.branozo.safety.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class FileUtil {
	FileUtil() {

	}
	private static final String BUNDLE_NAME = "config";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in "!", e.g. "!URL_request!", instead of an
			// exception.
			return '!' + key + '!';
		}
	}
	/**
	 * 拷贝文件
	 *
	 */
	public static boolean copyFile(File srcFile, File destFile) {
		boolean result = false;
		InputStream in = null;
		try {
			in = new FileInputStream(srcFile);
			// The input stream is opened and closed here; copyToFile does not close it.
			result = copyToFile(in, destFile);
		} catch (Exception e) {
			result = false;
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		return result;
	}

	public static boolean copyToFile(InputStream inputStream, File destFile) {
		boolean success = false;
		OutputStream out = null;
		try {
			// An existing destination is deleted first, so the copy replaces it rather than
			// appending.
			if (destFile.exists()) {
				destFile.delete();
			}
			out = new FileOutputStream(destFile);
			byte[] buffer = new byte[4096];
			int bytesRead;
			while (true) {
				bytesRead = inputStream.read(buffer);
				// read returns -1 at end of stream; a zero-length read just writes nothing.
				if (bytesRead < 0) {
					break;
				}
				out.write(buffer, 0, bytesRead);
			}
			success = true;
		} catch (Exception e) {
		} finally {
			try {
				out.close();
			} catch (Exception e) {
			}
		}
		return success;
	}

}
