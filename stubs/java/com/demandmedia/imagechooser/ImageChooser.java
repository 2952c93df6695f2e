/*
 * Stand-in for the maker's image chooser library (com.demandmedia.imagechooser): a dialog with
 * camera (request 11) and gallery (request 12), started from the fragment; onResult scales the
 * picked image to the maximum size and saves it as a JPEG in the app's files.
 */
package com.demandmedia.imagechooser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarinex.tracker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import interfaces.ImageChooseListener;

public class ImageChooser implements Serializable {

    private transient Fragment mFragment;
    private transient ImageChooseListener mListener;
    private transient Typeface mButtonTypeface;
    private String mDirectory;
    private int mQuality = 100;
    private int mButtonTextColor;
    private int mMaxWidth;
    private int mMaxHeight;

    public void setImageChooserListener(ImageChooseListener listener) {
        mListener = listener;
    }

    public void chooseImage(Activity activity) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .positiveText(R.string.chooser_camera).negativeText(R.string.chooser_gallery)
                .positiveColor(mButtonTextColor).negativeColor(mButtonTextColor)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which == DialogAction.POSITIVE) {
                            mFragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 11);
                        } else {
                            mFragment.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 12);
                        }
                    }
                });
        if (mButtonTypeface != null) {
            builder.typeface(mButtonTypeface, null);
        }
        builder.show();
    }

    /** The camera's picture (its "data" extra) or the gallery's content, saved; or onError. */
    public void onResult(Intent data, Activity activity, int requestCode) {
        try {
            Bitmap bitmap;
            if (requestCode == 11) {
                bitmap = data.getParcelableExtra("data");
            } else {
                InputStream in = activity.getContentResolver().openInputStream(data.getData());
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
            if (bitmap == null) {
                throw new IOException("Not an image");
            }
            float scale = Math.min(mMaxWidth / (float) bitmap.getWidth(), mMaxHeight / (float) bitmap.getHeight());
            if (scale > 0 && scale < 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
            File directory = new File(activity.getFilesDir(), mDirectory);
            directory.mkdirs();
            File file = new File(directory, "IMG_" + System.currentTimeMillis() + ".jpg");
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, mQuality, out);
            } finally {
                out.close();
            }
            mListener.onImageChosen(new ImageChosen(file));
        } catch (IOException | RuntimeException e) {
            mListener.onError(new CannotOpenFileException(String.valueOf(e)));
        }
    }

    public static class ImageChooserBuilder {

        private final ImageChooser mChooser = new ImageChooser();

        /** The fragment starts the pickers, gets their results and (as listener) the image. */
        public ImageChooserBuilder(Fragment fragment, String directory) {
            mChooser.mFragment = fragment;
            mChooser.mListener = (ImageChooseListener) fragment;
            mChooser.mDirectory = directory;
        }

        public void setImageQuality(int quality) {
            mChooser.mQuality = quality;
        }

        public void setButtonTextColor(int color) {
            mChooser.mButtonTextColor = color;
        }

        public void setButtonTypeFace(Typeface typeface) {
            mChooser.mButtonTypeface = typeface;
        }

        public void setMaxHeight(int height) {
            mChooser.mMaxHeight = height;
        }

        public void setMaxWidth(int width) {
            mChooser.mMaxWidth = width;
        }

        public ImageChooser build() {
            return mChooser;
        }
    }
}
