/*
 * Lists video templates read from a local database and lets the user preview, share or start
 * creating from one of them. loadVideos turns the database rows into VideoItem copies, adds an
 * extra ad-flagged copy at two positions, and hands the result to DownloadVideoAdapter, which
 * receives this fragment as its ImageLoadCallbacks. The share and next callbacks, and the create
 * button, cache remote files by their last path segment under App.shareVideoPath or
 * App.overlayPath. When a file is not cached they download it with one of three AsyncTask inner
 * classes. Before GalleryPicScreen is opened they write static fields on App, and selectedVideo
 * links the row callbacks to the create button.
 */
package app.ui.video;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.torvaza.firendshiplyricalvideo.R;
import com.torvaza.firendshiplyricalvideo.Activitys.GalleryPicScreen;
import com.torvaza.firendshiplyricalvideo.Activitys.HomeScreen;
import com.torvaza.firendshiplyricalvideo.Utiles.App;
import com.torvaza.firendshiplyricalvideo.Utiles.ImageLoadCallbacks;
import com.torvaza.firendshiplyricalvideo.Utiles.LoadingDialog;
import com.torvaza.firendshiplyricalvideo.Utiles.ItemRequestTask;
import app.model.VideoItem;
import app.database.TemplateHelper;
import app.ui.adapter.DownloadVideoAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoListFragment2 extends Fragment implements ImageLoadCallbacks, NativeAdsManager.Listener {
    /**
     * Public and only read by closeVideo, which resets it to false when it is set.
     */
    public Boolean isFullScreen = false;
    private RecyclerView videoList;
    /**
     * Raw rows from TemplateHelper.getTemplates, replaced on every loadVideos call.
     */
    private List<VideoItem> videos;
    /**
     * Display list built from videos, reversed and passed to the adapter, with ad-flagged
     * duplicates mixed in.
     */
    private List<VideoItem> adVideos;
    private DownloadVideoAdapter adapter;
    TemplateHelper videoDatabase;
    private RelativeLayout videoLayout, downloadLayout, progressLayout;
    private VideoView videoView;
    private ImageView createButton, closeButton;
    private LinearLayout emptyView;
    private TextView songNameText, progressText;
    private ProgressBar progressBar;
    private LoadingDialog loadingDialog;
    /**
     * Set by onPreviewClick and onNextClick and read by the create button listener, which does
     * nothing while it is null.
     */
    VideoItem selectedVideo;

    /**
     * Runs from onCreateView and whenever setUserVisibleHint reports the fragment visible. Every
     * exception is caught and printed, so if it runs before onCreateView has assigned
     * loadingDialog or adapter, the first null field throws and the list is simply left unchanged.
     */
    private void loadVideos() {
        try {
            // Dismisses the dialog that onCreateView shows just before the first call, so the
            // spinner closes even when the database is empty.
            loadingDialog.dismiss();
            // Clearing first stops repeated visibility callbacks from appending the same rows
            // again.
            adapter.clear();
            videos = videoDatabase.getTemplates();
            // An empty result shows emptyView in place of the list. If getTemplates returns null,
            // size() throws and the catch absorbs it.
            if (videos.size() > 0) {
                emptyView.setVisibility(View.GONE);
                videoList.setVisibility(View.VISIBLE);

                adVideos = new ArrayList<>();

                for (int i = 0; i < videos.size(); i++) {
                    // Positions 4 and 9 get an extra copy flagged as an ad slot
                    if (i==4 || i==9) {
                        // The copy takes every field that the normal copy below takes and differs
                        // only in isAds, so the ad row keeps the same id and file paths as its
                        // neighbour.
                        VideoItem request = new VideoItem();
                        request.setId(videos.get(i).getId());
                        request.setCat_name(videos.get(i).getCat_name());
                        request.setVid_title(videos.get(i).getVid_title());
                        request.setVid_second(videos.get(i).getVid_second());
                        request.setIs_download(videos.get(i).getIs_download());
                        request.setIs_view(videos.get(i).getIs_view());
                        request.setCat_icon(videos.get(i).getCat_icon());
                        request.setVid_original(videos.get(i).getVid_original());
                        request.setVid_blkscr(videos.get(i).getVid_blkscr());
                        request.setVid_thumb(videos.get(i).getVid_thumb());
                        request.setThumb_hori(videos.get(i).getThumb_hori());
                        request.setImg_count(videos.get(i).getImg_count());
                        request.setOriginal_video_size(videos.get(i).getOriginal_video_size());
                        request.setBlack_screen_video_size(videos.get(i).getBlack_screen_video_size());
                        request.setIsAds(1);

                        adVideos.add(request);
                    }
                    // Each source row gets exactly one unflagged copy, so n rows give n entries
                    // plus one for each of indexes 4 and 9 that exists. Twelve rows give fourteen
                    // entries, and five rows give six.
                    VideoItem request = new VideoItem();
                    request.setId(videos.get(i).getId());
                    request.setCat_name(videos.get(i).getCat_name());
                    request.setVid_title(videos.get(i).getVid_title());
                    request.setVid_second(videos.get(i).getVid_second());
                    request.setIs_download(videos.get(i).getIs_download());
                    request.setIs_view(videos.get(i).getIs_view());
                    request.setCat_icon(videos.get(i).getCat_icon());
                    request.setVid_original(videos.get(i).getVid_original());
                    request.setVid_blkscr(videos.get(i).getVid_blkscr());
                    request.setVid_thumb(videos.get(i).getVid_thumb());
                    request.setThumb_hori(videos.get(i).getThumb_hori());
                    request.setImg_count(videos.get(i).getImg_count());
                    request.setOriginal_video_size(videos.get(i).getOriginal_video_size());
                    request.setBlack_screen_video_size(videos.get(i).getBlack_screen_video_size());
                    request.setIsAds(0);

                    adVideos.add(request);
                }

                // Reversal puts the last database row first, and each flagged copy ends up just
                // after its normal twin. With rows A0..A5 the list is A0,A1,A2,A3,A4(ad),A4,A5
                // before the call and A5,A4,A4(ad),A3,A2,A1,A0 after it.
                Collections.reverse(adVideos);
                adapter.addVideos(adVideos);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                videoList.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only clears the window flag and leaves isFullScreen untouched. Callers update that field
     * themselves.
     */
    private void exitFullScreen() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Chooses the Uri form by API level. Below Android N a plain file Uri is attached. From N
     * onwards the file goes through FileProvider, and the receiving app is granted read access for
     * this intent only.
     */
    public void shareVideo(File video) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");
                share.putExtra(Intent.EXTRA_TEXT, "I Created This Amazing Video With Video Status Maker : https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video));
                startActivity(Intent.createChooser(share, "Share Video using"));
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                // The authority is the package name plus ".provider" and must match the provider
                // declared for the app. getUriForFile throws IllegalArgumentException when the
                // file lies outside the provider's configured paths, and the catch below handles
                // only ActivityNotFoundException.
                Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", video);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, "I Created This Amazing Video With Video Status Maker : https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                share.setType("video/*");
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(share, "Share Video using"));
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Both branches stop playback, clear the fullscreen window flag and hide videoLayout. The
     * fullscreen branch also resets isFullScreen first. Each step is wrapped, so a failure in
     * pause or stop skips the remaining steps of that branch without propagating.
     */
    public void closeVideo() {
        try {
            try {
                if (isFullScreen) {
                    try {
                        isFullScreen = false;
                        videoView.pause();
                        videoView.stop();
                        exitFullScreen();
                        videoLayout.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        videoView.pause();
                        videoView.stop();
                        exitFullScreen();
                        videoLayout.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called through the adapter's ImageLoadCallbacks reference. The cache key is the last path
     * segment of vid_original, so ".../abc.mp4" maps to App.shareVideoPath/abc.mp4. A cached file
     * is shared at once, and otherwise ShareTask downloads it and shares it when done.
     */
    @Override
    public void onShareClick(VideoItem video, ImageView shareButton, RelativeLayout progressLayout, ProgressBar progressBar, TextView progressText) {
        String url = video.getVid_original();
        // Concatenating with "" turns a null vid_original into the string "null", so File is never
        // given null here.
        File file = new File("" + url);
        File dest = new File(App.shareVideoPath);
        if (!dest.exists()) {
            dest.mkdirs();
            file.mkdir();
        }
        File outputFile = new File(dest, file.getName());
        if (outputFile.exists()) {
            shareVideo(outputFile);
        } else {
            // original_video_size is the divisor ShareTask uses for its percentage.
            new ShareTask(url + "", outputFile.getAbsolutePath(), video.getOriginal_video_size(), shareButton, progressLayout, progressBar, progressText).execute();
        }
    }

    @Override
    public void onPreviewClick(VideoItem video, String url) {
        // Storing the selection here is what lets the create button act on the previewed item. The
        // next line casts the host activity, so this fragment must sit inside HomeScreen or a
        // ClassCastException is thrown.
        selectedVideo = video;
        ((HomeScreen) getActivity()).showVideo(video, url);
    }

    /**
     * Both branches cache vid_original's last path segment under App.overlayPath. A cached file
     * means the App statics are set and GalleryPicScreen is opened with the item's image count,
     * and otherwise DownloadTask fetches it into the row's own views. The branches differ in three
     * ways: the visible-preview branch closes the player first, only the hidden branch stops the
     * player before opening the screen, and only the hidden branch sends the "down"
     * ItemRequestTask.
     */
    @Override
    public void onNextClick(VideoItem item, String videoURL, RelativeLayout contentLayout, RelativeLayout progressLayout, ProgressBar progressBar, TextView progressText, ImageView actionImage) {
        selectedVideo = item;
        if (videoLayout.getVisibility() == View.VISIBLE) {
            // Stops and hides an open preview before anything else, so playback does not continue
            // behind the next screen or the download.
            videoView.pause();
            videoView.stop();
            exitFullScreen();
            videoLayout.setVisibility(View.GONE);

            File file = new File(videoURL);
            File dest = new File(App.overlayPath);
            if (!dest.exists()) {
                dest.mkdirs();
                file.mkdir();
            }
            File outputFile = new File(dest, file.getName());

            if (outputFile.exists()) {
                App.templateVideoPath = outputFile.getAbsolutePath();
                // parseInt throws NumberFormatException for a non-numeric vid_second, and nothing
                // in this method catches it, so the intent would not be started.
                App.timeout = Integer.parseInt(selectedVideo.getVid_second());
                App.rootPath = item.getVid_title();
                Intent intent = new Intent(getActivity(), GalleryPicScreen.class);
                intent.putExtra("ImageCount", item.getImg_count());
                startActivity(intent);
            } else {
                new DownloadTask(videoURL, outputFile.getAbsolutePath(), item, contentLayout, progressLayout, progressBar, progressText, actionImage).execute();
            }
        } else {
            File file = new File(videoURL);
            File dest = new File(App.overlayPath);
            if (!dest.exists()) {
                dest.mkdirs();
                file.mkdir();
            }
            File outputFile = new File(dest, file.getName());
            if (outputFile.exists()) {
                App.templateVideoPath = outputFile.getAbsolutePath();
                App.timeout = Integer.parseInt(selectedVideo.getVid_second());
                App.rootPath = item.getVid_title();
                videoView.pause();
                videoView.stop();
                Intent intent = new Intent(getActivity(), GalleryPicScreen.class);
                intent.putExtra("ImageCount", item.getImg_count());
                startActivity(intent);
            } else {
                new DownloadTask(videoURL, outputFile.getAbsolutePath(), item, contentLayout, progressLayout, progressBar, progressText, actionImage).execute();
                // Fires only on a cache miss in this branch, so a download started while the
                // preview is visible sends no request.
                new ItemRequestTask(item.getId(), "down").execute();
            }
        }
    }

    @Override
    public void onAdsLoaded() {

    }

    @Override
    public void onAdError(AdError adError) {

    }

    /**
     * Downloads a template into the path chosen by onNextClick, showing progress in the row views
     * passed in. Every view it touches is captured at construction rather than looked up later.
     */
    @SuppressLint("StaticFieldLeak")
    class DownloadTask extends AsyncTask<String, String, String> {
        String filePath, url, tempPath;
        VideoItem video;
        RelativeLayout contentLayout, progressLayout;
        ProgressBar progressBar;
        TextView progressText;
        ImageView actionImage;

        DownloadTask(String url, String path, VideoItem item, RelativeLayout contentLayout, RelativeLayout progressLayout, ProgressBar progressBar, TextView progressText, ImageView actionImage) {
            filePath = path;
            this.url = url;
            video = item;
            this.contentLayout = contentLayout;
            this.progressLayout = progressLayout;
            this.progressBar = progressBar;
            this.progressText = progressText;
            this.actionImage = actionImage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Downloads go to a .temp file that is renamed once complete
            tempPath = filePath + ".temp";
            // A leftover .temp from an interrupted run is removed, so the new stream starts
            // writing from an empty file.
            File ff = new File(tempPath);
            if (ff.exists()) {
                ff.delete();
            }
            // Swaps the row's content for its progress layout. onPostExecute swaps them back on
            // both success and failure.
            contentLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... e) {
            try {
                // The connection's content length is fetched and discarded. Progress is measured
                // against the item's stored black-screen size, and the data itself is read through
                // a separate openStream call.
                URL url_ = new URL(url);
                URLConnection connection = url_.openConnection();
                connection.connect();
                connection.getContentLength();
                try (BufferedInputStream input = new BufferedInputStream(url_.openStream(), 8192);
                     FileOutputStream output = new FileOutputStream(tempPath)) {
                    int count = 0;
                    long total = 0;
                    byte[] data = new byte[1024];
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        publishProgress("" + (int) ((total * 100) / video.getBlack_screen_video_size()));
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();
                }
                File ff = new File(tempPath);
                // The rename result is ignored, and onPostExecute decides success by checking
                // whether filePath exists. After any exception the .temp file stays behind until
                // the next run's onPreExecute deletes it.
                ff.renameTo(new File(filePath));
            } catch (Exception e1) {
                Log.e("Error: ", e1.getMessage());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... e) {
            try {
                // The published string is parsed back into an int for both the bar and the label.
                // A malformed value is printed and the update skipped.
                progressBar.setProgress(Integer.parseInt(e[0]));
                progressText.setText(Integer.parseInt(e[0]) + "%");
            } catch (Exception b) {
                b.printStackTrace();
            }
        }

        /**
         * Success is judged only by whether the final file exists. On success the App statics are
         * filled and the row icon switches to the video icon, but GalleryPicScreen is not opened.
         * The next onNextClick for this item finds the file and opens it. On failure the row is
         * reset to the download icon.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                File ff = new File(filePath);
                if (ff.exists()) {
                    try {
                        App.templateVideoPath = filePath;
                        App.timeout = Integer.parseInt(video.getVid_second());
                        App.rootPath = video.getVid_title();
                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        // Resetting the bar and label to zero leaves the row ready for a later
                        // download that shows the same views.
                        progressBar.setProgress(0);
                        progressText.setText("0%");
                        actionImage.setImageDrawable(getResources().getDrawable(R.drawable.icn_video));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        progressBar.setProgress(0);
                        progressText.setText("0%");
                        actionImage.setImageDrawable(getResources().getDrawable(R.drawable.icn_download));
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
     * Downloads a file for sharing. Progress shows in the row's progress layout in place of the
     * share button, and a completed download is handed to shareVideo. Progress is relative to
     * fileSize, the item's original video size.
     */
    @SuppressLint("StaticFieldLeak")
    class ShareTask extends AsyncTask<String, String, String> {
        String filePath, url, tempPath;
        ImageView shareButton;
        RelativeLayout progressLayout;
        ProgressBar progressBar;
        TextView progressText;
        Integer fileSize;

        ShareTask(String url, String path, Integer size, ImageView shareButton, RelativeLayout progressLayout, ProgressBar progressBar, TextView progressText) {
            filePath = path;
            this.url = url;
            fileSize = size;
            this.shareButton = shareButton;
            this.progressLayout = progressLayout;
            this.progressBar = progressBar;
            this.progressText = progressText;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The temp name appends ".temp" to the path, so "/x/abc.mp4" becomes "/x/abc.mp4.temp"
            // and never equals filePath. DownloadTask and PreviewDownloadTask build their temp
            // path the same way.
            tempPath = filePath + ".temp";
            File ff = new File(tempPath);
            if (ff.exists()) {
                ff.delete();
            }
            shareButton.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... e) {
            try {
                URL url_ = new URL(url);
                // Connects once and then opens a second stream from the URL for the actual bytes.
                url_.openConnection().connect();
                try (BufferedInputStream input = new BufferedInputStream(url_.openStream(), 8192);
                     FileOutputStream output = new FileOutputStream(tempPath)) {
                    int count = 0;
                    long total = 0;
                    byte[] data = new byte[1024];
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        publishProgress("" + (int) ((total * 100) / fileSize));
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();
                }
                File ff = new File(tempPath);
                ff.renameTo(new File(filePath));
            } catch (Exception e1) {
                Log.e("Error: ", e1.getMessage());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... e) {
            try {
                progressBar.setProgress(Integer.parseInt(e[0]));
                progressText.setText(Integer.parseInt(e[0]) + "%");
            } catch (Exception b) {
                b.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Shares only if the renamed file exists, but the share button is restored in
                // every case, so a failed download simply returns the row to its idle state.
                if (new File(filePath).exists()) {
                    shareVideo(new File(filePath));
                }
                progressLayout.setVisibility(View.GONE);
                shareButton.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the selected item's vid_blkscr for the preview area. It owns no views and writes
     * to the fragment's createButton, downloadLayout, progressLayout, progressBar and progressText
     * fields. The create button listener hides the button and layout and shows the progress layout
     * before executing it.
     */
    @SuppressLint("StaticFieldLeak")
    class PreviewDownloadTask extends AsyncTask<String, String, String> {
        String filePath, url, tempPath;
        VideoItem video;

        PreviewDownloadTask(String url, String path, VideoItem item) {
            filePath = path;
            this.url = url;
            video = item;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The temp path is built and a stale file cleared as in the other two tasks, with no
            // view changes, because the caller has already switched the views.
            tempPath = filePath + ".temp";
            File ff = new File(tempPath);
            if (ff.exists()) {
                ff.delete();
            }
        }

        @Override
        protected String doInBackground(String... e) {
            try {
                URL url_ = new URL(url);
                URLConnection connection = url_.openConnection();
                connection.connect();
                connection.getContentLength();
                try (BufferedInputStream input = new BufferedInputStream(url_.openStream(), 8192);
                     FileOutputStream output = new FileOutputStream(tempPath)) {
                    int count = 0;
                    long total = 0;
                    byte[] data = new byte[1024];
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        publishProgress("" + (int) ((total * 100) / video.getBlack_screen_video_size()));
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();
                }
                File ff = new File(tempPath);
                ff.renameTo(new File(filePath));
            } catch (Exception e1) {
                Log.e("Error: ", e1.getMessage());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... e) {
            try {
                // These are the fragment-level progress views found in onCreateView, not views of
                // a list row.
                progressText.setText(Integer.parseInt(e[0]) + "%");
                progressBar.setProgress(Integer.parseInt(e[0]));
            } catch (Exception b) {
                b.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                File ff = new File(filePath);
                if (ff.exists()) {
                    try {
                        // On success the App statics are set, including rootPath. The create
                        // button's cached-file path sets only templateVideoPath and timeout.
                        App.templateVideoPath = filePath;
                        App.timeout = Integer.parseInt(video.getVid_second());
                        App.rootPath = video.getVid_title();
                        createButton.setImageDrawable(getResources().getDrawable(R.drawable.icn_video));
                        // Refreshes every row so the adapter can rebind against the newly cached
                        // file.
                        adapter.notifyDataSetChanged();
                        progressLayout.setVisibility(View.GONE);
                        createButton.setVisibility(View.VISIBLE);
                        downloadLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // On failure the download icon comes back and the create controls
                        // reappear, so the user can try again.
                        createButton.setImageDrawable(getResources().getDrawable(R.drawable.icn_download));
                        progressLayout.setVisibility(View.GONE);
                        createButton.setVisibility(View.VISIBLE);
                        downloadLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The order below matters. The dialog is shown before loadVideos dismisses it, and the
        // list's layout manager and adapter are set before loadVideos fills it.
        View view = inflater.inflate(R.layout.fragment_template, container, false);

        videoDatabase = new TemplateHelper(getActivity());
        // Fresco is initialised before the adapter is created and the list populated.
        Fresco.initialize(getActivity());

        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();

        videoLayout = view.findViewById(R.id.lv_video_lvs);
        emptyView = view.findViewById(R.id.iv_nofevdata_lvs);
        videoView = view.findViewById(R.id.videoView_lvs);
        songNameText = view.findViewById(R.id.songname_lvs);
        createButton = view.findViewById(R.id.tv_create_lvs);
        closeButton = view.findViewById(R.id.iv_close_lvs);
        videoList = view.findViewById(R.id.rvList_lvs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        videoList.setLayoutManager(layoutManager);

        // The adapter gets HomeScreen's static ads manager and this fragment as its callbacks.
        adapter = new DownloadVideoAdapter(getActivity(), HomeScreen.adsManager, this);
        videoList.setAdapter(adapter);
        loadVideos();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000);

        // These four views are looked up after loadVideos, which does not use them. They serve the
        // create button listener and PreviewDownloadTask.
        downloadLayout = view.findViewById(R.id.iv_download_create_lvs);
        progressLayout = view.findViewById(R.id.lv_videoview_progress_lvs);
        progressText = view.findViewById(R.id.tv_videoview_txtProgress_lvs);
        progressBar = view.findViewById(R.id.lv_videoviewprogressDownload_lvs);

        // Does nothing until a video has been selected through onPreviewClick or onNextClick. It
        // works with vid_blkscr, cached under App.overlayPath by its last path segment.
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedVideo != null) {
                    // The blank-screen file is keyed by its last path segment, as in onNextClick.
                    File file = new File(selectedVideo.getVid_blkscr());
                    File dest = new File(App.overlayPath);
                    if (!dest.exists()) {
                        dest.mkdirs();
                        file.mkdir();
                    }
                    File outputFile = new File(dest, file.getName());

                    // If the file is already cached, playback is stopped and the preview closed if
                    // open before GalleryPicScreen is started. Unlike the other paths,
                    // App.rootPath is not written here.
                    if (outputFile.exists()) {
                        App.templateVideoPath = outputFile.getAbsolutePath();
                        App.timeout = Integer.parseInt(selectedVideo.getVid_second());
                        videoView.pause();
                        videoView.stop();
                        if (videoLayout.getVisibility() == View.VISIBLE) {
                            closeVideo();
                        }
                        Intent intent = new Intent(getActivity(), GalleryPicScreen.class);
                        intent.putExtra("ImageCount", selectedVideo.getImg_count());
                        startActivity(intent);
                    } else {
                        // If the file is not cached, the create controls are hidden and progress
                        // shown before PreviewDownloadTask starts, because that task changes no
                        // views in onPreExecute.
                        createButton.setVisibility(View.GONE);
                        downloadLayout.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.VISIBLE);
                        new PreviewDownloadTask(selectedVideo.getVid_blkscr(), outputFile.getAbsolutePath(), selectedVideo).execute();
                    }
                }
            }
        });

        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadVideos();
        }
    }
}
