/*
 * Drives the app through HomeScreen and checks each action in two places: on screen (visibility,
 * icons, adapters, dialogs, toasts, started intents) and behind it (FavoriteHelper and
 * TemplateHelper rows, and files under App.overlayPath and App.shareVideoPath). setUp calls
 * Device.prepare before every test. Every test except the two that only call helpers first goes
 * through startHome. The 1200dp height in Config leaves room for several bound rows. The list, row
 * and video helpers look the page up through Device.page on every call, so they still work after a
 * tab switch.
 */
package com.torvaza.firendshiplyricalvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torvaza.firendshiplyricalvideo.Activitys.GalleryPicScreen;
import com.torvaza.firendshiplyricalvideo.Activitys.HomeScreen;
import com.torvaza.firendshiplyricalvideo.Utiles.App;

import app.database.FavoriteHelper;
import app.database.TemplateHelper;
import app.model.VideoItem;
import app.ui.adapter.DownloadVideoAdapter;
import app.ui.adapter.FavouriteVideoAdapter;
import app.ui.video.VideoFragment;
import app.ui.video.VideoListFragment;
import app.ui.video.VideoListFragment2;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Favourites, template download, the Templates page and sharing, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class TemplatesFavouritesTest {

    /**
     * Serves as the Context for the database helpers and, through shadowOf, as the record of
     * started activities.
     */
    private Application app;
    /**
     * Set only by startHome, so it stays null in the two helper-only tests.
     */
    private HomeScreen home;

    @Before
    public void setUp() {
        Device.prepare();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void likeStoresAndRemovesFavouritesPageListsNewestFirst() throws Exception {
        startHome();
        assertEquals(View.VISIBLE, Device.page(home, VideoListFragment.class).findViewById(R.id.iv_nofevdata_lvs).getVisibility());
        // Row 0 is video "1", as the assertion two lines down shows.
        View star = row(VideoFragment.class, 0).findViewById(R.id.star_button);
        star.performClick();
        assertEquals(List.of("1"), ids(new FavoriteHelper(app).getFavorites()));
        star.performClick();
        assertTrue(new FavoriteHelper(app).getFavorites().isEmpty());
        // The third tap likes video "1" again, so it stays stored.
        star.performClick();
        // A row removed above a bound row leaves that row's like button acting on its own video.
        FavouriteVideoAdapter videos = (FavouriteVideoAdapter) list(VideoFragment.class).getAdapter();
        // After this removal the old row 1 moves to position 0. The next tap must therefore like
        // that video (id "2"), not "1".
        videos.removeVideo(videos.getVideo(0));
        // The condition is already true and the limit is 0. It is called after clicks whose
        // effects are checked right away.
        Device.idleUntil(() -> true, 0);
        row(VideoFragment.class, 0).findViewById(R.id.star_button).performClick();

        tab(R.id.action_favorites);
        // Two favourites now exist, so the empty-state image is hidden.
        assertEquals(View.GONE, Device.page(home, VideoListFragment.class).findViewById(R.id.iv_nofevdata_lvs).getVisibility());
        FavouriteVideoAdapter favourites = (FavouriteVideoAdapter) list(VideoListFragment.class).getAdapter();
        assertEquals(2, favourites.getItemCount());
        // The newest like comes first. "2" was liked after "1", so "Best Friend Status" is video
        // "2".
        assertEquals("Best Friend Status", favourites.getVideo(0).getVid_title());
        assertEquals("Yaari Friends Forever", favourites.getVideo(1).getVid_title());
        // The page was made before these likes; its stars show them, so a tap removes the favourite.
        row(VideoListFragment.class, 0).findViewById(R.id.star_button).performClick();
        // Unliking row 0 removes "2" and leaves only "1".
        assertEquals(List.of("1"), ids(new FavoriteHelper(app).getFavorites()));
    }

    @Test
    public void templateDownloadsFromRowAndPreviewThenOpensGallery() throws Exception {
        startHome();
        // Captured before the download; its sizes and image count are what the file and the intent
        // are checked against.
        VideoItem first = video(0);
        View row = row(VideoFragment.class, 0);
        // Keeps every value the label takes. The percentages in between are gone by the time
        // download returns.
        List<String> shown = watch(row.findViewById(R.id.txtProgress_lvs));
        download(0);
        File file = new File(App.overlayPath, "blk_1.mp4");
        assertEquals(first.getBlack_screen_video_size(), file.length());
        // The full file must be present, and no partial .temp file may be left beside it.
        assertFalse(new File(App.overlayPath, "blk_1.mp4.temp").exists());
        assertTrue(shown.contains("100%"));
        assertEquals(R.drawable.icn_video, drawableId(row.findViewById(R.id.tv_create_lvs)));
        assertEquals(List.of("1"), ids(new TemplateHelper(app).getTemplates()));
        // Once the template is stored, the same button opens the gallery instead of downloading
        // again.
        row.findViewById(R.id.iv_next_lvs).performClick();
        assertGalleryOpened(first.getImg_count());

        // Tapping the image of row 1 opens the preview panel, which Device.outsidePages finds
        // outside the pages. Video "2" has no template yet, so the panel shows the download icon.
        row(VideoFragment.class, 1).findViewById(R.id.ivImageView_lvs).performClick();
        View panel = Device.outsidePages(home, R.id.lv_video_lvs);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ImageView create = panel.findViewById(R.id.tv_create_lvs);
        assertEquals(R.drawable.icn_download, drawableId(create));
        shown = watch(panel.findViewById(R.id.tv_videoview_txtProgress_lvs));
        create.performClick();
        // The panel's download counts once TemplateHelper holds two rows.
        assertTrue(Device.idleUntil(() -> new TemplateHelper(app).getTemplates().size() == 2, 20000));
        assertEquals(video(1).getBlack_screen_video_size(), new File(App.overlayPath, "blk_2.mp4").length());
        assertTrue(shown.contains("100%"));
        assertEquals(R.drawable.icn_video, drawableId(create));
        create.performClick();
        assertGalleryOpened(video(1).getImg_count());
    }

    @Test
    public void templatesPageListsDownloadsAndRemovesAfterAsking() throws Exception {
        startHome();
        download(0);
        download(1);
        tab(R.id.action_teplate);
        DownloadVideoAdapter templates = (DownloadVideoAdapter) list(VideoListFragment2.class).getAdapter();
        // Downloaded "1" then "2", listed newest first.
        assertEquals(List.of("2", "1"), List.of(templates.getVideo(0).getId(), templates.getVideo(1).getId()));

        // Cancelling the dialog keeps both the row and the file.
        remove(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, templates.getItemCount());
        assertTrue(new File(App.overlayPath, "blk_2.mp4").exists());

        // Confirming removes video "2" everywhere: toast, file, database row and adapter item. Row
        // 0 then becomes "1".
        remove(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Removed Successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(App.overlayPath, "blk_2.mp4").exists());
        assertEquals(List.of("1"), ids(new TemplateHelper(app).getTemplates()));
        assertEquals(1, templates.getItemCount());
        assertEquals("1", templates.getVideo(0).getId());

        // Removing the last template empties both the database and the page.
        remove(AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(App.overlayPath, "blk_1.mp4").exists());
        assertTrue(new TemplateHelper(app).getTemplates().isEmpty());
        assertEquals(0, templates.getItemCount());
    }

    @Test
    public void shareDownloadsOnceThenSendsFileProviderUri() throws Exception {
        startHome();
        VideoItem first = video(0);
        View share = row(VideoFragment.class, 0).findViewById(R.id.iv_share_lvs);
        share.performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below gets
        // the same chooser.
        assertTrue(Device.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 20000));
        File copy = new File(App.shareVideoPath, "orig_1.mp4");
        assertEquals(first.getOriginal_video_size(), copy.length());
        Uri uri = assertChooser(shadowOf(app).getNextStartedActivity());
        // Reading through the content resolver shows that the uri resolves to the full downloaded
        // copy.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertEquals(first.getOriginal_video_size(), in.readAllBytes().length);
        }

        share.performClick();
        // Checked right after the click with no wait, so this chooser comes from the copy already
        // saved, with the same uri.
        assertEquals(uri, assertChooser(shadowOf(app).getNextStartedActivity()));

        // A video the server can't give: no chooser on any page, and the row's share button comes back.
        video(1).setVid_original(Device.serverUrl() + "media/gone.mp4");
        // Only video "2" is liked and stored as a template in this test, so it is row 0 on the
        // Favourites and Templates pages.
        row(VideoFragment.class, 1).findViewById(R.id.star_button).performClick();
        new TemplateHelper(app).addTemplate(video(1));
        shareFails(VideoFragment.class, 1);
        tab(R.id.action_favorites);
        shareFails(VideoListFragment.class, 0);
        tab(R.id.action_teplate);
        shareFails(VideoListFragment2.class, 0);
    }

    @Test
    public void databaseHelpersKeepOneRowPerIdInIdOrder() {
        FavoriteHelper favourites = new FavoriteHelper(app);
        TemplateHelper templates = new TemplateHelper(app);
        roundTrip(favourites::addFavorite, favourites::getFavorites, favourites::removeFavorite);
        // The favourites round trip left nothing in the templates store, so the two stores are
        // kept apart.
        assertTrue(templates.getTemplates().isEmpty());
        roundTrip(templates::addTemplate, templates::getTemplates, templates::removeTemplate);
    }

    @Test
    public void fileNameFromUrlTakesLastSegmentWithoutQueryOrFragment() {
        assertEquals("blk_1.mp4", DownloadVideoAdapter.fileNameFromUrl("http://127.0.0.1:8765/media/blk_1.mp4"));
        // Everything from '?' or '#' is dropped, even a query that holds '/' (next line).
        assertEquals("blk_1.mp4", DownloadVideoAdapter.fileNameFromUrl("http://host/media/blk_1.mp4?v=2#t=3"));
        assertEquals("a.mp4", DownloadVideoAdapter.fileNameFromUrl("http://host/a.mp4#x"));
        assertEquals("a.mp4", DownloadVideoAdapter.fileNameFromUrl("http://host/a.mp4?next=/b/c"));
        // With no path, an empty last segment, or no scheme and host, the result is "". The same
        // holds for null.
        assertEquals("", DownloadVideoAdapter.fileNameFromUrl("http://host"));
        assertEquals("", DownloadVideoAdapter.fileNameFromUrl("http://host/"));
        assertEquals("", DownloadVideoAdapter.fileNameFromUrl("media/blk_1.mp4"));
        assertEquals("", DownloadVideoAdapter.fileNameFromUrl(null));
    }

    /**
     * Works for either helper through method references. Adding "12" twice keeps the first row
     * ("Twelve"), not the later one. Rows come back in numeric id order, "3" before "12", though
     * as strings "12" would sort first. Removing "99", which is absent, changes nothing.
     */
    private void roundTrip(Consumer<VideoItem> add, Supplier<List<VideoItem>> all, Consumer<String> remove) {
        add.accept(item("12", "Twelve"));
        add.accept(item("3", "Three"));
        add.accept(item("12", "Twelve again"));
        List<VideoItem> rows = all.get();
        assertEquals(List.of("3", "12"), ids(rows));
        VideoItem twelve = rows.get(1);
        assertEquals("Twelve", twelve.getVid_title());
        // Checks that fields other than the id and title survive the store: the second, image
        // count, black-screen size and isNew given in item.
        assertEquals("7", twelve.getVid_second());
        assertEquals(4, twelve.getImg_count());
        assertEquals(2048, twelve.getBlack_screen_video_size());
        assertEquals(1, twelve.getIsNew());
        remove.accept("12");
        remove.accept("99");
        assertEquals(List.of("3"), ids(all.get()));
    }

    private static VideoItem item(String id, String title) {
        // The URLs carry the id, so each test item is distinct.
        return new VideoItem(id, "Love", title, "7", "5", "9", "icon", "http://h/o_" + id + ".mp4",
                "http://h/b_" + id + ".mp4", "thumb", "hori", 4, 1024, 2048, 0, 1);
    }

    private void startHome() throws Exception {
        home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // The tests use rows 0 and 1, so at least three items are needed and row 1 must be bound,
        // not just listed.
        assertTrue(Device.idleUntil(() -> list(VideoFragment.class).getAdapter().getItemCount() > 2
                && list(VideoFragment.class).findViewHolderForAdapterPosition(1) != null, 20000));
    }

    private RecyclerView list(Class<? extends Fragment> type) {
        // All three pages use the same rvList_lvs id; the fragment class picks the page.
        return Device.page(home, type).findViewById(R.id.rvList_lvs);
    }

    private View row(Class<? extends Fragment> type, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not bound, so this throws
        // unless the row is on screen.
        return list(type).findViewHolderForAdapterPosition(position).itemView;
    }

    private VideoItem video(int position) {
        // Always reads the Videos page, whatever tab is shown.
        return ((FavouriteVideoAdapter) list(VideoFragment.class).getAdapter()).getVideo(position);
    }

    private void tab(int id) throws Exception {
        home.findViewById(R.id.customBottomBars).findViewById(id).performClick();
        Device.idleUntil(() -> true, 0);
    }

    private void download(int position) throws Exception {
        // Counts the rows first, so the same wait also works for a second download.
        int before = new TemplateHelper(app).getTemplates().size();
        row(VideoFragment.class, position).findViewById(R.id.iv_next_lvs).performClick();
        assertTrue(Device.idleUntil(() -> new TemplateHelper(app).getTemplates().size() > before, 20000));
    }

    private void remove(int button) throws Exception {
        row(VideoListFragment2.class, 0).findViewById(R.id.item_remove_lvs).performClick();
        // The latest dialog is the one the remove tap just opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to delete video?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        Device.idleUntil(() -> true, 0);
    }

    private void shareFails(Class<? extends Fragment> type, int position) throws Exception {
        View share = row(type, position).findViewById(R.id.iv_share_lvs);
        share.performClick();
        // Waits until the share button is visible again, then requires that no activity was
        // started.
        assertTrue(Device.idleUntil(() -> share.getVisibility() == View.VISIBLE, 20000));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void assertGalleryOpened(int imageCount) {
        // Consumes the queued intent, so each call checks the next one. The -1 default makes a
        // missing extra fail.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(GalleryPicScreen.class.getName(), intent.getComponent().getClassName());
        assertEquals(imageCount, intent.getIntExtra("ImageCount", -1));
    }

    private static Uri assertChooser(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        // Without the read grant, the receiving app could not open the content uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(uri);
        assertEquals("content", uri.getScheme());
        assertEquals("com.torvaza.firendshiplyricalvideo.provider", uri.getAuthority());
        return uri;
    }

    private static int drawableId(View image) {
        // Robolectric records the resource a drawable was created from; it gives 0 for one that
        // was not loaded from a resource.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static List<String> watch(TextView text) {
        List<String> shown = new ArrayList<>();
        text.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Called after every text change, so the list keeps each label value in order.
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        return shown;
    }

    /**
     * Keeps the list order, so order assertions compare ids directly.
     */
    private static List<String> ids(List<VideoItem> items) {
        List<String> ids = new ArrayList<>();
        for (VideoItem item : items) {
            ids.add(item.getId());
        }
        return ids;
    }
}
