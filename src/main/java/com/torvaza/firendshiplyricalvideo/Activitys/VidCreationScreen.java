/*
 * Lists the .mp4 files of App.lyriVidStatusPath into two parallel lists, names and paths, that
 * share indexes. Both go to VideoAdapter2 for a two-column grid, and a tap sends the path at the
 * tapped position to VideoShareScreen under the key "playpath". The folder is read only in
 * onCreate, so videos made later show when the screen is created again.
 */
package com.torvaza.firendshiplyricalvideo.Activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvaza.firendshiplyricalvideo.R;
import com.torvaza.firendshiplyricalvideo.Utiles.App;
import com.torvaza.firendshiplyricalvideo.Utiles.OnItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.ui.adapter.VideoAdapter2;

/**
 * The made videos in App.lyriVidStatusPath, newest first, in a grid of two columns; a tap plays
 * one in VideoShareScreen.
 */
public class VidCreationScreen extends AppCompatActivity {
    RecyclerView recyclerView;
    VideoAdapter2 videoAdapter;
    ArrayList<String> names = new ArrayList<>();
    ArrayList<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_vid_creation);
        recyclerView = findViewById(R.id.rv_videos_lvs);

        File[] files = new File(App.lyriVidStatusPath).listFiles();
        // A missing or unreadable folder gives null and an empty grid.
        if (files != null) {
            // The names carry the time they were made, so reverse name order is newest first.
            Arrays.sort(files, Collections.reverseOrder());
            for (File file : files) {
                // Other files are skipped; each video gets the same index in names and paths,
                // which the tap handler relies on.
                if (file.getName().endsWith(".mp4")) {
                    names.add(file.getName());
                    paths.add(file.getAbsolutePath());
                }
            }
        }

        videoAdapter = new VideoAdapter2(this, names, paths, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(VidCreationScreen.this, VideoShareScreen.class);
                intent.putExtra("playpath", paths.get(position));
                startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(videoAdapter);
    }
}
