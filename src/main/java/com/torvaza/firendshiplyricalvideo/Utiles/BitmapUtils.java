/*
 * Prepares pictures for video frames: decodeUprightBitmap loads a file upright, cropCenterFill
 * fills a frame by cropping, drawFitCenter shows the whole picture over a blurred fill, and
 * overlayWithAlpha blends two frames. The three drawing methods always create a new ARGB_8888
 * bitmap, so a caller chains them and then recycles the inputs it no longer needs.
 */
package com.torvaza.firendshiplyricalvideo.Utiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Builds the video frames' pictures. Every method returns a new bitmap and leaves its inputs as
 * they were, so the caller may recycle them.
 */
public class BitmapUtils {

    /**
     * Decodes the file and turns it by its EXIF orientation, so the picture stands upright.
     */
    public static Bitmap decodeUprightBitmap(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // Stays 0 when EXIF cannot be read or holds any other value, including the mirrored
        // orientations; the decoded picture is then returned as it is.
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The decoded original belongs to this method, so it is recycled once the turned copy
        // exists.
        bitmap.recycle();
        return rotated;
    }

    /**
     * Scales the picture to cover width x height and crops the overflow evenly from both sides.
     */
    public static Bitmap cropCenterFill(Bitmap src, int width, int height) {
        // Example: a 1000x500 picture going into 720x720 gets scale max(0.72, 1.44) = 1.44, so it
        // is drawn 1440x720 at left -360, and 360 px are cut from each side.
        float scale = Math.max((float) width / src.getWidth(), (float) height / src.getHeight());
        float scaledWidth = src.getWidth() * scale;
        float scaledHeight = src.getHeight() * scale;
        float left = (width - scaledWidth) / 2;
        float top = (height - scaledHeight) / 2;
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A null source rect scales the whole src into the destination rect, and the filter flag
        // smooths the scaling.
        new Canvas(out).drawBitmap(src, null, new RectF(left, top, left + scaledWidth, top + scaledHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /**
     * Draws the whole picture scaled to fit width x height, centred over the filled picture
     * blurred.
     */
    public static Bitmap drawFitCenter(Bitmap src, Bitmap filled, int width, int height, Context context) {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Bitmap blurred = BlurUtils.blur(filled, context);
        // The blurred bitmap is stretched over the full frame, so filled should already have the
        // frame's proportions, as cropCenterFill's output does.
        canvas.drawBitmap(blurred, null, new Rect(0, 0, width, height), paint);
        // When blur returns a separate bitmap, only that one is recycled, so the caller's filled
        // bitmap stays usable.
        if (blurred != filled) {
            blurred.recycle();
        }
        // Example: the same 1000x500 picture going into 720x720 gets min(0.72, 1.44) = 0.72, is
        // drawn 720x360 at top 180, and the blur shows in 180-pixel bands above and below.
        float scale = Math.min((float) width / src.getWidth(), (float) height / src.getHeight());
        float scaledWidth = src.getWidth() * scale;
        float scaledHeight = src.getHeight() * scale;
        float left = (width - scaledWidth) / 2;
        float top = (height - scaledHeight) / 2;
        canvas.drawBitmap(src, null, new RectF(left, top, left + scaledWidth, top + scaledHeight), paint);
        return out;
    }

    /**
     * Draws overlay over base with the given alpha (0 to 255).
     */
    public static Bitmap overlayWithAlpha(Bitmap base, Bitmap overlay, int alpha) {
        // The output takes base's size; overlay is drawn unscaled at the top-left corner, so any
        // part beyond base's size is cut off.
        Bitmap out = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(base, 0, 0, null);
        Paint paint = new Paint();
        // An alpha of 0 leaves only base visible; 255 draws overlay at its own opacity.
        paint.setAlpha(alpha);
        canvas.drawBitmap(overlay, 0, 0, paint);
        return out;
    }
}
