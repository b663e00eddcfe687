/*
 * Shows a list of AppItem entries as rows with a name and a logo, capped at six rows. RecyclerView
 * inflates each row in onCreateViewHolder and caches its views in AppViewHolder; onBindViewHolder
 * then fills the row from the list entry at that position and sends a tap on the row container to
 * the listener. The adapter keeps a reference to the caller's list, so binding always reads that
 * list's current contents.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torvaza.firendshiplyricalvideo.R;
import com.torvaza.firendshiplyricalvideo.Utiles.OnAppClickListener;

import java.util.List;

import app.ui.core.model.AppItem;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder> {
    List<AppItem> apps;
    Context context;
    OnAppClickListener listener;

    public AppAdapter(Context context, int layoutResource, List<AppItem> apps, OnAppClickListener listener) {
        this.context = context;
        this.apps = apps;
        this.listener = listener;

    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int i) {
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click reports the bind-time position i, so the listener receives the index
                // the row had when it was last bound.
                listener.onAppClick(view, i);
            }
        });
        try {
            AppItem asset = apps.get(i);
            // A TextView only scrolls as a marquee while selected, and only if its layout sets
            // marquee ellipsizing.
            holder.name.setSelected(true);
            holder.name.setText(asset.getApp_name());
            // Glide loads the logo asynchronously into the icon view, whatever form getApp_logo
            // returns it in.
            Glide.with(context).load(asset.getApp_logo()).into(holder.icon);
        } catch (Exception e) {
        }
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_appdata, parent, false);
        return new AppViewHolder(layoutView);
    }
    public static class AppViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;
        private RelativeLayout container;

        public AppViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.app_icon);
            this.name = (TextView) itemView.findViewById(R.id.app_name);
            this.container = (RelativeLayout) itemView.findViewById(R.id.vid_main_rels);

        }
    }

    // Shows at most a fixed number of entries
    @Override
    public int getItemCount() {
        // With 10 apps this returns 6, and with 4 it returns 4, so no bound position ever passes
        // the end of the list.
        return Math.min(6, apps.size());
    }
}
