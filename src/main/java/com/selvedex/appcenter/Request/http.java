/*
 * Runs one HTTP GET or POST on an AsyncTask worker thread and returns an HttpResponse to a
 * callback on the main thread. Callers set up the task with headers, query parameters, a method
 * and optional PostData, then start it through a Run, POST or GET overload, each of which ends in
 * execute. doInBackground builds the query string, sets the headers, writes the JSON body for
 * POST, and reads the body and status. A malformed URL or an I/O failure gives status 0 and an
 * empty body. The static post and get helpers wrap this with separate success and failure
 * callbacks.
 */
package com.selvedex.appcenter.Request;

import android.os.AsyncTask;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class http extends AsyncTask<String,String,HttpResponse> {

    private Callback<HttpResponse> cb;
    private String method = "POST";
    public String URL;
    /**
     * Package-visible so the static helpers can copy headers in; both lists are read when the task
     * runs.
     */
    ArrayList<HttpHeader> headers = new ArrayList<HttpHeader>();
    ArrayList<HttpHeader> parameters = new ArrayList<HttpHeader>();
    private PostData data = new PostData();
    private boolean cacheDisabled = false;

    public void setOnResponseListener(Callback<HttpResponse> cb){
        this.cb = cb;
    }

    /**
     * Matching is case-insensitive, so "get" and "GET" both select GET.
     */
    public void setMethod(String method){
        method = method.toLowerCase();
        switch (method){
            case "post":
                this.method = "POST";
                break;
            case "get":
                this.method = "GET";
                break;
            default:
                break;
        }
    }

    /**
     * The method argument sets the method field, which starts as "POST"; anything but POST or GET
     * leaves it as it was.
     */
    public void Run(String method, String url, Callback<HttpResponse> cb){
        this.setMethod(method);
        this.URL = url;
        this.cb = cb;
        // AsyncTask.execute may only be called once per instance, so each http object carries a
        // single request.
        this.execute(url);
    }

    /**
     * Leaves the URL field and the method unchanged; the URL reaches doInBackground only as its
     * argument.
     */
    public void Run(String url, Callback<HttpResponse> cb){
        this.cb = cb;
        this.execute(url);
    }

    /**
     * Does nothing when URL is null or empty, so the callback is stored but never called.
     */
    public void Run(Callback<HttpResponse> cb){
        this.cb = cb;
        if(this.URL != null && !this.URL.equals(""))
            this.Run(this.URL, cb);
    }

    /**
     * The given PostData is consumed when the body is written, so it is empty afterwards.
     */
    public void POST(String URL, PostData data, Callback<HttpResponse> cb){
        this.data = data;
        this.Run("POST", URL, cb);
    }

    public void GET(String URL, Callback<HttpResponse> cb){
        this.Run("GET", URL, cb);
    }

    public void AddHeader(String key, String value){
        this.headers.add(new HttpHeader(key,value));
    }
    public void AddHeaders(String[] keys,String[] values){
        if(keys.length == values.length)
            for (int i = 0;i < keys.length;i++){
                this.headers.add(new HttpHeader(keys[i],values[i]));
            }

    }
    public void AddParameter(String key, String value){this.parameters.add(new HttpHeader(key, value));}

    public void DisableCaches(){
        this.cacheDisabled = true;
    }

    /**
     * Builds a JSON object from the PostData pairs in insertion order and writes it as the body. A
     * pair that JSONObject.put rejects is left out.
     */
    private void setPostData(HttpURLConnection conn) throws Exception{

        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type","application/json;charset=UTF-8");
        conn.setRequestProperty("Accept","application/json");
        conn.setDoOutput(true);
        conn.setDoInput(true);

        final JSONObject jsonParam = new JSONObject();

        if(this.data != null){
            this.data.foreach(new Callback<Pair<String, Object>>() {
                @Override
                public void Do(Pair<String, Object> param) {
                    try {
                        jsonParam.put(param.first,param.second);
                    } catch (JSONException e) { }
                }
            });
        }

        //Send request
        DataOutputStream wr = new DataOutputStream(
                conn.getOutputStream());
        // The JSON text is sent as UTF-8, as the Content-Type says.
        wr.write(jsonParam.toString().getBytes(StandardCharsets.UTF_8));
        // Closing the output stream finishes the body before the response is requested.
        wr.flush();
        wr.close();
    }

    //1 
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    //2
    @Override
    protected HttpResponse doInBackground(String... strings) {
        // If callback is empty, request is needless
        if(this.cb == null) return new HttpResponse("","",0,null);

        /*
            If Callback has value, check parameters left
            call method
         */

        URL url = null;
        HttpURLConnection connection = null;
        BufferedReader reader = null;

        String urlString = strings[0];

        for(int parametersFound = 0; parametersFound < this.parameters.size();parametersFound++){
            urlString += (parametersFound == 0) ? "?" : "&";
            urlString += parameters.get(parametersFound).Name() + "=" + parameters.get(parametersFound).Value();
        }

        try {
            url  = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();

            // Headers are set before the connection opens; a repeated name overwrites the earlier
            // value.
            for(int i = 0;i < this.headers.size();i++){
                connection.setRequestProperty(this.headers.get(i).Name(),this.headers.get(i).Value());
            }

            connection.setRequestMethod(this.method);

            // Request settings like this one must also be applied before the POST data, because
            // getOutputStream connects.
            if(cacheDisabled) connection.setUseCaches(false);

            //Add POST data

            if(method.toLowerCase().equals("post")){
                // A failure to write the body ends the request with status 0, like an I/O error.
                try{
                    this.setPostData(connection);
                }
                catch (Exception ex){
                    throw new IOException(ex);
                }
            }

            connection.connect();

            // getResponseCode sends the request if needed and blocks until the status line
            // arrives.
            int responseCode = connection.getResponseCode();

            InputStream stream;

            // A 2xx is read from the normal stream (the error stream is null then), any other
            // status from the error stream.
            if(responseCode / 100 == 2){
                stream = connection.getInputStream();
            }else{
                stream = connection.getErrorStream();
            }

            reader = new BufferedReader(new InputStreamReader(stream));

            StringBuffer buffer =new StringBuffer();
            String line = "";

            // readLine strips line breaks, so a body "a\nb" is stored as "ab".
            while((line = reader.readLine()) != null){
                buffer.append(line);
            }

            if(connection != null) connection.disconnect();

            try{
                reader.close();
            }catch (IOException ex){
                ex.printStackTrace();
            }

            // The recorded URL is the one with the query string added.
            return new HttpResponse(urlString,buffer.toString(),connection.getResponseCode(),connection.getHeaderFields());

        }catch (MalformedURLException ex){
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(connection != null) connection.disconnect();

            try{
                if(reader != null) reader.close();
            }catch (IOException ex){
                ex.printStackTrace();
            }
        }
        // Reached only after a malformed URL or an I/O error. Status 0 and a null header map give
        // an HttpResponse with no headers and no JSON.
        return new HttpResponse(urlString,"",0,null);
    }

    //3
    @Override
    protected void onPostExecute(HttpResponse response) {

        // Runs on the main thread, so the callback can touch views.
        super.onPostExecute(response);

        //Give response

        cb.Do(response);
    }

    /**
     * Only status 200 counts as success; a 201, a 404 or the status 0 of a failed connection all
     * go to failure. The header elements are copied into the task's own list, so later changes to
     * the caller's list have no effect.
     */
    public static void post(String url, ArrayList<HttpHeader> headers, PostData data,
                            final Callback<HttpResponse> success, final Callback<HttpResponse> failure){

        http h = new http();
        for (HttpHeader header: headers) h.headers.add(header);
        h.POST(url, data, new Callback<HttpResponse>() {
            @Override
            public void Do(HttpResponse param) {
                if(param.Status() == 200){
                    success.Do(param);
                }else{
                    failure.Do(param);
                }
            }
        });
    }

    /**
     * Success is decided by a response header whose name is exactly "status" and whose value is
     * "200", not by the status code. If no such header exists, including after a failed
     * connection, failure is called. When several match, the last one wins.
     */
    public static void get(String url, ArrayList<HttpHeader> headers,
                            final Callback<HttpResponse> success, final Callback<HttpResponse> failure){

        http h = new http();
        for (HttpHeader header: headers) h.headers.add(header);
        h.GET(url, new Callback<HttpResponse>() {
            @Override
            public void Do(HttpResponse param) {
                String status = null;

                for (HttpHeader data : param.getHeaders()){
                    if("status".equals(data.Name())){
                        status = data.Value();
                    }
                }

                if(status == null){
                    failure.Do(param);
                    return;
                }

                if("200".equals(status)){
                    success.Do(param);
                }else{
                    failure.Do(param);
                }
            }
        });
    }


}
