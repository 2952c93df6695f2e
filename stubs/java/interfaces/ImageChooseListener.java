/*
 * Stand-in for the maker's image chooser library: the listener of an ImageChooser.
 */
package interfaces;

import com.demandmedia.imagechooser.ImageChosen;

public interface ImageChooseListener {

    void onImageChosen(ImageChosen image);

    void onError(Exception reason);
}
