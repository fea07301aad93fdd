/*
 * Replacement for the in-house library's GLibPreferences (the library is not in the project and no
 * registry serves it): the app's preferences, one SharedPreferences file, each change saved at once.
 */
package jp.panda.ilibrary.innerlib;

import android.content.Context;
import android.content.SharedPreferences;

public class GLibPreferences {

	private final SharedPreferences preferences;

	public GLibPreferences(Context context) {
		preferences = context.getSharedPreferences("glib_preferences", Context.MODE_PRIVATE);
	}

	public String getPreferencesStr(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public int getPreferencesInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public boolean getPreferencesBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void setPreferencesInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public void setPreferencesBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	/**
	 * Keeps whether the promotion of that id was shown to the end.
	 */
	public void setDipsEndPromotionID(int id, boolean ended) {
		setPreferencesBoolean("disp_end_promotion_" + id, ended);
	}

	public boolean getDipsEndPromotionID(int id) {
		return getPreferencesBoolean("disp_end_promotion_" + id, false);
	}
}
