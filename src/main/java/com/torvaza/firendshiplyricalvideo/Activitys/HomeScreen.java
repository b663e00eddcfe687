/*
 * Runs the app's home screen: a three-page video pager switched by a curved bottom bar, a side
 * drawer, a popup menu, a search box and an overlay panel that previews one video. Opening a video
 * plays its vid_original URI in the panel, and the create button either launches the image picker
 * or first downloads the item's vid_blkscr clip into App.overlayPath through VideoDownloadTask.
 * The activity passes the chosen clip to later screens through App's static fields
 * templateVideoPath, timeout and rootPath, which are set before the next screen is started. A JSON
 * app list is fetched with Volley, cached in the "Apps" preferences and rendered from that cache
 * into a RecyclerView. A notification can open this screen with video extras, and that video is
 * then shown at once.
 */
package com.torvaza.firendshiplyricalvideo.Activitys;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import app.ui.adapter.AppLinkAdapter;
import app.database.TemplateHelper;
import app.database.NotifyHelper;
import app.ui.video.VideoListFragment;
import app.ui.video.VideoListFragment2;
import app.ui.video.VideoFragment;
import app.ui.core.model.AppItem;
import app.model.VideoItem;

import com.airbnb.lottie.LottieAnimationView;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAdsManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.torvaza.firendshiplyricalvideo.R;
import com.torvaza.firendshiplyricalvideo.Utiles.App;
import com.torvaza.firendshiplyricalvideo.Utiles.CurvedBottomNavigationView;
import com.torvaza.firendshiplyricalvideo.Utiles.CustomViewPager;
import com.torvaza.firendshiplyricalvideo.Utiles.ExitDialog;
import com.torvaza.firendshiplyricalvideo.Utiles.ItemRequestTask;
import com.torvaza.firendshiplyricalvideo.Utiles.AppHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * One onNavigationItemSelected method satisfies both the drawer and bottom bar listener interfaces
 * because they share its signature; onCreate later gives the drawer its own anonymous listener, so
 * this method handles bottom bar taps.
 */
public class HomeScreen extends AppCompatActivity implements NativeAdsManager.Listener, ExitDialog.ExitListener, PopupMenu.OnMenuItemClickListener, NavigationView.OnNavigationItemSelectedListener, BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Public and static, so other classes can reach it without the activity; onCreate replaces it
     * with a new manager asking for 3 native ads each time the screen is created.
     */
    public static NativeAdsManager adsManager;

    TemplateHelper videoStore;
    private ImageView backButton, moreButton;
    private LinearLayout headerLayout;

    private List<AppItem> appList;
    private EditText searchText;
    private ImageView createButton;
    private RelativeLayout downloadLayout, progressLayout;
    private TextView progressText;
    private ProgressBar downloadProgressBar;
    private InterstitialAd interstitialAd;
    /**
     * True for 2000 ms after a back press on a page other than 1; the Handler in onBackPressed
     * clears it.
     */
    private boolean backPressedOnce = false;
    /**
     * Only decides which branch of stopVideoPlayback runs; both branches pause and stop the
     * player, and the first also sets this back to false.
     */
    public Boolean stopPending = Boolean.FALSE;
    private SharedPreferences prefs;
    /**
     * The video last passed to showVideo, kept even when the panel was already open; the create
     * button does nothing while it is null.
     */
    private VideoItem selectedVideo;
    private CurvedBottomNavigationView bottomNavigation;
    private DrawerLayout drawerLayout;
    private LottieAnimationView fab, fab1, fab2;
    private CustomViewPager viewPager;
    private HomePagerAdapter pagerAdapter;
    private ImageView searchSubmit;
    private LinearLayout noDataLayout;
    private RelativeLayout floatingLayout;
    private VideoView videoView;
    private LinearLayout videoPanel;
    private ExitDialog exitDialog;
    private TextView titleText;
    ImageView noInternetImage;

    private void onViewsReady() {

    }

    /**
     * Posts to the given URL with no body and caches the whole response as a string under
     * AppHelper.appTag; nothing is rendered here, since loadAppsFromPrefs reads the cache
     * separately.
     */
    private void fetchAppsJson(String url) {

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String data = response.toString();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(AppHelper.appTag, data);
                // commit writes synchronously, so the string is on disk before the callback
                // returns; Volley runs this callback on the main thread.
                editor.commit();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        App.getInstance().addToRequestQueue(request, "json_obj_req");

    }

    private void enterFullscreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The panel becomes GONE only when the 700 ms fade ends; until then it is still VISIBLE, so
     * showVideo ignores new videos and another back press takes this branch again.
     */
    private void hideVideoPanel() {
        stopVideoPlayback();
        videoPanel.animate().alpha(0.0f).setDuration(700).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator anim) {
                videoPanel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reads the cached JSON, takes its "Apps" array, maps it to AppItem objects with Gson and
     * shows them in rv_apps with one item per row.
     */
    private void loadAppsFromPrefs() {
        try {
            com.google.gson.Gson jsonParser = new com.google.gson.Gson();
            String temp = prefs.getString(AppHelper.appTag, "");
            // An empty or missing cache, as on a first run before any fetch succeeded, skips
            // building the list entirely.
            if (!temp.equals("")) {
                JSONObject rootJson = new JSONObject(temp);
                String dataStr = rootJson.getJSONArray("Apps").toString();
                AppItem[] apps = jsonParser.fromJson(dataStr, AppItem[].class);
                // Arrays.asList returns a fixed-size view of the array, so items cannot be added
                // to or removed from appList.
                appList = Arrays.asList(apps);
                RecyclerView appsView = findViewById(R.id.rv_apps);
                appsView.setLayoutManager(new LinearLayoutManager(this));
                appsView.setAdapter(new AppLinkAdapter(this, appList));
            }
        } catch (Exception e) {
            // Malformed JSON, a missing "Apps" key or a Gson mapping failure lands here and leaves
            // the list unset.
            e.printStackTrace();
        }
    }

    private void requestStoragePermissions() {
        // Request code 101 is the case onRequestPermissionsResult checks; the system dialog shows
        // asynchronously.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
    }

    /**
     * Network is checked only when this runs; without it the pager stays hidden behind the
     * no-internet image and gets no adapter at all.
     */
    private void setupViewPager() {
        if (AppHelper.isNetworkAvailable(this)) {
            viewPager.setAdapter(pagerAdapter);
            // Page 1 is VideoFragment, matching the videos item that onCreate selects in the
            // bottom bar.
            viewPager.setCurrentItem(1);
            // A limit of 2 keeps every page alive with only three pages: from any position the
            // other two are at most two away.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setVisibility(View.VISIBLE);
            noInternetImage.setVisibility(View.GONE);
        } else {
            viewPager.setVisibility(View.GONE);
            noInternetImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The source is the item's vid_original URI, streamed as it stands; playback starts right
     * after the media is set.
     */
    private void playVideo(VideoItem videoItem, String localPath, boolean isDownloaded) {

        videoView.setMedia(Uri.parse(videoItem.getVid_original()));
        videoView.start();


        videoView.setOnCompletionListener(new com.devbrackets.android.exomedia.listener.OnCompletionListener() {

            @Override
            public void onCompletion() {
                // Setting the same URI again on completion reloads the source, so the clip is
                // ready to play from the start.
                videoView.setMedia(Uri.parse(videoItem.getVid_original()));
            }
        });
    }

    private void onVideoStopped() {

    }

    // Places the curve of the bottom bar at 10/12 of its width.
    private void positionNavPointsWide() {
        bottomNavigation.firstCurveStart.set(bottomNavigation.viewWidth * 10 / 12 - 128 - 21,
                0);
        bottomNavigation.firstCurveEnd.set(bottomNavigation.viewWidth * 10 / 12, 80);
        // From here on secondCurveStart and firstCurveEnd are the same point object, so any later
        // change to one moves the other. Example with viewWidth 1080: 1080 * 10 / 12 = 900, so the
        // dip spans x 751 to 1049 and bottoms out at (900, 80). Multiplying before dividing keeps
        // the integer result exact at 900.
        bottomNavigation.secondCurveStart = bottomNavigation.firstCurveEnd;
        bottomNavigation.secondCurveEnd.set(bottomNavigation.viewWidth * 10 / 12 + 128 + 21,
                0);

        bottomNavigation.firstCurveControl1.set(bottomNavigation.firstCurveStart.x + 64 + 16,
                bottomNavigation.firstCurveStart.y);
        bottomNavigation.firstCurveControl2.set(bottomNavigation.firstCurveEnd.x - 128 + 64,
                bottomNavigation.firstCurveEnd.y);
        bottomNavigation.secondCurveControl1.set(bottomNavigation.secondCurveStart.x + 128 - 64,
                bottomNavigation.secondCurveStart.y);
        bottomNavigation.secondCurveControl2.set(bottomNavigation.secondCurveEnd.x - 80,
                bottomNavigation.secondCurveEnd.y);

    }

    // Places the curve of the bottom bar at width / parts.
    private void positionNavPointsBy(int parts) {
        bottomNavigation.firstCurveStart.set(bottomNavigation.viewWidth / parts - 128 - 21,
                0);
        bottomNavigation.firstCurveEnd.set(bottomNavigation.viewWidth / parts, 80);
        // secondCurveStart is the same object as firstCurveEnd after this line. Example with
        // viewWidth 1080 and parts 2: the centre is 540, the start is 540 - 149 = 391, the end is
        // 540 + 149 = 689, and the control x values are 471, 476, 604 and 609. With parts 6 the
        // centre is 180 and the start is 31.
        bottomNavigation.secondCurveStart = bottomNavigation.firstCurveEnd;
        bottomNavigation.secondCurveEnd.set(bottomNavigation.viewWidth / parts + 128 + 21,
                0);

        bottomNavigation.firstCurveControl1.set(bottomNavigation.firstCurveStart.x + 64 + 16,
                bottomNavigation.firstCurveStart.y);
        bottomNavigation.firstCurveControl2.set(bottomNavigation.firstCurveEnd.x - 128 + 64,
                bottomNavigation.firstCurveEnd.y);
        bottomNavigation.secondCurveControl1.set(bottomNavigation.secondCurveStart.x + 128 - 64,
                bottomNavigation.secondCurveStart.y);
        bottomNavigation.secondCurveControl2.set(bottomNavigation.secondCurveEnd.x - 80,
                bottomNavigation.secondCurveEnd.y);
    }

    /**
     * Sets up and opens the preview panel for one video, records it in App's static fields and
     * counts the view; it is called from onCreate for notification launches and presumably from
     * elsewhere.
     */
    public void showVideo(VideoItem videoItem, String videoPath) {
        selectedVideo = videoItem;
        // While the panel is visible or still fading out, only selectedVideo changes; nothing is
        // played or shown.
        if (videoPanel.getVisibility() == View.GONE) {
            App.templateVideoPath = videoItem.getVid_blkscr();
            // Integer.parseInt throws NumberFormatException for a non-numeric vid_second; on the
            // notification path onCreate's try block catches it, and the panel then stays hidden.
            App.timeout = Integer.parseInt(videoItem.getVid_second());
            boolean isDownloadedLocally;

            // The local copy is named after the last path segment of vid_blkscr: a value ending in
            // /clips/a1.mp4 is looked up as App.overlayPath/a1.mp4, the same name the create
            // button and VideoDownloadTask use.
            File f = new File(App.overlayPath, new File(videoItem.getVid_blkscr()).getName());
            if (f.exists()) {
                isDownloadedLocally = true;
                createButton.setImageDrawable(getResources().getDrawable(R.drawable.icn_video));
            } else {
                isDownloadedLocally = false;
                createButton.setImageDrawable(getResources().getDrawable(R.drawable.icn_download));
            }
            playVideo(videoItem, videoPath, isDownloadedLocally);
            titleText.setText(videoItem.getVid_title());
            // Counts every video actually opened in this process, not the calls ignored by the
            // guard above.
            App.videoOpenCount = App.videoOpenCount + 1;

            enterFullscreen();
            showVideoPanel();
            // An ItemRequestTask is built with the item id and the literal "view" and started each
            // time a video opens.
            ItemRequestTask t = new ItemRequestTask(videoItem.getId(), "view");
            t.execute();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // These three items are looked up on every tap because each case resets their icons.
        final MenuItem favoritesItem = bottomNavigation.getMenu().findItem(R.id.action_favorites);
        final MenuItem videosItem = bottomNavigation.getMenu().findItem(R.id.action_videos);
        final MenuItem templatesItem = bottomNavigation.getMenu().findItem(R.id.action_teplate);

        // Each case moves the bar's curve, places floatingLayout at firstCurveControl1.x, shows
        // one of the three Lottie icons and changes the pager page. Favorites uses width/6 and
        // page 0, videos width/2 and page 1, templates 10/12 of the width and page 2. With
        // viewWidth 1080, favorites places the icon at x 31 + 80 = 111.
        switch (item.getItemId()) {
            case R.id.action_favorites: {
                positionNavPointsBy(6);
                floatingLayout.setX(bottomNavigation.firstCurveControl1.x);

                fab.setVisibility(View.VISIBLE);
                fab1.setVisibility(View.GONE);
                fab2.setVisibility(View.GONE);

                // Icon 0 clears the selected item's own icon, because the visible Lottie view
                // stands in for it inside the curve.
                favoritesItem.setIcon(0);
                videosItem.setIcon(getResources().getDrawable(R.drawable.icn_videos_home_un));
                templatesItem.setIcon(getResources().getDrawable(R.drawable.icn_template_un));

                viewPager.setCurrentItem(0);
            }
            break;
            case R.id.action_teplate: {
                positionNavPointsWide();
                floatingLayout.setX(bottomNavigation.firstCurveControl1.x);
                fab.setVisibility(View.GONE);
                fab1.setVisibility(View.GONE);
                fab2.setVisibility(View.VISIBLE);
                favoritesItem.setIcon(getResources().getDrawable(R.drawable.icn_heart_un));
                videosItem.setIcon(getResources().getDrawable(R.drawable.icn_videos_home_un));
                templatesItem.setIcon(0);


                viewPager.setCurrentItem(2);

            }
            break;
            case R.id.action_videos: {
                positionNavPointsBy(2);
                floatingLayout.setX(bottomNavigation.firstCurveControl1.x);
                fab.setVisibility(View.GONE);
                fab1.setVisibility(View.VISIBLE);
                fab2.setVisibility(View.GONE);
                favoritesItem.setIcon(getResources().getDrawable(R.drawable.icn_heart_un));
                videosItem.setIcon(0);
                templatesItem.setIcon(getResources().getDrawable(R.drawable.icn_template_un));


                viewPager.setCurrentItem(1);

                break;
            }
        }

        // Returning true for every id, including ones no case handles, lets the bar mark the
        // tapped item as selected.
        return true;
    }

    /**
     * Both read and write storage must be granted; either one missing gives false.
     */
    public boolean hasStoragePermissions() {
        int permission1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int permission2 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permission1 == PackageManager.PERMISSION_GRANTED &&
                permission2 == PackageManager.PERMISSION_GRANTED;
    }

    public void showVideoPanel() {
        videoPanel.setVisibility(View.VISIBLE);
        // Clearing the listener drops the one hideVideoPanel installed, which would otherwise set
        // the panel GONE when this fade-in ends.
        videoPanel.animate().alpha(1.0f).setDuration(700).setListener(null);
    }

    @Override
    public void onExit() {
        // Calls the base back handling directly, skipping this class's onBackPressed override so
        // the exit dialog is not shown again.
        super.onBackPressed();
    }

    @Override
    public void onAdError(AdError adError) {

    }

    @Override
    public void onAdsLoaded() {
    }

    @Override
    public void onBackPressed() {
        // Back handling order: close an open preview first, then return to page 1, and show the
        // exit dialog only on page 1.
        if (videoPanel.getVisibility() == View.VISIBLE) {

            hideVideoPanel();

        } else if (viewPager.getCurrentItem() != 1) {
            viewPager.setCurrentItem(1);
            // Selecting the bar's item also moves its curve, floating icon and tab icons.
            bottomNavigation.setSelectedItemId(R.id.action_videos);
            // Recolours the header to the active yellow whenever back returns the pager to page 1.
            headerLayout.setBackgroundColor(getResources().getColor(R.color.yellow_active));
            if (backPressedOnce) {
                // This is reached only if the pager left page 1 again within the 2000 ms;
                // otherwise the next press finds page 1 and opens the exit dialog.
                finish();
            } else {
                backPressedOnce = true;
                Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
                // The flag is cleared 2000 ms after the first press.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
        } else {
            exitDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fresco must be initialised before setContentView, because the layout and the lists can
        // hold Fresco views.
        Fresco.initialize(this);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        new TemplateHelper(this);
        new NotifyHelper(this);

        setContentView(R.layout.screen_main);
        // The same private "Apps" preferences file is written by fetchAppsJson and read by
        // loadAppsFromPrefs.
        prefs = this.getSharedPreferences("Apps", MODE_PRIVATE);

        // Without a network at startup no fetch runs, and the screen relies on an earlier cached
        // list.
        if (AppHelper.isNetworkAvailable(this)) {
            fetchAppsJson(AppHelper.apiUrl);
        }

        //Declared Drawer
        drawerLayout = findViewById(R.id.drawer_layouts);
        NavigationView navigationView = findViewById(R.id.nav_view);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        //Drawer Layout
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.nav_myvideos: {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        Intent intent = new Intent(HomeScreen.this, VidCreationScreen.class);
                        startActivity(intent);
                    }
                    break;
                    case R.id.nav_rate: {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        AppHelper.openMarketPage(HomeScreen.this);
                    }
                    break;
                    case R.id.nav_share: {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        ShareCompat.IntentBuilder shareBuilder = ShareCompat.IntentBuilder.from(HomeScreen.this);
                        shareBuilder.setType("text/plain");
                        shareBuilder.setChooserTitle("Chooser title");
                        // The shared text is the store listing URL built from this app's package
                        // name.
                        shareBuilder.setText("http://play.google.com/store/apps/details?id=" + getPackageName());
                        shareBuilder.startChooser();
                    }
                    break;
                    case R.id.nav_privacy: {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy-policy.example/policy.html"));
                        startActivity(browserIntent);
                    }
                    break;
                }
                return true;
            }
        });

        videoStore = new TemplateHelper(this);

        // Asks for 3 ads using the placement id in R.string.face_native.
        adsManager = new NativeAdsManager(this, getResources().getString(R.string.face_native), 3);
        adsManager.loadAds();
        adsManager.setListener(this);

        exitDialog = new ExitDialog(this, this);
        exitDialog.setCanceledOnTouchOutside(false);

        // The permission request does not block, so onCreate goes on binding views whether or not
        // it is granted.
        if (!hasStoragePermissions()) {
            requestStoragePermissions();
        }


        // Bind views
        backButton = findViewById(R.id.btn_back_lvs);
        headerLayout = findViewById(R.id.header_layss);

        progressText = findViewById(R.id.tv_videoview_txtProgress_lvs);
        downloadLayout = findViewById(R.id.iv_download_create_lvs);
        progressLayout = findViewById(R.id.lv_videoview_progress_lvs);
        downloadProgressBar = findViewById(R.id.lv_videoviewprogressDownload_lvs);
        viewPager = findViewById(R.id.vpPager_lvs);
        noInternetImage = findViewById(R.id.img_nointernet_lvs);
        videoPanel = findViewById(R.id.lv_video_lvs);
        noDataLayout = findViewById(R.id.iv_nofevdata_lvs);
        videoView = findViewById(R.id.videoView_lvs);
        titleText = findViewById(R.id.songname_lvs);
        createButton = findViewById(R.id.tv_create_lvs);
        moreButton = findViewById(R.id.btn_mores);

        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        // setupViewPager reads viewPager and noInternetImage, so it must run after both are bound
        // above.
        setupViewPager();

        onViewsReady();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        // If the clip for selectedVideo is already in App.overlayPath, this opens the image
        // picker; otherwise it starts downloading the clip and swaps the button for a progress
        // view.
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedVideo != null) {
                    File video = new File(selectedVideo.getVid_blkscr());
                    File overlayFolder = new File(App.overlayPath);
                    // The overlay folder is created on first use, so localFile below has a parent
                    // directory to be written into.
                    if (!overlayFolder.exists()) {
                        overlayFolder.mkdirs();
                        video.mkdir();
                    }

                    // Same file name rule as in showVideo, so both agree on whether the clip is
                    // present.
                    File localFile = new File(overlayFolder, video.getName());
                    if (localFile.exists()) {
                        // The picker screen receives the clip through App.templateVideoPath and
                        // App.timeout rather than through the intent.
                        App.templateVideoPath = localFile.getAbsolutePath();
                        App.timeout = Integer.parseInt(selectedVideo.getVid_second());
                        videoView.pause();

                        videoView.stop();
                        // The panel is hidden only when visible, so an already closed panel is not
                        // faded again.
                        if (videoPanel.getVisibility() == View.VISIBLE) {
                            hideVideoPanel();
                        }
                        Intent in = new Intent(HomeScreen.this, GalleryPicScreen.class);
                        // ImageCount tells the picker how many images the template expects.
                        in.putExtra("ImageCount", selectedVideo.getImg_count());
                        startActivity(in);
                    } else {
                        // The button stays hidden until VideoDownloadTask.onPostExecute restores
                        // it, whether or not the download worked.
                        createButton.setVisibility(View.GONE);
                        downloadLayout.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.VISIBLE);
                        // The task streams from vid_blkscr to localFile and writes through a .temp
                        // sibling first.
                        new VideoDownloadTask(selectedVideo.getVid_blkscr(), localFile.getAbsolutePath(), selectedVideo).execute();
                    }
                }
            }
        });

        // Volley delivers the fetch result only after onCreate returns, so this list is built from
        // a response cached by an earlier run.
        loadAppsFromPrefs();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000);


        try {
            Intent intent = getIntent();
            String isFrom = intent.getStringExtra("isFrom");
            // Without an "isFrom" extra, getStringExtra returns null and equals throws; the catch
            // below then skips the notification path.
            if (isFrom.equals("noti")) {
                // Builds the video from notification extras; absent int extras become 0 and the
                // fifteenth argument is passed as the literal 0.
                VideoItem videoItem = new VideoItem(intent.getStringExtra("id"), intent.getStringExtra("cat_name"), intent.getStringExtra("vid_title"), intent.getStringExtra("vid_second"),
                        intent.getStringExtra("is_download"), intent.getStringExtra("is_view"), intent.getStringExtra("cat_icon"), intent.getStringExtra("vid_original"),
                        intent.getStringExtra("vid_blkscr"), intent.getStringExtra("vid_thumb"), intent.getStringExtra("thumb_hori"), intent.getIntExtra("img_count", 0), intent.getIntExtra("original_video_size", 0), intent.getIntExtra("black_screen_video_size", 0), 0, intent.getIntExtra("isNew", 0));

                // This runs before the bottom bar is bound, which is fine because showVideo
                // touches only the panel, player, title and create button.
                showVideo(videoItem, videoItem.getVid_original());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup inflates the same navigation_drawer menu as the options menu, and its
                // clicks go to onMenuItemClick.
                PopupMenu popup = new PopupMenu(HomeScreen.this, v);
                popup.setOnMenuItemClickListener(HomeScreen.this);
                popup.inflate(R.menu.navigation_drawer);
                popup.show();
            }
        });

        bottomNavigation = findViewById(R.id.customBottomBars);
        fab = findViewById(R.id.fab);
        fab1 = findViewById(R.id.fab1);
        fab2 = findViewById(R.id.fab2);
        floatingLayout = findViewById(R.id.lin_id);

        bottomNavigation.inflateMenu(R.menu.bottom_menu);
        final MenuItem videosItem = bottomNavigation.getMenu().findItem(R.id.action_videos);
        // The listener is attached only further down, so this selection does not call
        // onNavigationItemSelected and the videos icon is cleared by hand on the next line.
        bottomNavigation.setSelectedItemId(R.id.action_videos);
        videosItem.setIcon(0);
        // The bar computes its control points once it has a size, after the first layout.
        bottomNavigation.post(new Runnable() {
            @Override
            public void run() {
                // A posted Runnable runs only after onCreate returns, so it sees the points set by
                // the positionNavPointsBy(2) call below.
                floatingLayout.setX(bottomNavigation.firstCurveControl1.x);
            }
        });
        bottomNavigation.setOnNavigationItemSelectedListener(this);
        // Sets up the curve for the videos item, the default selection.
        positionNavPointsBy(2);

        searchText = findViewById(R.id.search_text);
        searchSubmit = findViewById(R.id.submit_searchs);

        searchSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String searchString = searchText.getText().toString();
                // matches("") is true only for an empty string, so text of only spaces still opens
                // the search screen.
                if (!searchString.matches("")) {
                    Log.d("RRR", "SearchText  " + searchText.getText().toString());
                    Intent intent = new Intent(HomeScreen.this, SearchScreen.class);
                    intent.putExtra("Search", searchString);
                    startActivity(intent);

                }

            }
        });

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action runs the same path as tapping the submit icon.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    searchSubmit.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.navigation_drawer, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Releases the interstitial ad if one was created before the activity is destroyed.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Handles popup menu clicks; returning false for other ids leaves them unhandled.
        switch (item.getItemId()) {
            case R.id.rate_us: {
                AppHelper.openMarketPage(this);
                return true;
            }
            case R.id.share: {
                ShareCompat.IntentBuilder shareBuilder = ShareCompat.IntentBuilder.from(this);
                shareBuilder.setType("text/plain");
                shareBuilder.setChooserTitle("Chooser title");
                shareBuilder.setText("http://play.google.com/store/apps/details?id=" + getPackageName());
                shareBuilder.startChooser();
                return true;
            }

        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                // The home button opens the drawer at the right edge, while backButton opens it at
                // the left.
                drawerLayout.openDrawer(Gravity.RIGHT);
                return true;
            }
            case R.id.rate_us: {
                AppHelper.openMarketPage(this);
                return true;
            }
            case R.id.share: {
                ShareCompat.IntentBuilder shareBuilder = ShareCompat.IntentBuilder.from(this);
                shareBuilder.setType("text/plain");
                shareBuilder.setChooserTitle("Chooser title");
                shareBuilder.setText("http://play.google.com/store/apps/details?id=" + getPackageName());
                shareBuilder.startChooser();
                return true;
            }
        }


        // Ids handled by no case go to the base class handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101: {
                if (grantResults.length > 0) {
                    int permission1 = grantResults[0];
                    int permission2 = grantResults[1];
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        // Clear the search field when returning to this screen.
        searchText.setText("");
        super.onResume();
    }

    /**
     * Both branches pause and then stop the player and call onVideoStopped; the stopPending branch
     * also clears the flag first.
     */
    public void stopVideoPlayback() {
        try {
            if (stopPending) {
                try {
                    stopPending = false;
                    videoView.pause();

                    videoView.stop();
                    onVideoStopped();
                } catch (Exception e) {
                    // Player exceptions are printed, so hideVideoPanel still goes on to fade the
                    // panel out.
                    e.printStackTrace();
                }
            } else {
                try {
                    videoView.pause();

                    videoView.stop();
                    onVideoStopped();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the three pager pages: 0 favorites, 1 the video feed, 2 templates, matching the pages
     * the bottom bar selects.
     */
    public static class HomePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        /**
         * Must equal the number of positions getItem handles. Any other position returns null.
         */
        private static int pageCount = 3;

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new VideoListFragment();
                case 1:
                    return new VideoFragment();
                case 2:
                    return new VideoListFragment2();
            }
            // Reached only for a position beyond 2.
            return null;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

    }

    @SuppressLint("StaticFieldLeak")
    class VideoDownloadTask extends AsyncTask<String, String, String> {
        /**
         * finalPath is where the finished clip ends up; tempPath takes the bytes during the
         * transfer and is set in onPreExecute.
         */
        String finalPath, sourceUrl, tempPath;
        VideoItem video;

        VideoDownloadTask(String sourceUrl, String finalPath, VideoItem video) {
            this.finalPath = finalPath;
            this.sourceUrl = sourceUrl;
            this.video = video;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The download goes to a sibling .temp file, for example clip.mp4 becomes
            // clip.mp4.temp, so tempPath never equals finalPath.
            tempPath = finalPath + ".temp";
            File file = new File(tempPath);
            // A leftover .temp from an interrupted earlier run is deleted so the new download
            // starts from an empty file.
            if (file.exists()) {
                file.delete();
            }
        }

        @Override
        public String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(sourceUrl);
                URLConnection conection = url.openConnection();
                conection.connect();
                int lenghtOfFile = conection.getContentLength();

                // input stream to read file - with 8k buffer
                try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                     // Output stream to write file
                     OutputStream output = new FileOutputStream(tempPath)) {

                    // Bytes are copied 1024 at a time, and progress is published after each chunk
                    // read.
                    byte data[] = new byte[1024];
                    long total = 0;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called
                        publishProgress("" + (int) ((total * 100) / video.getBlack_screen_video_size()));

                        // writing data to file
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();

                    // closing streams
                    output.close();
                    input.close();
                }
                File tmp = new File(tempPath);
                // The rename happens only after the whole stream has been copied, so a file at
                // finalPath means a finished download; any exception skips it.
                tmp.renameTo(new File(finalPath));
            } catch (Exception e) {
                // Any failure ends here with finalPath left absent, which onPostExecute treats as
                // a failed download.
                Log.e("Error: ", e.getMessage());
            }

            return null;
        }

        @Override
        public void onProgressUpdate(String... progress) {
            try {
                // The string sent by publishProgress is parsed back to an int, so 25 shows as
                // "25%" and sets the bar to 25.
                progressText.setText(Integer.parseInt(progress[0]) + "%");
                downloadProgressBar.setProgress(Integer.parseInt(progress[0]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPostExecute(String file_url) {
            try {
                if (new File(finalPath).exists()) {
                    try {

                        App.templateVideoPath = finalPath;
                        App.timeout = Integer.parseInt(video.getVid_second());
                        // App.rootPath receives the video title.
                        App.rootPath = video.getVid_title();

                        createButton.setImageDrawable(getResources().getDrawable(R.drawable.icn_video));
                        progressLayout.setVisibility(View.GONE);
                        createButton.setVisibility(View.VISIBLE);
                        downloadLayout.setVisibility(View.VISIBLE);

                        // The downloaded item is added to the template store only on success.
                        videoStore.addTemplate(video);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        createButton.setImageDrawable(getResources().getDrawable(R.drawable.icn_download));
                        progressLayout.setVisibility(View.GONE);
                        createButton.setVisibility(View.VISIBLE);
                        downloadLayout.setVisibility(View.VISIBLE);
                        // On failure the download icon comes back, so the next tap tries the
                        // download again.
                        Toast.makeText(HomeScreen.this, "Something Want Wrong.", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
