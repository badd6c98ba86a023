/*
 * Sends POST requests to the app-center endpoints and converts the replies for callers. post adds
 * the package name, device language and apiPass to every request, and sends both success and
 * failure replies to the same callback. Each public method builds the data for one endpoint and
 * turns the reply into a JSON object, a string or a list of OtherApp. When a parser fails, the raw
 * reply is reported back to the server through log.
 */
package com.selvedex.appcenter.Selvedex;

import android.content.Context;
import android.provider.Settings;

import com.selvedex.appcenter.Request.Callback;
import com.selvedex.appcenter.Request.HttpResponse;
import com.selvedex.appcenter.Request.PostData;
import com.selvedex.appcenter.Request.http;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Api {
    /**
     * Endpoint names are appended directly, for example URL + "appsettings".
     */
    public static String URL = "https://appcenter.example/api/";

    /**
     * Adds the shared fields to the caller's PostData before sending. success may be null.
     */
    private static void post(final Context context, String api, PostData data, final Callback<HttpResponse> success){
        data.set("package",context.getApplicationContext().getPackageName());
        data.set("language", Locale.getDefault().getLanguage());
        data.set("apiPass","API_PASS_PLACEHOLDER");

        // A failed request reaches the caller's callback too, which finds no JSON in it.
        http.post(URL + api, new ArrayList<>(), data, new Callback<HttpResponse>() {
            @Override
            public void Do(HttpResponse data) {
                if(success!=null) success.Do(data);
            }
        }, new Callback<HttpResponse>() {
            @Override
            public void Do(HttpResponse data) {
                if(success!=null) success.Do(data);
            }
        });
    }

    public static void appSettings(final Context ctx, final Callback<JSONObject> onLoaded) {
        post(ctx, "appsettings", new PostData(), new Callback<HttpResponse>() {
            @Override
            public void Do(HttpResponse data) {
                try {
                    JSONObject setting = data.getJson();
                    // A failed request or a reply that is no JSON object gives onLoaded null.
                    onLoaded.Do(data.Status() == 200 ? setting : null);
                } catch (Exception e) {
                    // On a parse failure, the raw body is sent to applog and onLoaded receives
                    // null.
                    log(ctx,"Appsettings error","Error with JSON: "+data.Response());
                    onLoaded.Do(null);
                }
            }
        });
    }

    public static void privacyPolicy(Context context, final Callback<String> onLoaded) {
        post(context, "privacy", new PostData(), new Callback<HttpResponse>() {
            @Override
            public void Do(HttpResponse data) {
                // The raw body is passed on without a status check, so an error reply reaches
                // onLoaded as text.
                onLoaded.Do(data.Response());
            }
        });
    }

    public static void otherApps(final Context ctx, final Callback<ArrayList<OtherApp>> cb) {
        post(ctx, "otherapps", new PostData(), new Callback<HttpResponse>() {
            @Override
            public void Do(HttpResponse data) {
                ArrayList<OtherApp> apps = new ArrayList<>();
                try {
                    JSONArray array = data.getArray();
                    for (int i = 0; i < array.length(); i++) {
                        // If an element is not an object, this throws, and the apps read so far
                        // are delivered. Example: in [obj, obj, 5], the first two are delivered.
                        apps.add(new OtherApp(array.getJSONObject(i)));
                    }
                    cb.Do(apps);
                } catch (Exception e) {
                    log(ctx, "OtherApps error","Error with JSON: "+data.Response());
                    // cb always receives a list, which is empty when the reply has no array.
                    cb.Do(apps);
                }
            }
        });
    }

    public static void log(Context context, String key, String log) {
        PostData data = new PostData();
        data.set("key",key);
        data.set("content",log);
        // The empty callback means log has no follow-up, so a failed log never triggers another
        // log.
        post(context, "applog", data, new Callback<HttpResponse>() {
            @Override
            public void Do(HttpResponse data) {}
        });
    }

    public static void fcm(Context ctx, String token) {
        PostData data = new PostData();
        // ANDROID_ID ties the token to this device on the server side.
        data.set("device", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
        data.set("token", token);
        post(ctx, "fcm", data, new Callback<HttpResponse>() {
            @Override
            public void Do(HttpResponse data) {}
        });
    }

    public static void userOption(Context ctx, String key, String value) {
        PostData data = new PostData();
        // The same device id as in fcm, so options and tokens match up per device.
        data.set("device", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
        data.set("option", key);
        data.set("value", value);
        post(ctx, "option", data, new Callback<HttpResponse>() {
            @Override
            public void Do(HttpResponse data) {}
        });
    }
}
