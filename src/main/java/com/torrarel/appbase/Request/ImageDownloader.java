/*
 * Downloads one image on a background thread and hands the decoded Bitmap to a listener on the UI
 * thread. Headers, method, cache setting and listener are set first, then execute is called with
 * the URL as its first argument. doInBackground stores the bitmap in a field that onPostExecute
 * reads; the String result is always null. A failure, or bytes that BitmapFactory cannot decode,
 * leaves the field null, and then the listener is not called.
 */
package com.torrarel.appbase.Request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.torrarel.appbase.Utilities.ParamAction;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class ImageDownloader extends AsyncTask<String, String, String> {

    HttpHeaders headers = new HttpHeaders();
    private ParamAction<Bitmap> listener;
    private Bitmap myBitmap;
    private String method = "GET";
    private boolean methodSet = false;
    private boolean cacheDisabled = false;

    public ImageDownloader AddHeader(String header, String value) {
        this.headers.set(header,value);
        return this;
    }

    /**
     * Accepts only exact "POST" or "GET"; anything else is ignored and the connection keeps its
     * default method, GET.
     */
    public void setMethod(String method) {
        if(!method.equals("POST") && !method.equals("GET")) { return; }
        this.methodSet = true;
        this.method = method;
    }

    public void DisableCaches() { this.cacheDisabled = true; }

    public void setOnImageDownloadedListener(ParamAction<Bitmap> listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection conn = null;

        try {
            URL url = new URL(params[0]);
            conn = (HttpURLConnection) url.openConnection();

            if(methodSet) { conn.setRequestMethod(this.method); }
            if(cacheDisabled) { conn.setUseCaches(false); }
            for (Map.Entry<String, String> entry : this.headers) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
            conn.connect();

            // HttpURLConnection throws here on a 4xx or 5xx status, so such responses land in the
            // IOException branch with no bitmap.
            InputStream input = conn.getInputStream();
            myBitmap = BitmapFactory.decodeStream(input);

        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(String file_url) {
        super.onPostExecute(file_url);
        if(myBitmap == null) { return; }
        // The listener must be set whenever a bitmap was decoded, or this call throws
        // NullPointerException.
        listener.Do(myBitmap);
    }
}
