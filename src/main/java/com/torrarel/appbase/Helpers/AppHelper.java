/*
 * Static helpers for Android app chores: toasts, lookup of resources by name, clipboard, exiting
 * or restarting the process, delayed tasks, orientation, reading assets, and a small string store.
 * setConfig and getConfig share that store, a JSON object kept in appvalues.json in the cache
 * directory and read and written through FileHelper. Each setConfig call reads the whole file,
 * changes one key and rewrites the file.
 */
package com.torrarel.appbase.Helpers;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torrarel.appbase.Utilities.Action;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class AppHelper
{
    public static void Toast(Context c, String message)
    {
        Toast toast = Toast.makeText(c, message, Toast.LENGTH_LONG);

        toast.show();
    }

    public static String String(Context c, String resourceName)
    {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException.
        int resourceId = c.getResources().getIdentifier(resourceName, "string", c.getPackageName());

        return c.getString(resourceId);
    }
    public static void CopyToClipboard(Context c, String text)
    {
        ClipboardManager clipboardManager = (ClipboardManager)c.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", text);

        clipboardManager.setPrimaryClip(clip);
    }
    public static void CloseApp(Activity activity)
    {
        // The task goes to the background first, then the process is killed; System.exit runs only
        // if the kill has not ended the process yet.
        activity.moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }
    public static void RestartApp(AppCompatActivity app)
    {
        AppHelper.RestartApp(app, 500);
    }
    public static void RestartApp(AppCompatActivity app, int delay)
    {
        Intent intent = new Intent(app, app.getClass());
        // A fixed request code with FLAG_CANCEL_CURRENT means a second restart request replaces
        // any pending one rather than queueing another.
        PendingIntent pendingIntent = PendingIntent.getActivity(app, 10101010, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager)app.getSystemService(Context.ALARM_SERVICE);

        // The alarm fires delay ms from now in wall-clock time, for example 500 ms by default, and
        // relaunches the same activity class after the exit below.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delay, pendingIntent);

        System.exit(0);
    }

    public static void Delay(int millisseconds, Runnable task)
    {
        // A Handler created with no arguments binds to the calling thread's Looper, so these
        // methods must be called from a thread that has one, such as the main thread, and the task
        // runs on that thread.
        Handler delayHandler = new Handler();
        delayHandler.postDelayed(task, millisseconds);
    }

    public static void Delay(int millisseconds, final Action task)
    {
        Handler delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable() {
            public void run() {
                task.Do();
            }
        }, millisseconds);
    }

    public static String ScreenOrientation(Context c)
    {
        String result;
        int orientation = c.getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            result = "portrait";
        }
        else
        {
            // Every value other than portrait, including an undefined orientation, is reported as
            // landscape.
            result = "landscape"; // caso queira tratar diferente o LANDSCAPE e um PORTRAIT reverso...
        }

        return result;
    }
    public static int StringToId(Context context, String name)
    {
        // Returns 0 when no view id with that name exists in the app package.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
    public static String readAsset(Context context, String filename)
    {
        String buffer = "", currentLine = "";

        BufferedReader in = null;
        try
        {
            in = new BufferedReader(new InputStreamReader(context.getAssets().open(filename)));
            while((currentLine = in.readLine()) != null)
            {
                // Lines are joined without separators, so an asset holding "a" and "b" on two
                // lines yields "ab". On a read error the text gathered so far is returned, or an
                // empty string if the open failed.
                buffer += currentLine;
            }
        }
        catch(IOException e)
        {

        }
        finally
        {
            if(in != null)
            {
                try
                {
                    in.close();
                }
                catch(IOException e)
                {

                }
            }
        }

        return buffer;
    }

    public static void setConfig(Context context, String nm, String vl) throws Exception
    {
        String path = context.getCacheDir() + "/appvalues.json";

        File file = new File(path);
        if(!file.exists())
        {
            // The first call seeds the file with an empty JSON object so the parse below succeeds.
            file.createNewFile();
            FileHelper.write(path, "{}");
        }

        String contents = FileHelper.getContents(path);
        JSONObject json = new JSONObject(contents);

        // Values are stored as strings, and an existing key is overwritten.
        json.put(nm, vl);

        FileHelper.write(path, json.toString());
    }

    static public String getConfig(Context context, String nm)
    {
        String retorno = "";

        try
        {
            String path = context.getCacheDir() + "/appvalues.json";

            File file = new File(path);
            if(!file.exists())
                return retorno;

            String contents = FileHelper.getContents(path);
            JSONObject json = new JSONObject(contents);

            if(json.has(nm))
                retorno = json.getString(nm);
        }
        catch(Exception ex)
        {
            // A missing file, a missing key and any read or parse error all give the same empty
            // result.
            retorno = "";
        }

        return retorno;
    }
}
