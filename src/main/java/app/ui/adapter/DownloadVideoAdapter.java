/*
 * Feeds a RecyclerView with video rows held in an in-memory list. Each row is bound either as a
 * native ad slot or as a content card with thumbnail, title, counters and action buttons. Callers
 * fill or empty the list through the add, remove and clear methods, and each of these notifies the
 * exact position it inserted or removed. Next, share and thumbnail clicks go to the
 * ImageLoadCallbacks handler along with the row's views, and the remove button passes the bound
 * position to RemoveClickListener. RemoveClickListener and RemoveConfirmListener read and change
 * the package-visible videos, activity and downloadStore fields directly when a deletion is
 * confirmed.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.torvaza.firendshiplyricalvideo.R;
import com.torvaza.firendshiplyricalvideo.Utiles.App;
import com.torvaza.firendshiplyricalvideo.Utiles.AppHelper;
import com.torvaza.firendshiplyricalvideo.Utiles.ImageLoadCallbacks;

import app.database.TemplateHelper;
import app.model.VideoItem;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row data in display order. Adapter positions index straight into it, and the remove
     * listeners edit it in place.
     */
    List<VideoItem> videos;
    Activity activity;
    String label;
    ImageLoadCallbacks actionHandler;
    /**
     * Store of downloaded templates. RemoveConfirmListener deletes a video's record here by id
     * once removal is confirmed.
     */
    TemplateHelper downloadStore;
    /**
     * When set, the last row, unless it is row 0, is laid out as a progress row of view type 1.
     * clear resets it.
     */
    private boolean loadingMore = false;
    /**
     * Source of native ads. One ad is requested on every bind of a row whose video is flagged as
     * an ad.
     */
    private NativeAdsManager adsManager;

    /**
     * The list starts empty, so nothing shows until videos are added. The activity is kept for
     * Glide, resources, ad views and the remove dialog.
     */
    public DownloadVideoAdapter(Activity activity, NativeAdsManager adsManager, ImageLoadCallbacks actionHandler) {
        notifyDataSetChanged();
        this.activity = activity;
        LayoutInflater.from(activity);
        this.actionHandler = actionHandler;
        this.adsManager = adsManager;
        videos = new ArrayList<>();
        downloadStore = new TemplateHelper(activity);
        downloadStore.getTemplates();

    }

    // Last path segment of the URL without query or fragment; empty for host-only or malformed URLs.
    public static String fileNameFromUrl(String url) {
        if (url == null) {
            return "";
        }
        try {
            URL resource = new URL(url);
            String host = resource.getHost();
            // A URL whose text ends with its host, with no path, query or fragment after it, has
            // no file name. An empty host, which some schemes give, skips this check.
            if (host.length() > 0 && url.endsWith(host)) {
                return "";
            }
        } catch (MalformedURLException e) {
            return "";
        }
        int length = url.length();
        // A missing '?' or '#' is treated as sitting at the end of the string. min() below then
        // picks whichever delimiter comes first, or the length if neither is present.
        int lastQMPos = url.lastIndexOf('?');
        if (lastQMPos == -1) {
            lastQMPos = length;
        }
        int lastHashPos = url.lastIndexOf('#');
        if (lastHashPos == -1) {
            lastHashPos = length;
        }
        // The name starts after the last '/' of the path, before any query or fragment.
        int startIndex = url.lastIndexOf('/', Math.min(lastQMPos, lastHashPos) - 1) + 1;
        // For a URL ending in "/media/clip.mp4?s=1#t", the '?' comes first, so the search for '/'
        // starts just before it and the result is "clip.mp4". A path ending in '/' yields an empty
        // name.
        return url.substring(startIndex, Math.min(lastQMPos, lastHashPos));
    }

    /**
     * Appends at the end and reports that single insertion, so existing rows keep their positions.
     */
    public void addVideo(VideoItem video) {
        videos.add(video);
        notifyItemInserted(videos.size() - 1);
    }

    /**
     * Inserts one item at a time and raises one insert notice per item rather than one range
     * notice. An empty list changes nothing.
     */
    public void addVideos(List<VideoItem> newVideos) {
        for (VideoItem video : newVideos) {
            addVideo(video);
        }
    }

    /**
     * Resets the loading flag first, then empties the list from the front, reporting one removal
     * at position 0 for each item.
     */
    public void clear() {
        loadingMore = false;
        while (getItemCount() > 0) {
            removeVideo(getVideo(0));
        }
    }

    public VideoItem getVideo(int position) {
        return videos.get(position);
    }

    /**
     * Removes only the first element that matches by equals(). If nothing matches, neither the
     * list nor the view changes.
     */
    public void removeVideo(VideoItem video) {
        int position = videos.indexOf(video);
        if (position > -1) {
            videos.remove(position);
            notifyItemRemoved(position);

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return videos == null ? 0 : videos.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Row 0 is always a normal row, even when it is the only row and loadingMore is set.
        // Otherwise, with five items and loadingMore set, only position 4 returns 1.
        if (position == 0) {
            return 0;
        }
        return position == videos.size() - 1 && loadingMore ? 1 : 0;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The video is fetched before the type switch, so position must be a valid index even for
        // a progress row.
        final VideoItem video = videos.get(position);
        final int itemViewType = getItemViewType(position);
        // Only type 0 is bound. A progress row keeps its inflated layout unchanged.
        switch (itemViewType) {
            case 0:
                final DownloadVideoHolder mHolder = (DownloadVideoHolder) holder;
                // Ad and content rows share one holder layout and differ only by visibility. Each
                // branch therefore sets both containers, which undoes the state left by a recycled
                // row.
                if (video.getIsAds() == 1) {
                    // With no ad returned, the row shows neither the ad container nor content.
                    NativeAd ad = adsManager.nextNativeAd();
                    mHolder.adContainer.setVisibility(ad != null ? View.VISIBLE : View.GONE);
                    mHolder.contentLayout.setVisibility(View.GONE);
                    if (ad != null) {
                        mHolder.adTitle.setText(ad.getAdvertiserName());
                        mHolder.adBody.setText(ad.getAdBodyText());
                        mHolder.adSocialContext.setText(ad.getAdSocialContext());
                        mHolder.adSponsoredLabel.setText(ad.getSponsoredTranslation());
                        mHolder.adCallToAction.setText(ad.getAdCallToAction());
                        // INVISIBLE rather than GONE keeps the button's space in the layout when
                        // the ad has no call to action.
                        mHolder.adCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                        AdChoicesView adChoicesView = new AdChoicesView(activity, ad, true);
                        // The holder may be recycled from an earlier ad row, so the old AdChoices
                        // view is cleared before the new one is added at index 0.
                        mHolder.adChoicesContainer.removeAllViews();
                        mHolder.adChoicesContainer.addView(adChoicesView, 0);
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(mHolder.adIcon);
                        clickableViews.add(mHolder.adMediaView);
                        clickableViews.add(mHolder.adCallToAction);

                        // The whole row is registered as the ad's view, but only the icon, media
                        // view and call-to-action button are passed as clickable.
                        ad.registerViewForInteraction(mHolder.itemView, mHolder.adMediaView, mHolder.adIcon, clickableViews);

                    }
                } else {
                    // Sizes the image box to the full screen width, with a height of 55% of that
                    // width. Multiplying before dividing keeps integer precision: a width of 1080
                    // gives 1080*55/100 = 594.
                    mHolder.imageContainer.getLayoutParams().width= AppHelper.getScreenWidth(activity);
                    mHolder.imageContainer.getLayoutParams().height= AppHelper.getScreenWidth(activity)*55/100;
                    // The badge is set in both cases because a recycled holder may still show it
                    // from another video.
                    if (videos.get(position).getIsNew()==1){
                        mHolder.newBadge.setVisibility(View.VISIBLE);
                    }else{
                        mHolder.newBadge.setVisibility(View.GONE);
                    }
                    // The position is captured at bind time. After a removal,
                    // RemoveConfirmListener's range-change notice rebinds the later rows, so their
                    // listeners receive the shifted positions.
                    mHolder.removeButton.setOnClickListener(new RemoveClickListener(this, position));
                    mHolder.adContainer.setVisibility(View.GONE);
                    mHolder.contentLayout.setVisibility(View.VISIBLE);
                    Glide.with(activity).load(videos.get(position).getThumb_hori()).into(mHolder.thumbnail);
                    mHolder.titleText.setText(videos.get(position).getVid_title());
                    mHolder.viewCountText.setText(videos.get(position).getIs_view());
                    mHolder.downloadCountText.setText(videos.get(position).getIs_download());
                    try {
                        // The icon shows whether a file with the last name segment of vid_blkscr
                        // exists under App.overlayPath. Any exception, including a null path, is
                        // logged and the download icon is shown.
                        if (new File(App.overlayPath, new File(video.getVid_blkscr()).getName()).exists()) {
                            mHolder.typeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icn_video));
                        } else {
                            mHolder.typeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icn_download));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHolder.typeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icn_download));
                    }
                    mHolder.nextButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hands the handler the row's progress views and type icon so it can
                            // show download state in place.
                            actionHandler.onNextClick(video, video.getVid_blkscr(), mHolder.nextButton, mHolder.progressContainer,
                                    mHolder.downloadProgress, mHolder.progressText,mHolder.typeIcon);
                            // The count lives only in the TextView. Its text must parse as an int,
                            // or parseInt throws inside the click, and any rebind overwrites the
                            // increment with getIs_download().
                            int download_count = Integer.parseInt(mHolder.downloadCountText.getText().toString());
                            download_count = download_count + 1;
                            mHolder.downloadCountText.setText(String.valueOf(download_count));

                        }
                    });
                    mHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Share gets the same progress views as next, but not the type icon,
                            // and changes no counter.
                            actionHandler.onShareClick(video, mHolder.shareButton,
                                    mHolder.progressContainer, mHolder.downloadProgress, mHolder.progressText);

                        }
                    });
                    mHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Previews vid_original rather than vid_blkscr, then raises the shown
                            // view count the same way as the download count.
                            actionHandler.onPreviewClick(video, video.getVid_original());
                            int viewCount = Integer.parseInt(mHolder.viewCountText.getText().toString());
                            viewCount = viewCount + 1;
                            mHolder.viewCountText.setText(String.valueOf(viewCount));
                        }
                    });

                }
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unknown view type leaves this null, and it is returned as null.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;
        switch (viewType) {
            case 0:
                // Every type 0 row, whether ad or content, is inflated from this one layout.
                v = inflater.inflate(R.layout.lst_temp_data, parent, false);
                viewHolder = new DownloadVideoHolder(v);
                break;
            case 1:
                v = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new DownloadProgressHolder(v);
                break;

        }
        return viewHolder;
    }

    /**
     * Holds every view of lst_temp_data, both the ad unit and the content card, looked up once
     * when the row is inflated.
     */
    public class DownloadVideoHolder extends RecyclerView.ViewHolder {
        RelativeLayout nextButton;
        private ImageView thumbnail;
        ImageView shareButton;
        RelativeLayout progressContainer;
        RelativeLayout imageContainer;
        private ProgressBar downloadProgress;
        private TextView progressText;
        private TextView titleText;
        private final ImageView typeIcon;
        ImageView newBadge;
        private final TextView viewCountText;
        private final TextView downloadCountText;
        ImageView removeButton;
        LinearLayout contentLayout;
        MediaView adMediaView;
        TextView adTitle;
        TextView adBody;
        TextView adSocialContext;
        TextView adSponsoredLabel;
        Button adCallToAction;
        AdIconView adIcon;
        LinearLayout adChoicesContainer;
        LinearLayout adContainer;

        public DownloadVideoHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.ivImageView_lvs);
            this.nextButton = (RelativeLayout) view.findViewById(R.id.iv_next_lvs);
            this.shareButton = (ImageView) view.findViewById(R.id.iv_share_lvs);
            this.progressContainer = (RelativeLayout) view.findViewById(R.id.lv_progress_lvs);
            this.downloadProgress = (ProgressBar) view.findViewById(R.id.progressDownload_lvs);
            this.progressText = (TextView) view.findViewById(R.id.txtProgress_lvs);
            this.titleText = (TextView) view.findViewById(R.id.tv_name_lvs);
            this.typeIcon = (ImageView) view.findViewById(R.id.tv_create_lvs);
            this.newBadge = (ImageView) view.findViewById(R.id.new_image_lvs);
            this.viewCountText = (TextView) view.findViewById(R.id.tv_view_lvs);
            this.downloadCountText = (TextView) view.findViewById(R.id.tv_share_lvs);
            this.contentLayout = (LinearLayout) view.findViewById(R.id.main_lay_lv_lvs);
            this.removeButton = (ImageView) view.findViewById(R.id.item_remove_lvs);
            this.imageContainer = (RelativeLayout) view.findViewById(R.id.lay_imageviews);
            adMediaView = (MediaView) view.findViewById(R.id.native_ad_media_lvs);
            adTitle = (TextView) view.findViewById(R.id.native_ad_title_lvd);
            adBody = (TextView) view.findViewById(R.id.native_ad_body);
            adSocialContext = (TextView) view.findViewById(R.id.native_ad_social_contexts_lvs);
            adSponsoredLabel = (TextView) view.findViewById(R.id.native_ad_sponsored_label_lvs);
            adCallToAction = (Button) view.findViewById(R.id.native_ad_call_to_actions_lvs);
            adIcon = (AdIconView) view.findViewById(R.id.native_ad_icon_lvs);
            adChoicesContainer = (LinearLayout) view.findViewById(R.id.ad_choices_containers);
            adContainer = (LinearLayout) view.findViewById(R.id.ad_unit_lvs);

        }

    }

    /**
     * Holder for the loading row. It holds no views, and the bind step does nothing for it.
     */
    protected class DownloadProgressHolder extends RecyclerView.ViewHolder {
        public DownloadProgressHolder(View itemView) {
            super(itemView);

        }
    }
}
