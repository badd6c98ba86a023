/*
 * Checks the app base's HTTP request builder and image downloader against local servers under
 * Robolectric. Each request test builds a request, passes it through run, and reads either the
 * JSON the echo server reflects back or the status of a failed call. run registers both callbacks
 * before Run and blocks until one has fired. It then asserts which callback fired, so a request
 * sent to the wrong callback fails the test. The downloader test loads an image from the launch
 * server and then requests a path that has no image.
 */
package com.torrarel.appbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.torrarel.appbase.Request.HttpHeaders;
import com.torrarel.appbase.Request.HttpParameters;
import com.torrarel.appbase.Request.HttpResponse;
import com.torrarel.appbase.Request.ImageDownloader;
import com.torrarel.appbase.Request.http;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.Launch;
import testing.EchoServer;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    /**
     * Each callback stores into its own reference. Comparing expectSuccess with whether success is
     * non-null proves the response came through the expected callback. The return then takes the
     * response from that side, so callers can read the status of a failure as well as of a
     * success.
     */
    private static HttpResponse run(http request, boolean expectSuccess) throws Exception {
        AtomicReference<HttpResponse> success = new AtomicReference<>(), error = new AtomicReference<>();
        request.onSuccess(success::set).onError(error::set).Run();
        Launch.waitFor(() -> success.get() != null || error.get() != null);
        assertEquals(expectSuccess, success.get() != null);
        return expectSuccess ? success.get() : error.get();
    }

    /**
     * The value of b holds a space and an ampersand, so the query assertion shows form encoding
     * (x+y%26z) while the JSON body keeps the raw text.
     */
    private static HttpParameters parameters() {
        return new HttpParameters().set("a", 1).set("b", "x y&z");
    }

    @Test
    public void bodyMethodsSendJsonAndTheOthersTheQueryString() throws Exception {
        EchoServer echo = new EchoServer();
        http.DisableCaches();
        // PATCH is left out: the JDK's HttpURLConnection, which Robolectric uses, refuses it.
        http[] withBody = {http.post(echo.url("/r")), http.put(echo.url("/r"))};
        // For POST and PUT the parameters must arrive only as a JSON body, with an empty query
        // string.
        for (http request : withBody) {
            JSONObject seen = run(request.setParameters(parameters()), true).getJson();
            assertEquals(request.getMethod(), seen.getString("method"));
            assertEquals("", seen.getString("query"));
            JSONObject body = new JSONObject(seen.getString("body"));
            assertEquals(1, body.getInt("a"));
            assertEquals("x y&z", body.getString("b"));
        }
        // The third request passes its method name in lower case. Its sent method is still checked
        // against getMethod like the others.
        http[] withQuery = {http.get(echo.url("/r")), http.delete(echo.url("/r")), http.request(echo.url("/r"), "get")};
        for (http request : withQuery) {
            JSONObject seen = run(request.setParameters(parameters()), true).getJson();
            assertEquals(request.getMethod(), seen.getString("method"));
            // Form encoding turns the space into + and the ampersand into %26, and the pairs are
            // joined by & in the order they were set.
            assertEquals("a=1&b=x+y%26z", seen.getString("query"));
            assertEquals("", seen.getString("body"));
        }
    }

    @Test
    public void onlyA2xxStatusSucceedsAndARefusedConnectionHasStatusZero() throws Exception {
        EchoServer echo = new EchoServer();
        // A 201 reaches onSuccess, while a 404 reaches onError with its status kept. A refused
        // connection also reaches onError, with status 0 because no response arrived.
        assertEquals(201, run(http.post(echo.url("/status/201")), true).Status());
        assertEquals(404, run(http.get(echo.url("/status/404")), false).Status());
        assertEquals(0, run(http.get(EchoServer.refused()), false).Status());
    }

    @Test
    public void headersAreSentAndReloadRepeatsTheSameRequest() throws Exception {
        EchoServer echo = new EchoServer();
        http first = http.put(echo.url("/again")).setHeaders(new HttpHeaders().set("X-Token", "t1")).setParameters(parameters());
        HttpResponse response = run(first, true);
        JSONObject seen = response.getJson();
        // The echo returns header names in lower case, so the sent X-Token is read back as
        // x-token.
        assertEquals("t1", seen.getJSONObject("headers").getString("x-token"));
        // Header("status") gives the response code as text, and a header absent from the response
        // reads as an empty string rather than null.
        assertEquals("200", response.Header("status"));
        assertEquals("", response.Header("X-Token"));

        // Reload on the first request sends it again with the same method, header and JSON body.
        JSONObject second = run(first.Reload(), true).getJson();
        assertEquals("PUT", second.getString("method"));
        assertEquals("t1", second.getJSONObject("headers").getString("x-token"));
        assertEquals(seen.getString("body"), second.getString("body"));
    }

    @Test
    public void imageDownloaderDeliversTheBitmapAndNothingForAMissingImage() throws Exception {
        AtomicReference<Bitmap> image = new AtomicReference<>();
        ImageDownloader downloader = new ImageDownloader();
        downloader.setOnImageDownloadedListener(image::set);
        downloader.execute(Launch.server().base() + "/image/icon.png");
        Launch.waitFor(() -> image.get() != null);
        assertEquals(32, image.get().getWidth());

        AtomicReference<Bitmap> missing = new AtomicReference<>();
        ImageDownloader broken = new ImageDownloader();
        broken.setOnImageDownloadedListener(missing::set);
        broken.execute(Launch.server().base() + "/nothing");
        // The fixed sleep lets the failing download start before its status is polled. Once
        // AsyncTask reports FINISHED its post-execute step has already run, so a still-null
        // reference means no bitmap was delivered.
        Thread.sleep(300);
        Launch.waitFor(() -> broken.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertNull(missing.get());
        // The first downloader's bitmap is unaffected by the second download's failure.
        assertNotNull(image.get());
    }
}
