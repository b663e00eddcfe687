/*
 * Shows one icon per CategoryItem and reports the tapped category's name through a
 * TextResultCallback. Binding loads the icon with Glide and attaches a click handler. The handler
 * records the holder's adapter position in selectedPosition, asks RecyclerView to rebind every
 * row, and then calls the callback with the category name.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torvaza.firendshiplyricalvideo.R;
import com.torvaza.firendshiplyricalvideo.Utiles.TextResultCallback;

import java.util.List;

import app.model.CategoryItem;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>{
    private List<CategoryItem> categories;
    /**
     * Stays -1 until the first tap; it is public, so code outside the adapter can read or set it.
     */
    public int selectedPosition = -1;
    Activity activity;
    TextResultCallback listener;

    public CategoryAdapter(List<CategoryItem> categories, Activity activity, TextResultCallback listener) {
        this.categories = categories;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        Glide.with(activity).load(categories.get(position).getCat_icon()).into(holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read from the holder at click time, so it reflects the row's current position
                // rather than the one captured at bind.
                selectedPosition = holder.getAdapterPosition();
                // Rebinds all visible rows after the selection changes; no finer-grained change
                // notice is sent.
                notifyDataSetChanged();
                // The name is looked up with the position captured when this row was bound.
                listener.onTextResult(categories.get(position).getCat_name());
            }
        });
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cat_list, parent, false);
        return new CategoryViewHolder(itemView);
    }


    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            // The generic findViewById infers ImageView from the field type, so no cast is
            // written.
            image = itemView.findViewById(R.id.txt_catname_lv);
        }
    }
}
