/*
 * A mutable folder entry whose name and picture list are filled through its setters.
 */
package core.media.gallery.model;

import java.util.ArrayList;

/**
 * A folder of pictures: its absolute path and the pictures in it.
 */
public class ImageFolder {
    private String folderName;
    /**
     * Starts as an empty list rather than null; the getter hands out this same list, so adding to
     * it changes the folder.
     */
    private ArrayList<ImageDatum> imageDatumModels = new ArrayList<>();

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public ArrayList<ImageDatum> getImageDatumModels() {
        return imageDatumModels;
    }

    public void setImageDatumModels(ArrayList<ImageDatum> imageDatumModels) {
        this.imageDatumModels = imageDatumModels;
    }
}
