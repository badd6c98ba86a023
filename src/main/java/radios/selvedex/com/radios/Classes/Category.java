/*
 * Holds one category parsed from a JSON object and fetches its radios page by page through
 * API.categorySongs.
 */
package radios.selvedex.com.radios.Classes;

import android.content.Context;

import com.torrarel.appbase.Utilities.ParamAction;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import radios.selvedex.com.radios.Helpers.API;

public class Category {
    private String name,id,count,icon = null,type,showName;
    public String Name() { return name; }
    public String ShowName() { return showName; }

    /**
     * The name, ID, count and type keys are required, since getString throws JSONException when
     * one is missing. The image key is optional.
     */
    public Category(Context context,JSONObject obj) throws JSONException{
        name = obj.getString("name");
        id = obj.getString("ID");
        count = obj.getString("count");
        type = obj.getString("type");

        if(obj.has("image")){
            String img = obj.getString("image");
            // An image value of the text null leaves icon null, so hasIcon reports false and the
            // adapters keep their placeholder.
            if(!img.equals("null"))
                icon = img;
        }

        getShowName(context);
    }

    public String Icon() { return icon; }
    public boolean hasIcon(){ return icon != null; }

    public String ID() { return id; }
    public String Count() { return count; }

    public String Type() { return type; }

    private void getShowName(Context context){
        showName = name;
    }

    public void getRadios(Context context, ParamAction<ArrayList<Radio>> onFinished){
        getMoreRadios(context,0,onFinished);
    }

    /**
     * The request uses the category's type and name, not its ID. getRadios is this same call with
     * offset 0.
     */
    public void getMoreRadios(Context context, int offset, ParamAction<ArrayList<Radio>> onFinished){
        API.categorySongs(context, type, name, offset, onFinished);
    }
}
