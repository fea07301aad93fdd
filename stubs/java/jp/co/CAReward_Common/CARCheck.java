/*
 * Stand-in for the ad SDK's CARCheck (the ad SDK is not in the project and no registry serves it):
 * a plain root check on the device.
 */
package jp.co.CAReward_Common;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

public class CARCheck {

	private static final String[] SU_FOLDERS = {
			"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
			"/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/" };

	private static final String[] SUPERUSER_APPS = {
			"com.noshufou.android.su", "eu.chainfire.supersu", "com.koushikdutta.superuser",
			"com.thirdparty.superuser", "com.topjohnwu.magisk" };

	private final Context context;

	public CARCheck(Context context) {
		this.context = context;
	}

	/**
	 * True when an su binary lies in one of the usual folders or a superuser app is installed.
	 */
	public boolean isSuperUserCustomized() {
		for (String folder : SU_FOLDERS) {
			if (new File(folder, "su").exists()) {
				return true;
			}
		}
		PackageManager pm = context.getPackageManager();
		for (String app : SUPERUSER_APPS) {
			try {
				pm.getPackageInfo(app, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				// not installed
			}
		}
		return false;
	}
}
