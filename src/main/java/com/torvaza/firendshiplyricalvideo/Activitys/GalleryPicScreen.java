/*
 * Lets the user pick photos from the device's image store and hands them to the next screen as
 * numbered copies in a temporary folder. A loader queries all images in the external media store,
 * newest first, and onLoadFinished groups the rows into ImageFolder entries shown in a
 * three-column folder grid; tapping a folder swaps in a picture grid for that folder. Each tap on
 * a picture raises that image's count and appends a SelectedImage, which the horizontal photo
 * strip lists in pick order and can undo. The adapters share the folders list, selectedImages and
 * the counts kept on each ImageDatum, so these must change together. The next button and the done
 * menu item need at least three picks, copy them to App.tempImagesPath as img00.jpg onward, scan
 * them, start PicAdjusScreen and finish.
 */
package com.torvaza.firendshiplyricalvideo.Activitys;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import core.media.gallery.model.ImageDatum;
import core.media.gallery.model.ImageFolder;
import core.media.gallery.model.SelectedImage;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.torvaza.firendshiplyricalvideo.R;
import com.torvaza.firendshiplyricalvideo.Utiles.App;
import com.torvaza.firendshiplyricalvideo.Utiles.AppHelper;

import storage.file.util.cleanup.DirectoryCleaner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * Acts as its own loader callback: loader 0 is started in onCreate and delivers its cursor to
 * onLoadFinished.
 */
public class GalleryPicScreen extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * folderGrid and pictureGrid are never shown together; back handling reads which one is
     * visible to decide between leaving the screen and returning to the folders.
     */
    GridView folderGrid, pictureGrid;
    RecyclerView photoStrip;
    TextView countText;
    private TextView nextButton;
    /**
     * Upper limit on picks, read from the ImageCount extra (3 when absent) and passed on unchanged
     * to PicAdjusScreen.
     */
    int imageCount = 0;
    /**
     * Scratch flag for the folder lookup in onLoadFinished; it only means something within one
     * row's pass.
     */
    Boolean folderFound = false;
    FolderAdapter folderAdapter;
    PictureAdapter pictureAdapter;
    /**
     * PictureAdapter and each SelectedImage refer to folders by index into this list; each
     * accepted load replaces it wholesale.
     */
    ArrayList<ImageFolder> folders = new ArrayList<>();
    int selectedFolderIndex;
    private ImageView backButton;
    /**
     * Pixel gap between grid cells; onCreate overwrites it from the verticalSpacing dimension
     * before any grid uses it.
     */
    int spacing = 5;
    PhotoStripAdapter photoStripAdapter;

    private NativeBannerAd nativeBannerAd;
    /**
     * Picks in tap order; the same image may appear more than once, and the order sets the
     * numbering of the copied files.
     */
    ArrayList<SelectedImage> selectedImages = new ArrayList<>();

    /**
     * Requests a native banner ad. Only a successful load renders a HEIGHT_50 banner into the
     * native_banner_ad_container layout; errors and the other events are ignored, so the container
     * simply stays empty when no ad arrives.
     */
    private void loadNativeBannerAd() {
        // Instantiate a NativeBannerAd object.
        nativeBannerAd = new NativeBannerAd(this, getResources().getString(R.string.face_native_banner));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {

                NativeAdViewAttributes nativeAdViewAttributes = new NativeAdViewAttributes()
                        .setBackgroundColor(Color.BLACK)
                        .setTitleTextColor(Color.WHITE)
                        .setDescriptionTextColor(Color.LTGRAY)
                        .setButtonColor(Color.WHITE)
                        .setButtonTextColor(Color.BLACK);

                View adCardView = NativeBannerAdView.render(GalleryPicScreen.this
                        , nativeBannerAd, NativeBannerAdView.Type.HEIGHT_50, nativeAdViewAttributes);

                // The container can be found because loadNativeBannerAd is called after
                // setContentView.
                LinearLayout adContainer = (LinearLayout) findViewById(R.id.native_banner_ad_container);
                adContainer.addView(adCardView);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        // Request an ad
        nativeBannerAd.setAdListener(nativeAdListener);
        nativeBannerAd.loadAd();
    }

    /**
     * Empties the temp image folder through DirectoryCleaner; any exception is logged and
     * otherwise ignored.
     */
    private void clearTempDirectory() {
        try {
            DirectoryCleaner.clean(new File(App.tempImagesPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies src to dst through file channels, creating or truncating dst. Both channels are
     * closed in finally even when the transfer throws, and the IOException still reaches the
     * caller.
     */
    public static void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = null, outChannel = null;
        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }

    /**
     * Deletes the direct children of parentDir. File.delete removes files and empty folders only,
     * and its result is not checked. If parentDir is not a readable directory, listFiles returns
     * null and the resulting NullPointerException is caught and logged.
     */
    public void clearDirectory(File parentDir) {
        try {
            for (File child : parentDir.listFiles()) {
                child.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the media scanner to index the given paths so the copies appear in the media store;
     * MIME types are left null for the scanner to infer, and the completion callback does nothing,
     * so the caller carries on at once.
     */
    public void scanFiles(String[] files) {
        MediaScannerConnection.scanFile(this, files, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }


    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // A cursor that arrives while a folder's pictures are showing is ignored, so the folders
        // list and the PictureAdapter's index into it stay as they were for that delivery.
        if (pictureGrid.getVisibility() == View.GONE) {
            // Rebuilt entries are created with count 0, so pick marks from the previous list are
            // not carried over.
            folders = new ArrayList<>();
            final int columnIndex = data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            folderFound = false;
            int folderIndex = 0;
            // Groups rows by parent directory in cursor order. The cursor is newest first, so
            // folders appear in order of their newest image, and index 0 of each folder is its
            // newest image, which the folder grid uses as the thumbnail. For example, /a/x.jpg,
            // /b/y.jpg, /a/z.jpg gives [/a (x, z), /b (y)]. A recreated screen gets the same
            // cursor again, already read, so the reading starts before its first row.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                // A row that throws, such as one whose DATA value is null, is logged and skipped,
                // and the loop moves on to the next row.
                try {
                    String imageFile = data.getString(columnIndex);
                    File folderLocation = new File(data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))).getParentFile();
                    // Linear search by absolute path. On a hit, folderIndex holds the folder's index. An
                    // empty list leaves folderFound false, so the first row always starts a new
                    // folder.
                    for (int i = 0; i < folders.size(); i++) {
                        // Folders are keyed by absolute path, so two folders with the same name
                        // under different parents stay separate.
                        if (folders.get(i).getFolderName().equals(folderLocation.getAbsolutePath())) {
                            folderFound = true;
                            folderIndex = i;
                            break;
                        } else {
                            folderFound = false;
                        }
                    }

                    // Hit: a new list is built from the folder's current images plus this one and
                    // stored back, keeping cursor order inside the folder.
                    if (folderFound) {
                        ArrayList<ImageDatum> singleFolderImages = new ArrayList<>();
                        singleFolderImages.addAll(folders.get(folderIndex).getImageDatumModels());
                        singleFolderImages.add(new ImageDatum(imageFile, false, 0));
                        folders.get(folderIndex).setImageDatumModels(singleFolderImages);
                    } else {
                        ArrayList<ImageDatum> singleFolderImages = new ArrayList<>();
                        singleFolderImages.add(new ImageDatum(imageFile, false, 0));
                        ImageFolder folder = new ImageFolder();
                        folder.setFolderName(folderLocation.getAbsolutePath());
                        folder.setImageDatumModels(singleFolderImages);
                        folders.add(folder);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A fresh adapter binds the folder grid to the new list; columns and spacing are set
            // again with the same values onCreate used.
            folderAdapter = new FolderAdapter();
            folderGrid.setHorizontalSpacing(spacing);
            folderGrid.setVerticalSpacing(spacing);
            folderGrid.setNumColumns(3);
            folderGrid.setAdapter(folderAdapter);
        }
    }

    /**
     * Shows "N Images" for a positive count, for example 4 gives "4 Images"; zero clears the label
     * and hides it.
     */
    public void updateCount(int count) {
        if (count > 0) {
            countText.setVisibility(View.VISIBLE);
            countText.setText(count + "" + " Images");
        } else {
            countText.setText("");
            countText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 5 is only logged; no other result is handled.
        if (resultCode == 5) {
            Log.d("dsadsa", "onActivityResult: ");
        }

    }

    /**
     * From the folder grid, back leaves the screen; from a picture grid it returns to the folders
     * and keeps the current picks.
     */
    public void onBackPressed() {
        if (folderGrid.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            try {
                pictureGrid.setVisibility(View.GONE);
                folderGrid.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Stores this activity in the static App.currentActivity field.
        App.currentActivity = this;
        setContentView(R.layout.screen_image_pic_lv);
        // The ad is requested right after the layout is set, so its container exists by the time
        // the ad loads.
        loadNativeBannerAd();

        folderGrid = (GridView) findViewById(R.id.gridview_lvs);
        pictureGrid = (GridView) findViewById(R.id.gridview_sub_lvs);
        photoStrip = (RecyclerView) findViewById(R.id.recyclerView_lvs);
        folderGrid.setNumColumns(3);
        pictureGrid.setNumColumns(3);
        // The dimension resource is converted to pixels and truncated to int for the grid gaps.
        spacing = (int) getResources().getDimension(R.dimen.verticalSpacing);

        folderGrid.setHorizontalSpacing(spacing);
        folderGrid.setVerticalSpacing(spacing);

        pictureGrid.setHorizontalSpacing(spacing);
        pictureGrid.setVerticalSpacing(spacing);

        countText = (TextView) findViewById(R.id.tv_count_lvs);
        backButton = (ImageView) findViewById(R.id.btn_back_lvs);
        nextButton = (TextView) findViewById(R.id.btn_next_lvs);

        imageCount = getIntent().getIntExtra("ImageCount", 3);
        // Starts loader 0, or reconnects to it when the activity is recreated; results arrive in
        // onLoadFinished.
        getLoaderManager().initLoader(0, null, this);

        photoStrip.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // 10 pixels on every side of each strip item, so neighbouring thumbnails sit 20 pixels
        // apart.
        photoStrip.addItemDecoration(new SpacingDecoration(10));
        photoStripAdapter = new PhotoStripAdapter();
        photoStrip.setAdapter(photoStripAdapter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() does not return here, so the two lines below still run; they only
                // change anything when a picture grid is showing.
                if (folderGrid.getVisibility() == View.VISIBLE) {
                    finish();
                }
                pictureGrid.setVisibility(View.GONE);
                folderGrid.setVisibility(View.VISIBLE);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The minimum is three picks regardless of imageCount.
                if (selectedImages.size() < 3) {
                    try {
                        Toast.makeText(GalleryPicScreen.this, "Select Atleats 3 or More Photos.", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    File path = new File(App.tempImagesPath);
                    if (!path.exists()) {
                        path.mkdirs();
                    }
                    // Old copies go first; with five files from an earlier pass and three picks
                    // now, img03.jpg and img04.jpg would otherwise stay in the folder.
                    clearDirectory(path);
                    int n = 0;
                    ArrayList<String> outgoingPaths = new ArrayList<>();
                    // i and n advance together, so copies follow pick order: the first pick
                    // becomes img00.jpg, the eleventh img10.jpg. A copy that throws is logged, and
                    // its path is still listed for scanning.
                    for (int i = 0; i < selectedImages.size(); i++) {
                        File input = new File(selectedImages.get(n).getFilepath());
                        File output = new File(path, String.format("img%02d.jpg", i));
                        outgoingPaths.add(output.getAbsolutePath());
                        try {
                            copyFile(input, output);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        n++;
                    }
                    scanFiles(outgoingPaths.toArray(new String[outgoingPaths.size()]));
                    // Only the count travels in the intent; the images reach PicAdjusScreen
                    // through the temp folder.
                    Intent intent = new Intent(getApplicationContext(), PicAdjusScreen.class);
                    intent.putExtra("ImageCount", imageCount);
                    startActivity(intent);
                    finish();
                }
            }
        });
        // Runs last in onCreate; onResume, which follows, empties the same folder again through
        // clearDirectory.
        clearTempDirectory();
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle bundle) {
        // All columns of every external image, newest DATE_ADDED first; that order sets folder and
        // thumbnail order in onLoadFinished.
        return new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gallery, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Releases the banner ad before the activity is destroyed.
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Toolbar up works like the back button, except that it returns right after finish().
            case android.R.id.home:
                if (folderGrid.getVisibility() == View.VISIBLE) {
                    finish();
                    return true;
                }
                pictureGrid.setVisibility(View.GONE);
                folderGrid.setVisibility(View.VISIBLE);
                return true;
            // Done repeats the next button's steps: at least three picks, copy to the temp folder,
            // scan, open PicAdjusScreen and finish.
            case R.id.item_done_lv:
                if (selectedImages.size() < 3) {
                    try {
                        Toast.makeText(GalleryPicScreen.this, "Select Atleats 3 or More Photos.", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    File path = new File(App.tempImagesPath);
                    if (!path.exists()) {
                        path.mkdirs();
                    }
                    clearDirectory(path);
                    int n = 0;
                    ArrayList<String> outgoingPaths = new ArrayList<>();
                    for (int i = 0; i < selectedImages.size(); i++) {
                        File input = new File(selectedImages.get(n).getFilepath());
                        File output = new File(path, String.format("img%02d.jpg", i));
                        outgoingPaths.add(output.getAbsolutePath());
                        try {
                            copyFile(input, output);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        n++;
                    }
                    scanFiles(outgoingPaths.toArray(new String[outgoingPaths.size()]));
                    Intent intent = new Intent(getApplicationContext(), PicAdjusScreen.class);
                    intent.putExtra("ImageCount", imageCount);
                    startActivity(intent);
                    finish();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each resume rewrites the temp folder from the current picks, without scanning or navigating;
     * on first start the list is empty, so the folder is only emptied.
     */
    public void onResume() {
        super.onResume();
        File path = new File(App.tempImagesPath);
        if (!path.exists()) {
            path.mkdirs();
        }
        clearDirectory(path);
        int n = 0;
        ArrayList<String> outgoingPaths = new ArrayList<>();
        for (int i = 0; i < selectedImages.size(); i++) {
            File input = new File(selectedImages.get(n).getFilepath());
            File output = new File(path, String.format("img%02d.jpg", i));
            outgoingPaths.add(output.getAbsolutePath());
            try {
                copyFile(input, output);
            } catch (IOException e) {
                e.printStackTrace();
            }
            n++;
        }
    }

    /**
     * One square cell per folder, showing its first image, the folder's name and how many images
     * it holds.
     */
    class FolderAdapter extends BaseAdapter {
        LayoutInflater inflater;

        FolderAdapter() {
            new SparseBooleanArray();
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a folder.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            FolderHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adp_folder, parent, false);
                holder = new FolderHolder();
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageview_lvs);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_foldername_lvs);
                holder.countText = (TextView) convertView.findViewById(R.id.tv_count_lvs);
                holder.container = convertView.findViewById(R.id.mainLy);

                // Cells are square at a third of the screen width, for example 360 pixels on a
                // 1080-pixel-wide screen; grid spacing is not subtracted.
                holder.container.getLayoutParams().height = AppHelper.getScreenWidth(GalleryPicScreen.this) / 3;
                holder.container.getLayoutParams().width = AppHelper.getScreenWidth(GalleryPicScreen.this) / 3;

                convertView.setTag(holder);
            } else {
                holder = (FolderHolder) convertView.getTag();
            }
            try {
                Glide
                        .with(GalleryPicScreen.this.getApplicationContext())
                        .load(folders.get(position).getImageDatumModels().get(0).getImagePath())
                        .into(holder.thumbnail);
                // Only the last path segment is shown, for example "Camera" for a folder ending in
                // /DCIM/Camera.
                File folderLocation = new File(folders.get(position).getFolderName());
                holder.nameText.setText(folderLocation.getName());
                holder.countText.setText(folders.get(position).getImageDatumModels().size() + "");

                // The listener is set on every bind so that a recycled view opens the folder at
                // its current position.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            selectedFolderIndex = position;
                            // A new PictureAdapter fixed to this folder's index; the grid receives
                            // it before it becomes visible.
                            pictureAdapter = new PictureAdapter(position);
                            folderGrid.setVisibility(View.GONE);
                            pictureGrid.setAdapter(pictureAdapter);
                            pictureGrid.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class FolderHolder {
            ImageView thumbnail;
            TextView countText, nameText;
            RelativeLayout container;
        }
    }

    /**
     * Lists the images of one folder, chosen by index into folders, with an overlay showing how
     * many times each image has been picked.
     */
    class PictureAdapter extends BaseAdapter {
        int folderIndex;
        private LayoutInflater inflater;

        PictureAdapter(int loc) {
            folderIndex = loc;
            inflater = LayoutInflater.from(GalleryPicScreen.this);
        }

        public int getFolderIndex() {
            return folderIndex;
        }

        @Override
        public int getCount() {
            return folders.get(folderIndex).getImageDatumModels().size();
        }

        @Override
        public Object getItem(int position) {
            return folders.get(folderIndex).getImageDatumModels().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PictureHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapte_pic, parent, false);
                holder = new PictureHolder();
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageview_lvs);
                holder.selectedLayer = (RelativeLayout) convertView.findViewById(R.id.lv_selected_lvs);
                holder.countText = (TextView) convertView.findViewById(R.id.tv_count_lvs);
                convertView.setTag(holder);
            } else {
                holder = (PictureHolder) convertView.getTag();
            }
            try {
                Glide
                        .with(GalleryPicScreen.this)
                        .load(folders.get(folderIndex).getImageDatumModels().get(position).getImagePath())
                        .into(holder.thumbnail);
                // A count of 0 means not picked; both branches set the overlay's visibility, so a
                // recycled cell never keeps an old mark.
                if (folders.get(folderIndex).getImageDatumModels().get(position).getCount() == 0) {
                    holder.selectedLayer.setVisibility(View.GONE);
                } else {
                    holder.countText.setText(folders.get(folderIndex).getImageDatumModels().get(position).getCount() + "");
                    holder.selectedLayer.setVisibility(View.VISIBLE);
                }

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Picks stop once the list holds imageCount entries; with imageCount
                            // 5, the sixth tap only shows a toast.
                            if (selectedImages.size() == imageCount) {
                                Toast.makeText(getApplicationContext(), "you have select maximum photos", Toast.LENGTH_SHORT).show();
                            } else {
                                // The image's count and the pick list grow together; the strip's
                                // undo shrinks both.
                                folders.get(folderIndex).getImageDatumModels().get(position).countadd();
                                // Folder and position indices are stored so the strip can find
                                // this ImageDatum again when the pick is undone.
                                selectedImages.add(new SelectedImage(folderIndex, position, folders.get(folderIndex).getImageDatumModels().get(position).getImagePath()));
                                updateCount(selectedImages.size());
                                // The tapped cell is updated directly rather than by refreshing
                                // the whole grid.
                                holder.selectedLayer.setVisibility(View.VISIBLE);
                                holder.countText.setText(folders.get(folderIndex).getImageDatumModels().get(position).getCount() + "");
                                photoStripAdapter.notifyDataSetChanged();
                                photoStrip.smoothScrollToPosition(selectedImages.size());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }


        class PictureHolder {
            ImageView thumbnail;
            RelativeLayout selectedLayer;
            TextView countText;
        }
    }

    /**
     * Horizontal strip of the picks in tap order; tapping a thumbnail removes that pick.
     */
    public class PhotoStripAdapter extends RecyclerView.Adapter<PhotoStripAdapter.ImageHolder> {
        @Override
        public void onBindViewHolder(ImageHolder holder, int position) {
            try {
                Glide
                        .with(getApplicationContext())
                        .load(selectedImages.get(position).getFilepath())
                        .into(holder.thumbnail);
                holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Undo lowers the count on the image this pick points to; an image
                            // picked twice goes from 2 to 1 and from two strip entries to one.
                            folders.get(selectedImages.get(position).getFolderIndex()).getImageDatumModels().get(selectedImages.get(position).getFileIndex()).countremove();
                            // The picture grid is redrawn only when it is showing the folder of
                            // the removed pick.
                            if (pictureAdapter.getFolderIndex() == selectedImages.get(position).getFolderIndex()) {
                                pictureAdapter.notifyDataSetChanged();
                            }
                            // Removal shifts later picks left, so the whole strip is rebound and
                            // each thumbnail takes its new position.
                            selectedImages.remove(position);
                            updateCount(selectedImages.size());
                            photoStripAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapte_image_recycler, parent, false));
        }

        @Override
        public int getItemCount() {
            return selectedImages.size();
        }

        class ImageHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;

            ImageHolder(View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.imageview_lvs);
            }
        }
    }

    /**
     * Adds the same gap on all four sides of each item; its spacing field is separate from the
     * activity's field of the same name.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private  int spacing;

        SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(spacing, spacing, spacing, spacing);
        }
    }
}
