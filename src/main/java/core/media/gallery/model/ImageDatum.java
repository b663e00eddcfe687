/*
 * A plain holder built once with its path, flag and count; afterwards only the count changes, by
 * one per countadd or countremove call.
 */
package core.media.gallery.model;

/**
 * One picture of a gallery folder; count is how many times it is in the current picks.
 */
public class ImageDatum {
    private String imagePath;
    private boolean selected;
    private int count;

    public ImageDatum(String imagePath, boolean selected, int count) {
        this.imagePath = imagePath;
        this.selected = selected;
        this.count = count;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getCount() {
        return count;
    }

    public void countadd() {
        count++;
    }

    public void countremove() {
        count--;
    }
}
