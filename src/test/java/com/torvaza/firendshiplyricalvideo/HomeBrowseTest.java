/*
 * Each test builds HomeScreen against the server that Device.prepare sets up, drives it by clicks,
 * scrolls and Device.idleUntil polling, and checks rows, toasts and server counters. setUp hooks
 * the app's request queue so every video page request lands in pages, which the paging tests
 * compare in exact order. Row counts follow the adapter's layout: videos, an ad copy before the
 * 5th and 10th video of a page, and a loader row at the end.
 */
package com.torvaza.firendshiplyricalvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.torvaza.firendshiplyricalvideo.Activitys.HomeScreen;
import com.torvaza.firendshiplyricalvideo.Utiles.App;
import com.torvaza.firendshiplyricalvideo.Utiles.AppHelper;
import com.torvaza.firendshiplyricalvideo.Utiles.CurvedBottomNavigationView;

import app.model.VideoItem;
import app.ui.adapter.FavouriteVideoAdapter;
import app.ui.video.VideoFragment;
import app.ui.video.VideoListFragment;
import app.ui.video.VideoListFragment2;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The start, browsing the Videos page, the preview panel and the notification start. */
@RunWith(RobolectricTestRunner.class)
public class HomeBrowseTest {

    /**
     * Written from whichever thread queues a request while the test thread reads it, so it needs a
     * list that is safe for concurrent use.
     */
    private final List<String> pages = new CopyOnWriteArrayList<>();
    private HomeScreen home;
    private RecyclerView categories;
    private RecyclerView videos;
    private FavouriteVideoAdapter adapter;

    @Before
    public void setUp() {
        Device.prepare();
        // Records each video page the app asks for, as "Category&page=N".
        App.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            String url = request.getUrl();
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && url.contains("?cat=")) {
                // Keeps what follows "?cat=", whose five characters are skipped:
                // ".../?cat=Trending&page=1" gives "Trending&page=1".
                pages.add(url.substring(url.indexOf("?cat=") + 5));
            }
        });
    }

    @Test
    public void startMakesFoldersEmptiesTempAndOpensVideosPage() throws Exception {
        // A file left in the temp pictures folder must be gone after App.onCreate runs.
        File left = new File(App.tempImagesPath, "left.jpg");
        assertTrue(left.createNewFile());
        ((App) RuntimeEnvironment.getApplication()).onCreate();
        assertFalse(left.exists());
        for (String path : new String[]{App.appPath, App.tempPath, App.tempImagesPath, App.tempVideoPath, App.overlayPath,
                App.shareVideoPath, App.lyriVidStatusPath}) {
            assertTrue(path, new File(path).isDirectory());
        }
        home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // The LyriVid1 database must exist once HomeScreen is set up.
        assertTrue(home.getDatabasePath("LyriVid1").exists());
        assertTrue(home.findViewById(R.id.drawer_layouts) instanceof DrawerLayout);
        CurvedBottomNavigationView bar = home.findViewById(R.id.customBottomBars);
        assertEquals(3, bar.getMenu().size());
        assertEquals(R.id.action_videos, bar.getSelectedItemId());
        ViewPager pager = home.findViewById(R.id.vpPager_lvs);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        // Page 1 of three is the middle page, the one the selected Videos bar item stands for.
        assertEquals(1, pager.getCurrentItem());
        List<Class<?>> kinds = new ArrayList<>();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            kinds.add(fragment.getClass());
        }
        assertTrue(kinds.containsAll(Arrays.asList(VideoListFragment.class, VideoFragment.class, VideoListFragment2.class)));
    }

    @Test
    public void browseListsCategoriesPagesOnScrollAndRestartsOnCategoryTap() throws Exception {
        openVideosPage();
        // The server lists three categories; position 1 is Friendship and position 2 is Love, as
        // the category taps below rely on.
        assertEquals(3, categories.getAdapter().getItemCount());
        // 13 rows are 10 videos, 2 ad copies and the loader row.
        assertEquals(13, adapter.getItemCount());
        assertEquals("Yaari Friends Forever", title(0));
        assertEquals(Arrays.asList("Trending&page=1"), pages);

        scrollToEnd();
        // Page 2 drops the old loader, leaving 12 rows, then adds 3 videos and a new loader: 12 +
        // 3 + 1 = 16.
        assertTrue(Device.idleUntil(() -> adapter.getItemCount() == 16, 10000));
        // Row 14 is the second-last video row of page 2, just above the loader at 15.
        assertEquals("Never Say Goodbye", adapter.getVideo(14).getVid_title());
        assertEquals(Arrays.asList("Trending&page=1", "Trending&page=2"), pages);

        categories.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Love's 4 videos are fewer than 5, so no ad copy is added: 4 rows plus the loader makes
        // 5.
        assertTrue(Device.idleUntil(() -> adapter.getItemCount() == 5, 10000));
        assertEquals("Love&page=1", pages.get(2));
        // The list was scrolled down before the tap, so row 0 has to be brought back and laid out
        // before title can read it.
        videos.scrollToPosition(0);
        assertTrue(Device.idleUntil(() -> videos.findViewHolderForAdapterPosition(0) != null, 5000));
        assertEquals("Romantic Rain Dance", title(0));
        for (int i = 0; i < 4; i++) {
            assertEquals("Love", adapter.getVideo(i).getCat_name());
        }
    }

    @Test
    public void browseToastsOnEmptyAnswerAndOnNoConnection() throws Exception {
        // At this path the server gives no usable list, which the app reports with its error
        // toast.
        AppHelper.serverUrl = Device.serverUrl() + "gone/";
        Robolectric.buildActivity(HomeScreen.class).setup();
        assertTrue(Device.idleUntil(() -> "Something Want Wrong.".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // Puts the right server URL back for the second half of the test.
        Device.prepare();
        ActivityController<HomeScreen> controller = Robolectric.buildActivity(HomeScreen.class).create();
        // The connection drops before the Videos page is laid out.
        shadowOf(controller.get().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        controller.start().resume().visible();
        // Read without idling, so the toast must be shown during resume itself.
        assertEquals("Connection Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thumbnailOpensPreviewCountsViewAndBackClosesIt() throws Exception {
        openVideosPage();
        VideoItem first = adapter.getVideo(0);
        // Read from the server before the tap, so the later check expects a rise of exactly one.
        int before = viewCount(first.getId());
        videos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivImageView_lvs).performClick();
        // Looked up outside the pager, because each page holds a panel with the same ids.
        View panel = Device.outsidePages(home, R.id.lv_video_lvs);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(first.getVid_title(), ((TextView) panel.findViewById(R.id.songname_lvs)).getText().toString());
        VideoView player = panel.findViewById(R.id.videoView_lvs);
        assertEquals(Uri.parse(first.getVid_original()), player.getMediaItem().getUri());
        // The count is sent in the background, so the test polls until the server's counter shows
        // the rise.
        assertTrue(Device.idleUntil(() -> viewCount(first.getId()) == before + 1, 10000));

        home.onBackPressed();
        // Moves the main looper's clock on by a second, so delayed work queued by the back press
        // runs before the panel is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void notificationStartOpensThatVideosPreview() throws Exception {
        String media = Device.serverUrl() + "media/";
        // The extras carry one video's fields, and isFrom "noti" marks a start from a
        // notification.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class).putExtra("isFrom", "noti")
                .putExtra("id", "3").putExtra("cat_name", "Trending").putExtra("vid_title", "Dosti Rain Song")
                .putExtra("vid_second", "5").putExtra("vid_original", media + "orig_3.mp4")
                .putExtra("vid_blkscr", media + "blk_3.mp4").putExtra("img_count", 5);
        home = Robolectric.buildActivity(HomeScreen.class, intent).setup().get();
        View panel = Device.outsidePages(home, R.id.lv_video_lvs);
        // Checked without idling: the panel is already open once setup returns.
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Dosti Rain Song", ((TextView) panel.findViewById(R.id.songname_lvs)).getText().toString());
        VideoView player = panel.findViewById(R.id.videoView_lvs);
        assertEquals(Uri.parse(media + "orig_3.mp4"), player.getMediaItem().getUri());
    }

    @Test
    public void pageRowsHoldAdCopiesAndLoaderAndPagingStopsOnEmptyPage() throws Exception {
        openVideosPage();
        // Page 1: ad copies (same id as the next row) before the 5th and 10th videos, then the loader row.
        for (int p : new int[]{4, 10}) {
            // For p = 4 and 10: row 4 copies video 5 at row 5, and row 10 copies video 10 at row
            // 11, since videos 5 to 9 fill rows 5 to 9.
            assertEquals(1, adapter.getVideo(p).getIsAds());
            assertEquals(0, adapter.getVideo(p + 1).getIsAds());
            assertEquals(adapter.getVideo(p + 1).getId(), adapter.getVideo(p).getId());
        }
        // The loader row has no id and view type 1, so videoIds leaves it out.
        assertNull(adapter.getVideo(12).getId());
        assertEquals(1, adapter.getItemViewType(12));
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10"), videoIds());

        // Page 2 (3 videos): the old loader goes, no ad copies, a new loader at the end.
        scrollToEnd();
        assertTrue(Device.idleUntil(() -> adapter.getItemCount() == 16, 10000));
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13"), videoIds());
        assertEquals(1, adapter.getItemViewType(15));

        // Page 3 is empty: the loader goes and no further page is asked for.
        scrollToEnd();
        // The empty page 3 only removes the loader: 16 - 1 = 15 rows, with video 13 last at row
        // 14.
        assertTrue(Device.idleUntil(() -> adapter.getItemCount() == 15, 10000));
        assertEquals("13", adapter.getVideo(14).getId());
        assertEquals(0, adapter.getItemViewType(14));
        scrollToEnd();
        // Expected to time out: with the last page reached, a further scroll must not queue a
        // fourth request within a second.
        assertFalse(Device.idleUntil(() -> pages.size() > 3, 1000));

        // A category tap after the last page pages again: Friendship's 5 videos, then its empty page 2.
        categories.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Friendship's 5 videos get one ad copy at row 4 before the 5th video, plus the loader: 5
        // + 1 + 1 = 7.
        assertTrue(Device.idleUntil(() -> adapter.getItemCount() == 7, 10000));
        assertEquals(1, adapter.getVideo(4).getIsAds());
        scrollToEnd();
        // Its empty page 2 removes the loader, leaving 6 rows.
        assertTrue(Device.idleUntil(() -> adapter.getItemCount() == 6, 10000));
        assertEquals(Arrays.asList("Trending&page=1", "Trending&page=2", "Trending&page=3", "Friendship&page=1",
                "Friendship&page=2"), pages);
    }

    private void openVideosPage() throws Exception {
        home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        View page = Device.page(home, VideoFragment.class);
        categories = page.findViewById(R.id.recycler_category_lvs);
        videos = page.findViewById(R.id.rvList_lvs);
        adapter = (FavouriteVideoAdapter) videos.getAdapter();
        // Waits until page 1 has arrived, the categories have their adapter and row 0 is laid out,
        // since the tests read it at once.
        assertTrue(Device.idleUntil(() -> adapter.getItemCount() > 0 && categories.getAdapter() != null
                && videos.findViewHolderForAdapterPosition(0) != null, 20000));
    }

    private void scrollToEnd() throws Exception {
        // Waits for a pending layout to finish, otherwise the scroll could run over rows that are
        // not yet placed.
        Device.idleUntil(() -> !videos.isLayoutRequested(), 2000);
        // RecyclerView stops at the end, so this large scroll always reaches the last row and
        // triggers the paging listener.
        videos.scrollBy(0, 100000);
    }

    private String title(int position) {
        // Needs the row at that position laid out; for a row off screen the holder is null and
        // this throws.
        return ((TextView) videos.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_name_lvs)).getText().toString();
    }

    /** Ids of the listed videos, without ad copies and loader row. */
    private List<String> videoIds() {
        List<String> ids = new ArrayList<>();
        // Ad copies share the next video's id and the loader has none, so both checks are needed
        // to count each video once.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            VideoItem item = adapter.getVideo(i);
            if (item.getId() != null && item.getIsAds() == 0) {
                ids.add(item.getId());
            }
        }
        return ids;
    }

    /** The server's view counter of a Trending video, read from its answer to page 1. */
    private static int viewCount(String id) {
        // Asks the server afresh on each call, so the count is current, and only finds videos
        // listed on Trending's page 1.
        try (InputStream in = new URL(Device.serverUrl() + "?cat=Trending&page=1").openStream()) {
            JSONArray list = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("Liry");
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getString("id").equals(id)) {
                    return Integer.parseInt(list.getJSONObject(i).getString("is_view"));
                }
            }
            // -1 marks an id missing from that page.
            return -1;
        } catch (Exception e) {
            // Checked exceptions are wrapped, so this can be called inside the BooleanSupplier
            // lambdas passed to idleUntil.
            throw new RuntimeException(e);
        }
    }
}
