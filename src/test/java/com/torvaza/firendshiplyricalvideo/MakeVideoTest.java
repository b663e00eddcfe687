/*
 * Drives the picture and sharing screens under Robolectric, using pictures and files that Device
 * sets up. GalleryPicScreen picks pictures and copies them as img00.jpg and onward into
 * App.tempImagesPath. PicAdjusScreen reorders them by drag and writes them into App.appPath +
 * images/ before starting VideoProcessingScreen. VideoShareScreen hands a finished mp4 to share
 * targets, and VidCreationScreen lists, opens and deletes saved videos. Each test builds a screen
 * with its intent extras, acts on views, then checks toasts, started intents and the files on
 * disk; SwapAdapter's move rules are also checked on their own.
 */
package com.torvaza.firendshiplyricalvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.torvaza.firendshiplyricalvideo.Activitys.GalleryPicScreen;
import com.torvaza.firendshiplyricalvideo.Activitys.PicAdjusScreen;
import com.torvaza.firendshiplyricalvideo.Activitys.VidCreationScreen;
import com.torvaza.firendshiplyricalvideo.Activitys.VideoProcessingScreen;
import com.torvaza.firendshiplyricalvideo.Activitys.VideoShareScreen;
import com.torvaza.firendshiplyricalvideo.Utiles.App;

import app.ui.adapter.SwapAdapter;
import app.ui.core.touch.ItemDragCallback;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Picking and arranging photos, sharing a made video and my videos (making it: MakeVideoNativeTest). */
@RunWith(RobolectricTestRunner.class)
public class MakeVideoTest {

    @Before
    public void setUp() {
        Device.prepare();
    }

    @Test
    public void picksPhotosAndCopiesThemInPickOrder() throws Exception {
        File[] pics = Device.addPictures(4);
        ActivityController<GalleryPicScreen> gallery = Robolectric.buildActivity(GalleryPicScreen.class,
                new Intent().putExtra("ImageCount", 3)).setup();
        GridView firstFolders = gallery.get().findViewById(R.id.gridview_lvs);
        // The folder grid must fill once before the recreate, so the loader has already read its
        // cursor to the end when the new screen receives it.
        assertTrue(Device.idleUntil(() -> firstFolders.getChildCount() == 1, 10000));
        // a rotation: the new screen gets the loader's cursor again, already read to its end
        GalleryPicScreen screen = gallery.recreate().get();
        GridView folders = screen.findViewById(R.id.gridview_lvs);
        assertTrue(Device.idleUntil(() -> folders.getChildCount() == 1, 10000));
        assertEquals("Camera", text(folders.getChildAt(0), R.id.tv_foldername_lvs));
        // All four pictures land in the single Camera folder, whose cell shows the count 4.
        assertEquals("4", text(folders.getChildAt(0), R.id.tv_count_lvs));
        // The first folder is opened; its picture grid is expected to show all four cells.
        folders.getChildAt(0).performClick();
        GridView pictures = screen.findViewById(R.id.gridview_sub_lvs);
        assertTrue(Device.idleUntil(() -> pictures.getChildCount() == 4, 5000));
        // newest first: cells show pic3, pic2, pic1, pic0
        tap(pictures, 0, 0, 2);
        // Tapping cell 0 twice picked pic3 twice and cell 2 added pic1, giving three picks; a cell
        // shows how many times its picture was picked.
        assertEquals("2", text(pictures.getChildAt(0), R.id.tv_count_lvs));
        assertEquals("3 Images", ((TextView) screen.findViewById(R.id.tv_count_lvs)).getText().toString());
        RecyclerView strip = screen.findViewById(R.id.recyclerView_lvs);
        assertTrue(Device.idleUntil(() -> strip.getChildCount() == 3, 5000));
        // Tapping the second strip entry, the second copy of pic3, removes it: the strip drops to
        // two and pic3's cell count drops to 1.
        strip.getChildAt(1).findViewById(R.id.imageview_lvs).performClick();
        assertTrue(Device.idleUntil(() -> strip.getAdapter().getItemCount() == 2
                && text(pictures.getChildAt(0), R.id.tv_count_lvs).equals("1"), 5000));
        // Cell 3 holds pic0, so the picks are now pic3, pic1, pic0.
        tap(pictures, 3);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.item_done_lv));
        // Done copies the picks in pick order, so img00.jpg holds pic3's bytes.
        assertCopies(new File(App.tempImagesPath), pics[3], pics[1], pics[0]);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PicAdjusScreen.class.getName(), next.getComponent().getClassName());
        // The count asked for is passed on unchanged to the arranging screen.
        assertEquals(3, next.getIntExtra("ImageCount", 0));
    }

    @Test
    public void picksNeedAtLeastThreeAndStopAtImageCount() throws Exception {
        File[] pics = Device.addPictures(4);
        GalleryPicScreen screen = start(GalleryPicScreen.class, new Intent().putExtra("ImageCount", 4));
        GridView folders = screen.findViewById(R.id.gridview_lvs);
        assertTrue(Device.idleUntil(() -> folders.getChildCount() == 1, 10000));
        folders.getChildAt(0).performClick();
        GridView pictures = screen.findViewById(R.id.gridview_sub_lvs);
        assertTrue(Device.idleUntil(() -> pictures.getChildCount() == 4, 5000));
        // Two picks are fewer than three, so Next only shows a toast and starts nothing.
        tap(pictures, 0, 1);
        screen.findViewById(R.id.btn_next_lvs).performClick();
        assertEquals("Select Atleats 3 or More Photos.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Picks on cells 2 and 3 bring the total to the limit of four; the extra tap on cell 0 is
        // refused with a toast, and that cell's count stays at 1.
        tap(pictures, 2, 3, 0);
        assertEquals("you have select maximum photos", ShadowToast.getTextOfLatestToast());
        assertEquals("4 Images", ((TextView) screen.findViewById(R.id.tv_count_lvs)).getText().toString());
        assertEquals("1", text(pictures.getChildAt(0), R.id.tv_count_lvs));
        screen.findViewById(R.id.btn_next_lvs).performClick();
        // The copies follow pick order: cells 0, 1, 2, 3 hold pic3, pic2, pic1, pic0.
        assertCopies(new File(App.tempImagesPath), pics[3], pics[2], pics[1], pics[0]);
        assertEquals(4, shadowOf(screen).getNextStartedActivity().getIntExtra("ImageCount", 0));
    }

    @Test
    public void dragReordersAndNextWritesInShownOrder() throws Exception {
        File[] pics = Device.addPictures(3);
        File temp = new File(App.tempImagesPath);
        // The temp folder is seeded with img00.jpg to img02.jpg, the names the gallery screen
        // leaves there.
        temp.mkdirs();
        for (int i = 0; i < 3; i++) {
            Files.copy(pics[i].toPath(), new File(temp, String.format("img%02d.jpg", i)).toPath());
        }
        PicAdjusScreen screen = start(PicAdjusScreen.class, new Intent().putExtra("ImageCount", 3));
        RecyclerView grid = screen.findViewById(R.id.rv_swap_lvs);
        assertTrue(Device.idleUntil(() -> grid.getChildCount() == 3, 5000));
        SwapAdapter adapter = (SwapAdapter) grid.getAdapter();
        RecyclerView.ViewHolder a = grid.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder b = grid.findViewHolderForAdapterPosition(1);
        RecyclerView.ViewHolder c = grid.findViewHolderForAdapterPosition(2);
        // a long-press drag of the first picture over the second, then the third, then the drop
        ItemDragCallback drag = new ItemDragCallback(adapter);
        // These calls are the ones ItemTouchHelper makes during a drag, made here directly on the
        // callback.
        drag.onSelectedChanged(a, ItemTouchHelper.ACTION_STATE_DRAG);
        assertTrue(drag.onMove(grid, a, b));
        // Holder a moves from position 0 to 1 and then to 2, and the others shift up, so the order
        // becomes pic1, pic2, pic0.
        assertTrue(drag.onMove(grid, a, c));
        drag.clearView(grid, a);
        // After clearView the number badges are rebound as 1, 2, 3 in the new order; the wait is
        // on the last badge, which shows that rebind has happened.
        assertTrue(Device.idleUntil(() -> "3".equals(numberAt(grid, 2)), 5000));
        assertEquals("1", numberAt(grid, 0));
        assertEquals("2", numberAt(grid, 1));
        // getItems holds the absolute paths in the order shown.
        assertEquals(Arrays.asList(path(temp, 1), path(temp, 2), path(temp, 0)), adapter.getItems());
        screen.findViewById(R.id.btn_next_lvs).performClick();
        // Next writes in the order shown, so img00.jpg in the images folder now holds pic1.
        assertCopies(new File(App.appPath + "images/"), pics[1], pics[2], pics[0]);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoProcessingScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("ImageCount", 0));
    }

    @Test
    public void swapAdapterMovesUpAndDown() {
        ArrayList<String> items = new ArrayList<>(Arrays.asList("A", "B", "C", "D"));
        SwapAdapter adapter = new SwapAdapter(null, null, items, null);
        List<String> events = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                events.add("rebind");
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                events.add(from + ">" + to);
            }
        });
        // onItemMove takes an item out and inserts it elsewhere: moving D from 3 to 1 shifts B and
        // C right instead of swapping D with B.
        assertTrue(adapter.onItemMove(3, 1));
        assertEquals(Arrays.asList("A", "D", "B", "C"), items);
        // Moving A from 0 to 2 gives D, B, A, C.
        assertTrue(adapter.onItemMove(0, 2));
        assertEquals(Arrays.asList("D", "B", "A", "C"), items);
        adapter.onDragEnd();
        // A move onto its own position still returns true and leaves the list as it was.
        assertTrue(adapter.onItemMove(2, 2));
        assertEquals(Arrays.asList("D", "B", "A", "C"), items);
        adapter.onDragEnd();
        // Each real move reports one range move and the first drag end one full rebind; the second
        // drag end, after only a no-op move, reports nothing.
        assertEquals(Arrays.asList("3>1", "0>2", "rebind"), events);
    }

    @Test
    public void sharesMadeVideoAndBackOpensMyVideos() throws Exception {
        File video = madeVideo("Mypic.status20240101_120000.mp4");
        VideoShareScreen screen = start(VideoShareScreen.class, new Intent().putExtra("playpath", video.getPath()));
        VideoView player = screen.findViewById(R.id.videoView_lvs);
        // The player loads the file URI built from the playpath extra.
        assertEquals(Uri.fromFile(video), player.getMediaItem().getUri());
        // With activity checks on, starting an intent that no activity resolves throws, which the
        // screen turns into its not-installed toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.katana.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("video/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(facebook);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(facebook, filter);

        screen.findViewById(R.id.iv_whatsapp).performClick();
        assertEquals("Whatsapp Not installed...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.iv_facebook_lv).performClick();
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.facebook.katana", sent.getPackage());
        assertShares(sent, video);
        // Checks are turned off so the chooser intent is recorded without needing an activity that
        // resolves it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        screen.findViewById(R.id.iv_more_lvs).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertShares(chooser.getParcelableExtra(Intent.EXTRA_INTENT), video);

        screen.onBackPressed();
        // Back leaves the share screen for the video list and finishes it.
        assertEquals(VidCreationScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void myVideosListsOpensAndDeletesAfterAsking() throws Exception {
        File older = madeVideo("Mypic.status20240101_120000.mp4");
        File newer = madeVideo("Mypic.status20240102_090000.mp4");
        VidCreationScreen screen = start(VidCreationScreen.class, new Intent());
        RecyclerView grid = screen.findViewById(R.id.rv_videos_lvs);
        assertTrue(Device.idleUntil(() -> grid.getChildCount() == 2, 5000));
        // The newer file is listed first.
        assertEquals(newer.getName(), text(grid.getChildAt(0), R.id.vid_my_video_Title_lvs));
        assertEquals(older.getName(), text(grid.getChildAt(1), R.id.vid_my_video_Title_lvs));
        grid.getChildAt(0).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoShareScreen.class.getName(), open.getComponent().getClassName());
        // A row click opens the share screen with the video's absolute path.
        assertEquals(newer.getAbsolutePath(), open.getStringExtra("playpath"));

        grid.getChildAt(1).findViewById(R.id.delete_lvs).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // The delete button only asks at first; the file stays until the positive button is
        // pressed.
        assertTrue(older.exists());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Device.idleUntil(() -> !older.exists(), 5000));
        assertTrue(newer.exists());
        assertEquals("Deleted Successfully", ShadowToast.getTextOfLatestToast());
        // After deletion the toast shows and the list shrinks to the one remaining video.
        assertTrue(Device.idleUntil(() -> grid.getChildCount() == 1, 5000));
        assertEquals(newer.getName(), text(grid.getChildAt(0), R.id.vid_my_video_Title_lvs));
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void tap(GridView grid, int... cells) {
        for (int cell : cells) {
            // Children are taken by index, so a cell number is its position among the laid-out
            // grid cells.
            grid.getChildAt(cell).performClick();
        }
    }

    private static String path(File dir, int i) {
        return new File(dir, String.format("img%02d.jpg", i)).getAbsolutePath();
    }

    private static String numberAt(RecyclerView grid, int position) {
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        // This returns null while the position has no laid-out holder, which lets idleUntil keep
        // polling.
        return holder == null ? null : text(holder.itemView, R.id.number_lvs);
    }

    /** The folder holds exactly img00.jpg… with the given pictures' bytes, in that order. */
    private static void assertCopies(File dir, File... pictures) throws Exception {
        String[] names = dir.list();
        // dir.list gives no order, so names are sorted; a missing folder gives null and the test
        // fails with an exception.
        Arrays.sort(names);
        assertEquals(pictures.length, names.length);
        for (int i = 0; i < pictures.length; i++) {
            assertEquals(String.format("img%02d.jpg", i), names[i]);
            // Each copy must match its picture byte for byte, so both order and content are
            // checked.
            assertArrayEquals(Files.readAllBytes(pictures[i].toPath()), Files.readAllBytes(new File(dir, names[i]).toPath()));
        }
    }

    private static void assertShares(Intent share, File video) {
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI goes through the app's provider authority rather than a file URI, and the
        // read grant lets the receiver open it.
        assertEquals("com.torvaza.firendshiplyricalvideo.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(video.getName()));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** A real mp4 (a clip from the stand-in server) in the folder the app saves its videos to. */
    private static File madeVideo(String name) throws Exception {
        // The clip is saved under the given name in the app's video folder; Files.copy fails if
        // that file already exists.
        File file = new File(App.lyriVidStatusPath, name);
        try (InputStream in = new URL(Device.serverUrl() + "media/orig_1.mp4").openStream()) {
            Files.copy(in, file.toPath());
        }
        return file;
    }
}
