/*
 * Stand-in for the ad SDK's CARController (the ad SDK is not in the project and no registry serves
 * it). It keeps the settings that the app assigns and records each launch on the device; it sends
 * nothing.
 */
package jp.co.CAReward_Ack;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class CARController {

	public static String appkey;
	public static String cid;
	public static String pid;
	public static String cpi;
	public static boolean mcwait;
	public static boolean analytics;
	public static int nor;

	/**
	 * Counts the launch in the stand-in's own preferences, under the app key set beforehand.
	 */
	public static void notifyAppLaunch(Context context, Intent intent) {
		SharedPreferences spf = context.getSharedPreferences("car_controller", Context.MODE_PRIVATE);
		spf.edit()
				.putInt("launch_count", spf.getInt("launch_count", 0) + 1)
				.putString("appkey", appkey)
				.commit();
	}
}
