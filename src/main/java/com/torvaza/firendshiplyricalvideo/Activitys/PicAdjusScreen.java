/*
 * Lets the user reorder the chosen pictures before the video is made. onCreate reads
 * App.tempImagesPath in name order into imagePaths and gives that list to SwapAdapter, which
 * ItemTouchHelper reorders through ItemDragCallback. SwapAdapter also gets this screen as its
 * DragController, so a row can start a drag itself. Next clears App.appPath + "images/", copies
 * the pictures there in the adapter's current order as numbered files, and passes the count to
 * VideoProcessingScreen.
 */
package com.torvaza.firendshiplyricalvideo.Activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.torvaza.firendshiplyricalvideo.R;
import com.torvaza.firendshiplyricalvideo.Utiles.App;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import app.ui.adapter.SwapAdapter;
import app.ui.core.touch.DragController;
import app.ui.core.touch.ItemDragCallback;

/**
 * Shows the picked pictures in a two-column grid; a long press drags one to another place. Next
 * writes them in the shown order into the folder VideoGenerateServices reads.
 */
public class PicAdjusScreen extends AppCompatActivity implements DragController {
    RecyclerView recyclerView;
    private TextView nextButton;
    SwapAdapter swapAdapter;
    ItemTouchHelper itemTouchHelper;
    ArrayList<String> imagePaths = new ArrayList<>();

    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        // Works only after onCreate has created itemTouchHelper.
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.screen_pic_adjust);

        recyclerView = findViewById(R.id.rv_swap_lvs);
        nextButton = findViewById(R.id.btn_next_lvs);

        // GalleryPicScreen copied the picks as img00.jpg, img01.jpg... so name order is pick order.
        File[] files = new File(App.tempImagesPath).listFiles();
        // listFiles returns null when the folder is missing or unreadable, which leaves the grid
        // empty.
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                imagePaths.add(file.getAbsolutePath());
            }
        }

        swapAdapter = new SwapAdapter(this, this, imagePaths, new SwapAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(swapAdapter);
        // The callback and the drag controller act on the same swapAdapter, so a drag reorders the
        // very items Next reads.
        itemTouchHelper = new ItemTouchHelper(new ItemDragCallback(swapAdapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File imagesDir = new File(App.appPath + "images/");
                if (!imagesDir.exists()) {
                    imagesDir.mkdirs();
                }
                // The service takes img00.jpg up to the number of files it finds, so files of an
                // earlier, longer set must not stay.
                File[] oldFiles = imagesDir.listFiles();
                if (oldFiles != null) {
                    for (File file : oldFiles) {
                        file.delete();
                    }
                }
                // The order is read from the adapter, so it reflects any drags.
                ArrayList<String> items = swapAdapter.getItems();
                for (int i = 0; i < items.size(); i++) {
                    try {
                        // Example: the third picture in the grid is written as img02.jpg, because
                        // %02d pads to two digits. A failed copy is only logged.
                        GalleryPicScreen.copyFile(new File(items.get(i)), new File(imagesDir, String.format("img%02d.jpg", i)));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The service makes one zoom and one transition per image for ImageCount images,
                // so it gets the number actually picked.
                Intent intent = new Intent(getApplicationContext(), VideoProcessingScreen.class);
                intent.putExtra("ImageCount", items.size());
                startActivity(intent);
                // finish is called so that going back from the processing screen does not return
                // here.
                finish();
            }
        });
    }
}
