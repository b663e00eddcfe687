/*
 * Shows up to eight AppItem entries, each as a name and a logo, and opens the entry's link when
 * its card is tapped. Rows are inflated in onCreateViewHolder and cached in AppLinkViewHolder.
 * onBindViewHolder fills them and attaches a click handler that captures the bound item. On a
 * click the handler first checks connectivity through AppHelper. It then tries a VIEW intent with
 * extra launch flags, falls back to a plain VIEW intent, and shows a toast if neither can be
 * started.
 */
package app.ui.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torvaza.firendshiplyricalvideo.R;
import com.torvaza.firendshiplyricalvideo.Utiles.AppHelper;

import java.util.List;

import app.ui.core.model.AppItem;

public class AppLinkAdapter extends RecyclerView.Adapter<AppLinkAdapter.AppLinkViewHolder> {

    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder read the caller's list
     * directly.
     */
    private  List<AppItem> apps;
    Context context;

    public AppLinkAdapter(Context context, List<AppItem> data){
        this.apps=data;
        this.context=context;
    }
    /**
     * Non-static inner class, so each holder keeps an implicit reference to its adapter instance.
     */
    public class AppLinkViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView logo;
        public LinearLayout container;

        public AppLinkViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.txt_appname_ac_lvs);
            logo = (ImageView) itemView.findViewById(R.id.img_logo_ac_lvs);
            container = (LinearLayout) itemView.findViewById(R.id.main_card_ac_lvs);
        }
    }

    @Override
    public void onBindViewHolder(AppLinkViewHolder holder, int position) {
        // Final so the anonymous click handler can capture it; each rebind replaces the listener,
        // so a tap uses the item last bound to this row.
        final AppItem app = this.apps.get(position);
        holder.name.setText(app.getApp_name());
        Glide.with(context).load(app.getApp_logo()).into(holder.logo);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a connection no intent is attempted at all; only the toast in the else
                // branch is shown.
                if (AppHelper.isNetworkAvailable(context)) {
                    // Uri.parse does not check the string; whether it can be opened is only known
                    // when startActivity runs.
                    Uri uri = Uri.parse(app.getApp_link());
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    // These launch flags apply only to the first attempt; the fallback below
                    // starts a plain intent, and when no app opens the link either, says so.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        try {
                            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(app.getApp_link())));
                        } catch (ActivityNotFoundException e2) {
                            Toast.makeText(context, "No app can open this link", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(context, "No Internet Conection Available", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public AppLinkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create the View
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_data, parent, false);
        return new AppLinkViewHolder(layoutView);
    }

    // Shows at most a fixed number of entries
    @Override
    public int getItemCount() {
        // For example, 12 items give 8 rows and 5 items give 5.
        return Math.min(8, apps.size());
    }
}
