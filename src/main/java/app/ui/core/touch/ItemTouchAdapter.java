/*
 * Adapter callbacks that ItemDragCallback drives with adapter positions during and after a drag.
 */
package app.ui.core.touch;

/**
 * The adapter side of ItemDragCallback: moves while dragging, the drop, and a swiped-away row.
 */
public interface ItemTouchAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

    void onDragEnd();
}
