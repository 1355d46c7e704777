/*
 * Computes a file's MD5 as 32 lowercase hex digits, reading the file in 4096-byte chunks so it is
 * never loaded whole.
 */
package com.cyledor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 文件的MD5：32位小写十六进制
 */
public class MD5Util {

	/**
	 * @return 文件的MD5，文件不存在或读取失败时为null
	 */
	public static String getFileMD5(File file) {
		// Directories and missing paths give null before any digest is made.
		if (!file.isFile()) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					digest.update(buffer, 0, len);
				}
			} finally {
				// Closing in finally releases the file even when a read fails; that failure then
				// gives null.
				in.close();
			}
			// %032x pads with leading zeros so the result keeps 32 digits.
			return String.format("%032x", new BigInteger(1, digest.digest()));
		} catch (Exception e) {
			return null;
		}
	}

	public static String getMd5(String path) {
		return getFileMD5(new File(path));
	}
}
