/*
 * Shows a reorderable grid of images, given as strings, each as a square thumbnail with its
 * 1-based number. A long press hands the holder to the DragController. The ItemTouchAdapter
 * methods onItemMove and onItemDismiss edit the shared list in place. onItemMove also records in
 * changed whether its latest call moved anything, and onDragEnd rebinds everything only in that
 * case, so the numbers match the new order. getItems returns that same list, so callers see the
 * reordered contents.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torvaza.firendshiplyricalvideo.R;
import com.torvaza.firendshiplyricalvideo.Utiles.AppHelper;

import java.util.ArrayList;

import app.ui.core.touch.DragController;
import app.ui.core.touch.ItemTouchAdapter;
import app.ui.core.touch.ItemTouchViewHolder;

public class SwapAdapter extends RecyclerView.Adapter<SwapAdapter.SwapViewHolder> implements ItemTouchAdapter {
    private final DragController dragController;
    /**
     * Set by onItemMove: TRUE after a real move and FALSE after a same-position call; only the
     * most recent call counts.
     */
    Boolean changed = Boolean.FALSE;
    private Activity activity;
    private ItemClickListener clickListener;
    private ArrayList<String> items;

    public SwapAdapter(Activity activity, DragController dragController, ArrayList<String> list, ItemClickListener clickListener) {
        this.dragController = dragController;
        this.items = list;
        this.activity = activity;
        this.clickListener = clickListener;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(final SwapViewHolder swapViewHolder, @SuppressLint("RecyclerView") final int i) {

        // Width and height are both half the screen width, which makes each cell square; a 1080 px
        // wide screen gives 540 x 540.
        swapViewHolder.container.getLayoutParams().width= AppHelper.getScreenWidth(activity)/2;
        swapViewHolder.container.getLayoutParams().height=AppHelper.getScreenWidth(activity)/2;

        // Disk and memory caching are both off, so each bind loads the image again from its
        // source.
        Glide.with(this.activity).load(items.get(i)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(swapViewHolder.thumbnail);
        // The 1-based number is bound to i; after a move it keeps its old value until onDragEnd
        // rebinds.
        swapViewHolder.number.setText("" + (i + 1));
        swapViewHolder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                dragController.startDrag(swapViewHolder);
                // Returning true consumes the long press, so it does not also fire as a click.
                return true;
            }
        });
        swapViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the bind-time index i, which can lag behind moves until the next full
                // rebind.
                clickListener.onItemClick(i);
            }
        });
    }

    @Override
    public SwapViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SwapViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_swap_adp, viewGroup, false));
    }

    @Override
    public void onDragEnd() {
        // Skips the full rebind when the last onItemMove call did not move anything.
        if (changed) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onItemDismiss(int i) {
        // The list is changed before RecyclerView is notified, because RecyclerView expects the
        // data to reflect the change already.
        this.items.remove(i);
        notifyItemRemoved(i);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            this.changed = Boolean.FALSE;
        } else {
            // Moving up: insert a copy at toPosition first, which shifts the original to fromPosition + 1, then
            // remove it there. [A,B,C,D] moving 3 to 1 gives [A,D,B,C,D], then [A,D,B,C].
            if (fromPosition > toPosition) {
                this.items.add(toPosition, this.items.get(fromPosition));
                this.items.remove(fromPosition + 1);
            } else {
                // Moving down: insert a copy after the target, then remove the original at fromPosition.
                // [A,B,C,D] moving 0 to 2 gives [A,B,C,A,D], then [B,C,A,D].
                this.items.add(toPosition + 1, this.items.get(fromPosition));
                this.items.remove(fromPosition);
            }
            // Only the moved item is announced; other rows keep their old numbers until onDragEnd.
            notifyItemMoved(fromPosition, toPosition);
            this.changed = Boolean.TRUE;
        }
        // Returns true on every path, same-position calls included.
        return true;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public static class SwapViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
        ImageView thumbnail;
        TextView number;
        LinearLayout container;

        /**
         * Both ItemTouchViewHolder hooks are empty; this holder changes nothing when selected or
         * cleared.
         */
        @Override
        public void onItemClear() {
        }

        @Override
        public void onItemSelected() {
        }

        SwapViewHolder(View view) {
            super(view);
            this.thumbnail = view.findViewById(R.id.thumbnail_lvs);
            this.number = view.findViewById(R.id.number_lvs);
            this.container = view.findViewById(R.id.main_lay_lv_lvs);

        }
    }

    /**
     * Receives the bind-time index of the tapped thumbnail.
     */
    public interface ItemClickListener {
        void onItemClick(int i);
    }
}
