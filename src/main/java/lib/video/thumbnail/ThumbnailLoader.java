/*
 * Set activity, path and target before load: path is read on the new thread and target on the UI
 * thread, so a setter called during a load changes what that load uses; each load starts its own
 * thread.
 */
package lib.video.thumbnail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

/**
 * Makes a video's thumbnail on a background thread and shows it in the target ImageView on the
 * activity's UI thread. Kind "mini" gives MINI_KIND (512 x 384), any other MICRO_KIND (96 x 96).
 */
public class ThumbnailLoader {
    private Activity activity;
    private String path;
    private ImageView target;
    private String kind;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTarget(ImageView target) {
        this.target = target;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void load() {
        // An unset or null kind is not "mini", so it gives the micro thumbnail.
        final int thumbKind = "mini".equals(kind) ? MediaStore.Images.Thumbnails.MINI_KIND : MediaStore.Images.Thumbnails.MICRO_KIND;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // createVideoThumbnail returns null when the video cannot be decoded; that null
                // then clears the ImageView.
                final Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(path, thumbKind);
                // Views may only be changed on the UI thread, hence the hop back through the
                // activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        target.setImageBitmap(thumbnail);
                    }
                });
            }
        }).start();
    }
}
