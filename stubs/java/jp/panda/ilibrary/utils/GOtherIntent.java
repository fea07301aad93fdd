/*
 * Replacement for the in-house library's GOtherIntent (the library is not in the project and no
 * registry serves it).
 */
package jp.panda.ilibrary.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class GOtherIntent {

	/**
	 * Opens url in a new task, as the context may not be an activity.
	 */
	public static void execIntentBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
