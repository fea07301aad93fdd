/*
 * Replacement for the in-house library's GImageDownloader (the library is not in the project and
 * no registry serves it): the image cache only, as nothing in the project downloads.
 *
 * Cache rule: the image of a url lies in the cache folder in a file named by the lowercase hex MD5
 * of the url's UTF-8 bytes, with no extension. Whatever fills the cache must follow it.
 */
package jp.panda.ilibrary.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GImageDownloader {

	private String regDirPath;

	/**
	 * The view, type and url are those of a download, which this replacement does not do.
	 */
	public GImageDownloader(Context context, ImageView imageView, int type, String url) {
	}

	public void SetRegDirPath(String path) {
		regDirPath = path;
	}

	public static boolean IsCacheExist(Context context, String url, int type, boolean resize, String dirPath) {
		return cacheFile(dirPath, url).isFile();
	}

	/**
	 * The cached image of url in the folder set by SetRegDirPath, or null when there is none.
	 */
	public Bitmap GetImageCache(Context context, String url, int type, boolean resize, int size) {
		return BitmapFactory.decodeFile(cacheFile(regDirPath, url).getAbsolutePath());
	}

	private static File cacheFile(String dirPath, String url) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
			return new File(dirPath, String.format("%032x", new BigInteger(1, md5)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
