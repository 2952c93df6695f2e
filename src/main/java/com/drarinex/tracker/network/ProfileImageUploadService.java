/*
 * A JobIntentService that reads the picture file whole and POSTs its bytes with the saved OAuth
 * token. It blocks until the server answers. It then broadcasts "SUCCESS" or the exception text
 * under the key TAG. The static sRunning flag, set at enqueue and cleared before the broadcast,
 * lets screens ask isRunning() whether an upload is pending.
 */
package com.drarinex.tracker.network;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.drarinex.tracker.application.MyApplication;
import com.drarinex.tracker.helper.MetricHelper;
import com.drarinex.tracker.utils.Utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * Uploads the profile picture file (JPEG) and broadcasts "ACTION_PROFILE_IMAGE_UPLOAD" with
 * "SUCCESS" or the error under this class's simple name.
 */
public class ProfileImageUploadService extends JobIntentService {

    private static final String TAG = ProfileImageUploadService.class.getSimpleName();
    private static final String URL = "https://www.tracker.example/service/profile/image/";

    /** From the start until the result is broadcast. */
    private static volatile boolean sRunning;

    public static void startUpload(Context context, String path) {
        // Set before enqueueing, so isRunning() is already true while the job waits in the queue.
        sRunning = true;
        enqueueWork(context, ProfileImageUploadService.class, TAG.hashCode(),
                new Intent(context, ProfileImageUploadService.class).putExtra("PROFILE_PICTURE_PATH", path));
    }

    public static boolean isRunning() {
        return sRunning;
    }

    /** Blocking. */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Set again for the case where the job runs without startUpload.
        sRunning = true;
        String result = "SUCCESS";
        try {
            File file = new File(intent.getStringExtra("PROFILE_PICTURE_PATH"));
            // The whole file is held in memory; its length is cast to int for the array size.
            final byte[] image = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                // readFully fills the array exactly or throws EOFException, which the IOException
                // catch covers.
                in.readFully(image);
            } finally {
                // Closed in finally, so a failed read still releases the file.
                in.close();
            }
            RequestFuture<String> future = RequestFuture.newFuture();
            StringRequestOAuth request = new StringRequestOAuth(Request.Method.POST, Utils.resolveURL(URL), future, future) {
                @Override
                public byte[] getBody() {
                    return image;
                }

                @Override
                public String getBodyContentType() {
                    return "image/jpeg";
                }
            };
            request.setShouldCache(false);
            ((MyApplication) MyApplication.getContext()).addToRequestQueue(request);
            // Only completion matters; the reply text is discarded, and an error becomes
            // ExecutionException.
            future.get();
        } catch (IOException | ExecutionException | InterruptedException e) {
            MetricHelper.getInstance().logError(TAG, "Upload failed " + e);
            // The broadcast then carries the exception's string in place of "SUCCESS".
            result = String.valueOf(e);
        }
        // Cleared before broadcasting, so a receiver that checks isRunning() sees false.
        sRunning = false;
        // The result is stored under TAG, the class's simple name.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_PROFILE_IMAGE_UPLOAD").putExtra(TAG, result));
    }
}
