/*
 * Stand-in for the maker's image chooser library: a picked image saved to a file.
 */
package com.demandmedia.imagechooser;

import java.io.File;

public class ImageChosen {

    private final File mFile;

    public ImageChosen(File file) {
        mFile = file;
    }

    public File getImageFile() {
        return mFile;
    }
}
