/*
 * Collects action strings and a notification ID, plus a helper that fetches the bitmap of whatever
 * radio RadioPlayer is currently on.
 */
package radios.selvedex.com.radios.Classes;

import android.content.Context;
import android.graphics.Bitmap;

import com.torrarel.appbase.Utilities.ParamAction;

public class Constants {

    /**
     * When RadioPlayer has no current radio, this method returns without calling onFinished, so
     * callers must not wait on it in that case.
     */
    public static void getDefaultAlbumArt(Context context,ParamAction<Bitmap> onFinished){
        Radio currentRadio = RadioPlayer.instance(context).getCurrentRadio();
        if(currentRadio == null)
            return;

        currentRadio.getBitamp(context,onFinished);
    }

    public interface ACTION {
        public static String MAIN_ACTION = "com.marothiatechs.customnotification.action.main";
        public static String PREV_ACTION = "com.marothiatechs.customnotification.action.prev";
        public static String PLAY_ACTION = "com.marothiatechs.customnotification.action.play";
        public static String NEXT_ACTION = "com.marothiatechs.customnotification.action.next";
        public static String STARTFOREGROUND_ACTION = "com.marothiatechs.customnotification.action.startforeground";
        public static String STOPFOREGROUND_ACTION = "com.marothiatechs.customnotification.action.stopforeground";
        public static String INIT_ACTION = "com.marothiatechs.customnotification.action.init";
    }

    public interface NOTIFICATION_ID {
        public static int FOREGROUND_SERVICE = 101;
    }
}
