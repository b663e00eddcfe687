/*
 * Carries out a confirmed removal: deletes the video's downloaded file, drops its record from the
 * adapter's store and list, and refreshes the rows.
 */
package app.ui.adapter;

import android.content.DialogInterface;
import android.widget.Toast;

import com.torvaza.firendshiplyricalvideo.Utiles.App;

import java.io.File;

class RemoveConfirmListener implements DialogInterface.OnClickListener {

    final RemoveClickListener clickListener;
    File file;
    String fileName;

    RemoveConfirmListener(RemoveClickListener clickListener) {
        this.clickListener = clickListener;
        // The file name is fixed when the dialog is built, taken through fileNameFromUrl from the
        // video at the captured position.
        fileName = DownloadVideoAdapter.fileNameFromUrl(clickListener.adapter.videos.get(clickListener.position).getVid_blkscr());
        file = new File(App.overlayPath + File.separator + fileName);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {

            if (file.exists())
                file.delete();
            // The id is read before the list removal below, which shifts later items; the
            // range-change notice then rebinds those items with their new positions. Any exception
            // is printed, and the remaining steps are skipped.
            clickListener.adapter.downloadStore.removeTemplate(clickListener.adapter.videos.get(clickListener.position).getId());
            clickListener.adapter.videos.remove(clickListener.position);
            clickListener.adapter.notifyItemRemoved(clickListener.position);
            clickListener.adapter.notifyItemRangeChanged(clickListener.position, clickListener.adapter.videos.size());
            Toast.makeText(clickListener.adapter.activity, "Removed Successfully", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
