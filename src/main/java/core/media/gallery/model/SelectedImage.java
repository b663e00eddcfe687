/*
 * An immutable record of one pick: all three values are set in the constructor and only read
 * afterwards, so a pick keeps the indexes it was made from.
 */
package core.media.gallery.model;

/**
 * One pick: the folder and picture indexes it came from and the picture's file path.
 */
public class SelectedImage {
    private int folderIndex;
    private int fileIndex;
    private String filepath;

    public SelectedImage(int folderIndex, int fileIndex, String filepath) {
        this.folderIndex = folderIndex;
        this.fileIndex = fileIndex;
        this.filepath = filepath;
    }

    public int getFolderIndex() {
        return folderIndex;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public String getFilepath() {
        return filepath;
    }
}
