/*
 * Turns a set of numbered photos into a video in a background service. onHandleIntent draws, for
 * each image, a run of zoom frames and then nine masked transition frames into the next image,
 * watermarks each one and saves it as a numbered JPEG in a temp folder. It then builds an ffmpeg
 * command that lays a template video over the frame sequence, and runFfmpeg runs it without
 * waiting for it to finish. Progress goes to VideoProcessingScreen and to notification 500: stage
 * one while drawing, stage two while encoding. The static flag VideoProcessingScreen.isDestroyed
 * is checked throughout to stop the work early. onCreate loads the ffmpeg binary before any intent
 * is handled, and setCompleteListener must be called before encoding ends, because onFinish passes
 * the video path to that listener.
 */
package com.torvaza.firendshiplyricalvideo.Service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.torvaza.firendshiplyricalvideo.Activitys.VideoProcessingScreen;
import com.torvaza.firendshiplyricalvideo.R;
import com.torvaza.firendshiplyricalvideo.Utiles.App;
import com.torvaza.firendshiplyricalvideo.Utiles.MessageCallback;
import com.torvaza.firendshiplyricalvideo.Utiles.BitmapUtils;
import app.database.TestDataHelper;
import storage.file.util.cleanup.DirectoryCleaner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class VideoGenerateServices extends IntentService {
    /**
     * Obtained and loaded in onCreate. runFfmpeg uses it to run the command and to kill the
     * process when encoding ends or is aborted.
     */
    FFmpeg ffmpeg;
    /**
     * Holds the intent being handled so that onFinish can stop the service with it once encoding
     * is over.
     */
    Intent intent;
    /**
     * Taken from the "ImageCount" extra, with 3 as the default. It sets the number of passes in
     * the main loop, the zoom frames per image, each image's progress share and where the image
     * indices wrap to 0.
     */
    int imageCount;
    String outputPath;
    /**
     * Absolute paths img00.jpg, img01.jpg and so on in the images folder, built from the number of
     * files found there rather than from their names.
     */
    ArrayList<String> imagePaths;
    /**
     * Names of effect records. For each image one name is picked at random and looked up through
     * TestDataHelper; the rows it returns supply the transition masks.
     */
    ArrayList<String> img_effects_list_int = new ArrayList<>();
    /**
     * Created on the first updateProgressNotification call. While it is null, no progress
     * notification has been posted yet.
     */
    NotificationCompat.Builder notificationBuilder;
    /**
     * Progress within the current image, from 0 up to progressPerImage. It is recomputed after
     * every zoom frame and added to progressBase before it is shown.
     */
    int progress = 0;
    /**
     * Decoded from app_icon1.png in onHandleIntent. It must be set before addWatermarkOverlay
     * runs, because every saved frame passes through that method.
     */
    Bitmap watermarkBitmap;
    /**
     * Left edge of the watermark, chosen so that the watermark ends 15 px from the right side of
     * the screen.
     */
    int watermarkX;

    /**
     * Static, so it is shared by every instance. onFinish calls it with the output path only when
     * encoding did not fail.
     */
    public static MessageCallback videoCompleteListener;
    /**
     * Fetched the first time the notification is built. cancelNotification wraps every use of it
     * in try/catch, so a call made before that point does not throw.
     */
    NotificationManager mNotifyManager;

    public VideoGenerateServices() {
        // The platform uses this no-argument constructor. It passes the class name on as the name
        // of the IntentService worker thread.
        this(VideoGenerateServices.class.getName());
    }

    public VideoGenerateServices(String name) {
        super(name);
    }


    /**
     * Copies the watermark image from the assets into the app folder
     */
    public static void copyAssetIcon(Context context, String name) {
        // The target is always app_icon1.png in App.appPath, whatever the name argument is. If
        // that file already exists, nothing is copied, so the first copy stays in place.
        File outFile = new File(App.appPath, "app_icon1.png");
        if (!outFile.exists()) {
            Bitmap watermarkBitmap = null;
            // try-with-resources closes the asset stream. Any IOException is only printed, which
            // leaves the watermark file missing for the decode in onHandleIntent.
            try (InputStream assetStream = context.getAssets().open(name)) {
                watermarkBitmap = BitmapFactory.decodeStream(assetStream);

                try (FileOutputStream fileOutputStream = new FileOutputStream(outFile)) {
                    // PNG is lossless, so Bitmap.compress ignores the quality value of 100 here.
                    watermarkBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the temp frame folder, emptied of the frames an earlier run left there and created
     * if needed.
     */
    public static File getTempImagesDir() {
        // The folder is App.tempPath/tempImages. Each call wipes it, so the File that
        // onHandleIntent gets once before drawing is reused for the whole run. Calling this method
        // again before ffmpeg has read the frames would delete them.
        File file = new File(App.tempPath, "tempImages");
        if (file.exists()) {
            // File.delete only removes a directory that is empty, so the contents are cleaned out
            // first. The folder is then created again below.
            DirectoryCleaner.clean(file);
            file.delete();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Load ffmpeg
     */
    private void loadFfmpeg() {
        try {
            // loadBinary works asynchronously. A failure reported through the callback, and an
            // FFmpegNotSupportedException thrown at once, both end in the same "Device not
            // supported" toast.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    showUnsupportedDialog();
                }

                @Override
                public void onSuccess() {
                    super.onSuccess();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedDialog();
        }
    }

    /**
     * Sets the listener that receives the path of the finished video
     */
    public static void setCompleteListener(MessageCallback listener) {
        // Because the field is static, the last listener set wins for every run of the service.
        videoCompleteListener = listener;

    }

    /**
     * Tells the user that the device is not supported
     */
    private void showUnsupportedDialog() {
        // A service has no window to show a dialog in, so the message goes out as a toast.
        Toast.makeText(getApplicationContext(), "Device not supported", Toast.LENGTH_SHORT).show();

    }

    /**
     * Draws the watermark as an overlay on the given bitmap
     */

    public Bitmap addWatermarkOverlay(Bitmap source) {
        // The result is always screen-sized. The source is drawn unscaled at 0,0 and the watermark
        // at (watermarkX, 15) on top of it, so each saved frame carries the watermark in its
        // top-right corner.
        Bitmap finalBitmap = Bitmap.createBitmap(App.screenWidth, App.screenHeight, source.getConfig());
        Canvas canvas = new Canvas(finalBitmap);
        canvas.drawBitmap(source, new Matrix(), new Paint());
        canvas.drawBitmap(watermarkBitmap, watermarkX, 15, new Paint());
        return (finalBitmap);
    }

    /**
     * Whether the device runs Android Oreo or later
     */
    public Boolean isOreoOrLater() {
        // Decides whether a notification channel is created and whether the progress notification
        // is started in the foreground or only posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Crops the border of the image and scales it to the video size.
     * zoomType selects how much of the border is cropped (0 or 1).
     */
    public Bitmap cropAndScale(int zoomType, Bitmap image) {
        // Stays null for any zoomType other than 0 or 1, or when the crop throws. The caller then falls
        // back to the uncropped bitmap.
        Bitmap newBitMapCropAndScale = null;
        if (zoomType == 0) {
            try {
                // 0.0015 and 0.1035 equal (1 − 0.997) / 2 and (1 − 0.793) / 2. These are the crop
                // ratios one 0.003 step away from 1 and from 0.79, the starting values of the two
                // zoom types. The window starts at xOffset, yOffset and keeps the size minus three times the offset.
                // A 720-wide bitmap with zoomType = 1 starts at x 74 and keeps 720 − 222 = 498 columns
                // before scaling.
                double cropRatio = 0.0015000000000000013;
                int xOffset = (int) (image.getWidth() * cropRatio);
                int yOffset = (int) (image.getHeight() * cropRatio);
                Bitmap source = Bitmap.createBitmap(image, xOffset, yOffset
                        , image.getWidth() - (xOffset * 3), image.getHeight() - (yOffset * 3), null, true);
                newBitMapCropAndScale = Bitmap.createScaledBitmap(source, App.screenWidth, App.screenHeight, false);
                // The intermediate crop is released once the scaled copy exists. The caller keeps
                // only the scaled result.
                source.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (zoomType == 1) {
            try {
                double cropRatio = 0.10349999999999998;
                int xOffset = (int) (image.getWidth() * cropRatio);
                int yOffset = (int) (image.getHeight() * cropRatio);
                Bitmap source = Bitmap.createBitmap(image, xOffset, yOffset
                        , image.getWidth() - (xOffset * 3), image.getHeight() - (yOffset * 3), null, true);
                newBitMapCropAndScale = Bitmap.createScaledBitmap(source, App.screenWidth, App.screenHeight, false);
                source.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // System.gc is only a hint to the runtime, called after each crop to ease memory pressure
        // from large bitmaps.
        System.gc();
        return newBitMapCropAndScale;
    }

    /**
     * Crops the image for the given zoom step (0 = zoom out, 1 = zoom in).
     * The cropped result is discarded; the input bitmap is returned.
     */
    public Bitmap cropForEffect(int zoomEffectType, int count, Bitmap croppedBitmap) {
        if (zoomEffectType == 0) {
            // The ratio is half of count steps of 0.003 away from a full frame. For count = 41, 1
            // − 0.123 = 0.877 and the offset ratio is 0.0615. A larger count can make the window
            // width negative, and createBitmap then throws into the catch below.
            double ratio = (1 - (count * 0.003));
            ratio = (1 - ratio) / 2;
            try {
                int xOffset = (int) (croppedBitmap.getWidth() * ratio);
                int yOffset = (int) (croppedBitmap.getHeight() * ratio);
                Bitmap source = Bitmap.createBitmap(croppedBitmap, xOffset, yOffset
                        , croppedBitmap.getWidth() - (xOffset * 3), croppedBitmap.getHeight() - (yOffset * 3), null, true);
                Bitmap.createScaledBitmap(source, App.screenWidth, App.screenHeight, false);
                source.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (zoomEffectType == 1) {
            // This starts from 0.79 instead. For count = 41, 0.79 + 0.123 = 0.913, and the offset
            // ratio is (1 − 0.913) / 2 = 0.0435.
            double ratio = (0.79 + (count * 0.003));
            ratio = (1 - (ratio)) / 2;
            try {
                int xOffset = (int) (croppedBitmap.getWidth() * ratio);
                int yOffset = (int) (croppedBitmap.getHeight() * ratio);
                Bitmap source = Bitmap.createBitmap(croppedBitmap, xOffset, yOffset
                        , croppedBitmap.getWidth() - (xOffset * 3), croppedBitmap.getHeight() - (yOffset * 3), null, true);
                Bitmap.createScaledBitmap(source, App.screenWidth, App.screenHeight, false);
                source.recycle();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        System.gc();
        System.gc();
        // Because the argument comes back unchanged, the zoom loops in onHandleIntent always crop
        // from the full screen-sized frame.
        return croppedBitmap;

    }

    /**
     * Runs the ffmpeg binary that makes the video from the images
     */
    public void runFfmpeg(String[] cmdAll, int frameCount, String outputPath) {

        try {
            // execute returns at once and the handler methods run later. onHandleIntent therefore
            // returns while encoding is still going on, and onFinish does the cleanup and stops
            // the service.
            ffmpeg.execute(cmdAll, new ExecuteBinaryResponseHandler() {
                // onFinish follows onFailure too; then the listener is not told of a video
                boolean failed;

                @Override
                public void onSuccess(String message) {
                    // Success kills any leftover ffmpeg process and removes the progress
                    // notification. The listener call and cleanup are left to onFinish, which
                    // follows.
                    ffmpeg.killRunningProcesses();
                    cancelNotification();

                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFailure(String message) {
                    failed = true;
                    ffmpeg.killRunningProcesses();
                    cancelNotification();
                    Log.e("execFFmpegBinary", "onFailure");
                    Toast.makeText(getApplicationContext(), "Video not created", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onProgress(String message) {
                    // If the screen has been closed, encoding is stopped at the next progress line
                    // and no more progress is shown.
                    if (VideoProcessingScreen.isDestroyed) {
                        ffmpeg.killRunningProcesses();
                        cancelNotification();
                        return;
                    }
                    try {
                        // Progress lines that do not contain "fps" are ignored. For a line such as
                        // "frame=  120 fps=…", substring(6) skips "frame=" and the spaces are
                        // removed before parsing. Any other layout makes parseFloat throw into the
                        // inner catch, which only logs.
                        int fpsIndex = message.indexOf("fps");
                        if (fpsIndex != -1) {
                            try {
                                // the frame number sits between "frame=" and "fps"
                                float frame = Float.parseFloat(message.substring(6, fpsIndex).replace(" ", ""));
                                Log.e("s", String.valueOf(frame));

                                if (!(frame == 0)) {
                                    // This is the percent of frames encoded: frame 120 of 241
                                    // gives 49. Values over 100 are clamped, and frame 0 is
                                    // skipped. loggedPercent only feeds the log.
                                    float encodedShare = frame / frameCount;
                                    // frameCount is the number of files in the temp folder when
                                    // the command was built, so the percent is measured against
                                    // the frames actually written.
                                    int percent = (int) (encodedShare * 100);
                                    float loggedPercent = frame / 600;
                                    loggedPercent = loggedPercent * 100;
                                    Log.e("pervalue", String.valueOf(loggedPercent));
                                    if (percent > 100) {
                                        VideoProcessingScreen.updateProgress(false, 100);
                                        updateProgressNotification(100, false);
                                    } else {
                                        VideoProcessingScreen.updateProgress(false, percent);
                                        updateProgressNotification(percent, false);
                                    }

                                }
                            } catch (Exception e) {
                                Log.e("error", e.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        updateProgressNotification(0, false);
                    }
                }

                @Override
                public void onFinish() {
                    Log.e("execFFmpegBinary", "onFinish");
                    // Makes sure the output folder exists. mkdirs already creates every missing
                    // parent, so the mkdir after it finds the folder already made.
                    File videoDir = new File(App.lyriVidStatusPath);
                    if (!(videoDir.exists())) {
                        videoDir.mkdirs();
                        videoDir.mkdir();
                    }
                    // getTempImagesDir has just emptied and recreated the folder, so this loop
                    // only deletes whatever the cleaning left behind.
                    File[] tempFiles = getTempImagesDir().listFiles();
                    for (File f : tempFiles) {
                        try {
                            f.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // App.tempImagesPath is a separate folder. It is deleted only if it is empty,
                    // since File.delete cannot remove a folder with files in it, and then created
                    // again if missing.
                    File dir = new File(App.tempImagesPath);
                    if (dir.exists())
                        dir.delete();
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // Clears the running flag that onHandleIntent set at the start of the run.
                    VideoProcessingScreen.isCancelled = false;
                    VideoGenerateServices.this.outputPath = outputPath;
                    if (!failed) {
                        // videoCompleteListener must have been set by now. A null listener throws
                        // here, before the notification is cancelled and the service is stopped.
                        videoCompleteListener.onMessage(outputPath);
                    }
                    if (notificationBuilder != null) {
                        // Notification 500 is the single id used for progress everywhere in this
                        // class.
                        mNotifyManager.cancel(500);
                    }
                    if (intent != null) {
                        try {
                            // Stops the service with the intent that started it. stopSelf below
                            // does the same from inside, and both are wrapped so that an error
                            // only gets printed.
                            stopService(intent);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    try{
                        cancelNotification();
                        stopSelf();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Thrown when another ffmpeg command is still running. The command is not run, so
            // onFinish never happens: the frames stay in the temp folder and the listener is not
            // called.
            Log.e("execFFmpegBinary", "Cresh ");
            e.printStackTrace();
            cancelNotification();
        }

    }

    public void cancelNotification() {
        // From Oreo on, the notification was attached with startForeground, so it is also detached
        // here with stopForeground(true), which removes it. Before Oreo, cancelling it is enough.
        if (isOreoOrLater()) {
            try {
                mNotifyManager.cancel(500);
                stopForeground(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                mNotifyManager.cancel(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shows or updates the progress notification
     */
    @SuppressLint("NewApi")
    public void updateProgressNotification(int progress, Boolean stage1) {
        // Once the screen is gone, no notification is created or updated, and any existing one is
        // cancelled.
        if (VideoProcessingScreen.isDestroyed) {
            cancelNotification();

        } else {
            // The first call builds the notification, creates the channel and posts it. Later
            // calls only change the text and the bar, so setOngoing, priority and color are set
            // just once.
            if (notificationBuilder == null) {
                // The app name string serves as the channel id. On Oreo and later the builder's
                // notifications go to that channel, which is created below.
                String CHANNEL_ID = getString(R.string.app_name);
                if (isOreoOrLater()) {
                    // Both branches build the same notification. Only the Oreo branch sets the
                    // accent color.
                    notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
                    notificationBuilder.setSmallIcon(R.drawable.logo);
                    notificationBuilder.setAutoCancel(false);
                    notificationBuilder.setProgress(100, progress, false);
                    notificationBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.startcolor));

                } else {
                    notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
                    notificationBuilder.setSmallIcon(R.drawable.logo);
                    notificationBuilder.setAutoCancel(false);
                    notificationBuilder.setProgress(100, progress, false);

                }
                notificationBuilder.setOngoing(true);
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                // stage1 is true while frames are rendered (stage 1) and false while ffmpeg encodes
                // (stage 2).
                if (stage1) {
                    notificationBuilder.setContentText("Image Processing (1/2)");
                } else {
                    notificationBuilder.setContentText("Processes (2/2)");
                }
                mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                if (isOreoOrLater()) {
                    // The channel is created with low importance. Creating a channel that already
                    // exists with the same id has no effect.
                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "name", NotificationManager.IMPORTANCE_LOW);
                    mNotifyManager.createNotificationChannel(notificationChannel);
                }
                if (isOreoOrLater()) {
                    try {
                    // On Oreo and later the service becomes a foreground service with notification
                    // 500. getNotification is the older name for build.
                    startForeground(500, notificationBuilder.getNotification());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                    // Before Oreo the notification is only posted, and the service stays in the
                    // background.
                    mNotifyManager.notify(500, notificationBuilder.build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                if (stage1) {
                    notificationBuilder.setContentText("Image Processing (1/2)");
                } else {
                    notificationBuilder.setContentText("Processes (2/2)");
                }
                notificationBuilder.setProgress(100, progress, false);
                // Later updates are posted with the same id, so they replace the foreground
                // notification rather than adding a new one.
                mNotifyManager.notify(500, notificationBuilder.build());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // FFmpeg.getInstance returns a shared instance. Loading its binary starts here, before the
        // worker thread handles the intent.
        ffmpeg = FFmpeg.getInstance(this);
        loadFfmpeg();
    }

    @Override
    public void onDestroy() {
        // Makes sure the progress notification does not stay behind once the service ends,
        // whichever path ended it.
        cancelNotification();
        super.onDestroy();
    }

    /**
     * Renders the zoom and transition frames of all images into the temp folder
     * and then starts ffmpeg to make the video from them.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        // Kept in a field so that the asynchronous onFinish can pass it to stopService.
        this.intent = intent;

        isOreoOrLater();
        {
            // Marks a run in progress until onFinish resets it to false.
            VideoProcessingScreen.isCancelled = true;
            File imageFolder = new File(App.appPath);
            if (!imageFolder.exists()) {

                imageFolder.mkdirs();

            }
            // The source photos are read from the images folder under App.appPath. It is created
            // if missing, and an empty folder yields no paths.
            File imagesFolder = new File(imageFolder, "/images/");
            if (!imagesFolder.exists()) {

                imagesFolder.mkdirs();

            }
            // With an ImageCount of 0, the division that computes progressPerImage below throws
            // ArithmeticException.
            imageCount = intent.getIntExtra("ImageCount", 3);
            File[] files = imagesFolder.listFiles();
            imagePaths = new ArrayList<>();
            // Paths are built only when the folder holds at least two files, and their names come
            // from the loop index, not from the files listed. With fewer files the list stays
            // empty: each get in the loop then throws, and the outer catch moves on to the next
            // image.
            if (files != null && files.length > 1) {

                for (int i = 0; i < files.length; i++) {
                    // %02d pads to two digits, giving img00.jpg to img99.jpg. Index 100 and above
                    // gives img100.jpg and so on.
                    String imageFileName = String.format("img%02d.jpg", i);
                    File imageFile = new File(imagesFolder, imageFileName);
                    imagePaths.add(imageFile.getAbsolutePath());
                }
            }

            // Makes sure the watermark PNG exists in the app folder before it is decoded just
            // below.
            copyAssetIcon(getApplicationContext(), "app_icon1.png");
            img_effects_list_int = new ArrayList<>();
            // Each name is the key of one group of effect rows. One group is picked per image to
            // drive its nine transition frames.
            img_effects_list_int.add("effect1");
            img_effects_list_int.add("effect2");
            img_effects_list_int.add("effect3");
            img_effects_list_int.add("effect4");
            img_effects_list_int.add("effect5");
            img_effects_list_int.add("effect6");
            img_effects_list_int.add("effect7");
            img_effects_list_int.add("effect8");
            img_effects_list_int.add("effect9");
            img_effects_list_int.add("effect10");
            img_effects_list_int.add("effect12");
            img_effects_list_int.add("effect13");
            img_effects_list_int.add("effect14");
            img_effects_list_int.add("effect15");
            img_effects_list_int.add("effect16");
            TestDataHelper testDataHelper = new TestDataHelper(getApplicationContext());
            // This is the share of stage-one progress per image; with 5 images it is 15. It is
            // added to progressBase = i * 100 / imageCount (0, 20, 40, 60, 80), so the last image runs from
            // 80 to 95. imageCount must be at least 1, or this division throws.
            int progressPerImage = 75 / imageCount;
            // nextIndex starts one image ahead of currentIndex, so the transition from image 0
            // goes into image 1.
            int nextIndex = 1;
            // running number of the frame files written to the temp folder
            int count = 0;
            // If app_icon1.png could not be copied, decodeFile returns null and getWidth on the
            // next line throws before any frame is drawn.
            watermarkBitmap = BitmapFactory.decodeFile(new File(App.appPath, "app_icon1.png").getAbsolutePath(),
                    new BitmapFactory.Options());
            // With a 720-wide screen and a 100-wide watermark, watermarkX = 720 − 115 = 605.
            watermarkX = App.screenWidth - (watermarkBitmap.getWidth() + 15);
            int zoomType;
            Random random = new Random();
            int currentIndex = 0;
            // Only the first image gets its zoom type here. Each later image takes the
            // nextZoomType that was picked when the image before it was drawn.
            zoomType = random.nextInt(2);
            // Cleans out frames from an earlier run once, before the first frame of this run is
            // written.
            File tempImagesDir = getTempImagesDir();
            for (int i = 0; i < imageCount; i++) {
                {
                    // If the screen is closed, the method returns: ffmpeg never runs and no
                    // listener is called.
                    if (VideoProcessingScreen.isDestroyed) {
                        return;
                    }
                    // currentIndex indexes the current image and nextIndex the next one, starting
                    // one ahead. Both wrap to 0 at imageCount, so for the last image nextIndex
                    // points back to the first.
                    if (currentIndex == imageCount && imagePaths.size() <= currentIndex) {
                        currentIndex = 0;
                    }
                    if (nextIndex == imageCount && imagePaths.size() <= nextIndex) {
                        nextIndex = 0;
                    }
                    try {
                        // The two BitmapUtils helpers build a screen-sized frame from the photo,
                        // which is then scaled to exactly App.screenWidth × App.screenHeight. The
                        // decoded original and the fill bitmap are released straight after.
                        Bitmap bitmapImage = BitmapUtils.decodeUprightBitmap(imagePaths.get(currentIndex));
                        Bitmap croppedBitmap;
                        Bitmap filledBitmap = BitmapUtils.cropCenterFill(bitmapImage, App.screenWidth, App.screenHeight);
                        croppedBitmap = BitmapUtils.drawFitCenter(bitmapImage, filledBitmap, App.screenWidth, App.screenHeight, this);
                        croppedBitmap = Bitmap.createScaledBitmap(croppedBitmap, App.screenWidth, App.screenHeight, false);
                        filledBitmap.recycle();
                        bitmapImage.recycle();
                        System.gc();
                        Bitmap tempBitmap;
                        try {
                            // This decodes the following image in the same way. It is used both as
                            // the target of the transition and as the source of the next image's
                            // pre-crop.
                            bitmapImage = BitmapUtils.decodeUprightBitmap(imagePaths.get(nextIndex));
                            Bitmap filledBitmap2 = BitmapUtils.cropCenterFill(bitmapImage, App.screenWidth, App.screenHeight);
                            Bitmap bitmapImage2 = BitmapUtils.drawFitCenter(bitmapImage, filledBitmap2, App.screenWidth, App.screenHeight, this);
                            bitmapImage2 = Bitmap.createScaledBitmap(bitmapImage2, App.screenWidth, App.screenHeight, false);
                            tempBitmap = bitmapImage2;
                            filledBitmap2.recycle();
                            bitmapImage.recycle();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The retry repeats the same decode and then sets nextIndex to 0. The
                            // increment below then makes it 1. If the retry throws as well, the
                            // outer catch skips the image.
                            bitmapImage = BitmapUtils.decodeUprightBitmap(imagePaths.get(nextIndex));
                            Bitmap filledBitmap2 = BitmapUtils.cropCenterFill(bitmapImage, App.screenWidth, App.screenHeight);
                            Bitmap bitmapImage2 = BitmapUtils.drawFitCenter(bitmapImage, filledBitmap2, App.screenWidth, App.screenHeight, this);
                            bitmapImage2 = Bitmap.createScaledBitmap(bitmapImage2, App.screenWidth, App.screenHeight, false);
                            filledBitmap2.recycle();
                            bitmapImage.recycle();
                            tempBitmap = bitmapImage2;
                            nextIndex = 0;
                        }
                        // Both indices move on and wrap at imageCount. With three images, the
                        // pairs are (0,1), (1,2) and (2,0).
                        currentIndex++;
                        nextIndex++;
                        if (currentIndex == imageCount) {
                            currentIndex = 0;
                        }
                        if (nextIndex == imageCount) {
                            nextIndex = 0;
                        }
                        try {
                            System.gc();
                            int progressBase;
                            int xOffset = 0;
                            File imageFile = null;
                            int yOffset;
                            // A random effect name is looked up. Its cursor is read one row per
                            // transition frame, and each row's "images" blob is one mask.
                            Cursor effectCursor = testDataHelper.getTestData(img_effects_list_int.get(new Random().nextInt(img_effects_list_int.size())));
                            effectCursor.moveToFirst();
                            // This is the zoom type for the next image, 0 or 1. It is handed to zoomType
                            // at the end of this pass.
                            int nextZoomType = new Random().nextInt(2);
                            String format;
                            int frames;
                            // With five images, i = 3 gives progressBase = 60.
                            progressBase = (i * 100) / imageCount;
                            // Both branches compute the same thing. With five images, 250 / 5 − 9
                            // = 41 zoom frames plus 9 transition frames gives 50 frames per image.
                            // The last image gets only its 41, so there are 241 frames in all.
                            // From 28 images upward the result is zero or less, and no zoom frames
                            // are drawn.
                            if (imageCount < 9) {

                                frames = 250 / imageCount;
                            } else {

                                frames = 250 / imageCount;
                            }
                            frames = frames - 9;

                            // number of zoom frames for this image
                            int zoomFrames = frames;
                            // This is the next image, pre-cropped for the zoom type nextZoomType it will
                            // start with. It is the source of the transition frames below.
                            Bitmap nextCropped = cropAndScale(nextZoomType, tempBitmap);
                            croppedBitmap = cropForEffect(zoomType, zoomFrames, croppedBitmap);
                            // For type 0 the crop offset grows by 0.0015 of the size with each
                            // frame, so the visible window shrinks steadily. For type 1 the window
                            // starts small and widens.
                            if (zoomType == 0) {
                                int zoomFrame = 0;
                                double scale = 1;
                                while (zoomFrame < zoomFrames) {
                                    try {
                                        if (VideoProcessingScreen.isDestroyed) {
                                            return;
                                        }
                                        double cropRatio = 0;
                                        try {
                                            // count moves on as soon as the name is made, so a
                                            // frame that then fails to be written leaves a gap in
                                            // the numbering. In the type 1 loop it moves on only
                                            // after a successful write.
                                            format = String.format("img%02d.jpg", count++);
                                            imageFile = new File(tempImagesDir, format);
                                            // scale falls from 1 by 0.003 per frame, so
                                            // cropRatio runs 0.0015, 0.003, and so on.
                                            scale = scale - 0.003;
                                            cropRatio = (1 - scale) / 2;
                                            xOffset = (int) (croppedBitmap.getWidth() * cropRatio);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // When this step fails, progress and zoomFrame move on
                                            // here, and again at the end of the pass, so one frame
                                            // is skipped.
                                            progress = zoomFrame * progressPerImage / zoomFrames;
                                            VideoProcessingScreen.updateProgress(true, progress + progressBase);
                                            updateProgressNotification(progress + progressBase, true);
                                            zoomFrame++;
                                        }
                                        try {
                                            yOffset = (int) (croppedBitmap.getHeight() * cropRatio);
                                            Bitmap source = Bitmap.createScaledBitmap(Bitmap.createBitmap(croppedBitmap, xOffset, yOffset
                                                    , croppedBitmap.getWidth() - (xOffset * 3), croppedBitmap.getHeight() - (yOffset * 3), null, true),
                                                    App.screenWidth, App.screenHeight, false);
                                            Bitmap frameBitmap = addWatermarkOverlay(source);
                                            // Any older file with the same number is deleted
                                            // before the new frame is written.
                                            if (imageFile.exists()) {
                                                imageFile.delete();
                                            }
                                            try {
                                                FileOutputStream fos = new FileOutputStream(imageFile);
                                                // JPEG at quality 100, so the frames lose as little
                                                // as possible before ffmpeg encodes them again.
                                                frameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                                fos.close();
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            source.recycle();
                                            frameBitmap.recycle();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            progress = zoomFrame * progressPerImage / zoomFrames;
                                            VideoProcessingScreen.updateProgress(true, progress + progressBase);
                                            updateProgressNotification(progress + progressBase, true);
                                            zoomFrame++;
                                        }
                                        // With progressPerImage 15 and 41 zoom frames, zoomFrame
                                        // 20 gives 20 × 15 / 41 = 7. With progressBase 40 the
                                        // screen then shows 47.
                                        progress = zoomFrame * progressPerImage / zoomFrames;
                                        VideoProcessingScreen.updateProgress(true, progress + progressBase);
                                        updateProgressNotification(progress + progressBase, true);
                                        zoomFrame++;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // A failed pass advances i, so the outer loop skips one
                                        // image.
                                        i++;
                                    }
                                }
                                System.gc();
                            } else if (zoomType == 1) {
                                double scale = 0.79;
                                int zoomFrame = 0;
                                while (zoomFrame < zoomFrames) {
                                    try {
                                        if (VideoProcessingScreen.isDestroyed) {
                                            return;
                                        }
                                        double cropRatio = 0;
                                        try {
                                            format = String.format("img%02d.jpg", count);
                                            imageFile = new File(tempImagesDir, format);
                                            // scale starts at 0.79 and rises 0.003 per frame, so
                                            // cropRatio runs 0.1035, 0.102, and so on. After 41
                                            // frames it is down to 0.0435. Past 70 frames scale
                                            // passes 1, and the ratio stays at 0 (the whole
                                            // image), since Bitmap.createBitmap rejects a
                                            // negative offset. count moves on only for a written
                                            // frame, leaving no gap.
                                            scale = scale + 0.003;
                                            cropRatio = Math.max(0, (1 - (scale)) / 2);
                                            xOffset = (int) (croppedBitmap.getWidth() * cropRatio);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            progress = zoomFrame * progressPerImage / zoomFrames;
                                            VideoProcessingScreen.updateProgress(true, progress + progressBase);
                                            updateProgressNotification(progress + progressBase, true);
                                            zoomFrame++;
                                        }
                                        try {
                                            yOffset = (int) (croppedBitmap.getHeight() * cropRatio);
                                            // Offsets stay at zero or above because of the
                                            // Math.max above, so the window never reaches past the
                                            // bitmap's edges.
                                            Bitmap source = Bitmap.createBitmap(croppedBitmap, xOffset, yOffset
                                                    , croppedBitmap.getWidth() - (xOffset * 3), croppedBitmap.getHeight() - (yOffset * 3), null, true);
                                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(source, App.screenWidth, App.screenHeight, false);
                                            Bitmap frameBitmap = addWatermarkOverlay(scaledBitmap);
                                            if (imageFile.exists()) {
                                                imageFile.delete();
                                            }
                                            try {
                                                FileOutputStream fos = new FileOutputStream(imageFile);
                                                frameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                                fos.close();
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            scaledBitmap.recycle();
                                            frameBitmap.recycle();
                                            count++;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            progress = zoomFrame * progressPerImage / zoomFrames;
                                            VideoProcessingScreen.updateProgress(true, progress + progressBase);
                                            updateProgressNotification(progress + progressBase, true);
                                            zoomFrame++;
                                        }
                                        progress = zoomFrame * progressPerImage / zoomFrames;
                                        VideoProcessingScreen.updateProgress(true, progress + progressBase);
                                        updateProgressNotification(progress + progressBase, true);
                                        zoomFrame++;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        i++;
                                    }
                                }
                                System.gc();
                            }
                            // transition frames towards the next image, masked by the effect images from the database
                            if (i != imageCount - 1) {
                                // The next image is used in the crop it will open with. If
                                // cropAndScale returned null, the plain screen-sized image is used
                                // instead.
                                Bitmap maskBitmap = nextCropped == null ? tempBitmap : nextCropped;
                                // These nine frames are the ones that were kept back by
                                // subtracting 9 from the zoom frame count.
                                for (int transitionFrame = 0; transitionFrame < 9; transitionFrame++) {
                                    if (VideoProcessingScreen.isDestroyed) {
                                        return;
                                    }
                                    try {
                                        // Reads the mask from the cursor's current row, and the
                                        // cursor moves one row per frame. If there are fewer than
                                        // nine rows, reading past the end throws: the catch then
                                        // counts the frame as done and moves past one more.
                                        byte[] effectBytes = effectCursor.getBlob(effectCursor.getColumnIndex("images"));
                                        Bitmap iconImage = BitmapFactory.decodeByteArray(effectBytes, 0, effectBytes.length);
                                        Bitmap mutableMergedBitmap = Bitmap.createBitmap(App.screenWidth, App.screenHeight, Bitmap.Config.ARGB_8888);
                                        Canvas canvas = new Canvas(mutableMergedBitmap);
                                        Paint canvasPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                        // DST_IN keeps the next image's pixels only where the mask
                                        // is opaque and takes their alpha from the mask. So the
                                        // first drawBitmap must put down the next image before the
                                        // mask is drawn over it.
                                        canvasPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                                        canvas.drawBitmap(maskBitmap, 0, 0, null);
                                        canvas.drawBitmap(iconImage, 0, 0, canvasPaint);
                                        canvasPaint.setXfermode(null);
                                        Bitmap overlayBitmap = null;
                                        try {
                                            // The current image and the masked next image are
                                            // combined by BitmapUtils.overlayWithAlpha. If that
                                            // fails, overlayBitmap stays null: the watermark call
                                            // below then throws, and one more frame number is
                                            // skipped.
                                            overlayBitmap = BitmapUtils.overlayWithAlpha(croppedBitmap, mutableMergedBitmap, 255);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            transitionFrame++;
                                        }
                                        Bitmap frameBitmap = addWatermarkOverlay(overlayBitmap);
                                        // Transition frames continue the same numbering as the
                                        // zoom frames, so ffmpeg reads them in drawing order.
                                        format = String.format("img%02d.jpg", count++);
                                        imageFile = new File(tempImagesDir, format);
                                        if (imageFile.exists()) {
                                            try {
                                                imageFile.delete();
                                            } catch (Exception ignored) {
                                            }
                                        }
                                        try {
                                            FileOutputStream fos = new FileOutputStream(imageFile);
                                            frameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                            fos.close();
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                            // On a write error the mask row is skipped and the
                                            // bitmaps are released here. The steps after the catch
                                            // advance the cursor once more and release them again.
                                            effectCursor.moveToNext();
                                            iconImage.recycle();
                                            mutableMergedBitmap.recycle();
                                            overlayBitmap.recycle();
                                            frameBitmap.recycle();
                                            transitionFrame++;
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            effectCursor.moveToNext();
                                            iconImage.recycle();
                                            mutableMergedBitmap.recycle();
                                            overlayBitmap.recycle();
                                            frameBitmap.recycle();
                                            transitionFrame++;
                                        }
                                        // Moves to the next mask row, so each of the nine frames
                                        // can use a different effect image.
                                        effectCursor.moveToNext();
                                        iconImage.recycle();
                                        mutableMergedBitmap.recycle();
                                        overlayBitmap.recycle();
                                        frameBitmap.recycle();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        transitionFrame++;
                                    }
                                }
                            }
                            // The cursor belongs to this image only and is closed before a new
                            // effect is picked for the next one.
                            effectCursor.close();
                            System.gc();
                            // the next image starts with the zoom type its crop was made for
                            zoomType = nextZoomType;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure in drawing this image moves i on by one more, so the
                            // next image is skipped too.
                            i++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed decode of the current or next image skips one more image
                        // through the extra i++.
                        i++;
                    }
                }
            }
            // When the screen is gone, nothing is encoded and the frames stay in the temp folder.
            if (VideoProcessingScreen.isDestroyed) {
            } else {

                File[] list;
                System.gc();
                // This pattern matches the names written above. ffmpeg's image2 input reads from
                // number 0 and stops at the first missing number, so a gap cuts the video's frame
                // input short there.
                String inputPath = tempImagesDir.getAbsolutePath() + File.separator + "img%02d.jpg";

                File mediaStorageDir = new File(App.lyriVidStatusPath);
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                    mediaStorageDir.mkdir();
                }
                // The default-locale timestamp gives each video its own name, down to the second.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()).toString();
                String videoFileName = null;
                videoFileName = "Mypic.status" + timeStamp + ".mp4";
                File videoFile = new File(mediaStorageDir, videoFileName);
                list = tempImagesDir.listFiles();
                // Counts every file in the temp folder. This figure sets both the frame rate and
                // the progress total passed to runFfmpeg.
                double frameCount = list.length;
                double duration = App.timeout;
                // The rate is chosen so that all frames span timeout: 241 frames over 30
                // seconds is 8.03 fps after DecimalFormat. It counts every file in the temp
                // folder, so files left there also change the rate.
                float fps = (float) (frameCount / duration);

                String[] cmdAll = null;
                // Two decimals at most: 8.0333 is written as "8.03".
                DecimalFormat df = new DecimalFormat("##.##");
                // Input 0 is the frame sequence and input 1 the template video. Black in the
                // template (similarity 0.5, blend 0.5) is keyed out, and the rest is laid over the
                // frames. Sound comes only from the template, so it must have an audio stream. -t
                // cuts the result to timeout, and -y overwrites an existing file of the same
                // name.
                cmdAll = new String[]{
                        "-y",
                        "-framerate", df.format(fps),
                        "-i", inputPath,
                        "-i", App.templateVideoPath,
                        "-filter_complex", "[1:v]colorkey=0x000000:0.5:0.5[colorOverlay];[0:v][colorOverlay]overlay[output]",
                        "-map", "[output]",
                        "-map", "1:a",
                        "-t", String.valueOf(App.timeout),
                        "-c:v", "libx264",
                        "-crf", "24",
                        "-preset", "superfast",
                        videoFile.getAbsolutePath()
                };
                // Only starts encoding; the rest of the work happens in runFfmpeg's callbacks
                // after this method has returned.
                runFfmpeg(cmdAll, list.length, videoFile.getAbsolutePath());
                if (VideoProcessingScreen.isDestroyed) {
                }


            }
        }


    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task shows a toast and drops the notification, but does not stop the
        // work in progress.
        Toast.makeText(getApplicationContext(), "onTaskRemoved", Toast.LENGTH_SHORT).show();
        cancelNotification();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Shows a toast and then does the default unbind handling.
        Toast.makeText(getApplicationContext(), "OnBind", Toast.LENGTH_SHORT).show();
        return super.onUnbind(intent);
    }


}
