/*
 * Holds one entry of the other-apps list, read from a JSON object. Any field missing from the JSON
 * stays null, and the getters return fields as they are.
 */
package com.selvedex.appcenter.Selvedex;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherApp {
    private String bgImage;
    private String iconImage;
    private String pckage;
    private String description;
    private String name;

    public OtherApp(JSONObject json) {
        // Fields are read in order, so a JSONException stops the reading and leaves the later
        // fields null.
        try {
            if(json.has("background")) this.bgImage = json.getString("background");
            if(json.has("icon")) this.iconImage = json.getString("icon");
            if(json.has("package")) this.pckage = json.getString("package");
            if(json.has("description")) this.description = json.getString("description");
            if(json.has("name")) this.name = json.getString("name");
        }catch (JSONException ignored) {}
    }

    public String Background() { return bgImage; }
    public String Icon() { return iconImage; }
    public String Package() { return pckage; }
    public String Description() { return description; }
    public String Name() { return name; }
}
