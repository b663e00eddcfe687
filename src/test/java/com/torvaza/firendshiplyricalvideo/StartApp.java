/*
 * Runs the real app the way a user opens it and reports the first screen it shows. Device.prepare
 * is called before the activity is built. The test then waits until the Videos page has bound
 * content, prints the counts and the titles that are on screen, and renders the whole window to a
 * file.
 */
package com.torvaza.firendshiplyricalvideo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvaza.firendshiplyricalvideo.Activitys.HomeScreen;

import app.ui.video.VideoFragment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the app as a user would start it, with Robolectric as its host. Robolectric creates App from the
 * manifest and launches HomeScreen; the stand-in content server answers; the Videos page is listed and
 * screenshot into target/home-screen.png. Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.prepare();
        System.out.println("Content server stand-in at " + Device.serverUrl());
        // setup() runs create, start, postCreate, resume and visible, so the window is attached
        // and laid out before the page is looked up.
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        View page = Device.page(home, VideoFragment.class);
        RecyclerView videos = page.findViewById(R.id.rvList_lvs);
        RecyclerView categories = page.findViewById(R.id.recycler_category_lvs);
        // Both adapters must be set and non-empty, and row 0 must be bound.
        // findViewHolderForAdapterPosition gives null until layout has bound a holder, and until
        // then the loop below would have no rows to print.
        Device.idleUntil(() -> videos.getAdapter() != null && videos.getAdapter().getItemCount() > 0
                && categories.getAdapter() != null && categories.getAdapter().getItemCount() > 0
                && videos.findViewHolderForAdapterPosition(0) != null, 20000);
        System.out.println("Categories: " + categories.getAdapter().getItemCount());
        System.out.println("Videos page lists " + videos.getAdapter().getItemCount() + " rows; on screen:");
        // getChildCount counts only attached rows, so this prints what is on screen, not every
        // item the adapter holds.
        for (int i = 0; i < videos.getChildCount(); i++) {
            TextView title = videos.getChildAt(i).findViewById(R.id.tv_name_lvs);
            System.out.println("  " + (title == null ? "(ad row)" : title.getText()));
        }
        View decor = home.getWindow().getDecorView();
        // The qualifiers make the screen 411×891dp at xxhdpi (factor 3), which is 1233×2673
        // pixels. createBitmap throws on a zero width or height.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File out = new File("target/home-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
