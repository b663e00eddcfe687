/*
 * Plays a finished video, whose file path arrives in the launching Intent's "playpath" extra, and
 * lets the user send that file to another app. onCreate sets up the fullscreen layout, starts a
 * native banner ad request, wires the four share icons to onClick and starts playback. onClick
 * reads the stored videoPath, pauses playback and either calls shareVideo for a fixed app package
 * or opens a system chooser. Both paths build an ACTION_SEND intent whose stream URI is a raw file
 * URI below Android N and a FileProvider content URI from N on. Playback is paused and restarted
 * in onPause and onResume and stopped in onDestroy, and Back or the Up arrow always opens
 * VidCreationScreen.
 */
package com.torvaza.firendshiplyricalvideo.Activitys;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.torvaza.firendshiplyricalvideo.R;

import java.io.File;

public class VideoShareScreen extends AppCompatActivity implements View.OnClickListener{

    /**
     * Assigned in loadBannerAd before the request starts, read again when the ad finishes loading,
     * and released in onDestroy.
     */
    private NativeBannerAd bannerAd;
    ImageView whatsappButton, facebookButton, instagramButton, moreButton;
    private VideoView videoView;
    /**
     * Absolute path of the video to play and share; read by onClick and by the completion
     * listener.
     */
    private String videoPath;

    /**
     * Registers a listener first, then creates the ad with the placement id from the
     * face_native_banner string and requests it; the view is built only later, when onAdLoaded
     * runs, and if an error comes back the container simply stays empty.
     */
    private void loadBannerAd() {
        NativeAdListener nativeBannerAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }
            @Override
            public void onAdLoaded(Ad ad) {
                // Inflate Native Banner Ad into Container
                NativeAdViewAttributes attributes = new NativeAdViewAttributes()
                        .setBackgroundColor(Color.BLACK)
                        .setTitleTextColor(Color.WHITE)
                        .setDescriptionTextColor(Color.LTGRAY)
                        .setButtonColor(Color.WHITE)
                        .setButtonTextColor(Color.BLACK);
                // bannerAd is already assigned by the time this callback runs, because the field
                // is set before loadAd is called.
                View adView = NativeBannerAdView.render(VideoShareScreen.this, bannerAd, NativeBannerAdView.Type.HEIGHT_120, attributes);
                LinearLayout nativeBannerAdContainer = findViewById(R.id.native_banner_ad_container);
                nativeBannerAdContainer.addView(adView);
            }
            @Override
            public void onAdClicked(Ad ad) {

            }
            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        bannerAd = new NativeBannerAd(this,getResources().getString(R.string.face_native_banner));
        bannerAd.setAdListener(nativeBannerAdListener);
        // Request an ad
        bannerAd.loadAd();
    }

    /**
     * Sends the file to one app package through ACTION_SEND; if no activity in that package
     * accepts the intent, a toast is chosen by a substring of the package name.
     */
    public void shareVideo(File file, String packageName){
        // From Android N on, handing a file URI to another app throws FileUriExposedException, so
        // only older versions use Uri.fromFile.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            try {
                final Intent gallery = new Intent(Intent.ACTION_SEND);
                gallery.setType("video/*");
                gallery.setPackage(packageName);
                gallery.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                startActivity(gallery);
            } catch (ActivityNotFoundException e) {
                // For example "com.facebook.katana" contains "facebook", so the Facebook toast
                // appears; a package matching none of the three substrings gets no toast, only the
                // stack trace.
                if(packageName.contains("whatsapp")){
                    Toast.makeText(getApplicationContext(), "Whatsapp Not installed...",   Toast.LENGTH_SHORT).show();
                } else if(packageName.contains("facebook")){
                    Toast.makeText(getApplicationContext(), "Facebook Not installed...",   Toast.LENGTH_SHORT).show();
                } else if(packageName.contains("instagram")){
                    Toast.makeText(getApplicationContext(), "Instagram Not installed...",   Toast.LENGTH_SHORT).show();
                }
                e.printStackTrace();
            }
        } else {
            try {
                // The authority must match a FileProvider declared under the app's package name
                // plus ".provider", and the file must lie in one of that provider's configured
                // paths.
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
                final Intent gallery = new Intent(Intent.ACTION_SEND);
                gallery.setType("video/*");
                gallery.setPackage(packageName);
                // Without this grant the receiving app cannot open the content URI.
                gallery.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                gallery.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(gallery);
            } catch (ActivityNotFoundException e) {
                if(packageName.contains("whatsapp")){
                    Toast.makeText(getApplicationContext(), "Whatsapp Not installed...",   Toast.LENGTH_SHORT).show();
                } else if(packageName.contains("facebook")){
                    Toast.makeText(getApplicationContext(), "Facebook Not installed...",   Toast.LENGTH_SHORT).show();
                } else if(packageName.contains("instagram")){
                    Toast.makeText(getApplicationContext(), "Instagram Not installed...",   Toast.LENGTH_SHORT).show();
                }
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Opens VidCreationScreen as a new activity and closes this one, instead of returning to
        // whatever screen came before.
        Intent selfIntentLyricVideo = new Intent(this, VidCreationScreen.class);
        startActivity(selfIntentLyricVideo);
        finish();
    }

    @Override
    public void onClick(View view) {
        String filePath = this.videoPath;
        // Pausing before the share intent starts keeps playback from running behind the other app;
        // onResume starts it again on return.
        videoView.pause();
        // With no path, a tap does nothing.
        if(filePath!=null) {
            File file = new File(filePath);
            switch (view.getId()) {
                case R.id.iv_whatsapp:
                    shareVideo(file, "com.whatsapp");
                    break;
                case R.id.iv_facebook_lv:
                    shareVideo(file, "com.facebook.katana");
                    break;
                case R.id.iv_instagram_lv:
                    shareVideo(file, "com.instagram.android");
                    break;
                case R.id.iv_more_lvs:
                    // This branch sets no target package and wraps the intent in a chooser, so the
                    // user picks any app that accepts video.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        try {
                            final Intent gallery = new Intent(Intent.ACTION_SEND);
                            gallery.setType("video/*");
                            gallery.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                            startActivity(Intent.createChooser(gallery, "Share Video using"));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
                            final Intent gallery = new Intent(Intent.ACTION_SEND);
                            gallery.setType("video/*");
                            gallery.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            gallery.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(gallery, "Share Video using"));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are set before setContentView so the layout is laid out fullscreen from the
        // start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.screen_share_lv);

        // Load Banner ad
        loadBannerAd();

        // Enables the Up arrow, which onOptionsItemSelected routes to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icn_arrow_left_i);

        whatsappButton = findViewById(R.id.iv_whatsapp);
        facebookButton = (ImageView) findViewById(R.id.iv_facebook_lv);
        instagramButton = (ImageView) findViewById(R.id.iv_instagram_lv);
        moreButton = (ImageView) findViewById(R.id.iv_more_lvs);
        whatsappButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        // The launching screen must supply this extra, because a File is built from it straight
        // away.
        videoPath = getIntent().getStringExtra("playpath");
        videoView = findViewById(R.id.videoView_lvs);
        videoView.setMedia(Uri.fromFile(new File(videoPath)));
        videoView.start();
        // Replay the video when it finishes
        videoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                // Loads the same file into the player again once playback reaches the end.
                videoView.setMedia(Uri.fromFile(new File(videoPath)));
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        // Stops the player before the activity is torn down.
        videoView.stop();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem i)
    {
        switch(i.getItemId())
        {
            // The Up arrow in the action bar reports this id and behaves exactly like the Back
            // button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(i);
        }
    }

    @Override
    public void onPause() {
        videoView.pause();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        // Runs after onCreate as well, so the first start() call there is followed by this one,
        // and it runs again every time the user returns from a share target.
        videoView.start();
        super.onResume();
    }
}
