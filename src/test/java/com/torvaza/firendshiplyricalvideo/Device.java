/*
 * Tests call prepare in their setup before building any activity; it keeps the server in a static
 * field, starting one only while that field is null, and redoes everything else on each call. The
 * other helpers find views inside HomeScreen, seed pictures for the gallery, and drive the main
 * looper and the recorded service starts, so that work the app leaves running in the background
 * can finish inside a test.
 */
package com.torvaza.firendshiplyricalvideo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torvaza.firendshiplyricalvideo.Utiles.AppHelper;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import contentserver.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part, shared by the start and the tests: what a device gives the app and Robolectric lacks
 * (the content server, an existing native library folder for Fresco, granted storage permissions, pictures
 * in MediaStore, and running the services the app starts, which Robolectric only records).
 */
public final class Device {

    /**
     * Shared by every test that runs after the first prepare call; serverUrl fails while it is
     * still null.
     */
    private static ContentServer server;

    private Device() {
    }

    /** Starts the stand-in content server once, points AppHelper at it and gives the app what a device has. */
    public static void prepare() {
        if (server == null) {
            server = ContentServer.start(0);
        }
        // Assigned on every call, not only at start, so a test that pointed AppHelper elsewhere
        // gets the real server back, as the empty-answer test does.
        AppHelper.serverUrl = server.url();
        AppHelper.apiUrl = server.url() + "apps";
        Application app = RuntimeEnvironment.getApplication();
        // The files folder is new for each test, so the folder is made again on every call.
        File libs = new File(app.getFilesDir(), "native-libs");
        libs.mkdirs();
        app.getApplicationInfo().nativeLibraryDir = libs.getAbsolutePath();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A device's storage folders stay put; Robolectric gives each test new ones, which FileProvider's cache outlives.
        try {
            // sCache is a private static map, reachable only through reflection; clearing it makes
            // FileProvider read this test's folders afresh.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field stops prepare at once instead of letting tests run with
            // last test's paths.
            throw new IllegalStateException(e);
        }
    }

    public static String serverUrl() {
        return server.url();
    }

    /** The view of the pager page of that type (the pages share view ids, so look inside one). */
    public static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        // Returns the first fragment of that type; its view is null if the fragment has not
        // created one yet.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** HomeScreen's own view with that id, outside the pager (the pages hold their own preview panels). */
    public static View outsidePages(FragmentActivity home, int id) {
        View pager = home.findViewById(R.id.vpPager_lvs);
        ViewGroup content = (ViewGroup) pager.getParent();
        for (int i = 0; i < content.getChildCount(); i++) {
            // The pager is skipped and each sibling searched, including itself, so the panel ids
            // found are HomeScreen's and not a page's copies.
            View found = content.getChildAt(i) == pager ? null : content.getChildAt(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no view " + id);
    }

    /** Writes {@code count} one-colour JPEG pictures (a white square in the middle) into DCIM/Camera and lists them in MediaStore. */
    public static File[] addPictures(int count) throws Exception {
        // The same folder that MediaProvider lists, so pictures written here are exactly what its
        // queries return.
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        folder.mkdirs();
        File[] pictures = new File[count];
        for (int i = 0; i < count; i++) {
            BufferedImage image = new BufferedImage(360, 480, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            // Hue steps evenly through the colour circle: with count 4 the hues are 0, 0.25, 0.5
            // and 0.75, so each picture differs; with count 0 no picture is made.
            g.setColor(Color.getHSBColor(i / (float) count, 0.8f, 0.9f));
            g.fillRect(0, 0, 360, 480);
            g.setColor(Color.WHITE);
            g.fillRect(150, 200, 60, 80);
            g.dispose();
            // Files are named pic0.jpg, pic1.jpg and so on, and an existing file of that name is
            // overwritten.
            pictures[i] = new File(folder, "pic" + i + ".jpg");
            ImageIO.write(image, "jpg", pictures[i]);
        }
        // Registers MediaProvider under MediaStore's authority, so the app's media queries reach
        // it; this happens even when count is 0.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
        return pictures;
    }

    /** Creates and starts each service the app asked for since the last call, as the system would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // getNextStartedService removes the intent it returns, so each start is handled once, and
        // services started by one created here are picked up in the same loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Needs an intent naming its component; an implicit intent has none and would fail
            // here.
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Runs onCreate, then onStartCommand with flags 0 and start id 1, as the system does
            // for a first start.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /** Runs the main looper (and the services started meanwhile) until the condition holds or time runs out. */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        // The sleep lets background threads, such as network requests, progress between passes.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            Thread.sleep(20);
        }
        // One last pass runs main-thread work that arrived at the end, even after a timeout,
        // before the condition is read again.
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** MediaStore's images table: the JPEG files under DCIM/Camera, newest first. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query gets all rows with these three columns, whatever projection, selection
            // or order it asks for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.MediaColumns.DATE_ADDED});
            File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
            if (files != null) {
                // Sorted by file name, descending: pic0 to pic2 come back as pic2, pic1, pic0, but
                // with 12 files pic9 comes before pic11 and pic10, since names compare as text.
                java.util.Arrays.sort(files, (a, b) -> b.getName().compareTo(a.getName()));
                for (int i = 0; i < files.length; i++) {
                    // Ids run from 1 in row order, and DATE_ADDED is in seconds, so lastModified
                    // milliseconds are divided by 1000.
                    cursor.addRow(new Object[]{i + 1, files[i].getAbsolutePath(), files[i].lastModified() / 1000});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports the JPEG type, whatever it names.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not stored: insert gives no uri and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
