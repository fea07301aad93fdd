/*
 * Asks the user to rate the app, using a message stored in preferences. showIfNeed counts calls in
 * preferences and shows the dialog on every third one. It does nothing when offline, when the
 * message is empty, or when the user chose never. The buttons store the user's choice, which
 * showIfNeed reads on later calls.
 */
package jp.co.pelnovia.oreda;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.panda.ilibrary.innerlib.GLibPreferences;
import jp.panda.ilibrary.utils.GDeviceManager;
import jp.panda.ilibrary.utils.GOtherIntent;

public class RateThisAppDialog extends AlertDialog
{
	/**
	 * Values stored under pre_key_review_select. Only DONT_RATE stops the prompt; RATE_LATER
	 * behaves like DEFAULT in showIfNeed.
	 */
	private static final int DONT_RATE = 2;
	private static final int RATE_LATER = 1;
	private static final int DEFAULT = 0;

	public RateThisAppDialog(Context context)
	{
		super(context);

		final GLibPreferences pref = new GLibPreferences(getContext());

		//ダイアログタイトル
		setTitle(context.getString(R.string.review_please_title));

		//表示メッセージは設定から取得
		String msg = pref.getPreferencesStr("pre_key_review_please_message", "");
		setMessage(msg);

		// Not cancelable, so the user must press one of the three buttons.
		setCancelable(false);

		Listener listener = new Listener();

		setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.rlib_str_kyouryoku_suru), listener);
		setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.rlib_str_atode), listener);
		setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.rlib_str_igo_hyoujisinai), listener);
	}

	private class Listener implements OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			GLibPreferences pref = new GLibPreferences(getContext());

			switch (which)
			{
				// Nothing is stored here, so the prompt keeps recurring every third counted
				// launch.
				case DialogInterface.BUTTON_POSITIVE:
					Context context = getContext();
					String url = "market://details?id=" + context.getPackageName();
					//URLを開く
					GOtherIntent.execIntentBrowser(context, url);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					pref.setPreferencesInt("pre_key_review_select", RATE_LATER);
					break;
				case DialogInterface.BUTTON_NEUTRAL:
					pref.setPreferencesInt("pre_key_review_select", DONT_RATE);
					break;

				default:
					break;
			}
		}
	}

	public void showIfNeed()
	{
		//ネット接続中か調べる
		if(GDeviceManager.isNetWorkConnected(getContext()))
		{
			GLibPreferences pre = new GLibPreferences(getContext());

			//表示メッセージは設定から取得
			String msg = pre.getPreferencesStr("pre_key_review_please_message", "");
			if (msg.isEmpty())
			{
				return;
			}

			//ユーザの選択状況から表示フラグを調べる
			int select = pre.getPreferencesInt("pre_key_review_select", DEFAULT);
			// When never is chosen, the counter stops advancing as well.
			if(select != DONT_RATE)
			{
				int kidou = pre.getPreferencesInt("pre_key_review_kidou_count", 0);
				kidou++;
				//3の倍数の起動毎に評価ダイアログを出す
				if (kidou % 3 == 0)
				{
					show();
				}
				pre.setPreferencesInt("pre_key_review_kidou_count", kidou);
			}
		}
	}
}
