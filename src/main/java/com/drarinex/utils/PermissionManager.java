/*
 * A process-wide singleton, created lazily under a lock, that checks camera and storage grants
 * through ContextCompat and requests the photo-upload set as one batch.
 */
package com.drarinex.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/** The runtime permissions of a photo upload: camera and storage. */
public class PermissionManager {

    /**
     * The set a photo upload needs; requestPermissionToUploadPhotoIfRequired checks each
     * permission in this order.
     */
    private static final String[] PHOTO_UPLOAD = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private static PermissionManager sInstance;

    public static synchronized PermissionManager getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionManager();
        }
        return sInstance;
    }

    public boolean hasCameraPermission(Context context) {
        return granted(context, Manifest.permission.CAMERA);
    }

    public boolean hasExternalStorageWritePermission(Context context) {
        return granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean hasExternalStorageReadPermission(Context context) {
        return granted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** True when all are granted; else asks the activity for the missing ones (request 110), false. */
    public boolean requestPermissionToUploadPhotoIfRequired(Activity activity) {
        // Only missing permissions are collected: with camera granted and storage refused, the two
        // storage permissions are requested.
        List<String> missing = new ArrayList<>();
        for (String permission : PHOTO_UPLOAD) {
            if (!granted(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // The request is asynchronous and its answer arrives in the activity's
        // onRequestPermissionsResult with code 110, so after a false result the caller continues
        // from there.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 110);
        return false;
    }

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
