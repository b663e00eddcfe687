/*
 * Works depth first over the tree under dir.
 */
package storage.file.util.cleanup;

import java.io.File;

/**
 * Empties a directory: everything inside it is deleted, the directory itself stays.
 */
public class DirectoryCleaner {

    public static void clean(File dir) {
        File[] children = dir.listFiles();
        // listFiles gives null when dir is not a directory or cannot be read, so such a dir is
        // left as it is.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // The subdirectory is emptied first because delete fails on a directory that still
                // holds files; a failed delete is not reported.
                clean(child);
            }
            child.delete();
        }
    }
}
