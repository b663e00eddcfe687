/*
 * Lists saved videos as cards with a title and a thumbnail. A tap on a card goes to an
 * OnItemClickListener, and the delete button removes the video after a confirmation dialog. The
 * adapter holds two parallel lists that must keep the same order and length. Titles and the file
 * to delete come from names, while thumbnails and the item count come from paths.
 * onCreateViewHolder attaches the card click once per holder; onBindViewHolder sizes the card,
 * starts a ThumbnailLoader and wires the delete dialog for the row. A confirmed delete removes the
 * file under App.lyriVidStatusPath, then the entry from both lists, and notifies RecyclerView.
 */
package app.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.torvaza.firendshiplyricalvideo.R;
import com.torvaza.firendshiplyricalvideo.Utiles.App;
import com.torvaza.firendshiplyricalvideo.Utiles.AppHelper;
import com.torvaza.firendshiplyricalvideo.Utiles.OnItemClickListener;

import java.io.File;
import java.util.ArrayList;

import lib.video.thumbnail.ThumbnailLoader;

public class VideoAdapter2 extends RecyclerView.Adapter<VideoAdapter2.VideoViewHolder> {

    Activity activity;

    private OnItemClickListener listener;


    /**
     * The constructor replaces these initial lists with the caller's lists, used directly, so
     * deletes made here also shrink them.
     */
    ArrayList<String> paths = new ArrayList<>();
    ArrayList<String> names = new ArrayList<>();

    public VideoAdapter2(Activity activity, ArrayList<String> filenames, ArrayList<String> paths, OnItemClickListener itemClickListener) {
        this.activity = activity;
        this.paths = paths;
        this.names = filenames;
        this.listener = itemClickListener;
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView thumbnail;
        private RelativeLayout container;
        private ImageView deleteButton;
        private LinearLayout colorBar1;
        private LinearLayout colorBar2;


        public VideoViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.vid_my_video_lvs);
            deleteButton = view.findViewById(R.id.delete_lvs);
            title = (TextView) view.findViewById(R.id.vid_my_video_Title_lvs);
            container = view.findViewById(R.id.vid_main_rel_lvs);
            colorBar1 = view.findViewById(R.id.liner_color1_lvs);
            colorBar2 = view.findViewById(R.id.liner_color_lvs);

        }
    }


    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position) {

        holder.title.setText(this.names.get(position));


        // A fresh loader is made for each bind and is configured through its setters before load()
        // is called.
        ThumbnailLoader loader = new ThumbnailLoader();

        holder.container.getLayoutParams().width=AppHelper.getScreenWidth(activity)/2;
        // Height is half the screen width plus a quarter of it; on a 1080 px screen that gives 540
        // + 270 = 810 px, with a width of 540.
        holder.container.getLayoutParams().height=AppHelper.getScreenWidth(activity)/2 + (AppHelper.getScreenWidth(activity) * 25/100);
        loader.setActivity(activity);

        loader.setPath(paths.get(position));
        loader.setTarget(holder.thumbnail);
        loader.setKind("mini");
        loader.load();
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taken at tap time rather than bind time, so it gives the row's current index
                // even after earlier deletes have shifted it.
                final int adapterPosition = holder.getAdapterPosition();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Delete Video");
                builder.setMessage("Do you want to delete?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    // The File is built when the dialog is created, from the name at the tap-time
                    // position, so its path is fixed before the user answers.
                    File file = new File(App.lyriVidStatusPath + File.separator + names.get(adapterPosition));

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // A file that is still there after delete() keeps its row.
                        if (!file.delete() && file.exists()) {
                            Toast.makeText(activity, "Could not delete the video", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Reached when delete() succeeded or the file was already gone; both lists
                        // drop the same index, so they stay aligned.
                        paths.remove(adapterPosition);
                        names.remove(adapterPosition);
                        notifyItemRemoved(adapterPosition);
                        // Rebinds every row from adapterPosition to the end, so the positions
                        // those rows captured for their delete handlers are renewed.
                        notifyItemRangeChanged(adapterPosition, paths.size());
                        Toast.makeText(activity, "Deleted Successfully", Toast.LENGTH_SHORT).show();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancelling leaves the file and both lists untouched.
                        dialogInterface.cancel();
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_creation_video, viewGroup, false);
        final VideoViewHolder holder = new VideoViewHolder(itemView);
        // Set once per holder; it reads getLayoutPosition at click time, so rebinding the holder
        // to another row needs no new listener.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view, holder.getLayoutPosition());
            }
        });
        return holder;
    }

    @Override
    public int getItemCount() {
        // The count comes from paths; names must have at least as many entries, because binding
        // indexes both lists with the same position.
        return this.paths.size();
    }

}
