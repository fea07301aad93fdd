/*
 * Launches MainActivity under Robolectric and checks the text log it builds on launch, the intent
 * its content button sends, and the preferences it leaves behind. Before each test a local
 * HttpServer on a free port is set as the HTTP proxy, so every plain-HTTP request from the app
 * reaches it. The server records each request URI and answers with fixed bodies. Each call to
 * launchLog is a fresh launch, so state saved in preferences by earlier launches in the same test
 * shows up in later logs.
 */
package com.example.content_sdk_test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jp.co.CAReward_Media.CARMIntent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private HttpServer server;
    /**
     * Every request URI the server received, in order of arrival.
     */
    private final List<String> requests = new ArrayList<String>();

    /** The ad servers, reached through the proxy settings that the stand-in honours. */
    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back when setting the proxy port.
        // A backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Through a proxy the request line holds the absolute URL, so this string includes
                // scheme and host and can be compared with full URLs.
                String uri = exchange.getRequestURI().toString();
                requests.add(uri);
                // Only the app-server page and the uuid request get bodies. The uuid body is four
                // lines that the log is expected to show one per line.
                String body = uri.equals("http://app-server.example:8001/apl/android/ameba_test/aaa.html") ? "test page"
                        : uri.startsWith("http://ad-server.example/uuid?") ? "id1\ndec1\nuuid1\n2026-12-15" : "";
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                // A length of -1 tells HttpServer that no body follows. A length of 0 would mean a
                // chunked body instead.
                exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        server.start();
        // HttpURLConnection reads these properties for http URLs. They are set after start so that
        // the real port is known.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        // Cleared so that later tests in the same JVM do not route through a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private static String launchLog() {
        // setup drives the activity through create, start and resume, so the log is complete when
        // read.
        return Robolectric.buildActivity(MainActivity.class).setup().get().textLog.getText().toString();
    }

    @Test
    public void launchLogShowsOneEntryALine() {
        String log = launchLog();

        // The new uuid's 32 hex digits are captured, and the backreference requires the dec line
        // to repeat them exactly. spf_uuid is null on a first launch because nothing has been
        // saved yet.
        assertTrue(log, log.matches("Root化:false\n--- サーバ日時 -----\n.+ GMT\n"
                + "--- app-serverテスト接続 -----\ntest page\n"
                + "--- new uuid -----\nnew_uuid:(\\p{XDigit}{32})\nnew_uuid_dec:\\1\nnew_uuid_uuid:[-0-9a-f]{36}\nnew_uuid_date:.+\n"
                + "--- HTTP uuid -----\nhttp_uuid:id1\nhttp_uuid_dec:dec1\nhttp_uuid_uuid:uuid1\nhttp_uuid_date:2026-12-15\n"
                + "--- SharedPreferences uuid -----\nspf_uuid:null\n"
                + "--- インストール済パッケージ -----\njp.co.pelnovia.oreda\n"));
        assertTrue(requests.toString(), requests.contains(
                "http://ad-server.example/uuid?owner_id=51&user_id=CAR&platform_id=0&app_key=YOUR_APP_KEY"));
        // One setup counts exactly one launch.
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("car_controller", 0).getInt("launch_count", 0));
    }

    @Test
    public void launchLogTellsWhenTheServerIsDown() {
        // With the server stopped, connections to the proxy port are refused. The server date is
        // expected as null, the app-server section as a ConnectException, and http_uuid as null.
        server.stop(0);

        String log = launchLog();

        assertTrue(log, log.contains("--- サーバ日時 -----\nnull\n--- app-serverテスト接続 -----\njava.net.ConnectException"));
        assertTrue(log, log.contains("--- HTTP uuid -----\nhttp_uuid:null\n"));
    }

    @Test
    public void contentButtonOpensContentScreenWithTheFormValues() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the user id is edited, so the intent must carry it while every other extra keeps
        // its default.
        activity.edtUserId.setText("CAR2");

        activity.btnContent.performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CARMIntent.class.getName(), intent.getComponent().getClassName());
        // Pairs of extra name and expected value. Each pair's name is the assert message, so a
        // failure names the extra.
        String[][] extras = { { "m_id", "282" }, { "m_owner_id", "51" }, { "user_id", "CAR2" }, { "platform_id", "0" },
                { "url", "http://ad-server.example:8001/spg/sp/ad/_test/beeline_smurf/index.php" },
                { "api_key", "YOUR_API_KEY" }, { "app_key", "YOUR_APP_KEY" }, { "loading_msg", "Now Loading..." },
                { "timeout", "30000" }, { "button_string", "もどるボタン" } };
        for (String[] extra : extras) {
            assertEquals(extra[0], extra[1], intent.getStringExtra(extra[0]));
        }
        assertTrue(intent.getBooleanExtra("show_button", false));
        assertEquals(Color.BLUE, intent.getIntExtra("bk_color", 0));
        assertEquals(Gravity.RIGHT, intent.getIntExtra("button_gravity", 0));

        CARMIntent content = Robolectric.buildActivity(CARMIntent.class, intent).setup().get();
        // The content screen's root is expected to hold the WebView at index 0 and a button at
        // index 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) content.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(intent.getStringExtra("url"), shadowOf((WebView) root.getChildAt(0)).getLastLoadedUrl());
        // Pressing the button must finish the content screen.
        root.getChildAt(1).performClick();
        assertTrue(content.isFinishing());

        // A launch after the content screen has run must show a saved uuid. (?s) lets the dots
        // match across lines.
        String log = launchLog();
        assertTrue(log, log.matches("(?s).*\nspf_uuid:\\p{XDigit}{32}\n.*"));
    }
}
