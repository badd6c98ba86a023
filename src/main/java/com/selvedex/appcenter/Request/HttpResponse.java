/*
 * Holds the outcome of one HTTP request: the URL, the raw body text, the status code and the
 * response headers. The constructor tries to parse the body as a JSON object, then as a JSON
 * array, and leaves both null when neither fits. It also flattens the header map into name/value
 * pairs, which Header and HeaderInt search by exact name.
 */
package com.selvedex.appcenter.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse {
    private String url;
    private String response;
    private int status = 0;
    private JSONArray array;
    private JSONObject json;
    private ArrayList<HttpHeader> headers;

    public HttpResponse(String url, String response, int status, Map<String, List<String>> headers){

        this.url = url;
        this.response = response;
        this.status = status;

        try {
            this.json = new JSONObject(response);
        } catch (JSONException e) {

            // Not an object, try reading it as an array
            try{
                this.array = new JSONArray(response);
            }catch (JSONException e2){
            }

        }

        // A null header map throws on iteration after the list is created, so the catch leaves an
        // empty list and getHeaders never returns null. Only the first value of each header is
        // kept.
        try{

            this.headers = new ArrayList<HttpHeader>();

            for (Map.Entry<String, List<String>> header : headers.entrySet())
            {
                this.headers.add(new HttpHeader(header.getKey(), header.getValue().get(0)));
            }
        }catch (Exception ex){}

    }

    public String URL(){
        return this.url;
    }
    public String Response(){
        return this.response;
    }
    public int Status(){
        return this.status;
    }
    public JSONObject getJson(){return this.json;}
    public JSONArray getArray(){return this.array;}
    public ArrayList<HttpHeader> getHeaders(){ return this.headers; }

    public String Header(String key){
        for(int i = 0;i < this.headers.size();i++){
            if(key.equals(this.headers.get(i).Name())){
                return this.headers.get(i).Value();
            }
        }
        return "";
    }
    /**
     * An absent header gives "", which Integer.parseInt rejects with NumberFormatException.
     */
    public int HeaderInt(String key){
        return Integer.parseInt(Header(key));
    }
}
