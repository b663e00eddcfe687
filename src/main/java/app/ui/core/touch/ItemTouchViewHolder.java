/*
 * Holder callbacks that ItemDragCallback calls at pickup and at release.
 */
package app.ui.core.touch;

/**
 * A row that is told when it is picked up and when it is let go.
 */
public interface ItemTouchViewHolder {
    void onItemSelected();

    void onItemClear();
}
