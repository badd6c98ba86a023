/*
 * Sends one HTTP request with JSON headers on a background thread and reports the result on the UI
 * thread. A request is built with static factories such as get or post plus fluent setters, then
 * Run executes the task with the url field. For POST, PUT and PATCH the parameters become a JSON
 * body; other methods put them in the query string. doInBackground wraps the body, status and
 * headers in an HttpResponse, turning any exception into status 0; onPostExecute then calls
 * onSuccess for 2xx and onError otherwise.
 */
package com.torrarel.appbase.Request;

import android.os.AsyncTask;

import com.torrarel.appbase.Utilities.ParamAction;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class http extends AsyncTask<String, String, HttpResponse> {
    public String url = "";
    private String method = "POST";
    private HttpHeaders headers = new HttpHeaders();
    /**
     * Static, so DisableCaches affects every later request in the process, not just one instance.
     */
    private static boolean cacheDisabled = false;
    private ParamAction<HttpResponse> onResponse;
    private ParamAction<HttpResponse> onFail;

    HttpParameters data = new HttpParameters();

    /**
     * setHeaders replaces this whole object, so these two defaults are lost unless the new headers
     * set them again.
     */
    public http() {
        headers.set("Content-Type", "application/json;charset=UTF-8").set("Accept", "application/json");
    }

    /**
     * Stored as given; usesURLparameters compares case-insensitively, and a method
     * setRequestMethod rejects makes it throw, which ends as status 0.
     */
    public http setMethod(String method) {
        this.method = method; return this;
    }
    public String getMethod() { return this.method; }
    public http setHeaders(HttpHeaders headers) {
        this.headers = headers; return this;
    }
    public http setParameters(HttpParameters data) {
        this.data = data; return this;
    }
    public http onSuccess(ParamAction<HttpResponse> onResponse) {
        this.onResponse = onResponse; return this;
    }
    public ParamAction<HttpResponse> getOnSuccessAction() { return this.onResponse; }
    public http onError(ParamAction<HttpResponse> onFail) {
        this.onFail = onFail; return this;
    }
    public ParamAction<HttpResponse> getOnErrorAction() { return this.onFail; }
    public static void DisableCaches() {
        cacheDisabled = true;
    }

    /**
     * An AsyncTask can be executed only once, so a repeat needs a new task such as the one Reload
     * builds.
     */
    public void Run() {
        this.execute(url);
    }

    /**
     * With no parameters object the body is the empty JSON object {}; each entry becomes a
     * top-level key.
     */
    private void setPostData(HttpURLConnection conn) throws IOException {
        conn.setDoOutput(true);
        conn.setDoInput(true);

        try {
            JSONObject jsonObj = new JSONObject();
            if(this.data != null) {
                for (Map.Entry<String, Object> entry : this.data) {
                    jsonObj.put(entry.getKey(), entry.getValue());
                }
            }

            DataOutputStream os = new DataOutputStream(conn.getOutputStream());
            os.write(jsonObj.toString().getBytes(StandardCharsets.UTF_8));
            os.flush();
            os.close();

        } catch (Exception e) {
            // The request then fails with status 0 instead of going on without its body.
            throw new IOException(e);
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected HttpResponse doInBackground(String... params) {
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        String urlSTR = params[0];

            try {
                if(usesURLparameters()) {
                    urlSTR += paramsForUrl();
                }
                URL url = new URL(urlSTR);
                conn = (HttpURLConnection) url.openConnection();

                for (Map.Entry<String, String> entry : this.headers) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }

                conn.setRequestMethod(this.method);
                // Before the body, because getOutputStream connects.
                if(cacheDisabled) { conn.setUseCaches(false); }
                if(!this.usesURLparameters()) {
                    setPostData(conn);
                }
                conn.connect();

                InputStream stream;
                // A 2xx reads the normal stream (the error stream is null then); every other code
                // reads the error stream.
                if (conn.getResponseCode() / 100 == 2)
                    stream = conn.getInputStream();
                else
                    stream = conn.getErrorStream();

                reader = new BufferedReader(new InputStreamReader(stream));

                StringBuilder buffer = new StringBuilder();
                String line = "";

                // readLine drops line terminators, so a multi-line body arrives joined without
                // newlines.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                conn.disconnect();

                try { reader.close(); } catch (IOException ex1) { ex1.printStackTrace(); }

                // The server's headers, the first value of each name.
                HttpHeaders responseHeaders = new HttpHeaders();
                for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet())
                    responseHeaders.set(header.getKey(), header.getValue().get(0));
                return new HttpResponse(urlSTR,buffer.toString(),conn.getResponseCode(),responseHeaders);

            } catch (Exception e) {

                // Covers bad URLs, connection errors and stream failures alike, with the exception
                // message as body; status 0 sends it to the error callback.
                return new HttpResponse(urlSTR,e.getMessage(),0,new HttpHeaders());

            } finally {

                if (conn != null) {
                    conn.disconnect();
                }

                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException ex) {
                        ex.printStackTrace();
                }

            }

    }

    @Override
    protected void onPostExecute(HttpResponse response) {
        super.onPostExecute(response);
        // Example: 204 goes to onSuccess, while 404 or a status 0 failure goes to onError;
        // whichever applies must be set, or the call throws.
        if(response.Status() < 200 || response.Status() >= 300) {
            onFail.Do(response);
            return;
        }
        onResponse.Do(response);
    }

    /**
     * Example: "get" or "DELETE" returns true and uses a query string; "Post" returns false and
     * sends a body.
     */
    private boolean usesURLparameters() {
        String method = this.method.toLowerCase();
        return !method.equals("post") && !method.equals("put") && !method.equals("patch");
    }

    private String paramsForUrl() throws UnsupportedEncodingException {
        String data = "";
        String append = "?";
        // Only values are URL-encoded; keys are inserted as they are.
        for (Map.Entry entry : this.data) {
            // Example: {a:1, b:"x y"} gives "?a=1&b=x+y"; empty data gives "".
            data += append + entry.getKey() + "=" + URLEncoder.encode(entry.getValue().toString(), "UTF-8");
            append = "&";
        }
        return data;
    }

    //static convenience methods
    public static http request(String url,String method) {
        http httpRequest = new http();
        httpRequest.url = url;
        return httpRequest.setMethod(method.toUpperCase());
    }
    public static http post(String url) { return http.request(url,"POST"); }
    public static http get(String url) { return http.request(url,"GET"); }
    public static http delete(String url) { return http.request(url,"DELETE"); }
    public static http put(String url) { return http.request(url,"PUT"); }
    public static http patch(String url) { return http.request(url,"PATCH"); }

    /**
     * The new task gets this one's headers and parameters objects themselves rather than copies,
     * so later changes to either show in both.
     */
    public http Reload() {
        return http
                .request(this.url,this.method)
                .setHeaders(this.headers)
                .setParameters(this.data)
                .onSuccess(this.onResponse)
                .onError(this.onFail);
    }
}
