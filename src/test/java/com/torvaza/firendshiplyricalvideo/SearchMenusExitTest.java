/*
 * Exercises HomeScreen and SearchScreen under Robolectric against the server Device provides. The
 * tests cover search results with an ad entry, the preview panel, template downloads and sharing,
 * the drawer, popup and options menus, the curved bottom bar, the stored list of other apps, the
 * exit dialog, and Back. Home is started through startHome, which clears the intents recorded
 * during start, so next() sees only what the test caused. startHomeWithStoredApps starts Home
 * twice, so the second instance reads the apps JSON the first stored in SharedPreferences. Views
 * inside lists are reached through row, which scrolls and idles until a holder exists.
 */
package com.torvaza.firendshiplyricalvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.torvaza.firendshiplyricalvideo.Activitys.GalleryPicScreen;
import com.torvaza.firendshiplyricalvideo.Activitys.HomeScreen;
import com.torvaza.firendshiplyricalvideo.Activitys.SearchScreen;
import com.torvaza.firendshiplyricalvideo.Activitys.VidCreationScreen;
import com.torvaza.firendshiplyricalvideo.Utiles.App;
import com.torvaza.firendshiplyricalvideo.Utiles.AppHelper;
import com.torvaza.firendshiplyricalvideo.Utiles.CurvedBottomNavigationView;
import com.torvaza.firendshiplyricalvideo.Utiles.ExitDialog;

import app.database.TemplateHelper;
import app.model.VideoItem;
import app.ui.adapter.FavouriteVideoAdapter;
import app.ui.video.VideoFragment;

import java.io.File;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Search, the drawer and menus, Back and exit, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SearchMenusExitTest {

    @Before
    public void setUp() {
        Device.prepare();
    }

    @Test
    public void searchListsPreviewsDownloadsAndShares() throws Exception {
        HomeScreen home = startHome();
        ((EditText) home.findViewById(R.id.search_text)).setText("friend");
        // Submit passes the typed query to SearchScreen in the Search extra.
        home.findViewById(R.id.submit_searchs).performClick();
        Intent sent = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchScreen.class.getName(), sent.getComponent().getClassName());
        assertEquals("friend", sent.getStringExtra("Search"));

        SearchScreen search = Robolectric.buildActivity(SearchScreen.class, sent).setup().get();
        RecyclerView list = search.findViewById(R.id.rvList_lvs);
        FavouriteVideoAdapter adapter = (FavouriteVideoAdapter) list.getAdapter();
        // The results arrive asynchronously; up to 20000 is allowed for all six, ad entry
        // included.
        assertTrue(Device.idleUntil(() -> adapter.getItemCount() == 6, 20000));
        for (int i = 0; i < 6; i++) {
            assertTrue(adapter.getVideo(i).getVid_title().toLowerCase().contains("friend"));
            // Every title contains the query, ignoring case, and only index 4 is marked as an ad.
            assertEquals(i == 4 ? 1 : 0, adapter.getVideo(i).getIsAds());
        }
        // The ad entry carries the same id as the item that follows it.
        assertEquals(adapter.getVideo(5).getId(), adapter.getVideo(4).getId());

        VideoItem first = adapter.getVideo(0);
        row(list, 0).findViewById(R.id.ivImageView_lvs).performClick();
        View panel = search.findViewById(R.id.lv_video_lvs);
        // Tapping a thumbnail opens the preview panel with that video's title.
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(first.getVid_title(), ((TextView) search.findViewById(R.id.songname_lvs)).getText().toString());
        search.onBackPressed();
        // Back hides the panel only after 800 ms of looper time has run.
        idleFor(800);
        assertEquals(View.GONE, panel.getVisibility());

        VideoItem second = adapter.getVideo(1);
        // The template file is expected in the overlay folder under the last path part of
        // vid_blkscr.
        File template = new File(App.overlayPath, new File(second.getVid_blkscr()).getName());
        row(list, 1).findViewById(R.id.iv_next_lvs).performClick();
        TemplateHelper templates = new TemplateHelper(search);
        // The first tap on next downloads the template and stores a record, read here through a
        // TemplateHelper on the same screen.
        assertTrue(Device.idleUntil(() -> !templates.getTemplates().isEmpty(), 20000));
        assertTrue(template.exists());
        assertEquals(second.getId(), templates.getTemplates().get(0).getId());
        ImageView icon = row(list, 1).findViewById(R.id.tv_create_lvs);
        // Once downloaded, the row's icon switches to icn_video, and a second tap on next opens
        // the gallery instead of downloading again.
        assertEquals(R.drawable.icn_video, shadowOf(icon.getDrawable()).getCreatedFromResId());
        row(list, 1).findViewById(R.id.iv_next_lvs).performClick();
        Intent gallery = shadowOf(search).getNextStartedActivity();
        assertEquals(GalleryPicScreen.class.getName(), gallery.getComponent().getClassName());
        // The gallery is asked for as many pictures as the template's img_count.
        assertEquals(second.getImg_count(), gallery.getIntExtra("ImageCount", 0));

        VideoItem third = adapter.getVideo(2);
        row(list, 2).findViewById(R.id.ivImageView_lvs).performClick();
        panel.findViewById(R.id.tv_create_lvs).performClick();
        // The panel's create button downloads the third template, which becomes the second stored
        // record.
        assertTrue(Device.idleUntil(() -> templates.getTemplates().size() == 2, 20000));
        assertEquals(third.getId(), templates.getTemplates().get(1).getId());
        assertTrue(new File(App.overlayPath, new File(third.getVid_blkscr()).getName()).exists());

        // The shared file is expected in the share folder under the last path part of
        // vid_original.
        File shared = new File(App.shareVideoPath, new File(first.getVid_original()).getName());
        row(list, 0).findViewById(R.id.iv_share_lvs).performClick();
        // Share first downloads the video, then starts a chooser, so the wait is for that start.
        assertTrue(Device.idleUntil(() -> shadowOf(search).peekNextStartedActivity() != null, 20000));
        Intent send = shadowOf(search).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // A length equal to the reported original size shows the whole file was downloaded.
        assertEquals(first.getOriginal_video_size(), shared.length());
        assertEquals("video/*", send.getType());
        assertEquals(shared.getName(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        // The toast record is reset so the wait below can only end on a new toast.
        ShadowToast.reset();
        // The same intent is reused with a query that matches nothing.
        sent.putExtra("Search", "xyzzy");
        Robolectric.buildActivity(SearchScreen.class, sent).setup();
        assertTrue(Device.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000));
        assertEquals("No more data found. Please Search by another words", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerMenusAndBottomBar() throws Exception {
        HomeScreen home = startHome();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layouts);
        // The back button in Home's bar opens the drawer.
        home.findViewById(R.id.btn_back_lvs).performClick();
        // The loop stops after 100 steps of 20 ms, so the drawer has 2 s of looper time to open.
        for (int i = 0; i < 100 && !drawer.isDrawerOpen(GravityCompat.START); i++) {
            drawer.computeScroll(); // Robolectric draws no frames: step the slide as drawing would
            idleFor(20);
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        Menu nav = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // performIdentifierAction runs the item's action as if it were tapped.
        nav.performIdentifierAction(R.id.nav_myvideos, 0);
        assertEquals(VidCreationScreen.class.getName(), next(home).getComponent().getClassName());
        nav.performIdentifierAction(R.id.nav_rate, 0);
        assertMarket(home);
        nav.performIdentifierAction(R.id.nav_share, 0);
        assertSharesStoreLink(home);
        nav.performIdentifierAction(R.id.nav_privacy, 0);
        Intent browser = next(home);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The privacy item opens a browser on an https address.
        assertEquals("https", browser.getData().getScheme());

        home.findViewById(R.id.btn_mores).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener popupListener = shadowOf(popup).getOnMenuItemClickListener();
        // The popup's listener is called directly; each item returns true and starts the same
        // intent the drawer item does.
        assertTrue(popupListener.onMenuItemClick(popup.getMenu().findItem(R.id.rate_us)));
        assertMarket(home);
        assertTrue(popupListener.onMenuItemClick(popup.getMenu().findItem(R.id.share)));
        assertSharesStoreLink(home);
        // The options menu items lead to the same market page and share.
        assertTrue(home.onOptionsItemSelected(new RoboMenuItem(R.id.rate_us)));
        assertMarket(home);
        assertTrue(home.onOptionsItemSelected(new RoboMenuItem(R.id.share)));
        assertSharesStoreLink(home);

        CurvedBottomNavigationView bar = home.findViewById(R.id.customBottomBars);
        ViewPager pager = home.findViewById(R.id.vpPager_lvs);
        // viewWidth must already have been set by layout; every expected x below is derived from
        // it.
        int w = bar.viewWidth;
        assertTrue(w > 0);
        // Each row holds the menu item, the expected pager page, the expected curve centre x and
        // the one button that should show; with w = 1080 the centres are 180, 900 and 540.
        int[][] tabs = {{R.id.action_favorites, 0, w / 6, R.id.fab}, {R.id.action_teplate, 2, w * 10 / 12, R.id.fab2},
                {R.id.action_videos, 1, w / 2, R.id.fab1}};
        for (int[] tab : tabs) {
            bar.setSelectedItemId(tab[0]);
            assertEquals(tab[1], pager.getCurrentItem());
            // The curve reaches 149 px on each side of the centre: with w = 1080, favourites gives
            // 31 and 329.
            assertEquals(tab[2] - 149, bar.firstCurveStart.x);
            assertEquals(tab[2], bar.firstCurveEnd.x);
            assertEquals(tab[2] + 149, bar.secondCurveEnd.x);
            // The view lin_id is moved to the x of the first control point.
            assertEquals(bar.firstCurveControl1.x, home.findViewById(R.id.lin_id).getX(), 0.5f);
            for (int fab : new int[]{R.id.fab, R.id.fab1, R.id.fab2}) {
                assertEquals(fab == tab[3] ? View.VISIBLE : View.GONE, home.findViewById(fab).getVisibility());
            }
        }
    }

    @Test
    public void exitDialogListsStoredAppsAndLeaves() throws Exception {
        HomeScreen home = startHomeWithStoredApps();
        JSONArray apps = storedApps();
        // The first start's fetch stored eight apps.
        assertEquals(8, apps.length());
        RecyclerView links = home.findViewById(R.id.rv_apps);
        assertEquals(apps.length(), links.getAdapter().getItemCount());
        View link = row(links, 2);
        assertEquals(app(apps, 2, "app_name"), ((TextView) link.findViewById(R.id.txt_appname_ac_lvs)).getText().toString());
        link.findViewById(R.id.main_card_ac_lvs).performClick();
        // A row click opens the app's link as the intent's data.
        assertEquals(app(apps, 2, "app_link"), next(home).getDataString());

        // With nothing else open, Back on Home shows the exit dialog, whose grid lists the same
        // stored apps.
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialog && dialog.isShowing());
        RecyclerView grid = dialog.findViewById(R.id.ser_recyclerview_lvs);
        View cell = row(grid, 1);
        assertEquals(app(apps, 1, "app_name"), ((TextView) cell.findViewById(R.id.app_name)).getText().toString());
        cell.findViewById(R.id.vid_main_rels).performClick();
        assertEquals(app(apps, 1, "app_link"), next(home).getDataString());

        dialog.findViewById(R.id.txt_cancel_lvs).performClick();
        // Cancel only dismisses; the next Back shows the same dialog object again.
        assertFalse(dialog.isShowing());
        home.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.txt_rate_lvs).performClick();
        assertMarket(home);
        // Rate opens the market page and closes the dialog.
        assertFalse(dialog.isShowing());
        home.onBackPressed();
        // Back only reopens the dialog; only OK finishes the screen.
        assertFalse(home.isFinishing());
        dialog.findViewById(R.id.txt_ok_lvs).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void backClosesPanelThenReturnsToVideosThenAsks() throws Exception {
        HomeScreen home = startHome();
        ViewPager pager = home.findViewById(R.id.vpPager_lvs);
        CurvedBottomNavigationView bar = home.findViewById(R.id.customBottomBars);
        // The panel is looked up outside the pager pages, and the video list inside the
        // VideoFragment page.
        View panel = Device.outsidePages(home, R.id.lv_video_lvs);
        RecyclerView videos = Device.page(home, VideoFragment.class).findViewById(R.id.rvList_lvs);
        assertTrue(Device.idleUntil(() -> videos.getAdapter() != null && videos.getAdapter().getItemCount() > 0, 20000));
        row(videos, 0).findViewById(R.id.ivImageView_lvs).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The bar switches to favourites while the panel is still open.
        bar.setSelectedItemId(R.id.action_favorites);

        home.onBackPressed();
        idleFor(800);
        assertEquals(View.GONE, panel.getVisibility());
        // The first Back only closes the panel, and the page stays at 0.
        assertEquals(0, pager.getCurrentItem());

        home.onBackPressed();
        // The next Back, from a page other than videos, returns to the videos page, which is page
        // 1, and shows the press-again toast.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // Waiting 2100 ms lets that press-again window lapse, so the Back from the templates page
        // only switches pages and does not finish.
        idleFor(2100);
        bar.setSelectedItemId(R.id.action_teplate);
        home.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Back on the videos page shows the exit dialog; dismissing it leaves the screen open.
        assertTrue(dialog instanceof ExitDialog && dialog.isShowing());
        dialog.dismiss();
        assertFalse(home.isFinishing());

        bar.setSelectedItemId(R.id.action_favorites);
        home.onBackPressed();
        // No time passes after the previous Back from another page, and this Back from favourites
        // finishes the screen, unlike the earlier press made after the wait.
        assertTrue(home.isFinishing());
    }

    @Test
    public void emptySearchAndOfflineAppLinksAreNotSent() throws Exception {
        HomeScreen home = startHomeWithStoredApps();
        home.findViewById(R.id.submit_searchs).performClick();
        // An empty search field starts nothing.
        assertNull(next(home));

        // With no active network, app links only show a toast and start nothing.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        row(home.findViewById(R.id.rv_apps), 0).findViewById(R.id.main_card_ac_lvs).performClick();
        assertNull(next(home));
        assertEquals("No Internet Conection Available", ShadowToast.getTextOfLatestToast());
        // The toast record is reset so the dialog's toast is checked on its own.
        ShadowToast.reset();
        home.onBackPressed();
        row(ShadowDialog.getLatestDialog().findViewById(R.id.ser_recyclerview_lvs), 0)
                .findViewById(R.id.vid_main_rels).performClick();
        assertNull(next(home));
        assertEquals("No Internet Conection Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortAppListsAndLinksThatNoAppOpensDoNotCrash() throws Exception {
        // A two-entry apps JSON is stored before Home starts.
        prefs().edit().putString(AppHelper.appTag, "{\"Apps\":[{\"app_name\":\"A\",\"app_link\":\"http://h/a\"},"
                + "{\"app_name\":\"B\",\"app_link\":\"http://h/b\"}]}").commit();
        // The apps fetch is pointed at a path the server does not serve, and the list then shows
        // just the two stored entries.
        AppHelper.apiUrl = Device.serverUrl() + "unserved";
        HomeScreen home = startHome();
        RecyclerView links = home.findViewById(R.id.rv_apps);
        assertEquals(2, links.getAdapter().getItemCount());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row(links, 1).findViewById(R.id.main_card_ac_lvs).performClick();
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView grid = dialog.findViewById(R.id.ser_recyclerview_lvs);
        row(grid, 1).findViewById(R.id.vid_main_rels).performClick();
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        dialog.findViewById(R.id.txt_rate_lvs).performClick();
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());
    }

    private static HomeScreen startHome() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // Intents recorded while Home started are dropped, so next() returns only what the test
        // caused.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    /** A first start stores the apps JSON (fetchAppsJson); the second start lists it. */
    private static HomeScreen startHomeWithStoredApps() throws Exception {
        startHome();
        // The first Home's fetch stores the JSON under appTag; this waits up to 20000 for it
        // before starting the second Home that lists it.
        assertTrue(Device.idleUntil(() -> prefs().contains(AppHelper.appTag), 20000));
        return startHome();
    }

    private static SharedPreferences prefs() {
        // Both the preferences file and the key inside it are named by AppHelper.appTag.
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppHelper.appTag, Context.MODE_PRIVATE);
    }

    private static JSONArray storedApps() throws Exception {
        return new JSONObject(prefs().getString(AppHelper.appTag, "")).getJSONArray("Apps");
    }

    private static String app(JSONArray apps, int i, String field) throws Exception {
        return apps.getJSONObject(i).getString(field);
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Scrolling and then 50 ms of looper time let the RecyclerView lay out the row;
        // assertNotNull turns a missing row into a clear failure.
        idleFor(50);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }

    private static void idleFor(long ms) {
        // This moves the main looper's clock forward by ms and runs the tasks that fall due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Intent next(HomeScreen home) {
        return shadowOf(home).getNextStartedActivity();
    }

    private static void assertMarket(HomeScreen home) {
        Intent market = next(home);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market URI names this app's own package.
        assertEquals("market://details?id=" + home.getPackageName(), market.getDataString());
    }

    private static void assertSharesStoreLink(HomeScreen home) {
        Intent chooser = next(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // The shared text is the web store link for this app's package.
        assertEquals("http://play.google.com/store/apps/details?id=" + home.getPackageName(),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
