/*
 * Shows a horizontal category list and a vertically paged video list, lets the user preview, share
 * or download a template video, and opens the gallery picker once the template file is on disk.
 * onCreateView builds the views and adapters, then requests the category list and the first page
 * of videos with this fragment as the callback. Responses come back through accept, which turns
 * each page into adapter items with ad copies mixed in, and through onResponse, which fills the
 * category list. The scroll listener and onTextResult share the paging fields page, loadingMore
 * and noMoreVideos, so a category change resets them before asking for page one. Three AsyncTask
 * inner classes stream a remote file into a ".temp" file and rename it when it is complete, then
 * pass the result to App's static fields, the template database or the share sheet.
 */
package app.ui.video;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.torvaza.firendshiplyricalvideo.Activitys.GalleryPicScreen;
import com.torvaza.firendshiplyricalvideo.Activitys.HomeScreen;
import com.torvaza.firendshiplyricalvideo.R;
import com.torvaza.firendshiplyricalvideo.Utiles.App;
import com.torvaza.firendshiplyricalvideo.Utiles.AppHelper;
import com.torvaza.firendshiplyricalvideo.Utiles.EndlessScrollListener;
import com.torvaza.firendshiplyricalvideo.Utiles.FetchJsonTask;
import com.torvaza.firendshiplyricalvideo.Utiles.ImageLoadCallbacks;
import com.torvaza.firendshiplyricalvideo.Utiles.ItemRequestTask;
import com.torvaza.firendshiplyricalvideo.Utiles.JsonRequestTask;
import com.torvaza.firendshiplyricalvideo.Utiles.LoadingDialog;
import com.torvaza.firendshiplyricalvideo.Utiles.ResponseHandler;
import com.torvaza.firendshiplyricalvideo.Utiles.StringConsumer;
import com.torvaza.firendshiplyricalvideo.Utiles.TextResultCallback;

import app.database.TemplateHelper;
import app.model.CategoryItem;
import app.model.VideoItem;
import app.ui.adapter.CategoryAdapter;
import app.ui.adapter.FavouriteVideoAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the callback for the category request, the video page requests and the adapters' item
 * clicks, so a single fragment instance holds all list, playback and download state.
 */
public class VideoFragment extends Fragment implements ResponseHandler, TextResultCallback, NativeAdsManager.Listener, StringConsumer, ImageLoadCallbacks {

    /*The page number on startup*/
    private static int startPage = 1;
    /**
     * Cleared by stopVideo; it is public, so code outside this class can also read or set it.
     */
    public Boolean isPlaying = false;
    /**
     * Sent as the "cat" query parameter on every page request, and replaced when a category is
     * picked in onTextResult.
     */
    String category = "Trending";
    /*A list of loaded videos*/
    private List<VideoItem> videos;
    /**
     * Horizontal list whose adapter is only created in onResponse, after the category request
     * succeeds.
     */
    private RecyclerView categoryList;
    private CategoryAdapter categoryAdapter;
    private RecyclerView videoList;
    /**
     * Owns the displayed rows, including the trailing loader row that accept adds and removes
     * around each page.
     */
    private FavouriteVideoAdapter videoAdapter;
    /*The last page of loaded videos*/
    private int page;
    /*The number of pages loaded from the server*/
    private int loadedPages = page = startPage;
    /*True while the next page is being loaded*/
    private boolean loadingMore = false;
    /*True if there is no more data on the server to be loaded*/
    private boolean noMoreVideos = false;
    private LoadingDialog loadingDialog;
    private FloatingActionButton fab;
    private RelativeLayout videoContainer;
    private VideoView videoView;
    private ImageView closeButton;
    private TextView progressText;
    private TextView songNameText;
    private ProgressBar progressBar;
    private ImageView createButton;
    private RelativeLayout downloadCreateLayout;
    private RelativeLayout progressLayout;


    /**
     * Set by onPreviewClick and onNextClick, and read by the create button, which does nothing
     * while it is still null.
     */
    VideoItem selectedVideo;
    /**
     * Rebuilt on every page: the page's items plus the extra copies flagged as ads, in display
     * order.
     */
    private List<VideoItem> videosWithAds;

    /**
     * Records each template whose download finishes in DownloadProgressTask.
     */
    TemplateHelper downloadHelper;

    /**
     * Requests the current page of the current category. AppHelper.decrypt turns the stored
     * ciphertext into the base address using AppHelper.secretKey; if decryption throws, the error
     * is only logged and url stays empty, so the request is built from the query string alone.
     */
    private void loadVideos() {

        String url = "";
        try {
            url = AppHelper.decrypt("2L6fOBHX2qwf2AVEqDl3RRObXc53E/0Lc3I1Q+svrqRCUmACvNHE76+Av7CES00XciXdLEzup7wE\n    vjfwok0yqwCX+FprBSW1kO46YTB3O+w=", AppHelper.secretKey);
        } catch (GeneralSecurityException  e) {
            e.printStackTrace();
        } catch (IOException  e) {
            e.printStackTrace();
        }

        // With category "Trending" and page 1 the query part is "?cat=Trending&page=1"; the
        // response comes back through this fragment's callback methods.
        FetchJsonTask fetchJsonTask = new FetchJsonTask(getActivity(), url + "?cat=" + category + "&page=" + page, this);
        fetchJsonTask.execute();
    }

    /**
     * Undoes fullscreen mode on the host window when the player is closed; it requires the
     * fragment to be attached, since getActivity() must be non-null.
     */
    private void exitFullscreen() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Opens a share chooser for a local video file, with a promotional text that includes this
     * app's store link built from the package name.
     */
    public void shareVideo(File path) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            try {
                // Create the new Intent using the 'Send' action.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");
                share.putExtra(Intent.EXTRA_TEXT, "I Created This Amazing Video With Video Status Maker : https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(path));
                // Show the share chooser.
                startActivity(Intent.createChooser(share, "Share Video using"));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // The authority is the package name plus ".provider", so a FileProvider with that
                // authority must be declared in the manifest and must cover the share directory,
                // or getUriForFile throws IllegalArgumentException, which is not caught here.
                Uri contentUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", path);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, "I Created This Amazing Video With Video Status Maker : https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                share.setType("video/*");
                // Lets the receiving app read the content Uri without holding storage permission
                // itself.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.putExtra(Intent.EXTRA_STREAM, contentUri);
                startActivity(Intent.createChooser(share, "Share Video using"));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Closes the inline player whether or not isPlaying is set: it pauses and stops playback,
     * leaves fullscreen and hides the player container. Any exception, for example views not yet
     * inflated, is logged and swallowed.
     */
    public void stopVideo() {
        try {
            if (isPlaying) {
                try {
                    // Cleared before stopping so the flag is already false even if a later step
                    // throws.
                    isPlaying = false;
                    videoView.pause();
                    videoView.stop();
                    exitFullscreen();
                    videoContainer.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    videoView.pause();
                    videoView.stop();
                    exitFullscreen();
                    videoContainer.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles one page of videos delivered as a JSON string whose "Liry" array holds the items. A
     * non-empty page is appended behind the loader row; an empty page marks the end of the data.
     */
    @Override
    public void accept(String response) {
        // The dialog shown by onCreateView or onTextResult is closed first, so it also closes when
        // the response is empty or fails to parse.
        loadingDialog.dismiss();

        // An empty string stands for a failed request; the user only sees a toast, and the paging
        // flags are left as they are.
        if (!response.equals("")) {
            try {

                Gson gson = new Gson();

                JSONObject json = new JSONObject(response);
                // getJSONArray throws if the key is missing, which lands in the catch below and
                // clears loadingMore.
                JSONArray videoArray = json.getJSONArray("Liry");

                if (videoArray.length() > 0) {

                    // Gson maps each array element onto VideoItem by field name; Arrays.asList
                    // gives a fixed-size list backed by that array.
                    videos = Arrays.asList(gson.fromJson(videoArray.toString(), VideoItem[].class));

                    videosWithAds = new ArrayList<>();

                    // Page 1 starts with no loader row, since the adapter is cleared or freshly
                    // built; later pages must remove the loader added after the previous page so
                    // that it stays last.
                    if (page != 1) {
                        videoAdapter.removeLoader();
                    }

                    // Each source item is copied into a fresh VideoItem with isAds 0. At indices 4
                    // and 9 an extra copy with isAds 1 goes in first, so 12 videos become 14 rows:
                    // v0..v3, ad(v4), v4..v8, ad(v9), v9..v11.
                    for (int i = 0; i < videos.size(); i++) {
                        // An ad copy of the item is inserted before the 5th and 10th items
                        if (i == 4 || i == 9) {

                            VideoItem videoItem = new VideoItem();

                            videoItem.setId(videos.get(i).getId());
                            videoItem.setCat_name(videos.get(i).getCat_name());
                            videoItem.setVid_title(videos.get(i).getVid_title());
                            videoItem.setVid_second(videos.get(i).getVid_second());
                            videoItem.setIs_download(videos.get(i).getIs_download());
                            videoItem.setIs_view(videos.get(i).getIs_view());
                            videoItem.setCat_icon(videos.get(i).getCat_icon());
                            videoItem.setVid_original(videos.get(i).getVid_original());
                            videoItem.setVid_blkscr(videos.get(i).getVid_blkscr());
                            videoItem.setVid_thumb(videos.get(i).getVid_thumb());
                            videoItem.setThumb_hori(videos.get(i).getThumb_hori());
                            videoItem.setImg_count(videos.get(i).getImg_count());
                            videoItem.setOriginal_video_size(videos.get(i).getOriginal_video_size());
                            videoItem.setBlack_screen_video_size(videos.get(i).getBlack_screen_video_size());
                            videoItem.setIsNew(videos.get(i).getIsNew());
                            // The flag of 1 marks this copy for the adapter to show as an ad row;
                            // it carries the same data as the next item.
                            videoItem.setIsAds(1);
                            videosWithAds.add(videoItem);
                        }

                        VideoItem videoItem = new VideoItem();

                        videoItem.setId(videos.get(i).getId());
                        videoItem.setCat_name(videos.get(i).getCat_name());
                        videoItem.setVid_title(videos.get(i).getVid_title());
                        videoItem.setVid_second(videos.get(i).getVid_second());
                        videoItem.setIs_download(videos.get(i).getIs_download());
                        videoItem.setIs_view(videos.get(i).getIs_view());
                        videoItem.setCat_icon(videos.get(i).getCat_icon());
                        videoItem.setVid_original(videos.get(i).getVid_original());
                        videoItem.setVid_blkscr(videos.get(i).getVid_blkscr());
                        videoItem.setVid_thumb(videos.get(i).getVid_thumb());
                        videoItem.setThumb_hori(videos.get(i).getThumb_hori());
                        videoItem.setImg_count(videos.get(i).getImg_count());
                        videoItem.setOriginal_video_size(videos.get(i).getOriginal_video_size());
                        videoItem.setBlack_screen_video_size(videos.get(i).getBlack_screen_video_size());
                        videoItem.setIsNew(videos.get(i).getIsNew());
                        videoItem.setIsAds(0);
                        videosWithAds.add(videoItem);

                    }

                    // Rows are appended, not replaced, so earlier pages stay in the list while
                    // scrolling.
                    videoAdapter.addVideos(videosWithAds);
                    // Cleared only after the rows are added, so the scroll listener cannot start
                    // another load while this page is being inserted.
                    loadingMore = false;
                    // The loader row goes back at the end so that it sits after the newest rows
                    // until the next page arrives.
                    videoAdapter.addLoader();
                } else {
                    // An empty page stops paging: isLastPage in the scroll listener returns this
                    // flag, so no further pages are requested for this category.
                    noMoreVideos = true;
                    videoAdapter.removeLoader();
                }
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing the flag after a failure lets the next scroll try again; page has
                // already been advanced, so that retry asks for the following page number.
                loadingMore = false;
            }
        } else {
            Toast.makeText(getActivity(), "Something Want Wrong.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares the item's original video, downloading it first if it is not already in
     * App.shareVideoPath.
     */
    @Override
    public void onShareClick(VideoItem item, ImageView thumbImage, RelativeLayout downloadLayout, ProgressBar progressBar, TextView progressText) {
        // Only the last path segment is used, so a URL ending in "/clip.mp4" maps to "clip.mp4"
        // inside the share folder.
        File file = new File(item.getVid_original() + "");
        File sdCard = new File(App.shareVideoPath);
        if (!sdCard.exists()) {
            sdCard.mkdirs();
            file.mkdir();
        }
        File out = new File(sdCard, file.getName());
        // An existing file counts as a finished download, because the download tasks only rename
        // the ".temp" file to this name after the whole stream has been written.
        if (out.exists()) {
            shareVideo(out);
        } else {
            // The original video size is passed along as the denominator for the progress
            // percentage.
            new DownloadAndShareTask(item.getVid_original() + "", out.getAbsolutePath(), item.getOriginal_video_size(), thumbImage, downloadLayout, progressBar, progressText).execute();
        }
    }

    /**
     * Remembers the item for the create button and asks the host to play it; the cast requires the
     * host activity to be HomeScreen.
     */
    @Override
    public void onPreviewClick(VideoItem item, String url) {

        selectedVideo = item;
        ((HomeScreen) getActivity()).showVideo(item, url);
    }

    /**
     * Called when a category is chosen. It resets all paging state to page 1, empties the adapter
     * and requests the first page of the new category, with the loading dialog shown until accept
     * closes it.
     */
    @Override
    public void onTextResult(String category) {
        this.category = category;
        loadingDialog.show();
        page = 1;
        // startPage is static and so is shared by every instance of this fragment; it is set back
        // to 1 here as well.
        startPage = 1;
        loadingMore = false;
        noMoreVideos = false;
        loadedPages = 1;
        page = 1;
        // Clearing the adapter before the request means accept starts from an empty list with no
        // loader row, matching its page 1 branch.
        videoAdapter.clear();

        String url = "";
        try {
            url = AppHelper.decrypt("2L6fOBHX2qwf2AVEqDl3RRObXc53E/0Lc3I1Q+svrqRCUmACvNHE76+Av7CES00XciXdLEzup7wE\n    vjfwok0yqwCX+FprBSW1kO46YTB3O+w=", AppHelper.secretKey);
        } catch (GeneralSecurityException  e) {
            e.printStackTrace();
        } catch (IOException  e) {
            e.printStackTrace();
        }

        FetchJsonTask fetchJsonTask = new FetchJsonTask(getActivity(), url + "?cat=" + this.category + "&page=" + page, this);
        fetchJsonTask.execute();
    }

    /**
     * Prepares a template from the given URL: if the file already exists in App.overlayPath it
     * opens the gallery picker, otherwise it starts a download that reports progress in the row's
     * own views. An open player is stopped and hidden first.
     */
    @Override
    public void onNextClick(VideoItem item, String url, RelativeLayout downloadLayout, RelativeLayout progressLayout, ProgressBar progressBar, TextView progressText, ImageView thumbImage) {
        // Stored before the checks because the existing-file branches read the clip length from
        // selectedVideo.
        selectedVideo = item;
        if (videoContainer.getVisibility() == View.VISIBLE) {
            videoView.pause();
            videoView.stop();
            exitFullscreen();
            videoContainer.setVisibility(View.GONE);

            // The local name is the URL's last path segment placed inside App.overlayPath, the
            // same rule the create button uses.
            File outputFile = new File(url);
            File sdCard = new File(App.overlayPath);
            if (!sdCard.exists()) {
                sdCard.mkdirs();
                outputFile.mkdir();
            }
            File out = new File(sdCard, outputFile.getName());
            if (out.exists()) {
                App.templateVideoPath = out.getAbsolutePath();
                // vid_second must be a decimal integer string such as "30"; anything else throws
                // NumberFormatException here.
                App.timeout = Integer.parseInt(selectedVideo.getVid_second());
                App.rootPath = item.getVid_title();
                // GalleryPicScreen gets the template through App's static fields set just above,
                // while the required image count travels as the "ImageCount" extra.
                Intent intent = new Intent(getActivity(), GalleryPicScreen.class);
                intent.putExtra("ImageCount", item.getImg_count());
                startActivity(intent);
            } else {
                // The task flips the row to its progress layout and restores it when it finishes,
                // so the row views passed in must belong to the clicked item.
                new DownloadProgressTask(url, out.getAbsolutePath(), item, downloadLayout, progressLayout, progressBar, progressText, thumbImage).execute();
            }
        } else {
            File outputFile = new File(url);
            File sdCard = new File(App.overlayPath);
            if (!sdCard.exists()) {
                sdCard.mkdirs();
                outputFile.mkdir();
            }
            File out = new File(sdCard, outputFile.getName());
            // When the player container is not visible, the video view is still paused and stopped
            // before the gallery picker opens.
            if (out.exists()) {

                App.templateVideoPath = out.getAbsolutePath();
                App.timeout = Integer.parseInt(selectedVideo.getVid_second());
                App.rootPath = item.getVid_title();

                videoView.pause();
                videoView.stop();
                Intent intent = new Intent(getActivity(), GalleryPicScreen.class);
                intent.putExtra("ImageCount", item.getImg_count());
                startActivity(intent);

            } else {
                new DownloadProgressTask(url, out.getAbsolutePath(), item, downloadLayout, progressLayout, progressBar, progressText, thumbImage).execute();
                // Alongside the download, an item request tagged "down" is sent for this item id;
                // this happens only when the player was not visible.
                ItemRequestTask itemRequestTask = new ItemRequestTask(item.getId(), "down");
                itemRequestTask.execute();
            }
        }
    }

    /**
     * Handles the category list delivered as a JSON string with a "Liry" array, and builds a fresh
     * CategoryAdapter for it with this fragment as its listener. An empty string or a parse error
     * leaves the category list without an adapter.
     */
    @Override
    public void onResponse(String response) {
        if (!response.equals("")) {
            try {

                Gson gson = new Gson();

                JSONObject json = new JSONObject(response);
                JSONArray categoryArray = json.getJSONArray("Liry");
                List<CategoryItem> list = Arrays.asList(gson.fromJson(categoryArray.toString(), CategoryItem[].class));

                CategoryAdapter categoryAdapter = new CategoryAdapter(list, getActivity(), this);
                categoryList.setAdapter(categoryAdapter);
                this.categoryAdapter = categoryAdapter;

            } catch (Exception e) {
                e.printStackTrace();

            }
        }

    }

    /**
     * Inflates the layout, binds the views, starts the category request and the first page
     * request, and wires the scroll and button listeners. The dialog and video adapter are created
     * before loadVideos runs, because accept uses both.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_video, container,
                false);

        // The helper is created with the activity context and later records templates whose
        // download has finished.
        downloadHelper = new TemplateHelper(getActivity());

        categoryList = rootView.findViewById(R.id.recycler_category_lvs);
        videoContainer = rootView.findViewById(R.id.lv_video_lvs);
        createButton = rootView.findViewById(R.id.tv_create_lvs);
        downloadCreateLayout = rootView.findViewById(R.id.iv_download_create_lvs);
        progressLayout = rootView.findViewById(R.id.lv_videoview_progress_lvs);
        videoView = rootView.findViewById(R.id.videoView_lvs);
        songNameText = rootView.findViewById(R.id.songname_lvs);
        closeButton = rootView.findViewById(R.id.iv_close_lvs);
        progressText = rootView.findViewById(R.id.tv_videoview_txtProgress_lvs);
        progressBar = rootView.findViewById(R.id.lv_videoviewprogressDownload_lvs);

        getActivity().getSharedPreferences("Apps", Context.MODE_PRIVATE);

        // Categories scroll sideways; the video list gets its own vertical manager further down.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        categoryList.setLayoutManager(manager);

        loadingDialog = new LoadingDialog(getActivity());
        // Shown at once and closed by accept when the first page response arrives.
        loadingDialog.show();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopVideo();
            }
        });

        // The button scrolls back to the top; it only uses videoList when clicked, which is after
        // videoList has been assigned below.
        fab = rootView.findViewById(R.id.fab1_lvs);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoList.smoothScrollToPosition(0);
            }
        });

        // The category request is only made while a network is available; offline, a toast is
        // shown and the category list stays empty, but the video page request below still runs.
        if (AppHelper.isNetworkAvailable(getActivity())) {

            String urlCategory = "";
            try {
                // Decrypted with the same key as the video address; on failure urlCategory stays
                // empty and only the stack trace is logged.
                urlCategory = AppHelper.decrypt("2L6fOBHX2qwf2AVEqDl3RRObXc53E/0Lc3I1Q+svrqRCUmACvNHE76+Av7CES00X4hGFIhWerX/4\n    82xeEBNkMPb/RkulZDVEU7P8iV05ocI=", AppHelper.secretKey);
            } catch (GeneralSecurityException | IOException  e) {
                e.printStackTrace();
            }

            JsonRequestTask jsonRequestTask = new JsonRequestTask(getActivity(), urlCategory, this);
            jsonRequestTask.execute();
        } else {
            Toast.makeText(getActivity(), "Connection Failed", Toast.LENGTH_SHORT).show();
        }

        videoList = rootView.findViewById(R.id.rvList_lvs);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        videoList.setLayoutManager(linearLayoutManager);

        // The adapter shares the ads manager held statically by HomeScreen and receives this
        // fragment for its click callbacks; "vid" is passed as given.
        FavouriteVideoAdapter videoAdapter = new FavouriteVideoAdapter(getActivity(), HomeScreen.adsManager, this, "vid");
        videoList.setAdapter(videoAdapter);
        this.videoAdapter = videoAdapter;

        // Paging: when the base listener decides more items are needed, loadMoreItems advances
        // page and fetches it, while isLoading and isLastPage stop it from firing during a request
        // or after an empty page.
        videoList.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // Set before the request so that further scrolling cannot queue the same page
                // twice; accept clears it once the page has been handled.
                loadingMore = true;
                page = page + 1;
                loadedPages++;
                String url = "";
                try {
                    url = AppHelper.decrypt("2L6fOBHX2qwf2AVEqDl3RRObXc53E/0Lc3I1Q+svrqRCUmACvNHE76+Av7CES00XciXdLEzup7wE\n    vjfwok0yqwCX+FprBSW1kO46YTB3O+w=", AppHelper.secretKey);
                } catch (GeneralSecurityException  e) {
                    e.printStackTrace();
                } catch (IOException  e) {
                    e.printStackTrace();
                }

                FetchJsonTask fetchJsonTask = new FetchJsonTask(getActivity(), url + "?cat=" + category + "&page=" + page, VideoFragment.this);
                fetchJsonTask.execute();
            }

            @Override
            public boolean isLoading() {
                return loadingMore;
            }

            @Override
            public boolean isLastPage() {
                return noMoreVideos;
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Scrolling down (dy > 0) shows the back-to-top button and any other movement
                // hides it; super is still called so the paging check runs on every scroll.
                if (dy > 0) {
                    fab.show();
                } else {
                    fab.hide();
                }

                super.onScrolled(view, dx, dy);
            }
        });

        // Requests page 1 with the default category once the adapter and scroll listener are in
        // place.
        loadVideos();

        // Builds from the selected video's black-screen file: if it already exists in
        // App.overlayPath the gallery picker opens, otherwise the shared progress layout is shown
        // and PreviewDownloadTask fetches it.
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedVideo != null) {
                    File outputFile = new File(selectedVideo.getVid_blkscr());
                    File sdCard = new File(App.overlayPath);
                    if (!sdCard.exists()) {
                        sdCard.mkdirs();
                        outputFile.mkdir();
                    }
                    File out = new File(sdCard, outputFile.getName());
                    // On the existing-file path only templateVideoPath and timeout are set, while
                    // App.rootPath keeps whatever value it had before.
                    if (out.exists()) {
                        App.templateVideoPath = out.getAbsolutePath();
                        App.timeout = Integer.parseInt(selectedVideo.getVid_second());
                        videoView.pause();
                        videoView.stop();
                        videoContainer.getVisibility();
                        Intent intent = new Intent(getActivity(), GalleryPicScreen.class);
                        intent.putExtra("ImageCount", selectedVideo.getImg_count());
                        startActivity(intent);
                    } else {
                        createButton.setVisibility(View.GONE);
                        downloadCreateLayout.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.VISIBLE);
                        // The task updates this fragment's own progressBar and progressText and
                        // restores the button and layout when it finishes.
                        new PreviewDownloadTask(selectedVideo.getVid_blkscr(), out.getAbsolutePath(), selectedVideo).execute();
                    }
                }
            }
        });

        // setOnClickListener keeps a single listener, so this one replaces the listener set just
        // above and is the one that runs on each click.
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedVideo != null) {
                    File outputFile = new File(selectedVideo.getVid_blkscr());
                    File sdCard = new File(App.overlayPath);
                    if (!sdCard.exists()) {
                        sdCard.mkdirs();
                        outputFile.mkdir();
                    }
                    File out = new File(sdCard, outputFile.getName());
                    if (out.exists()) {
                        App.templateVideoPath = out.getAbsolutePath();
                        App.timeout = Integer.parseInt(selectedVideo.getVid_second());
                        videoView.pause();
                        videoView.stop();
                        videoContainer.getVisibility();
                        Intent intent = new Intent(getActivity(), GalleryPicScreen.class);
                        intent.putExtra("ImageCount", selectedVideo.getImg_count());
                        startActivity(intent);
                    } else {
                        createButton.setVisibility(View.GONE);
                        downloadCreateLayout.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.VISIBLE);
                        new PreviewDownloadTask(selectedVideo.getVid_blkscr(), out.getAbsolutePath(), selectedVideo).execute();
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Required by the ads listener interface; no action is taken when ads load or fail.
     */
    @Override
    public void onAdsLoaded() {
    }

    @Override
    public void onAdError(AdError error) {
    }

    /**
     * Downloads a template for a list row, showing progress in that row, then stores it as the
     * current template and records it through downloadHelper.
     */
    @SuppressLint("StaticFieldLeak")
    class DownloadProgressTask extends AsyncTask<String, String, String> {
        VideoItem video;
        String finalPath;
        String tempPath;
        String url;
        RelativeLayout downloadLayout;
        RelativeLayout progressLayout;
        ProgressBar progressBar;
        TextView progressText;
        ImageView thumbImage;

        /**
         * path is the final file location; the stream is first written to path plus ".temp" and
         * only renamed to path once complete.
         */
        DownloadProgressTask(String url, String path, VideoItem video, RelativeLayout downloadLayout, RelativeLayout progressLayout, ProgressBar progressBar, TextView progressText, ImageView thumbImage) {
            this.finalPath = path;
            this.url = url;
            this.video = video;
            this.downloadLayout = downloadLayout;
            this.progressLayout = progressLayout;
            this.progressBar = progressBar;
            this.progressText = progressText;
            this.thumbImage = thumbImage;

        }


        /**
         * Runs on the main thread before the download: it clears any leftover partial file and
         * switches the row from its download layout to its progress layout.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // "/x/clip.mp4" downloads to "/x/clip.mp4.temp", so tempPath never equals finalPath.
            tempPath = finalPath + ".temp";
            // A stale ".temp" file from an earlier attempt is removed so the new stream starts
            // from zero bytes.
            File tmpFile = new File(tempPath);
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            downloadLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Receives the percentage string published by doInBackground; a value that does not parse
         * is logged and ignored.
         */
        @Override
        public void onProgressUpdate(String... values) {
            try {
                progressBar.setProgress(Integer.parseInt(values[0]));
                progressText.setText(Integer.parseInt(values[0]) + "%");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Streams the URL into the temp file in chunks of up to 1024 bytes, publishing the
         * percentage done after each chunk, and renames the temp file on success. Any exception is
         * logged and leaves no file at finalPath from this run.
         */
        @Override
        public String doInBackground(String... values) {
            try {

                URL urlVideo = new URL(url);
                URLConnection connection = urlVideo.openConnection();
                connection.connect();
                connection.getContentLength();

                // download the file
                try (InputStream input = new BufferedInputStream(urlVideo.openStream(), 8192);
                     // Output stream
                     OutputStream output = new FileOutputStream(tempPath)) {

                    // The percentage is the bytes so far times 100 divided by the item's
                    // black-screen video size, truncated: 51200 bytes read of 204800 gives 25.
                    byte data[] = new byte[1024];

                    long total = 0;
                    int count;

                    // read returns -1 at end of stream, which ends the loop; a short read simply
                    // adds fewer bytes to total.
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        publishProgress("" + (int) ((total * 100) / video.getBlack_screen_video_size()));
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();
                    // closing streams
                    output.close();
                    input.close();
                }
                // The rename runs only after the try-with-resources block has closed both streams,
                // so finalPath never names a half-written file from this task.
                File tmpFile = new File(tempPath);
                tmpFile.renameTo(new File(this.finalPath));
            } catch (Exception e) {
                // Log.e needs a non-null message, so an exception whose getMessage() is null would
                // itself throw here.
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        /**
         * Uses the existence of finalPath as the success test: on success the template globals are
         * set, the row is restored and marked with the video icon, and the item is saved through
         * downloadHelper; otherwise the row is restored with the download icon.
         */
        @Override
        public void onPostExecute(String result) {
            try {
                File tmpFile = new File(this.finalPath);
                if (tmpFile.exists()) {
                    try {
                        // These are the same App fields onNextClick sets for an existing file, so
                        // either path leaves the template ready for GalleryPicScreen.
                        App.templateVideoPath = this.finalPath;
                        App.timeout = Integer.parseInt(video.getVid_second());
                        App.rootPath = video.getVid_title();
                        progressLayout.setVisibility(View.GONE);
                        downloadLayout.setVisibility(View.VISIBLE);
                        progressBar.setProgress(0);
                        progressText.setText("0%");
                        thumbImage.setImageDrawable(getResources().getDrawable(R.drawable.icn_video));
                        // Saved last, after the UI reset, so an exception in an earlier step skips
                        // saving the item; the catch only logs it.
                        downloadHelper.addTemplate(video);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        progressLayout.setVisibility(View.GONE);
                        downloadLayout.setVisibility(View.VISIBLE);
                        progressBar.setProgress(0);
                        progressText.setText("0%");
                        thumbImage.setImageDrawable(getResources().getDrawable(R.drawable.icn_download));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the selected video's black-screen file for the create button, reporting progress
     * through the fragment's shared progress views instead of a list row.
     */
    @SuppressLint("StaticFieldLeak")
    class PreviewDownloadTask extends AsyncTask<String, String, String> {
        VideoItem video;
        String finalPath;
        String tempPath;
        String url;

        PreviewDownloadTask(String url, String path, VideoItem video) {
            this.finalPath = path;
            this.url = url;
            this.video = video;

        }


        /**
         * Only clears a stale temp file here, because the create button click has already switched
         * to the progress layout.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            tempPath = finalPath + ".temp";
            File tmpFile = new File(tempPath);
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
        }

        /**
         * Writes into the fragment's own progressText and progressBar, which onCreateView bound
         * from the player area.
         */
        @Override
        public void onProgressUpdate(String... values) {
            try {
                progressText.setText(Integer.parseInt(values[0]) + "%");
                progressBar.setProgress(Integer.parseInt(values[0]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Same streaming as DownloadProgressTask: 1024-byte chunks, percentage taken against the
         * black-screen video size, and the temp file renamed only after a complete write.
         */
        @Override
        public String doInBackground(String... values) {
            try {

                URL urlVideo = new URL(url);
                URLConnection connection = urlVideo.openConnection();
                connection.connect();
                connection.getContentLength();

                // download the file
                try (InputStream input = new BufferedInputStream(urlVideo.openStream(), 8192);
                     // Output stream
                     OutputStream output = new FileOutputStream(tempPath)) {

                    byte data[] = new byte[1024];

                    long total = 0;
                    int count;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        publishProgress("" + (int) ((total * 100) / video.getBlack_screen_video_size()));
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();
                    // closing streams
                    output.close();
                    input.close();
                }
                File tmpFile = new File(tempPath);
                tmpFile.renameTo(new File(this.finalPath));
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        /**
         * On success the template globals are set, the create button gets the video icon and the
         * list is redrawn; either way the progress layout is hidden and the create button and its
         * layout are shown again.
         */
        @Override
        public void onPostExecute(String result) {
            try {
                File tmpFile = new File(this.finalPath);
                if (tmpFile.exists()) {
                    try {
                        App.templateVideoPath = this.finalPath;
                        App.timeout = Integer.parseInt(video.getVid_second());
                        App.rootPath = video.getVid_title();
                        createButton.setImageDrawable(getResources().getDrawable(R.drawable.icn_video));
                        // Redraws every row once the file exists, so each row is bound again.
                        videoAdapter.notifyDataSetChanged();
                        progressLayout.setVisibility(View.GONE);
                        createButton.setVisibility(View.VISIBLE);
                        downloadCreateLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        createButton.setImageDrawable(getResources().getDrawable(R.drawable.icn_download));
                        progressLayout.setVisibility(View.GONE);
                        createButton.setVisibility(View.VISIBLE);
                        downloadCreateLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads a video into the share folder for onShareClick and opens the share chooser once
     * the file is complete.
     */
    @SuppressLint("StaticFieldLeak")
    class DownloadAndShareTask extends AsyncTask<String, String, String> {
        String finalPath;
        String tempPath;
        String url;
        ImageView thumbImage;
        RelativeLayout downloadLayout;
        ProgressBar progressBar;
        TextView progressText;
        /**
         * Expected size in bytes, used as the denominator of the progress percentage.
         */
        Integer size;

        DownloadAndShareTask(String url, String path, Integer size, ImageView thumbImage, RelativeLayout downloadLayout, ProgressBar progressBar, TextView progressText) {
            this.finalPath = path;
            this.url = url;
            this.size = size;
            this.thumbImage = thumbImage;
            this.downloadLayout = downloadLayout;
            this.progressBar = progressBar;
            this.progressText = progressText;

        }


        /**
         * Hides the row's thumbnail and shows its download layout while the transfer runs.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            tempPath = finalPath + ".temp";
            File tmpFile = new File(tempPath);
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            thumbImage.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgressUpdate(String... values) {
            try {
                progressBar.setProgress(Integer.parseInt(values[0]));
                progressText.setText(Integer.parseInt(values[0]) + "%");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Streams the URL into the temp file the same way as the other tasks, but takes the
         * percentage against size: 300000 bytes of 600000 gives 50.
         */
        @Override
        public String doInBackground(String... values) {
            try {

                URL urlVideo = new URL(url);
                URLConnection connection = urlVideo.openConnection();
                connection.connect();

                // download the file
                try (InputStream input = new BufferedInputStream(urlVideo.openStream(), 8192);
                     // Output stream
                     OutputStream output = new FileOutputStream(tempPath)) {

                    byte data[] = new byte[1024];

                    long total = 0;
                    int count;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        publishProgress("" + (int) ((total * 100) / size));
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();
                    // closing streams
                    output.close();
                    input.close();
                }
                File tmpFile = new File(tempPath);
                tmpFile.renameTo(new File(this.finalPath));
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        /**
         * Shares only when the renamed file exists, so a failed download shows no chooser; in both
         * cases the row goes back to its thumbnail.
         */
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (new File(this.finalPath).exists()) {
                    shareVideo(new File(this.finalPath));
                }
                downloadLayout.setVisibility(View.GONE);
                thumbImage.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
