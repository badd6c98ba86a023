/*
 * Robolectric tests for the app-center client: init storing its settings, the log, token and
 * option calls, the other-apps and privacy lookups, and the raw http helper's POST and GET
 * behaviour. Before each test a ReplacementServer is launched and pointApp is called on it. The
 * http tests instead use an EchoServer, whose JSON answer reports the method, headers, query and
 * body it received. Launch.waitFor is given the condition that the asynchronous callbacks will
 * make true.
 */
package com.selvedex.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selvedex.appcenter.Request.HttpHeader;
import com.selvedex.appcenter.Request.HttpResponse;
import com.selvedex.appcenter.Request.PostData;
import com.selvedex.appcenter.Request.http;
import com.selvedex.appcenter.Selvedex.Api;
import com.selvedex.appcenter.Selvedex.OtherApp;
import com.selvedex.appcenter.Selvedex.SelvedexApp;

import de.adorsys.android.securestoragelibrary.SecurePreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.Launch;
import replacement.ReplacementServer;
import testing.EchoServer;

@RunWith(RobolectricTestRunner.class)
public class AppCenterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ReplacementServer server;

    @Before
    public void pointAtTheServer() throws Exception {
        server = Launch.server();
        server.pointApp();
    }

    @Test
    public void initStoresCustomDataAndAdSettingsThenCallsBack() throws Exception {
        // The AtomicReference lets the lambda, which runs later, record that the callback fired.
        AtomicReference<Boolean> loaded = new AtomicReference<>(false);
        SelvedexApp.init(context, true, "device", v -> loaded.set(true));
        Launch.waitFor(loaded::get);
        // A key with no stored value returns the default passed in, as the not_sent check shows.
        assertEquals("1", SelvedexApp.getCustomData(context, "youtube_enabled", "0"));
        assertEquals("none", SelvedexApp.getCustomData(context, "not_sent", "none"));
        assertTrue(SelvedexApp.isTest(context));
        assertEquals("banner-unit", SecurePreferences.getStringValue(context, "admob_banner", ""));
        // Passing true as the default means a false result can only come from a value that init
        // wrote.
        assertFalse(SecurePreferences.getBooleanValue(context, "ads_enabled", true));

        // Pointing Api.URL at a refused address checks that init still calls back when the server
        // cannot be reached.
        Api.URL = EchoServer.refused();
        AtomicReference<Boolean> offline = new AtomicReference<>(false);
        SelvedexApp.init(context, true, "device", v -> offline.set(true));
        Launch.waitFor(offline::get);
    }

    @Test
    public void logTokenAndUserOptionReachTheServerAndOtherAppsAndPrivacyArrive() throws Exception {
        // The device id set here is the value the fcm and option records must carry further down.
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "device-7");
        // The applog count is read first, so the new record is found at index logs even when
        // earlier tests logged too.
        int logs = server.recorded("applog").size();
        SelvedexApp.log(context, "crash", "st\u00e4ck");
        SelvedexApp.FCMToken(context, "token-1");
        SelvedexApp.setUserOption(context, "theme", "dark");
        Launch.waitFor(() -> server.recorded("applog").size() > logs && !server.recorded("fcm").isEmpty() && !server.recorded("option").isEmpty());
        JSONObject log = server.recorded("applog").get(logs);
        assertEquals("crash", log.getString("key"));
        // The non-ASCII character checks that the content arrives with its encoding intact.
        assertEquals("st\u00e4ck", log.getString("content"));
        assertEquals("com.selvedex.sowl", log.getString("package"));
        // The last fcm and option records are read, because earlier calls may also have added
        // some.
        JSONObject fcm = server.recorded("fcm").get(server.recorded("fcm").size() - 1);
        assertEquals("token-1", fcm.getString("token"));
        JSONObject option = server.recorded("option").get(server.recorded("option").size() - 1);
        assertEquals("theme", option.getString("option"));
        assertEquals("dark", option.getString("value"));
        assertEquals("device-7", fcm.getString("device"));
        assertEquals("device-7", option.getString("device"));

        AtomicReference<ArrayList<OtherApp>> apps = new AtomicReference<>();
        AtomicReference<String> privacy = new AtomicReference<>();
        SelvedexApp.getOtherApps(context, apps::set);
        SelvedexApp.privacyPolicy(context, privacy::set);
        Launch.waitFor(() -> apps.get() != null && privacy.get() != null);
        assertEquals("Weather", apps.get().get(0).Name());
        // The icon is expected as an absolute URL under the server's base.
        assertEquals(server.base() + "/image/notes.png", apps.get().get(1).Icon());
        assertTrue(privacy.get().startsWith("Privacy policy."));
    }

    /**
     * Blocks until a callback fills the reference, then returns that response.
     */
    private static HttpResponse await(AtomicReference<HttpResponse> answer) throws Exception {
        Launch.waitFor(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void postSendsItsDataAsJsonWithItsHeadersAndSucceedsOnlyOn200() throws Exception {
        EchoServer echo = new EchoServer();
        List<HttpHeader> headers = new ArrayList<>();
        headers.add(new HttpHeader("X-Key", "k1"));
        PostData data = new PostData();
        data.set("name", "radio");
        data.set("count", 3);
        AtomicReference<HttpResponse> ok = new AtomicReference<>(), failed = new AtomicReference<>();
        http.post(echo.url("/save"), new ArrayList<>(headers), data, ok::set, failed::set);
        JSONObject seen = await(ok).getJson();
        assertEquals("POST", seen.getString("method"));
        // The header is looked up as x-key in the echoed header object.
        assertEquals("k1", seen.getJSONObject("headers").getString("x-key"));
        JSONObject body = new JSONObject(seen.getString("body"));
        assertEquals("radio", body.getString("name"));
        assertEquals(3, body.getInt("count"));
        // The status code is also exposed as a header named status.
        assertEquals("200", ok.get().Header("status"));

        // A 201, a 500 and a refused connection all reach the failure callback and never success,
        // so success means exactly status 200.
        for (String url : new String[]{echo.url("/status/201"), echo.url("/status/500"), EchoServer.refused()}) {
            AtomicReference<HttpResponse> success = new AtomicReference<>(), failure = new AtomicReference<>();
            http.post(url, new ArrayList<>(), new PostData(), success::set, failure::set);
            await(failure);
            assertEquals(null, success.get());
        }

        AtomicReference<HttpResponse> uncached = new AtomicReference<>();
        http request = new http();
        // DisableCaches on an instance, followed by POST without headers, still yields status 200
        // through Status().
        request.DisableCaches();
        request.POST(echo.url("/fresh"), new PostData(), uncached::set);
        assertEquals(200, await(uncached).Status());
    }

    @Test
    public void getSendsAGetWithItsParametersAndFollowsTheStatusHeader() throws Exception {
        EchoServer echo = new EchoServer();
        AtomicReference<HttpResponse> answer = new AtomicReference<>();
        http request = new http();
        request.AddParameter("q", "jazz");
        request.AddParameter("page", "2");
        request.GET(echo.url("/find"), answer::set);
        JSONObject seen = await(answer).getJson();
        assertEquals("GET", seen.getString("method"));
        // Parameters go out in the order they were added, as q=jazz&page=2, and a GET carries an
        // empty body.
        assertEquals("q=jazz&page=2", seen.getString("query"));
        assertEquals("", seen.getString("body"));

        // A response without a status is treated as a failure, just like a 404.
        String[][] cases = {{"/status/200", "success"}, {"/status/404", "failure"}, {"/nostatus", "failure"}};
        for (String[] c : cases) {
            AtomicReference<String> outcome = new AtomicReference<>();
            http.get(echo.url(c[0]), new ArrayList<>(), r -> outcome.set("success"), r -> outcome.set("failure"));
            Launch.waitFor(() -> outcome.get() != null);
            assertEquals(c[0], c[1], outcome.get());
        }
    }
}
