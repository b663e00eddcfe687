/*
 * Shows search results for a query passed in the launching intent and lets the user preview,
 * download and share those videos. onCreate decrypts the base URL, wires the views and calls
 * loadSearchPage, whose FetchJsonTask hands the response back to accept; accept parses the "Liry"
 * array into VideoItem rows, adds ad entries and fills FavouriteVideoAdapter. Row actions come
 * back through the ImageLoadCallbacks methods, which set selectedVideo and the static fields in
 * App that the next screen is started with. The create button and the next action open
 * GalleryPicScreen when the needed file is already in App.overlayPath, and otherwise start a
 * download. The three AsyncTask inner classes each write to a ".temp" file, rename it when done,
 * and update the UI in onPostExecute.
 */
package com.torvaza.firendshiplyricalvideo.Activitys;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.FavouriteVideoAdapter;
import app.database.TemplateHelper;
import app.model.VideoItem;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.google.gson.Gson;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.torvaza.firendshiplyricalvideo.R;
import com.torvaza.firendshiplyricalvideo.Utiles.App;
import com.torvaza.firendshiplyricalvideo.Utiles.AppHelper;
import com.torvaza.firendshiplyricalvideo.Utiles.FetchJsonTask;
import com.torvaza.firendshiplyricalvideo.Utiles.ImageLoadCallbacks;
import com.torvaza.firendshiplyricalvideo.Utiles.ItemRequestTask;
import com.torvaza.firendshiplyricalvideo.Utiles.LoadingDialog;
import com.torvaza.firendshiplyricalvideo.Utiles.StringConsumer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts both as the StringConsumer that receives FetchJsonTask's response and as the
 * ImageLoadCallbacks object given to the adapter, so search results and row actions all arrive in
 * this activity.
 */
public class SearchScreen extends Activity implements StringConsumer,ImageLoadCallbacks {

    /**
     * Item of the last preview or next action. The create button acts on it and does nothing while
     * it is null.
     */
    VideoItem selectedVideo;
    /**
     * stopPlayback resets this to false when it finds it set. Both of its branches pause and stop
     * the video.
     */
    public Boolean resumePending = Boolean.valueOf(false);
    /**
     * Page number sent in the request. It starts at 1, and any other value makes accept remove the
     * adapter's loader row.
     */
    private int page ;
    private VideoView videoView;
    private ImageView createButton;
    private RelativeLayout downloadLayout;
    private RelativeLayout progressLayout;
    private TextView progressText;
    private TemplateHelper templateHelper;
    private ProgressBar progressBar;
    private TextView titleText;
    private LoadingDialog loadingDialog;
    private RelativeLayout videoContainer;
    String query ="";

    /**
     * Last non-empty page parsed by accept. It stays null until one arrives, which is how accept
     * tells an empty first search, which gets a toast, from an empty later page.
     */
    private List<VideoItem> results;
    /**
     * Rows actually handed to the adapter: the results plus ad entries, so its size and positions
     * differ from results.
     */
    private List<VideoItem> displayList ;
    private FavouriteVideoAdapter adapter;
    /**
     * Decrypted in onCreate. It stays empty if decryption throws.
     */
    String baseUrl = "";
    private ImageView backButton;
    private RecyclerView recyclerView;
    /**
     * Runs before onCreate. page starts at 1, and onCreate replaces query and baseUrl.
     */
    public SearchScreen(){
        new ArrayList<>();
        page=1;
        query="";
        baseUrl = "";
    }
    /**
     * Starts one FetchJsonTask for the current page. The response arrives later in accept, because
     * this activity is passed as the consumer.
     */
    private void loadSearchPage(String q){
        // The URL is built as baseUrl + "key=" + q + "&page=" + page, e.g. "key=friend&page=1",
        // with q URL-encoded, so "best friend" goes as "key=best+friend". baseUrl must therefore
        // end where query parameters can be appended.
        try {
            // UTF-8 is a charset every Java platform must support, so this catch is not reached in
            // practice.
            q = URLEncoder.encode(q, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("RRR","Search Page -"+baseUrl+"key="+q+"&page="+page);
        new FetchJsonTask(this,baseUrl+"key="+q+"&page="+page,this).execute();
    }

    /**
     * Static, so any activity can use it. "input_method" is the value of
     * Context.INPUT_METHOD_SERVICE. When nothing has focus, a new unattached View is used; its
     * window token is null, so the call has no window to act on.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
        View view = activity.getCurrentFocus();
        if (view == null)
            view = new View(activity);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    /**
     * Adds FLAG_FULLSCREEN for the preview. Nothing in this class clears it, and onCreate has
     * already set the same flag.
     */
    private void enterFullscreen(){
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    /**
     * Stops playback at once, then fades the container out over 700 ms. It is set GONE only when
     * the fade ends, so checks for VISIBLE still see the preview as open during the fade.
     */
    private void hidePreview(){
        stopPlayback();
        videoContainer.animate().alpha(0.0f).setDuration(700L).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                videoContainer.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Streams the item's original video URL straight from the network, not a local copy.
     */
    private void playVideo(final VideoItem video, String path, boolean isDownloaded){
        this.videoView.setMedia(Uri.parse(video.getVid_original()));
        this.videoView.start();
        // Registered after start(). When playback ends, the same URI is set on the view again; no
        // start() call follows here.
        this.videoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                videoView.setMedia(Uri.parse(video.getVid_original()));
            }
        });
    }
    @Override
    public void accept(String response) {
        loadingDialog.dismiss();
        // An empty response shows an error toast and leaves the adapter untouched. Malformed JSON
        // is caught and shows the same toast; the dialog was already dismissed above.
        if(!response.equals("")){
            try {
                // The adapter is cleared before the array is read. A response with an empty "Liry"
                // array, or JSON that fails to parse on the next line, still leaves the list
                // empty.
                adapter.clear();
                Gson gson = new Gson();
                JSONArray array = new JSONObject(response).getJSONArray("Liry");
                if(array.length()>0){
                    // Gson maps each array element onto a VideoItem by field name. Arrays.asList
                    // returns a fixed-size list, so nothing can be added to results later.
                    results = Arrays.asList(gson.fromJson(array.toString(), VideoItem[].class));
                    if(page!=1)
                        adapter.removeLoader();
                    displayList = new ArrayList<>();
                    // Each source item is copied field by field into a new VideoItem. With 12
                    // results, displayList gets 14 rows: ad copies of items 4 and 9 sit at
                    // positions 4 and 10, and the real items 4 and 9 follow at 5 and 11. With 4 or
                    // fewer results, no ad row is added.
                    for (int i=0;i<results.size();i++){
                        // an extra ad entry is inserted before the items at positions 4 and 9
                        if(i==4||i==9){
                            // The ad row carries the same data as the item that follows it; only
                            // isAds = 1 marks it as an ad.
                            VideoItem item = new VideoItem();
                            item.setId(results.get(i).getId());
                            item.setCat_name(results.get(i).getCat_name());
                            item.setVid_title(results.get(i).getVid_title());
                            item.setVid_second(results.get(i).getVid_second());
                            item.setIs_download(results.get(i).getIs_download());
                            item.setIs_view(results.get(i).getIs_view());
                            item.setCat_icon(results.get(i).getCat_icon());
                            item.setVid_original(results.get(i).getVid_original());
                            item.setVid_blkscr(results.get(i).getVid_blkscr());
                            item.setVid_thumb(results.get(i).getVid_thumb());
                            item.setThumb_hori(results.get(i).getThumb_hori());
                            item.setImg_count(results.get(i).getImg_count());
                            item.setOriginal_video_size(results.get(i).getOriginal_video_size());
                            item.setBlack_screen_video_size(results.get(i).getBlack_screen_video_size());
                            item.setIsAds(1);
                            displayList.add(item);
                        }
                        VideoItem item = new VideoItem();
                        item.setId(results.get(i).getId());
                        item.setCat_name(results.get(i).getCat_name());
                        item.setVid_title(results.get(i).getVid_title());
                        item.setVid_second(results.get(i).getVid_second());
                        item.setIs_download(results.get(i).getIs_download());
                        item.setIs_view(results.get(i).getIs_view());
                        item.setCat_icon(results.get(i).getCat_icon());
                        item.setVid_original(results.get(i).getVid_original());
                        item.setVid_blkscr(results.get(i).getVid_blkscr());
                        item.setVid_thumb(results.get(i).getVid_thumb());
                        item.setThumb_hori(results.get(i).getThumb_hori());
                        item.setImg_count(results.get(i).getImg_count());
                        item.setOriginal_video_size(results.get(i).getOriginal_video_size());
                        item.setBlack_screen_video_size(results.get(i).getBlack_screen_video_size());
                        // isAds = 0 marks a normal result row.
                        item.setIsAds(0);
                        displayList.add(item);
                    }
                    // Because the adapter was cleared above, the list shows only this page after
                    // the rows are added.
                    adapter.addVideos(displayList);
                }else{
                    // Only a search that has never returned items shows this message. An empty
                    // later page just drops the loader row.
                    if(results==null){
                        Toast.makeText(this,"No more data found. Please Search by another words",Toast.LENGTH_SHORT).show();
                    }
                    if(page!=1)
                        adapter.removeLoader();
                }
                loadingDialog.dismiss();
            }
            catch(Exception ex){
                ex.printStackTrace();
                Toast.makeText(this,"Something Want Wrong.",Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(this,"Something Want Wrong.",Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onShareClick(VideoItem video, ImageView actionButton, RelativeLayout progressLayout, ProgressBar progressBar, TextView txtProgress) {
        // The shared copy is named after the last path segment of the original video URL: a URL
        // ending in /abc.mp4 is cached as abc.mp4 in App.shareVideoPath. A copy already there is
        // shared without downloading.
        String path= ""+video.getVid_original();
        AsyncTask downloader;
        File file = new File(path);
        File mFolder = new File(App.shareVideoPath);
        if (!mFolder.exists()) {
            mFolder.mkdirs();
            file.mkdir();
        }
        File targetFile = new File(mFolder,file.getName());
        if(targetFile.exists()){
            shareVideo(targetFile);
        }else{
            String videoUrl = video.getVid_original();
            // The row's own action button and progress views go to the task, so that row shows the
            // progress. The item's original video size is the base for the percentage.
            downloader = new ShareVideoDownloadTask(""+videoUrl,targetFile.getAbsolutePath(),video.getOriginal_video_size(),actionButton,progressLayout,progressBar,txtProgress);
            // The task reads its own fields, not its execute arguments, so an empty array is
            // passed.
            downloader.execute(new String[0]);

        }
    }
    @Override
    public void onPreviewClick(VideoItem video, String path) {
        selectedVideo = video;
        if(videoContainer.getVisibility()==View.GONE) {

            // While previewing, App.templateVideoPath holds the remote black-screen URL. The create button
            // replaces it with the local file path once that file exists.
            App.templateVideoPath = video.getVid_blkscr();
            // vid_second must hold a plain integer. Otherwise parseInt throws
            // NumberFormatException before the preview opens.
            App.timeout =Integer.parseInt( video.getVid_second());
            boolean isDowmloaded;
            // The icon reflects whether the black-screen file is already in overlayPath. The create
            // button checks the same file name to choose between opening the gallery and
            // downloading.
            if (new File(App.overlayPath, new File(video.getVid_blkscr()).getName()).exists()) {
                createButton.setImageDrawable(getResources().getDrawable(R.drawable.icn_video));
                isDowmloaded = true;
            } else {
                createButton.setImageDrawable(getResources().getDrawable(R.drawable.icn_download));
                isDowmloaded = false;
            }
            playVideo(video, path, isDowmloaded);
            titleText.setText(video.getVid_title());
            // Counts each preview opened; the counter is a static field on App.
            App.videoOpenCount++;
            enterFullscreen();
            showPreview();

            ItemRequestTask requestTask;
            // Sends a "view" report for this item's id in the background. Its result is not
            // awaited.
            requestTask = new ItemRequestTask(video.getId(), "view");
            requestTask.execute();
        }
    }

    @Override
    public void onNextClick(VideoItem video,  String path, RelativeLayout nextButton, RelativeLayout progressLayout, ProgressBar progressBar, TextView progressText, ImageView typeIcon) {
        selectedVideo = video;
        // With the preview open, playback is stopped and the preview faded out before either the
        // gallery opens or the download starts.
        if(videoContainer.getVisibility()==View.VISIBLE){
            videoView.pause();
            videoView.stop();
            hidePreview();
            File file = new File(path);
            File mFolder = new File(App.overlayPath);
            if (!mFolder.exists()) {
                mFolder.mkdirs();
                file.mkdir();
            }
            File file2 = new File(mFolder, file.getName());
            if (file2.exists()) {
                // The App statics are set before the intent starts, so they describe this item by
                // the time GalleryPicScreen starts: the local file, the duration and the title.
                App.templateVideoPath = file2.getAbsolutePath();
                App.timeout = Integer.parseInt(selectedVideo.getVid_second());
                App.rootPath = video.getVid_title();
                Intent intent = new Intent(SearchScreen.this, GalleryPicScreen.class);
                intent.putExtra("ImageCount", video.getImg_count());
                startActivity(intent);
            } else {
                // The task swaps nextButton for the row's progress views. On success it sets the
                // same App statics and records the template. This branch sends no "down" report,
                // unlike the one below.
                new VideoDownloadTask(path, file2.getAbsolutePath(), video, nextButton, progressLayout, progressBar, progressText,typeIcon).execute();
            }
        }else {
            // Preview closed: the file lookup is the same, but the video view is stopped only when
            // the gallery opens.
            File file = new File(path);
            File mFolder = new File(App.overlayPath);
            if (!mFolder.exists()) {
                mFolder.mkdirs();
                file.mkdir();
            }
            File file2 = new File(mFolder, file.getName());
            if (file2.exists()) {
                App.templateVideoPath = file2.getAbsolutePath();
                App.timeout = Integer.parseInt(selectedVideo.getVid_second());
                App.rootPath = video.getVid_title();
                videoView.pause();
                videoView.stop();

                Intent intent = new Intent(this, GalleryPicScreen.class);
                intent.putExtra("ImageCount", video.getImg_count());
                startActivity(intent);
            } else {
                new VideoDownloadTask(path, file2.getAbsolutePath(), video, nextButton, progressLayout, progressBar, progressText,typeIcon).execute();
                ItemRequestTask requestTask;
                // The "down" report is sent when the download starts, before it is known to
                // succeed.
                requestTask = new ItemRequestTask(video.getId(), "down");
                requestTask.execute();
            }
        }
    }
    @Override
    public void onBackPressed(){
        if(videoContainer.getVisibility()==View.VISIBLE) {
            hidePreview();
        }else {
            super.onBackPressed();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WindowManager.LayoutParams.FLAG_FULLSCREEN is passed as both the value and the
        // mask.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.screen_search);

        // The launching intent must carry the "Search" extra, because loadSearchPage passes query
        // to URLEncoder.encode, which cannot encode null.
        query = getIntent().getStringExtra("Search");
        try {
            // The base search URL is decrypted with AppHelper.secretKey. Either exception is only
            // printed, which leaves baseUrl empty, so the request URL starts with "key=".
            baseUrl =  AppHelper.decrypt("2L6fOBHX2qwf2AVEqDl3RRObXc53E/0Lc3I1Q+svrqRCUmACvNHE76+Av7CES00XsELWzwVv6X4d\n" +
                    "    gkAsWaZbQtQto0EYT8HW9PUUTrYnwtU=?", AppHelper.secretKey);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        loadingDialog = new LoadingDialog(this);
        templateHelper = new TemplateHelper(this);
        videoContainer =(RelativeLayout)findViewById(R.id.lv_video_lvs);
        videoView = (VideoView)findViewById(R.id.videoView_lvs);
        titleText = (TextView)findViewById(R.id.songname_lvs);
        createButton = (ImageView) findViewById(R.id.tv_create_lvs);
        recyclerView = (RecyclerView)findViewById(R.id.rvList_lvs);

        backButton=findViewById(R.id.btn_back_lvs);

        // Returns false so the touch still reaches the RecyclerView for scrolling and clicks. Any
        // touch on the list hides the keyboard.
        this.recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard(SearchScreen.this);
                return false;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The activity is passed as the callbacks object, so row actions can reach this activity's
        // ImageLoadCallbacks methods.
        adapter = new FavouriteVideoAdapter(this, HomeScreen.adsManager ,this,"vid");
        recyclerView.setAdapter(adapter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                              }
        }, 1000);
        // BlackScreenDownloadTask also uses these preview-bar views, switching them around a
        // download.
        downloadLayout =(RelativeLayout) findViewById(R.id.iv_download_create_lvs);
        progressLayout = (RelativeLayout)findViewById(R.id.lv_videoview_progress_lvs);
        progressText = (TextView)findViewById(R.id.tv_videoview_txtProgress_lvs);
        progressBar = (ProgressBar) findViewById(R.id.lv_videoviewprogressDownload_lvs);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Does nothing until onPreviewClick or onNextClick has set selectedVideo.
                if(selectedVideo!=null) {
                    File file = new File(selectedVideo.getVid_blkscr());
                    File mFolder = new File(App.overlayPath);
                    if (!mFolder.exists()) {
                        mFolder.mkdirs();
                        file.mkdir();
                    }
                    File file2 = new File(mFolder, file.getName());
                    if (file2.exists()) {
                        // Cached: the local path replaces the remote URL in App.templateVideoPath,
                        // and the preview is stopped and hidden before the gallery opens.
                        App.templateVideoPath = file2.getAbsolutePath();
                        App.timeout = Integer.parseInt(selectedVideo.getVid_second());
                        videoView.pause();
                        videoView.stop();
                        if(videoContainer.getVisibility()==View.VISIBLE)
                            hidePreview();
                        Intent intent = new Intent(SearchScreen.this, GalleryPicScreen.class);
                        intent.putExtra("ImageCount", selectedVideo.getImg_count());
                        startActivity(intent);
                    } else {
                        // Hides the create and download controls while the progress layout shows.
                        // BlackScreenDownloadTask's onPostExecute restores them after both success
                        // and failure.
                        createButton.setVisibility(View.GONE);
                        downloadLayout.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.VISIBLE);
                        new BlackScreenDownloadTask(selectedVideo.getVid_blkscr(), file2.getAbsolutePath(), selectedVideo).execute();
                    }
                }
            }
        });
        // The listener does nothing, but setting one makes the layout clickable, so taps on it are
        // consumed instead of reaching the views beneath.
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The first page is requested only after the adapter exists, because accept writes into
        // it.
        loadSearchPage(query);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Builds a send intent with a text line and the video as EXTRA_STREAM, and shows a chooser. If
     * no app can handle it, the ActivityNotFoundException is only printed.
     */
    public void shareVideo(File path) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {  /*Older than Nougat*/
            try {
                //creating new Intent
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "I Created This Amazing Video With Video Status Maker : https://play.google.com/store/apps/details?id="+getPackageName());
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(path /*path to the file*/));
                startActivity(Intent.createChooser(shareIntent,"Share Video using"));
            }
            catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else { /*Nougat and Later*/
            try {
                /*Authority is the package name followed by .provider*/
                Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", path);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, "I Created This Amazing Video With Video Status Maker : https://play.google.com/store/apps/details?id="+getPackageName());
                share.setType("video/*");
                // Lets the receiving app read the content URI.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.putExtra(Intent.EXTRA_STREAM, photoURI);
                startActivity(Intent.createChooser(share, "Share Video using"));
            }
            catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * setListener(null) drops the listener set by hidePreview. A ViewPropertyAnimator keeps its
     * listener across animations, and without this step the fade-in would end by setting the
     * container GONE.
     */
    public void showPreview(){
        videoContainer.setVisibility(View.VISIBLE);
        videoContainer.animate().alpha(1.0f).setDuration(700L).setListener(null);
    }
    /**
     * Pauses, then stops the video view, and clears resumePending if it was set. Every exception
     * is printed and swallowed, so callers never see a failure from the player.
     */
    public void stopPlayback()
    {
        try
        {
            if (this.resumePending.booleanValue())
            {
                try
                {
                    this.resumePending = Boolean.valueOf(false);
                    this. videoView.pause();
                    this.videoView.stop();
                    return;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return;
                }
            }

            try
            {
                this.videoView.pause();
                this.videoView.stop();
                return;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Downloads the selected item's black-screen video for the preview bar. It uses the activity's
     * own createButton, progressLayout, progressBar and progressText, not the views of a list row.
     */
    @SuppressLint("StaticFieldLeak")
    class BlackScreenDownloadTask extends AsyncTask<String, String, String> {
        String videoUrl;
        String targetPath;
        String tempPath;
        VideoItem video;
        /**
         * url is the remote black-screen URL and path the final file in App.overlayPath.
         */
        BlackScreenDownloadTask(String url, String path, VideoItem video){
            targetPath = path;
            videoUrl = url;
            this.video = video;
        }
        @Override
        public String doInBackground(String... url) {
            int count;
            try {
                URL surl = new URL(videoUrl);
                URLConnection connection = surl.openConnection();
                connection.connect();
                int lenghtOfFile = connection.getContentLength();
                try (InputStream input = new BufferedInputStream(surl.openStream(), 8192);
                     OutputStream output = new FileOutputStream(tempPath)) {
                    byte data[] = new byte[1024];
                    long total = 0;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        publishProgress(""+(int)((total*100)/video.getBlack_screen_video_size()));
                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    input.close();
                }
                File endfile=new File(tempPath);
                // The boolean returned by renameTo is not checked; onPostExecute tests whether
                // targetPath exists instead.
                endfile.renameTo(new File(targetPath));
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }

            return null;
        }
        @Override
        public void onPostExecute(String file_url) {
            try {
                File f=new File(targetPath);
                if(f.exists()) {
                    try {
                        App.templateVideoPath = targetPath;
                        App.timeout = Integer.parseInt(video.getVid_second());
                        App.rootPath = video.getVid_title();



                        createButton.setImageDrawable(getResources().getDrawable(R.drawable.icn_video));
                        adapter.notifyDataSetChanged();
                        progressLayout.setVisibility(View.GONE);
                        createButton.setVisibility(View.VISIBLE);
                        downloadLayout.setVisibility(View.VISIBLE);
                        templateHelper.addTemplate(video);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }else{
                    try {
                        // On failure the download icon comes back, the controls hidden by the
                        // create button reappear, and a toast is shown.
                        createButton.setImageDrawable(getResources().getDrawable(R.drawable.icn_download));

                        progressLayout.setVisibility(View.GONE);
                        createButton.setVisibility(View.VISIBLE);
                        downloadLayout.setVisibility(View.VISIBLE);
                        Toast.makeText(SearchScreen.this,"Something Want Wrong.",Toast.LENGTH_SHORT).show();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        @Override
        public void onProgressUpdate(String... progress) {
            try{
                progressText.setText(Integer.parseInt(progress[0]) + "%");
                progressBar.setProgress(Integer.parseInt(progress[0]));
            }catch (Exception ex){
                ex.printStackTrace();
            }

        }
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so tempPath is always set
            // before the download opens it. It is the target path plus ".temp", so it never
            // equals the target path.
            tempPath = targetPath + ".temp";
            File temp = new File(tempPath);
            if(temp.exists()){
                temp.delete();
            }
        }
    }
    @SuppressLint("StaticFieldLeak")
    class VideoDownloadTask extends AsyncTask<String, String, String> {
        String videoUrl;
        String targetPath;
        String tempPath;
        VideoItem video;
        RelativeLayout nextButton;
        RelativeLayout progressLayout;
        ProgressBar progressBar;
        TextView progressText;
        ImageView typeIcon;

        VideoDownloadTask(String url, String path, VideoItem video, RelativeLayout nextButton, RelativeLayout progressLayout, ProgressBar progressBar, TextView progressText, ImageView typeIcon) {
            targetPath = path;
            videoUrl = url;
            this.nextButton = nextButton;
            this.progressLayout = progressLayout;
            this.progressBar = progressBar;
            this.progressText = progressText;
            this.typeIcon = typeIcon;
            this.video = video;
        }

        @Override
        public String doInBackground(String... url) {
            int count;
            try {
                URL surl = new URL(videoUrl);
                URLConnection connection = surl.openConnection();
                connection.connect();
                int lenghtOfFile = connection.getContentLength();
                try (InputStream input = new BufferedInputStream(surl.openStream(), 8192);
                     OutputStream output = new FileOutputStream(tempPath)) {
                    byte data[] = new byte[1024];
                    long total = 0;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        publishProgress(""+(int)((total*100)/video.getBlack_screen_video_size()));
                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    input.close();
                }
                File endfile=new File(tempPath);
                endfile.renameTo(new File(targetPath));
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }

            return null;
        }
        @Override
        public void onPostExecute(String file_url) {
            try {
                File f=new File(targetPath);
                // Both outcomes restore the row: the progress views are hidden and reset to 0 so
                // the next download starts clean. Only the icon differs, and a failure shows a
                // toast.
                if(f.exists()) {
                    try {
                        App.templateVideoPath = targetPath;
                        App.timeout = Integer.parseInt(video.getVid_second());
                        App.rootPath = video.getVid_title();


                        progressLayout.setVisibility(View.GONE);
                        nextButton.setVisibility(View.VISIBLE);
                        progressBar.setProgress(0);
                        progressText.setText("0%");
                        typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_video));
                        // The item is recorded through templateHelper only after the file exists
                        // under its final name.
                        templateHelper.addTemplate(video);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }else{
                    try {
                        progressLayout.setVisibility(View.GONE);
                        nextButton.setVisibility(View.VISIBLE);
                        progressBar.setProgress(0);
                        progressText.setText("0%");
                        typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_download));
                        Toast.makeText(SearchScreen.this,"Something Want Wrong.",Toast.LENGTH_SHORT).show();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        @Override
        public void onProgressUpdate(String... progress) {
            try{
                progressBar.setProgress(Integer.parseInt(progress[0]));
                progressText.setText(Integer.parseInt(progress[0]) + "%");
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            tempPath = targetPath + ".temp";
            File temp = new File(tempPath);
            if(temp.exists()){
                temp.delete();
            }
            nextButton.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }
    }
    @SuppressLint("StaticFieldLeak")
    class ShareVideoDownloadTask extends AsyncTask<String, String, String> {
        String videoUrl;
        String targetPath;
        String tempPath;
        Integer videoSize;
        ImageView actionButton;
        RelativeLayout progressLayout;
        ProgressBar progressBar;
        TextView progressText;


        ShareVideoDownloadTask(String url, String path, Integer size, ImageView actionButton, RelativeLayout progressLayout, ProgressBar progressBar, TextView progressText) {
            targetPath = path;
            videoUrl = url;
            this.videoSize = size;
            this.actionButton = actionButton;
            this.progressLayout = progressLayout;
            this.progressBar = progressBar;
            this.progressText = progressText;
        }

        @Override
        public String doInBackground(String... url) {
            int count;
            try {
                URL surl = new URL(videoUrl);
                surl.openConnection().connect();
                try (InputStream input = new BufferedInputStream(surl.openStream(), 8192);
                     OutputStream output = new FileOutputStream(tempPath)) {
                    byte data[] = new byte[1024];
                    long total = 0;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        publishProgress(""+(int)((total*100)/videoSize));
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();
                }
                File endfile=new File(tempPath);
                endfile.renameTo(new File(targetPath));
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }

            return null;
        }
        @Override
        public void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            try {
                // Runs after a failed download as well: only a file that got its final name is
                // shared. The row's progress view is hidden and its action button shown again
                // either way.
                if (new File(targetPath).exists()) {
                    shareVideo(new File(targetPath));
                } else {
                    Toast.makeText(SearchScreen.this,"Something Want Wrong.",Toast.LENGTH_SHORT).show();
                }
                progressLayout.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        @Override
        public void onProgressUpdate(String... progress) {
            try{
                progressBar.setProgress(Integer.parseInt(progress[0]));
                progressText.setText(Integer.parseInt(progress[0]) + "%");
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Same temp-then-rename scheme, so a cached file found by onShareClick is always a
            // complete download.
            tempPath = targetPath + ".temp";
            File temp = new File(tempPath);
            if(temp.exists()){
                temp.delete();
            }
            // The row's action button stays hidden for the whole download, so that row cannot
            // start a second share download meanwhile.
            actionButton.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

}
