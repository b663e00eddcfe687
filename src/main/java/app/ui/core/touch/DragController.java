/*
 * Lets a row's holder ask the screen's ItemTouchHelper to begin dragging that row.
 */
package app.ui.core.touch;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Starts dragging a row, e.g. from its long-click listener.
 */
public interface DragController {
    void startDrag(RecyclerView.ViewHolder viewHolder);
}
