/*
 * Lists the user's favourite videos from FavoriteHelper in a vertical RecyclerView, with ad
 * entries mixed in, and handles the adapter's preview, share and next clicks for those rows. A
 * template video is made available by downloading it to a ".temp" file in App.overlayPath or
 * App.shareVideoPath and renaming it when the stream ends, so a file at the final path means a
 * finished download. Once a template file exists, the static App fields templateVideoPath, timeout
 * and rootPath are set and GalleryPicScreen is started with the item's image count. selectedVideo
 * is set by the preview and next callbacks and read by the create button. The visibility of
 * videoContainer decides whether the player is torn down first.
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
import app.database.FavoriteHelper;
import app.database.TemplateHelper;
import app.model.VideoItem;
import app.ui.adapter.FavouriteVideoAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The adapter gets this fragment as its callback target, so its preview, share and next clicks
 * come back to the methods below. The ads listener methods are present but do nothing.
 */
public class VideoListFragment extends Fragment implements NativeAdsManager.Listener, ImageLoadCallbacks {

    private RecyclerView recyclerView;
    /**
     * Rows as read from the favourites database. loadVideos replaces this list on every call.
     */
    private List<VideoItem> videoList= new ArrayList<>();
    /**
     * Copies of videoList built for the adapter, with ad entries inserted and the order reversed.
     */
    private List<VideoItem> displayList;
    private FavouriteVideoAdapter videoAdapter;
    private RelativeLayout videoContainer;
    private VideoView videoPlayer;
    private ImageView createButton;
    private ImageView closeButton;

    private RelativeLayout progressLayout;
    private TextView progressText;
    private ProgressBar downloadProgressBar;
    private TextView songNameText;
    private LinearLayout noDataLayout;
    private TemplateHelper templateHelper;
    /**
     * Public, so other classes can read or set it. Here it is only reset to false, inside
     * stopPlayback.
     */
    public Boolean isVideoPlaying=false;
    private LoadingDialog loadingDialog;
    /**
     * Row last chosen through onPreviewClick or onNextClick; stays null until one of them runs.
     */
    VideoItem selectedVideo;
    FavoriteHelper videoDatabase;
    private RelativeLayout downloadButtonLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fregmet_fev, container, false);
       videoDatabase=new FavoriteHelper(getActivity());
       videoDatabase.getFavorites();
       templateHelper=new TemplateHelper(getActivity());
       Fresco.initialize(getActivity());
        loadingDialog = new LoadingDialog(getActivity());
        // loadVideos, called a few lines below, dismisses this dialog as its first step, so it
        // closes within the same onCreateView pass.
        loadingDialog.show();
        videoContainer = (RelativeLayout) view.findViewById(R.id.lv_video_lvs);
        noDataLayout = (LinearLayout) view.findViewById(R.id.iv_nofevdata_lvs);
        videoPlayer = (VideoView) view.findViewById(R.id.videoView_lvs);
        songNameText = (TextView) view.findViewById(R.id.songname_lvs);
        createButton = (ImageView) view.findViewById(R.id.tv_create_lvs);
        closeButton = (ImageView) view.findViewById(R.id.iv_close_lvs);
        recyclerView = (RecyclerView) view.findViewById(R.id.rvList_lvs);

        LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(recyclerLayoutManager);

        // The list is built with the ads manager held statically by HomeScreen and the mode string
        // "fev".
        videoAdapter = new FavouriteVideoAdapter(getActivity(), HomeScreen.adsManager,this,"fev");
        recyclerView.setAdapter(videoAdapter);



        loadVideos();
        new Handler().postDelayed(new Runnable() {
            public void run() {
            }
        }, 1000);

        downloadButtonLayout = (RelativeLayout) view.findViewById(R.id.iv_download_create_lvs);
        progressLayout = (RelativeLayout) view.findViewById(R.id.lv_videoview_progress_lvs);
        progressText = (TextView) view.findViewById(R.id.tv_videoview_txtProgress_lvs);
        downloadProgressBar = (ProgressBar) view.findViewById(R.id.lv_videoviewprogressDownload_lvs);




        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until onPreviewClick or onNextClick has set selectedVideo.
                if (selectedVideo != null) {
                    // Only the last path segment of the remote address is used as the local name.
                    // For example, ".../videos/abc.mp4" is stored as App.overlayPath/abc.mp4.
                    File file = new File(selectedVideo.getVid_blkscr());
                    File tempFile = new File(App.overlayPath);
                    if (!tempFile.exists()) {
                        tempFile.mkdirs();
                        file.mkdir();
                    }
                    File videoFile = new File(tempFile, file.getName());
                    if (videoFile.exists()) {
                        // Only templateVideoPath and timeout are set on this path; App.rootPath keeps
                        // whatever value it had before.
                        App.templateVideoPath = videoFile.getAbsolutePath();
                        // Integer.parseInt throws NumberFormatException on a non-numeric
                        // vid_second, and nothing in this click handler catches it.
                        App.timeout = Integer.parseInt(selectedVideo.getVid_second());

                        videoPlayer.pause();
                        videoPlayer.stop();

                        // The player is already paused and stopped by now. stopPlayback is still
                        // needed to clear the fullscreen flag and hide the container.
                        if (videoContainer.getVisibility() == View.VISIBLE) {
                           stopPlayback();
                        }

                        Intent i = new Intent(getActivity(), GalleryPicScreen.class);
                        i.putExtra("ImageCount", selectedVideo.getImg_count());
                       startActivity(i);
                    } else {
                        // The create and download controls are hidden while the shared progress
                        // layout shows. ProgressDownloadTask.onPostExecute restores them on
                        // success and on failure.
                        createButton.setVisibility(View.GONE);
                        downloadButtonLayout.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.VISIBLE);
                      new ProgressDownloadTask(selectedVideo.getVid_blkscr(), videoFile.getAbsolutePath(), selectedVideo).execute();
                    }
                }
            }
        });

            downloadButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        return view;
    }

    /**
     * Rebuilds the adapter contents from the database. It runs on view creation and again each
     * time the fragment becomes visible. If setUserVisibleHint fires before onCreateView,
     * loadingDialog and videoAdapter are still null; the NullPointerException falls into the catch
     * below and is only printed.
     */
    private void loadVideos() {
        try {
            loadingDialog.dismiss();
            // Clearing first keeps repeated calls from stacking a second copy of every row.
            videoAdapter.clear();
            videoList= videoDatabase.getFavorites();
            if (videoList.size() > 0) {
                noDataLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                // insert an ad entry before the 5th and 10th items
                displayList = new ArrayList<>();
                // Worked example with 10 favourites at indices 0 to 9. An ad copy of item 4 goes
                // before item 4, and one of item 9 before item 9, giving 12 entries. After the
                // reverse below the order is 9, ad9, 8, 7, 6, 5, 4, ad4, 3, 2, 1, 0, so each ad
                // entry ends up right after its item. Fewer than 5 favourites give no ad entry; 5
                // to 9 give one.
                for (int i=0; i< videoList.size(); i++){

                    if (i == 4 || i == 9 ){
                        // The ad entry carries every field of the favourite at that index and
                        // differs only in isAds = 1.
                        VideoItem vdItem=new VideoItem();
                        vdItem.setId( videoList.get(i).getId());
                        vdItem.setCat_name(videoList.get(i).getCat_name());
                        vdItem.setVid_title( videoList.get(i).getVid_title());
                        vdItem.setVid_second( videoList.get(i).getVid_second());
                        vdItem.setIs_download( videoList.get(i).getIs_download());
                        vdItem.setIs_view( videoList.get(i).getIs_view());
                        vdItem.setCat_icon( videoList.get(i).getCat_icon());
                        vdItem.setVid_original( videoList.get(i).getVid_original());
                        vdItem.setVid_blkscr( videoList.get(i).getVid_blkscr());
                        vdItem.setVid_thumb( videoList.get(i).getVid_thumb());
                        vdItem.setThumb_hori( videoList.get(i).getThumb_hori());
                        vdItem.setImg_count( videoList.get(i).getImg_count());
                        vdItem.setOriginal_video_size( videoList.get(i).getOriginal_video_size());
                        vdItem.setBlack_screen_video_size( videoList.get(i).getBlack_screen_video_size());
                        vdItem.setIsAds(1);
                        displayList.add(vdItem);
                    }

                    // Every favourite is copied into a new VideoItem with isAds = 0, so the
                    // adapter never holds the objects the database returned.
                    VideoItem vdItem1=new VideoItem();
                    vdItem1.setId( videoList.get(i).getId());
                    vdItem1.setCat_name(videoList.get(i).getCat_name());
                    vdItem1.setVid_title( videoList.get(i).getVid_title());
                    vdItem1.setVid_second( videoList.get(i).getVid_second());
                    vdItem1.setIs_download( videoList.get(i).getIs_download());
                    vdItem1.setIs_view( videoList.get(i).getIs_view());
                    vdItem1.setCat_icon( videoList.get(i).getCat_icon());
                    vdItem1.setVid_original( videoList.get(i).getVid_original());
                    vdItem1.setVid_blkscr( videoList.get(i).getVid_blkscr());
                    vdItem1.setVid_thumb( videoList.get(i).getVid_thumb());
                    vdItem1.setThumb_hori( videoList.get(i).getThumb_hori());
                    vdItem1.setImg_count( videoList.get(i).getImg_count());
                    vdItem1.setOriginal_video_size( videoList.get(i).getOriginal_video_size());
                    vdItem1.setBlack_screen_video_size( videoList.get(i).getBlack_screen_video_size());
                    vdItem1.setIsAds(0);
                    displayList.add(vdItem1);


                }
                Collections.reverse(displayList);
                videoAdapter.addVideos(displayList);
            } else {
                // With no favourites, the empty-state layout replaces the list.
                noDataLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void clearFullscreenFlag()
    {
        // Acts on the host activity's window, so getActivity() must be non-null when this runs.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Sends the file to a share chooser together with a promotional text built from the app's
     * package name.
     */
    public void shareVideo(File sourceFile) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");
                share.putExtra(Intent.EXTRA_TEXT, "I Created This Amazing Video With Video Status Maker : https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sourceFile));
                startActivity(Intent.createChooser(share, "Share Video using"));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // The authority is packageName + ".provider". getUriForFile throws
                // IllegalArgumentException for a file outside the provider's configured paths, and
                // only ActivityNotFoundException is caught here.
                Uri contentUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", sourceFile);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, "I Created This Amazing Video With Video Status Maker : https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                share.setType("video/*");
                // Lets the receiving app read the content Uri, which it otherwise could not open.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.putExtra(Intent.EXTRA_STREAM, contentUri);
                startActivity(Intent.createChooser(share, "Share Video using"));
            } catch (ActivityNotFoundException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Both branches do the same teardown: pause, stop, clear fullscreen and hide the container.
     * The first branch also resets isVideoPlaying. Any exception is printed and does not
     * propagate.
     */
    public void stopPlayback() {
        try {
            if (isVideoPlaying) {
                try {
                    isVideoPlaying = false;
                    videoPlayer.pause();
                    videoPlayer.stop();
                    clearFullscreenFlag();
                    videoContainer.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {

                    videoPlayer.pause();
                    videoPlayer.stop();
                    clearFullscreenFlag();
                    videoContainer.setVisibility(View.GONE);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    @Override
    public void onShareClick(VideoItem thisItem, ImageView iconImageView, RelativeLayout downloadingLayout, ProgressBar progressBar, TextView percentTextView) {
        // Shares the original video, first downloading it into App.shareVideoPath when no file
        // of the same name is there.
        String url = thisItem.getVid_original();
        // The "" + prefix makes a null address become the path "null" instead of throwing.
        File path = new File("" + url);
        File tempFile = new File(App.shareVideoPath);
        // The share directory is created only when it is missing. An existing cached file of the
        // same name is shared without a new download.
        if (!tempFile.exists()) {
            tempFile.mkdirs();
            path.mkdir();
        }
        File videoFile = new File(tempFile, path.getName());
        if (videoFile.exists()) {
            shareVideo(videoFile);
        } else {
            String urlVideo = thisItem.getVid_original();
            // The original video's size from the item, not the server's length, is used as the
            // denominator for the percent shown in the row.
            new ShareDownloadTask("" + urlVideo, videoFile.getAbsolutePath(),thisItem.getOriginal_video_size(), iconImageView, downloadingLayout, progressBar, percentTextView).execute();
        }
    }

    @Override
    public void onPreviewClick(VideoItem thisItem, String url) {
        // Remembered here so the create button can act on this row later.
        selectedVideo = thisItem;
        ((HomeScreen) getActivity()).showVideo(thisItem, url);
    }

    /**
     * Both branches set the same App fields and open GalleryPicScreen when the template file
     * exists; otherwise they start PlayDownloadTask. The visible-container branch also clears
     * fullscreen and hides the player. Only the hidden-container branch also sends ItemRequestTask
     * with "down" when a download starts.
     */
    @Override
    public void onNextClick(VideoItem thisItem, String url, RelativeLayout readyLayout, RelativeLayout downloadingLayout, ProgressBar progressBar, TextView percentTextView, ImageView iconImageView) {
        selectedVideo = thisItem;
        if (videoContainer.getVisibility() == View.VISIBLE) {

            videoPlayer.pause();
            videoPlayer.stop();
            clearFullscreenFlag();
            videoContainer.setVisibility(View.GONE);

            File videoNameBlack = new File(url);
            File mediaStorageDir = new File(App.overlayPath);
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
                videoNameBlack.mkdir();
            }
            File videoFileBlack = new File(mediaStorageDir, videoNameBlack.getName());
            if (videoFileBlack.exists()) {

                App.templateVideoPath = videoFileBlack.getAbsolutePath();
                App.timeout = Integer.parseInt(selectedVideo.getVid_second());
                // Unlike the create-button path, this path also sets App.rootPath from the item's
                // title.
                App.rootPath = thisItem.getVid_title();



                Intent intent = new Intent(getActivity(), GalleryPicScreen.class);
                intent.putExtra("ImageCount", thisItem.getImg_count());
                startActivity(intent);

            } else{
                // The row's own views passed in here show this download's progress, not the
                // fragment's shared progress layout.
                new PlayDownloadTask(url, videoFileBlack.getAbsolutePath(), thisItem, readyLayout, downloadingLayout, progressBar, percentTextView, iconImageView).execute();
            }


        } else {
            File videoNameBlack = new File(url);
            File mediaStorageDir = new File(App.overlayPath);
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
                videoNameBlack.mkdir();
            }
            File videoFileBlack = new File(mediaStorageDir, videoNameBlack.getName());
            if (videoFileBlack.exists()) {

                App.templateVideoPath = videoFileBlack.getAbsolutePath();
                App.timeout = Integer.parseInt(selectedVideo.getVid_second());
                App.rootPath = thisItem.getVid_title();


                videoPlayer.pause();
                videoPlayer.stop();


                Intent intent = new Intent(getActivity(), GalleryPicScreen.class);
                intent.putExtra("ImageCount", thisItem.getImg_count());
                startActivity(intent);

            } else {
                new PlayDownloadTask(url, videoFileBlack.getAbsolutePath(), thisItem, readyLayout, downloadingLayout, progressBar, percentTextView, iconImageView).execute();



                new ItemRequestTask(thisItem.getId(),"down").execute();



            }
        }
    }

    /**
     * Downloads a template video for one list row and updates that row's ready and downloading
     * layouts. On success it also sets the App fields and records the item in templateHelper.
     */
    @SuppressLint("StaticFieldLeak")
    class PlayDownloadTask extends AsyncTask<String, String, String> {
        VideoItem video;
        RelativeLayout readyLayout, downloadingLayout;
        ProgressBar progressBar;
        TextView percentTextView;
        ImageView iconImageView;
        String outputPath, url, tempPath;

        PlayDownloadTask(String url, String outputPath, VideoItem video, RelativeLayout readyLayout, RelativeLayout downloadingLayout, ProgressBar progressBar, TextView percentTextView, ImageView iconImageView) {
            this.outputPath = outputPath;
            this.url = url;
            this.video = video;
            this.readyLayout = readyLayout;
            this.downloadingLayout = downloadingLayout;
            this.progressBar = progressBar;
            this.percentTextView = percentTextView;
            this.iconImageView = iconImageView;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Data goes to a sibling .temp path first; "a.mp4" becomes "a.mp4.temp".
            tempPath = outputPath + ".temp";
            File temp = new File(tempPath);
            if (temp.exists()) {
                temp.delete();
            }
            // Swaps the row from its ready state to its downloading state until onPostExecute
            // swaps it back.
            readyLayout.setVisibility(View.GONE);
            downloadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... strings) {
            try {
                URL url2 = new URL(url);
                URLConnection connection = url2.openConnection();
                connection.connect();
                connection.getContentLength();
                // The bytes are read through url2.openStream() rather than from connection.
                try (BufferedInputStream input = new BufferedInputStream(url2.openStream(), 8192);
                     // download into the temp file, then move it to the output path
                     FileOutputStream output = new FileOutputStream(tempPath)) {
                    byte[] data = new byte[1024];
                    long downloadTotal = 0;
                    while (true) {
                        int count = input.read(data);
                        if (count != -1) {
                            downloadTotal += (long) count;
                            // The percent uses the item's black-screen size. For example, with a
                            // size of 204800, after 1024 bytes it is 100*1024/204800 = 0; after
                            // 2048 it is 1. Integer division truncates, and multiplying before
                            // dividing keeps early chunks from rounding away completely.
                            publishProgress("" + ((int) ((100 * downloadTotal) / video.getBlack_screen_video_size())));
                            output.write(data, 0, count);
                        } else {
                            output.flush();
                            output.close();
                            input.close();
                            // The rename happens only after read returns -1. Because of that,
                            // outputPath exists only for a completed stream, and onPostExecute and
                            // the click handlers rely on this.
                            new File(tempPath).renameTo(new File(outputPath));
                            return null;
                        }
                    }
                }
            } catch (Exception e) {
                // A failed download returns null and leaves outputPath absent, so onPostExecute
                // takes its failure branch.
                Log.e("Error: ", e.getMessage());
                return null;
            }
        }

        /**
         * Runs on the main thread with the percent string from publishProgress, so it may touch
         * the row views directly.
         */
        public void onProgressUpdate(String... values) {
            try {
                progressBar.setProgress(Integer.parseInt(values[0]));
                percentTextView.setText(Integer.parseInt(values[0]) + "%");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPostExecute(String result) {
            try {
                // A file at outputPath is the only success signal; the result argument is always
                // null.
                if (new File(outputPath).exists()) {
                    try {
                        App.templateVideoPath = outputPath;
                        App.timeout = Integer.parseInt(video.getVid_second());
                        App.rootPath = video.getVid_title();

                        downloadingLayout.setVisibility(View.GONE);
                        readyLayout.setVisibility(View.VISIBLE);
                        progressBar.setProgress(0);
                        percentTextView.setText("0%");
                        iconImageView.setImageDrawable(getResources().getDrawable(R.drawable.icn_video));
                        // Only a completed download is recorded in templateHelper.
                        templateHelper.addTemplate(video);

                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                } else {
                    try {
                        downloadingLayout.setVisibility(View.GONE);
                        readyLayout.setVisibility(View.VISIBLE);
                        progressBar.setProgress(0);
                        percentTextView.setText("0%");
                        // On failure the row goes back to its ready state with the download icon.
                        iconImageView.setImageDrawable(getResources().getDrawable(R.drawable.icn_download));
                    } catch (Exception e5) {
                        e5.printStackTrace();
                    }
                }
            } catch (Exception e6) {
                e6.printStackTrace();
            }
        }
    }



    /**
     * Same download-to-temp-then-rename flow as PlayDownloadTask. It reports into the fragment's
     * shared progress views and create button rather than a row, and it does not record the item
     * in templateHelper.
     */
    @SuppressLint("StaticFieldLeak")
    class ProgressDownloadTask extends AsyncTask<String, String, String> {
        String outputPath, url, tempPath;
        VideoItem video;

        ProgressDownloadTask(String url, String outputPath, VideoItem video) {
            this.outputPath = outputPath;
            this.url = url;
            this.video = video;
        }



        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // For example, ".../abc.mp4" downloads to ".../abc.mp4.temp" first; any earlier temp
            // file is deleted.
            tempPath = outputPath + ".temp";
            File temp = new File(tempPath);
            if (temp.exists()) {
                temp.delete();
            }
        }

        @Override
        public String doInBackground(String... strings) {
            try {
                URL url2 = new URL(url);
                URLConnection connection = url2.openConnection();
                connection.connect();
                connection.getContentLength();
                try (BufferedInputStream input = new BufferedInputStream(url2.openStream(), 8192);
                     FileOutputStream output = new FileOutputStream(tempPath)) {
                    byte[] data = new byte[1024];
                    long downloadTotal = 0;
                    while (true) {
                        int count = input.read(data);
                        if (count != -1) {
                            downloadTotal += (long) count;
                            // The percent again uses the black-screen size from the item. For
                            // example, 51200 bytes of 102400 gives 50.
                            publishProgress("" + ((int) ((100 * downloadTotal) / video.getBlack_screen_video_size())));
                            output.write(data, 0, count);
                        } else {
                            output.flush();
                            output.close();
                            input.close();
                            // outputPath appears only once the whole stream has been written,
                            // which the create button's exists() check depends on.
                            new File(tempPath).renameTo(new File(outputPath));
                            return null;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                return null;
            }
        }

        public void onProgressUpdate(String... values) {

            try {
                progressText.setText(Integer.parseInt(values[0]) + "%");
                downloadProgressBar.setProgress(Integer.parseInt(values[0]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPostExecute(String result) {

            try {
                if (new File(outputPath).exists()) {
                    try {
                        App.templateVideoPath = outputPath;
                        App.timeout = Integer.parseInt(video.getVid_second());
                        App.rootPath = video.getVid_title();

                        createButton.setImageDrawable(getResources().getDrawable(R.drawable.icn_video));
                        // The adapter rebinds all rows after the file lands.
                        videoAdapter.notifyDataSetChanged();
                        progressLayout.setVisibility(View.GONE);
                        createButton.setVisibility(View.VISIBLE);
                        downloadButtonLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                } else {
                    try {
                        // On failure the create button shows the download icon, and the hidden
                        // controls come back.
                        createButton.setImageDrawable(getResources().getDrawable(R.drawable.icn_download));
                        progressLayout.setVisibility(View.GONE);
                        createButton.setVisibility(View.VISIBLE);
                        downloadButtonLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e5) {
                        e5.printStackTrace();
                    }
                }
            } catch (Exception e6) {
                e6.printStackTrace();
            }

        }
    }

    /**
     * Downloads the original video for sharing into App.shareVideoPath and calls shareVideo when
     * the file is complete. While it runs, the row's icon is hidden and a downloading layout is
     * shown.
     */
    @SuppressLint("StaticFieldLeak")
    class ShareDownloadTask extends AsyncTask<String, String, String> {
        ImageView iconImageView;
        RelativeLayout downloadingLayout;
        ProgressBar progressBar;
        TextView percentTextView;
        String outputPath, url, tempPath;
        /**
         * Boxed size of the original video, used only as the percent denominator. A null value
         * makes intValue() throw, which the outer catch turns into a null result.
         */
        Integer totalSize;

        ShareDownloadTask(String url, String outputPath, Integer totalSize,ImageView iconImageView, RelativeLayout downloadingLayout, ProgressBar progressBar, TextView percentTextView) {
            this.outputPath = outputPath;
            this.url = url;
            this.totalSize = totalSize;
            this.iconImageView = iconImageView;
            this.downloadingLayout = downloadingLayout;
            this.progressBar = progressBar;
            this.percentTextView = percentTextView;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            tempPath = outputPath + ".temp";
            File temp = new File(tempPath);
            if (temp.exists()) {
                temp.delete();
            }
            iconImageView.setVisibility(View.GONE);
            downloadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... strings) {
            try {
                URL url2 = new URL(url);
                URLConnection connection = url2.openConnection();
                connection.connect();
                try (BufferedInputStream input = new BufferedInputStream(url2.openStream(), 8192);
                     FileOutputStream output = new FileOutputStream(tempPath)) {
                    byte[] data = new byte[1024];
                    long downloadTotal = 0;
                    while (true) {
                        int count = input.read(data);
                        if (count != -1) {
                            downloadTotal += (long) count;
                            // Worked example: with totalSize 500000, after 250000 bytes the text
                            // reads 50%.
                            publishProgress("" + ((int) ((100 * downloadTotal) / totalSize.intValue())));
                            output.write(data, 0, count);
                        } else {
                            output.flush();
                            output.close();
                            input.close();
                            new File(tempPath).renameTo(new File(outputPath));
                            return null;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                return null;
            }
        }

        public void onProgressUpdate(String... values) {
            try {
                progressBar.setProgress(Integer.parseInt(values[0]));
                percentTextView.setText(Integer.parseInt(values[0]) + "%");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Shares outputPath only when doInBackground completed the download.
                if (new File(outputPath).exists()) {
                    shareVideo(new File(outputPath));
                }
                downloadingLayout.setVisibility(View.GONE);
                iconImageView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Required by NativeAdsManager.Listener; nothing happens when ads load, and onAdError is
     * likewise empty.
     */
    @Override
    public void onAdsLoaded() {
    }


    @Override
    public void onAdError(AdError adError) {

    }

    /**
     * Each time the fragment becomes visible, the list is reloaded so favourites added or removed
     * elsewhere appear.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refresh tab data:

        if (isVisibleToUser) {
            loadVideos();
        }
    }


}
