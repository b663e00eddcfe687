/*
 * Sets up process-wide state once per process. onCreate stores the singleton, builds working paths
 * under external storage (overlayPath sits under internal app files), initializes Audience Network
 * ads and MultiDex, and creates the needed directories. It then empties the temp folders, cancels
 * notification 500, starts YourService_lv below API 26 and constructs a TemplateHelper. The public
 * static fields are global mutable state open to any class, with no locking. getInstance exposes
 * the object so callers such as FetchJsonTask can reach the lazily built Volley queue through
 * addToRequestQueue.
 */
package com.torvaza.firendshiplyricalvideo.Utiles;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import app.database.TemplateHelper;

import com.facebook.ads.AudienceNetworkAds;
import com.torvaza.firendshiplyricalvideo.Service.YourService_lv;

import java.io.File;

public class App extends Application {

	/**
	 * Default request tag, used by addToRequestQueue when the caller's tag is null or empty.
	 */
	public static final String TAG = App.class.getSimpleName();

    /**
     * Built on first use by getRequestQueue, and then shared by every request sent through this
     * object.
     */
    private com.android.volley.RequestQueue requestQueue;

    /**
     * Assigned in onCreate; getInstance returns null if called before that.
     */
    private static App instance;

    public static String lyriVidStatusPath =  null;

    public static String tempPath = null;

    /**
     * Defaults of 1280 by 720; nothing in this class updates them.
     */
    public static int screenHeight = 1280;
    public static int screenWidth = 720;

    public static String appPath;
    public static String overlayPath = null ;
    public static String tempImagesPath;
    public static String tempVideoPath;
    public static boolean isBusy;
    public static boolean isReady;
    public static Activity mainActivity;
    public static Activity currentActivity = null;
    public static Activity previousActivity = null;
    public static String selectedItem = null;
    public static String rootPath;
    public static int selectedIndex = 1;
    public static String shareVideoPath = null;
    public static int timeout = 30;
    public static Activity openedActivity;
    public static String templateVideoPath;
    public static int videoOpenCount;

    public static synchronized App getInstance() {
        return instance;
    }



    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either case falls back to TAG; the
     * queue is created here if it does not exist yet.
     */
    public <T> void addToRequestQueue(com.android.volley.Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }
    public Boolean isOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Creates path together with any missing parents only when it does not exist; the results of
     * mkdirs and mkdir are not checked.
     */
    public void createDirectory(String path) {
        File aFile = new File(path);
        if(!aFile.exists())
        {
            aFile.mkdirs();
            aFile.mkdir();
        }
    }

    /**
     * Deletes only the direct children of path; File.delete fails on a non-empty subdirectory, so
     * such folders stay. When path is missing, it is created instead, so afterwards the directory
     * exists either way.
     */
    public void clearDirectory(String path) {
        File aFile = new File(path);
        if(aFile.exists())
        {
            try
            {
                File[] aFileFiles = aFile.listFiles();
                // listFiles returns null when path is not a directory or cannot be read; then
                // nothing is deleted.
                if(aFileFiles != null)
                {
                    try
                    {
                        for(File file : aFileFiles)
                        {
                            try
                            {
                                file.delete();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            createDirectory(path);
        }
    }

    public com.android.volley.RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Uses the application context, so the queue does not keep any activity alive.
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }
    /**
     * Cancels notification 500, the same id YourService_lv cancels; the version check takes the
     * same action on every API level.
     */
    public void cancelNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if(isOreo()){
            try {
                mNotificationManager.cancel(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                mNotificationManager.cancel(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
         // Set first, because the getFilesDir call and getInstance callers below depend on it.
         instance = this;
         // Paths end with a slash so that file names can be appended; appPath+"/images/" gives a
         // double slash, which java.io.File normalizes.
         appPath = Environment.getExternalStorageDirectory() + "/.com.torvaza.firendshiplyricalvideo/";
         tempPath = Environment.getExternalStorageDirectory() + "/.com.torvaza.firendshiplyricalvideo/.temp/";
         String gifPath = Environment.getExternalStorageDirectory() + "/.com.torvaza.firendshiplyricalvideo/.gif/";
         // Unlike the other paths, this one is under the app's internal files directory rather
         // than external storage.
         overlayPath = instance.getFilesDir() + "/com.torvaza.firendshiplyricalvideo/overlay/";
         tempImagesPath = Environment.getExternalStorageDirectory() + "/.com.torvaza.firendshiplyricalvideo/.tempImages/";
         tempVideoPath = Environment.getExternalStorageDirectory() + "/.com.torvaza.firendshiplyricalvideo/.tempvideo/";
         shareVideoPath =  Environment.getExternalStorageDirectory() + "/.com.torvaza.firendshiplyricalvideo/.sharevideo/";
         lyriVidStatusPath = Environment.getExternalStorageDirectory() + "/LyriVidStatus/";
         AudienceNetworkAds.initialize(this);
         androidx.multidex.MultiDex.install(this);
        // tempImagesPath is not in this list, but clearDirectory below creates it when it is
        // missing.
        createDirectory(appPath);
        createDirectory(tempPath);
        createDirectory(overlayPath);
        createDirectory(tempVideoPath);
        createDirectory(shareVideoPath);
        createDirectory(lyriVidStatusPath);
        // Each process start removes the temp images, temp videos and images left from an earlier
        // run.
        clearDirectory(tempImagesPath);
        clearDirectory(tempVideoPath);
        clearDirectory(appPath+"/images/");
        cancelNotification();
        // Below API 26 the helper service is started so that its onTaskRemoved and onDestroy can
        // clear notification 500.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            Intent intent = new Intent(getApplicationContext(), YourService_lv.class);
            startService(intent);
        }
        // Constructed only for what its constructor does; the reference is not kept.
        new TemplateHelper(instance);
    }



    @Override
    public void onTerminate() {
        cancelNotification();
        com.bumptech.glide.Glide.get(this).clearMemory();
        super.onTerminate();
    }

}
