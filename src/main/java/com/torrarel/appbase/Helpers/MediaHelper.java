/*
 * Bitmap and media utilities: save and load bitmaps, scale them down to size caps, make them
 * grayscale, start gallery and camera intents, look up drawables by name and list image paths from
 * MediaStore. Picking and photo capture only start activities, and their results come back through
 * the activity's result callback under the given request code.
 */
package com.torrarel.appbase.Helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.torrarel.appbase.Base.BaseActivity;
import com.torrarel.appbase.Utilities.ParamAction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MediaHelper
{
    /**
     * PNG is chosen when ".png" appears anywhere in the name, ignoring case; everything else is
     * JPEG at quality 100. Returns null only when the file cannot be opened or written.
     */
    public static String SaveBitmapTo(Bitmap image, String filename)
    {
        try
        {
            File file = new File(filename);
            FileOutputStream out = new FileOutputStream(file);

            Bitmap.CompressFormat cformat = Bitmap.CompressFormat.JPEG;
            if(filename.toLowerCase().contains(".png"))
                cformat = Bitmap.CompressFormat.PNG;

            // Quality 100 affects JPEG only; PNG is lossless and ignores it.
            image.compress(cformat, 100, out);
            out.close();

            return filename;
        }
        catch(IOException ex)
        {
            return null;
        }
    }

    public static String SaveBitmapTo(Bitmap image, String directory, String filename)
    {
        // Joins with one slash, so a directory that already ends in "/" gives a doubled separator.
        return SaveBitmapTo(image, directory + "/" + filename);
    }

    public static Bitmap BitmapFromFile(String filename)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // Returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(filename, options);
    }

    public static Bitmap ScaleBitmap(Bitmap input, float scale)
    {
        // Sizes are truncated to int. Example: scale 0.5 on a 101×51 bitmap gives 50×25.
        return Bitmap.createScaledBitmap(input, (int)(input.getWidth() * scale), (int)(input.getHeight() * scale), true);
    }

    public static Bitmap CapBitmapSize(Bitmap input, int max_width, int max_height)
    {
        // When no limit is exceeded, the input bitmap itself is returned, not a copy.
        Bitmap Return = input;

        // A limit of zero or less means that dimension is unrestricted
        if((max_width > 0 && Return.getWidth() > max_width) || (max_height > 0 && Return.getHeight() > max_height))
        {
            int nw = input.getWidth();
            int nh = input.getHeight();

            // Width and height are scaled by the same ratio, so the aspect ratio is kept. Trace
            // for a 4000×3000 image capped at 1000×500: the width pass gives 1000×750, then the
            // height pass with a ratio of about 0.667 gives 666×500.
            if(max_width > 0 && nw > max_width)
            {
                float ratio = (float)max_width / nw;
                nw = (int)(nw * ratio);
                nh = (int)(nh * ratio);
            }

            if(max_height > 0 && nh > max_height)
            {
                float ratio = (float)max_height / nh;
                nw = (int)(nw * ratio);
                nh = (int)(nh * ratio);
            }

            Return = Bitmap.createScaledBitmap(input, nw, nh, true);
        }

        return Return;
    }

    public static Bitmap CapBitmapWidth(Bitmap input, int max_width)
    {
        return CapBitmapSize(input, max_width, -1);
    }

    public static Bitmap CapBitmapHeight(Bitmap input, int max_height)
    {
        return CapBitmapSize(input, -1, max_height);
    }

    public static void toGrayscale(ImageView image)
    {
        ColorMatrix CM = new ColorMatrix();
        CM.setSaturation(0);

        ColorMatrixColorFilter CMCF = new ColorMatrixColorFilter(CM);
        // Only the view's drawing is filtered; the bitmap or drawable it shows keeps its colors.
        image.setColorFilter(CMCF);
    }

    public static Bitmap toGrayscale(Bitmap bm)
    {
        int width, height;
        height = bm.getHeight();
        width = bm.getWidth();

        // Draws through a zero-saturation filter into a new ARGB_8888 bitmap of the same size,
        // leaving the source bitmap unchanged.
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bm, 0, 0, paint);

        return bmpGrayscale;
    }

    public static void PickImageFromGallery(Activity act, int request_code, String title)
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Wraps the intent in a chooser with the given title; the chosen image URI arrives in
        // onActivityResult under request_code.
        act.startActivityForResult(Intent.createChooser(intent, title), request_code);
    }

    public static void PickImageFromGallery(BaseActivity act, int request_code, String title, ParamAction<BaseActivity.ActivityResult> listener)
    {
        // The listener is handed to the activity before the chooser starts, so it is in place when
        // the result comes back.
        act.AddOnActivityResult(listener);
        MediaHelper.PickImageFromGallery(act, request_code, title);
    }

    public static Uri TakePhoto(Activity act, int request_code, File storagefile, String providerName) throws Exception
    {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // providerName must be the authority of a FileProvider declared for the app whose paths
        // cover storagefile; otherwise getUriForFile throws IllegalArgumentException.
        Uri IMG_uri = FileProvider.getUriForFile(act, providerName, storagefile);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, IMG_uri);

        act.startActivityForResult(cameraIntent, request_code);

        // The camera writes the full image to this URI instead of returning it in the result
        // intent, so the caller keeps it to read the photo later.
        return IMG_uri;
    }

    public static Drawable DrawableByName(Context context, String name)
    {
        String pkg = context.getPackageName();

        // An unknown name gives id 0, and the getDrawable call below then throws
        // Resources.NotFoundException.
        int resourceId = context.getResources().getIdentifier(name, "drawable", pkg);

        return ContextCompat.getDrawable(context.getApplicationContext(), resourceId);
    }

    public static Bitmap BitmapFromDrawable(Context context, String name)
    {
        String pkg = context.getPackageName();

        int resourceId = context.getResources().getIdentifier(name, "drawable", pkg);

        return BitmapFactory.decodeResource(context.getResources(), resourceId);
    }

    public static ArrayList<String> getGalleryImages(Activity act)
    {
        Uri uri;
        Cursor cursor;
        int column_index_data;
        ArrayList<String> listOfAllImages = new ArrayList<String>();
        String absolutePathOfImage = null;
        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = { MediaStore.MediaColumns.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME };

        cursor = act.getContentResolver().query(uri, projection, null,
                null, null);

        // Paths come from the DATA column; external images are listed first, then internal ones.
        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        while (cursor.moveToNext())
        {
            absolutePathOfImage = cursor.getString(column_index_data);
            listOfAllImages.add(absolutePathOfImage);
        }

        uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;

        // The first cursor is closed before the variable is reused for the internal query.
        cursor.close();
        cursor = act.getContentResolver().query(uri, projection, null, null, null);

        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        while (cursor.moveToNext())
        {
            absolutePathOfImage = cursor.getString(column_index_data);
            listOfAllImages.add(absolutePathOfImage);
        }

        cursor.close();

        return listOfAllImages;
    }
}
