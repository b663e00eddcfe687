/*
 * Asks for confirmation before deleting a downloaded video row of DownloadVideoAdapter. On Yes it
 * passes itself to RemoveConfirmListener, so the adapter and position travel with it; No only
 * cancels the dialog.
 */
package app.ui.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

class RemoveClickListener implements View.OnClickListener {

    final DownloadVideoAdapter adapter;
    /**
     * Row index captured at bind time, used later to look up the video.
     */
    final int position;

    RemoveClickListener(DownloadVideoAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
        builder.setTitle("Remove Video");
        builder.setMessage("Do you want to delete video?");

        builder.setPositiveButton("Yes", new RemoveConfirmListener(this));
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }
}
