/*
 * Holds one finished request's URL, body text, status code and response headers. The constructor
 * tries the body as a JSON object, then as a JSON array, ignoring parse errors, so at most one of
 * getJson and getArray is non-null, and both are null for other text such as an error message.
 */
package com.torrarel.appbase.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse {
    private String url = "";
    private int status = 0;
    private String response;
    private HttpHeaders headers;
    private JSONObject json;
    private JSONArray array;

    public HttpResponse(String url, String response, int status, HttpHeaders headers) {
        this.url = url;
        this.response = response;
        this.status = status;
        this.headers = headers;
        try { json = new JSONObject(response);
        } catch (JSONException e) {
            try { array = new JSONArray(response);
            } catch (JSONException e1) {
            }
        }
    }

    public String URL() {
        return url;
    }

    public String Response() {
        return response;
    }

    public int Status() {
        return status;
    }

    public JSONObject getJson() {
        return json;
    }

    public JSONArray getArray() {
        return array;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    /**
     * Exact-key lookup; an absent name gives an empty string instead of null.
     */
    public String Header(String key) {
        return !headers.getData().containsKey(key) ? "" : (String)headers.getData().get(key);
    }
}
