/*
 * Crops a picked picture to a centred square, writes it back over its source file and hands that
 * file to the upload service. The bitmap is decoded once in onCreate, and the tap reuses it with
 * the same path.
 */
package com.drarinex.tracker.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.drarinex.tracker.R;
import com.drarinex.tracker.network.ProfileImageUploadService;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shows the picked picture (extra PROFILE_PICTURE_PATH); "Use photo" crops its centred square,
 * saves it over that file and starts the upload.
 */
public class ProfileCropActivity extends DrariNexActionBarActivity {

    private String mPath;
    private Bitmap mPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPath = getIntent().getStringExtra("PROFILE_PICTURE_PATH");
        mPicture = BitmapFactory.decodeFile(mPath);
        // decodeFile returns null for a missing or undecodable file, and the screen then closes
        // before any layout is set.
        if (mPicture == null) {
            Toast.makeText(this, R.string.could_not_open_file, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_profile_crop);
        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(mPicture);
        findViewById(R.id.crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndUpload();
            }
        });
    }

    private void cropAndUpload() {
        int width = mPicture.getWidth();
        int height = mPicture.getHeight();
        int side = Math.min(width, height);
        // With a 4000×3000 picture, side is 3000, the left offset is (4000−3000)/2 = 500 and the
        // top offset is 0.
        Bitmap square = Bitmap.createBitmap(mPicture, (width - side) / 2, (height - side) / 2, side, side);
        try {
            OutputStream out = new FileOutputStream(mPath);
            try {
                // Always JPEG at quality 90, whatever format the source file had.
                square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                // Closed in finally, so the file handle is released even if compress throws.
                out.close();
            }
        } catch (IOException e) {
            Toast.makeText(this, R.string.could_not_open_file, Toast.LENGTH_SHORT).show();
            // If the write fails, the screen stays open and nothing is uploaded.
            return;
        }
        ProfileImageUploadService.startUpload(this, mPath);
        finish();
    }
}
