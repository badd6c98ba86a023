/*
 * Copies the body of a URL into an .mp3 file in the public music folder on a new thread, and
 * reports back on the main thread through a Handler bound to the main Looper. Each call posts
 * onStart, copies the response in 8 KB chunks while posting onProgress whenever the whole
 * percentage rises, and then posts onFinish. All three callbacks run in the order they were
 * posted, because they share that one Handler.
 */
package radios.selvedex.com.radios.Youtube;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.torrarel.appbase.Utilities.Action;
import com.torrarel.appbase.Utilities.ParamAction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a file in the background into the public music folder, named after its title. The
 * callbacks run on the main thread; progress is reported only when the size is known.
 */
public class FileDownloader {

    public static void Download(Context ctx, final String url, final String title, final Action onStart,
                                final ParamAction<Integer> onProgress, final Action onFinish) {
        final Handler main = new Handler(Looper.getMainLooper());
        final File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);

        new Thread(new Runnable() {
            @Override
            public void run() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onStart.Do();
                    }
                });
                try {
                    // Creates the music folder and any parents when absent. When the folder
                    // already exists this changes nothing.
                    folder.mkdirs();
                    URLConnection connection = new URL(url).openConnection();
                    long size = connection.getContentLengthLong();
                    InputStream in = connection.getInputStream();
                    // Slashes in the title become underscores so it stays a single file name; a
                    // title "A/B" is saved as "A_B.mp3".
                    OutputStream out = new FileOutputStream(new File(folder, title.replace('/', '_') + ".mp3"));
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int last = -1, read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        // With size 5,000,000 and done 8192, this gives 819200 / 5000000 = 0. When
                        // the server sends no length, getContentLengthLong returns -1, so percent
                        // stays -1 and the check below never posts. The value is final so the
                        // posted Runnable can capture it.
                        final int percent = size > 0 ? (int) (done * 100 / size) : -1;
                        // Posts only when the whole percentage rises, so there are at most 101
                        // posts (0 through 100) rather than one per chunk.
                        if (percent > last) {
                            last = percent;
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    onProgress.Do(percent);
                                }
                            });
                        }
                    }
                    out.close();
                    in.close();
                } catch (Exception e) {
                }
                // Posted after the try block, so onFinish runs whether the copy completed or
                // threw.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onFinish.Do();
                    }
                });
            }
        }).start();
    }
}
