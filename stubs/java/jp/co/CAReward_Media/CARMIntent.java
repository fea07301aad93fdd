/*
 * Stand-in for the ad SDK's content screen CARMIntent (the ad SDK is not in the project and no
 * registry serves it): it shows the url extra in a WebView on the bk_color background, with an
 * optional button that closes it, and saves a uuid record for app_key on first opening.
 */
package jp.co.CAReward_Media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

public class CARMIntent extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		String appKey = intent.getStringExtra("app_key");
		CARMCommon mcomm = new CARMCommon();
		if (appKey != null && mcomm.getUuidSpf(this, appKey) == null) {
			CARMCommon.saveUuidSpf(this, appKey, mcomm.getUuid(appKey, 0));
		}

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(intent.getIntExtra("bk_color", Color.WHITE));
		WebView web = new WebView(this);
		web.setBackgroundColor(Color.TRANSPARENT);
		web.loadUrl(intent.getStringExtra("url"));
		root.addView(web, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		if (intent.getBooleanExtra("show_button", false)) {
			Button button = new Button(this);
			button.setText(intent.getStringExtra("button_string"));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			root.addView(button, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					intent.getIntExtra("button_gravity", Gravity.RIGHT)));
		}
		setContentView(root);
	}
}
