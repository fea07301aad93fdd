/*
 * Sets the static configuration of CARController, reports the launch, and fills the form fields
 * with test values. It then runs a chain of checks one after another on the main thread: root
 * status, server date, a test HTTP fetch, three ways of getting a UUID, and the installed package
 * list. Their text is collected in one string and shown in textLog. The content button later
 * builds an Intent for CARMIntent from whatever the fields hold at click time.
 */
package com.example.content_sdk_test;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import jp.co.CAReward_Ack.CARController;
import jp.co.CAReward_Common.CARCheck;
import jp.co.CAReward_Media.CARMCommon;
import jp.co.CAReward_Media.CARMIntent;
import jp.co.pelnovia.oreda.R;

/**
 * CAR_ContentSDK のサンプルアプリケーションです。<br>
 * ボタンを押すと、広告画面（コンテンツ）に遷移します。<br>
 */
public class MainActivity extends Activity {

	public TextView textLog;
	public EditText edtPlatformId;
	public EditText edtOwnerId;
	public EditText edtMid;
	public EditText edtUserId;
	public EditText edtUrl;
	public EditText edtApiKey;
	public EditText edtAppKey;
	public EditText edtLoadingMsg;
	public EditText edtTimeout;
	public Button btnContent;


	@TargetApi(10)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed on start even though the layout is mostly EditText
		// fields.
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
		setContentView(R.layout.ad);


		// These static fields are all assigned before the notifyAppLaunch call below, so they are
		// already in place when it receives the application context and the launching Intent.
		CARController.appkey = "ack_appkey";
		CARController.cid = "cid";
		CARController.pid = "1";
		CARController.mcwait = false;
		CARController.nor = 1;
		CARController.cpi = "1";
		CARController.analytics = false;
		CARController.notifyAppLaunch(getApplicationContext(), getIntent());

		// メインスレッドでの通信を許可する
		if (Build.VERSION.SDK_INT >= 10) {
			// permitAll drops every check for this thread, so the blocking HTTP calls later in
			// onCreate are not flagged; the SDK_INT guard matches the @TargetApi(10) on onCreate.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		}


		edtPlatformId = (EditText)findViewById(R.id.edtPlatformId);
		edtOwnerId = (EditText)findViewById(R.id.edtOwnerId);
		edtMid = (EditText)findViewById(R.id.edtMid);
		edtUserId = (EditText)findViewById(R.id.edtUserId);
		edtUrl = (EditText)findViewById(R.id.edtUrl);
		edtApiKey = (EditText)findViewById(R.id.edtApiKey);
		edtAppKey = (EditText)findViewById(R.id.edtAppKey);
		edtLoadingMsg = (EditText)findViewById(R.id.edtLoadingMsg);
		edtTimeout = (EditText)findViewById(R.id.edtTimeout);
		btnContent = (Button)findViewById(R.id.btnContent);
		textLog = (TextView)findViewById(R.id.textLog);



//-- テスト用設定

	edtPlatformId.setText("0");
	edtOwnerId.setText("10");


	edtOwnerId.setText("328");
	edtMid.setText("1805");
	edtUserId.setText("CAR20130118001");
	edtApiKey.setText("YOUR_API_KEY");
	edtUrl.setText("http://ad-server.example/spg/sp/328/1805/index.php");

	edtOwnerId.setText("51");
	edtMid.setText("282");
	edtUserId.setText("CAR");
	edtApiKey.setText("YOUR_API_KEY");

	edtUrl.setText("http://app-server.example/apl/android/ameba/index.php");

	edtUrl.setText("http://ad-server.example:8001/spg/sp/ad/_test/beeline_smurf/index.php");

	edtAppKey.setText("YOUR_APP_KEY");
	edtLoadingMsg.setText("Now Loading...");
	edtTimeout.setText("30000");


	edtAppKey.setText("YOUR_APP_KEY");

	edtLoadingMsg.setText("Now Loading...");

	edtTimeout.setText("30000");



	// Each check appends its section header and result lines here; nothing is shown until the
	// whole string is set on textLog at the end.
	String str_check= "";

	//rootである＝改造された(true)
	// checkRoot
	CARCheck car_check = new CARCheck(getApplicationContext());

	if(car_check.isSuperUserCustomized()) {
		str_check += "Root化:true\n";
	} else {
		str_check += "Root化:false\n";
	}


	//-- HTTP サーバー日時取得
	str_check += "--- サーバ日時 -----\n";
	// The timeout field was just filled with "30000", so this parses to 30000 and the same value
	// goes to every network check below; text that is not an integer would throw
	// NumberFormatException here.
	int int_timeout = Integer.parseInt(edtTimeout.getText().toString());

	CARMCommon mcomm = new CARMCommon();
	final String http_date = mcomm.getHttpDate(int_timeout);
	str_check += http_date + "\n";


	//-- HTTP 接続テスト
	str_check += "--- app-serverテスト接続 -----\n";
	String http_result = mcomm.getHttpResult("http://app-server.example:8001/apl/android/ameba_test/aaa.html", int_timeout);
	str_check += http_result + "\n";


	//-- new uuid
	str_check += "--- new uuid -----\n";
	// The returned array is printed by index, one labelled line per entry up to four. A null
	// result prints a single null line, while an empty array adds nothing after the header; a
	// two-element array prints only the first two labelled lines.
	String[] new_uuid = mcomm.getUuid( edtAppKey.getText().toString(), int_timeout );
	if (new_uuid != null && new_uuid.length > 0) str_check += "new_uuid:"+ String.valueOf(new_uuid[0]) +"\n";
	if (new_uuid != null && new_uuid.length > 1) str_check += "new_uuid_dec:"+ String.valueOf(new_uuid[1]) +"\n";
	if (new_uuid != null && new_uuid.length > 2) str_check += "new_uuid_uuid:"+ String.valueOf(new_uuid[2]) +"\n";
	if (new_uuid != null && new_uuid.length > 3) str_check += "new_uuid_date:"+ String.valueOf(new_uuid[3]) +"\n";
	if( new_uuid == null ) str_check += "new_uuid:null\n";


	//-- HTTP uuid
	str_check += "--- HTTP uuid -----\n";
	// Same printing rule as above, with owner, user, platform and app key read from the fields in
	// that argument order.
	String[] http_uuid = mcomm.getUuidHttp(
			edtOwnerId.getText().toString(), edtUserId.getText().toString(),
			edtPlatformId.getText().toString(), edtAppKey.getText().toString(), int_timeout );
	if (http_uuid != null && http_uuid.length > 0) str_check += "http_uuid:"+ String.valueOf(http_uuid[0]) +"\n";
	if (http_uuid != null && http_uuid.length > 1) str_check += "http_uuid_dec:"+ String.valueOf(http_uuid[1]) +"\n";
	if (http_uuid != null && http_uuid.length > 2) str_check += "http_uuid_uuid:"+ String.valueOf(http_uuid[2]) +"\n";
	if (http_uuid != null && http_uuid.length > 3) str_check += "http_uuid_date:"+ String.valueOf(http_uuid[3]) +"\n";
	if( http_uuid == null ) str_check += "http_uuid:null\n";


	//-- SharedPreferences uuid
	str_check += "--- SharedPreferences uuid -----\n";
	// Takes the application context and app key but no timeout, unlike the two calls above; its
	// array is printed by the same rule.
	String[] spf_uuid = mcomm.getUuidSpf( getApplicationContext(), edtAppKey.getText().toString() );
	if (spf_uuid != null && spf_uuid.length > 0) str_check += "spf_uuid:"+ String.valueOf(spf_uuid[0]) +"\n";
	if (spf_uuid != null && spf_uuid.length > 1) str_check += "spf_uuid_dec:"+ String.valueOf(spf_uuid[1]) +"\n";
	if (spf_uuid != null && spf_uuid.length > 2) str_check += "spf_uuid_uuid:"+ String.valueOf(spf_uuid[2]) +"\n";
	if (spf_uuid != null && spf_uuid.length > 3) str_check += "spf_uuid_date:"+ String.valueOf(spf_uuid[3]) +"\n";
	if( spf_uuid == null ) str_check += "spf_uuid:null\n";



	//-- インストール済みパッケージチェック
	str_check += "--- インストール済パッケージ -----\n";
	// Every installed application is listed by package name, one per line.
	List<ApplicationInfo> alist = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
	ApplicationInfo[] apps = alist.toArray(new ApplicationInfo[0]);
	for(int i = 0; i < apps.length; i++) {
		str_check += apps[i].packageName + "\n";
	}


	// Because every check above runs in sequence on the main thread, none of this log appears
	// until all of them have returned.
	textLog.setText(str_check);


	// コンテンツ画面を開く
	btnContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Field values are read when the button is pressed, so edits made after start-up
				// go into the extras; the timeout goes in as a String here, not the parsed int.
				Intent intent = new Intent(MainActivity.this,CARMIntent.class);
				intent.putExtra("m_id", edtMid.getText().toString());
				intent.putExtra("m_owner_id", edtOwnerId.getText().toString());
				intent.putExtra("user_id", edtUserId.getText().toString());
				intent.putExtra("platform_id", edtPlatformId.getText().toString());
				intent.putExtra("url", edtUrl.getText().toString());
				intent.putExtra("api_key", edtApiKey.getText().toString());
				intent.putExtra("app_key", edtAppKey.getText().toString());
				intent.putExtra("loading_msg", edtLoadingMsg.getText().toString());
				intent.putExtra("timeout", edtTimeout.getText().toString());

				// These last four extras are fixed rather than read from the form: a boolean, a
				// label string, Color.BLUE as an int and Gravity.RIGHT as an int.
				intent.putExtra("show_button", true);
				intent.putExtra("button_string", "もどるボタン");
				intent.putExtra("bk_color", Color.BLUE);
				intent.putExtra("button_gravity", Gravity.RIGHT);

				startActivity(intent);
			}
	});

	}

}
