/*
 * Hosts the wait while VideoGenerateServices makes the video. onCreate registers this screen with
 * the service, stores it in the static screen field and starts the service with the picture count.
 * The service then calls updateProgress from its worker thread and onMessage when it is done, and
 * reads the static isDestroyed flag to stop. Both callbacks move to the UI thread before touching
 * views.
 */
package com.torvaza.firendshiplyricalvideo.Activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torvaza.firendshiplyricalvideo.R;
import com.torvaza.firendshiplyricalvideo.Service.VideoGenerateServices;
import com.torvaza.firendshiplyricalvideo.Utiles.MessageCallback;

/**
 * Starts VideoGenerateServices and shows its progress; the finished video opens in
 * VideoShareScreen.
 */
public class VideoProcessingScreen extends AppCompatActivity implements MessageCallback {
    /**
     * False while this screen lives, true once it is destroyed: the service stops on it.
     */
    public static boolean isDestroyed;
    /**
     * Set by the service: true while it builds and encodes, false when it is done.
     */
    public static boolean isCancelled;
    // the live screen, for the progress the service reports from its worker thread
    private static VideoProcessingScreen screen;

    ProgressBar progressBar;
    TextView stageText, percentText;

    /**
     * Called from the service's worker thread: stage1 is true while frames are drawn, false while
     * ffmpeg encodes.
     */
    public static void updateProgress(final boolean stage1, final int percent) {
        // The static field is read once into a local, so onDestroy clearing it between the check
        // and the post cannot cause a null dereference.
        final VideoProcessingScreen activity = screen;
        if (activity == null) {
            return;
        }
        // Views may only be changed on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.stageText.setText(stage1 ? R.string.processing_stage1 : R.string.processing_stage2);
                activity.progressBar.setProgress(percent);
                // Example: a percent of 42 shows "42%".
                activity.percentText.setText(percent + "%");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.screen_video_processing);
        progressBar = findViewById(R.id.progress_lvs);
        stageText = findViewById(R.id.tv_stage_lvs);
        percentText = findViewById(R.id.tv_percent_lvs);

        // Reset here because the static flag keeps whatever a previous, destroyed instance left in
        // it.
        isDestroyed = false;
        screen = this;
        // The listener is registered before startService, so it is in place before the service can
        // finish.
        VideoGenerateServices.setCompleteListener(this);
        Intent intent = new Intent(this, VideoGenerateServices.class);
        // A missing ImageCount extra falls back to 3.
        intent.putExtra("ImageCount", getIntent().getIntExtra("ImageCount", 3));
        startService(intent);
    }

    /**
     * Receives the path of the finished video.
     */
    @Override
    public void onMessage(final String path) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(VideoProcessingScreen.this, VideoShareScreen.class);
                intent.putExtra("playpath", path);
                startActivity(intent);
                // finish is called so that going back from the share screen does not return here.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        isDestroyed = true;
        // The field is cleared only if it still holds this instance, so a newer instance that
        // already set it keeps receiving progress.
        if (screen == this) {
            screen = null;
        }
        super.onDestroy();
    }
}
