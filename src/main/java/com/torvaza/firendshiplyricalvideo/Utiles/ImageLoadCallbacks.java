package com.torvaza.firendshiplyricalvideo.Utiles;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.VideoItem;

/**
 * Row actions of the video lists, with the row's views the host updates while it downloads.
 */
public interface ImageLoadCallbacks {
    /**
     * Share: the row's share button and its progress views for downloading vid_original.
     */
    void onShareClick(VideoItem item, ImageView shareButton, RelativeLayout progressLayout, ProgressBar progressBar, TextView progressText);

    /**
     * Thumbnail tapped: url is the video to preview.
     */
    void onPreviewClick(VideoItem item, String url);

    /**
     * Next tapped: url is the template (vid_blkscr) to open, or to download first.
     */
    void onNextClick(VideoItem item, String url, RelativeLayout nextButton, RelativeLayout progressLayout, ProgressBar progressBar, TextView progressText, ImageView typeIcon);
}
