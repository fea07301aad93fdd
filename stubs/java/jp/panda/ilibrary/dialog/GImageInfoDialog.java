/*
 * Replacement for the in-house library's GImageInfoDialog (the library is not in the project and
 * no registry serves it): only the folder where info images are cached.
 */
package jp.panda.ilibrary.dialog;

import android.content.Context;

import java.io.File;

public class GImageInfoDialog {

	public static String getInfoImagePath(Context context) {
		return new File(context.getFilesDir(), "info_image").getAbsolutePath();
	}
}
