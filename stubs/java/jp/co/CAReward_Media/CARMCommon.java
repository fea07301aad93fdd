/*
 * Stand-in for the ad SDK's CARMCommon (the ad SDK is not in the project and no registry serves
 * it). Requests go to SERVER with plain HttpURLConnection; a run points them at a local server
 * through the JVM's http.proxyHost and http.proxyPort.
 *
 * A uuid record is four strings: [0] the id, here the uuid's 32 hex digits; [1] the decoded id,
 * equal to [0] as the stand-in has no cipher; [2] the uuid itself; [3] the date it was issued.
 * getUuidHttp returns the lines of the server's answer in that order.
 */
package jp.co.CAReward_Media;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class CARMCommon {

	static final String SERVER = "http://ad-server.example/";

	private static final String SPF_NAME = "car_uuid";

	/**
	 * The Date header of the server's answer, or null when it can't be reached.
	 */
	public String getHttpDate(int timeout) {
		HttpURLConnection conn = null;
		try {
			conn = open(SERVER, timeout);
			conn.getResponseCode();
			return conn.getHeaderField("Date");
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/**
	 * The body of url's answer, or a line that names the failure.
	 */
	public String getHttpResult(String url, int timeout) {
		try {
			return TextUtils.join("\n", readLines(url, timeout));
		} catch (IOException e) {
			return e.toString();
		}
	}

	public String[] getUuid(String appKey, int timeout) {
		String uuid = UUID.randomUUID().toString();
		String id = uuid.replace("-", "");
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		return new String[] { id, id, uuid, date };
	}

	/**
	 * The server's uuid record of that user, or null when the request fails or the answer is
	 * empty.
	 */
	public String[] getUuidHttp(String ownerId, String userId, String platformId, String appKey, int timeout) {
		try {
			String url = SERVER + "uuid?owner_id=" + URLEncoder.encode(ownerId, "UTF-8")
					+ "&user_id=" + URLEncoder.encode(userId, "UTF-8")
					+ "&platform_id=" + URLEncoder.encode(platformId, "UTF-8")
					+ "&app_key=" + URLEncoder.encode(appKey, "UTF-8");
			List<String> lines = readLines(url, timeout);
			return lines.isEmpty() ? null : lines.toArray(new String[0]);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The record saved on the device for appKey, or null when there is none.
	 */
	public String[] getUuidSpf(Context context, String appKey) {
		String saved = context.getSharedPreferences(SPF_NAME, Context.MODE_PRIVATE).getString(appKey, null);
		return saved == null ? null : saved.split("\n");
	}

	static void saveUuidSpf(Context context, String appKey, String[] uuid) {
		context.getSharedPreferences(SPF_NAME, Context.MODE_PRIVATE).edit()
				.putString(appKey, TextUtils.join("\n", uuid)).commit();
	}

	private static HttpURLConnection open(String url, int timeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		return conn;
	}

	private static List<String> readLines(String url, int timeout) throws IOException {
		HttpURLConnection conn = open(url, timeout);
		try {
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " " + conn.getResponseMessage());
			}
			List<String> lines = new ArrayList<String>();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			try {
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					lines.add(line);
				}
			} finally {
				reader.close();
			}
			return lines;
		} finally {
			conn.disconnect();
		}
	}
}
