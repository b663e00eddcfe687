/*
 * Shows an exit confirmation dialog that can also list other apps. It reads a JSON string cached
 * in SharedPreferences under AppHelper.appTag, parses its "Apps" array into AppItem objects with
 * Gson, and shows them in a 3-column grid. Tapping an app opens its link when the network is
 * available. OK hands control to ExitListener.onExit, Cancel dismisses the dialog, and Rate opens
 * the market page and then dismisses.
 */
package com.torvaza.firendshiplyricalvideo.Utiles;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.AppAdapter;

import app.ui.core.model.AppItem;

import com.torvaza.firendshiplyricalvideo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitDialog extends Dialog {
    Context context;
    private RelativeLayout adsLayout ;
    TextView okButton;
    TextView cancelButton;
    TextView rateButton;
    TextView adsByDevButton;
    SharedPreferences prefs;
    RecyclerView appsRecyclerView;
    GridLayoutManager gridLayoutManager;
    private int spanCount;
    AppAdapter appsAdapter;
    /**
     * Starts empty; when data is cached it is replaced by a fixed-size list from Arrays.asList.
     */
    List<AppItem> apps = new ArrayList<>();

    /**
     * Invoked by the OK button; the dialog does not dismiss itself then, so the listener decides
     * what happens.
     */
    public ExitListener listener;

    public ExitDialog(Context context, ExitListener listener) {
        super(context, R.style.DialogSlideAnim);
        this.listener = listener;
        this.context=context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_exit);
        appsRecyclerView  = (RecyclerView) findViewById(R.id.ser_recyclerview_lvs);
        cancelButton = (TextView) findViewById(R.id.txt_cancel_lvs);
        rateButton = (TextView)findViewById(R.id.txt_rate_lvs);
        adsByDevButton = (TextView) findViewById(R.id.txt_adsbydev_lvs);
        okButton = (TextView) findViewById(R.id.txt_ok_lvs);
        adsLayout = (RelativeLayout)findViewById(R.id.dialog_lvs);
        prefs = context.getSharedPreferences(AppHelper.appTag, Context.MODE_PRIVATE);
        // "FF" is the fallback when nothing is cached; in that case the grid stays empty and
        // adsByDevButton keeps its visibility from the layout.
        String jsonQuery= prefs.getString(AppHelper.appTag,"FF");
        if(!jsonQuery.equals("FF"))
        {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            JSONObject mainobj;
            try {
                mainobj = new JSONObject(jsonQuery);
                // Expects an object holding an "Apps" array; malformed JSON or a missing key
                // throws JSONException, which is caught below and leaves the grid empty.
                apps = Arrays.asList(gson.fromJson(mainobj.getJSONArray("Apps").toString(),AppItem[].class));
                // Only a non-empty list makes the button visible and fills the grid; an empty one
                // hides the button.
                if(apps.size()>0){
                    adsByDevButton.setVisibility(View.VISIBLE);
                    // 3 columns, vertical orientation, not reversed.
                    gridLayoutManager = new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false);
                    appsAdapter = new AppAdapter(context, spanCount, apps, new OnAppClickListener() {
                        @Override
                        public void onAppClick(View view, int position) {
                            // position indexes apps, the same list given to the adapter; with no
                            // network a toast is shown instead.
                            if (AppHelper.isNetworkAvailable(context)) {
                                Uri uri = Uri.parse(apps.get(position).getApp_link());
                                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                // NO_HISTORY keeps the opened page off the back stack, and
                                // NEW_DOCUMENT with MULTIPLE_TASK opens it in a task of its own.
                                myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                try {
                                    context.startActivity(myAppLinkToMarket);
                                } catch (ActivityNotFoundException e) {
                                    // On ActivityNotFoundException, a plain ACTION_VIEW with the
                                    // same link is tried; when that fails too, a toast says so.
                                    try {
                                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(apps.get(position).getApp_link())));
                                    } catch (ActivityNotFoundException e2) {
                                        Toast.makeText(context, "No app can open this link", Toast.LENGTH_SHORT).show();
                                    }
                                }
                        }
                            else {
                            Toast.makeText(context, "No Internet Conection Available", Toast.LENGTH_SHORT).show();
                        }
                    }});
                    appsRecyclerView.setLayoutManager(gridLayoutManager);
                       appsRecyclerView.setAdapter(appsAdapter);
                }
                else {
                    adsByDevButton.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not dismiss; the caller's onExit does whatever exiting means.
                listener.onExit();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses after starting the market page, so the dialog is gone when the user
                // comes back.
                AppHelper.openMarketPage(context);
                dismiss();
            }
        });
    }

    /**
     * Callback run when the user confirms exit with the OK button.
     */
    public interface ExitListener{
        void onExit();
    }
}
