/*
 * Deletes a custom food on the server and reports the outcome to a Messenger supplied by the
 * caller. startActionDeleteCustomFood packs the food id and the Messenger into an Intent and
 * enqueues it. onHandleWork then posts a form with _method=DELETE on the worker thread and blocks
 * on a RequestFuture. On success the id is also dropped from the JSON set of custom food ids kept
 * in preferences, and the reply Message has arg1 set to 1; an execution error sets it to 0.
 */
package com.drarinex.tracker.network;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.core.app.JobIntentService;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarinex.tracker.application.MyApplication;
import com.drarinex.tracker.helper.MetricHelper;
import com.drarinex.tracker.utils.ErrorMessageUtil;
import com.drarinex.tracker.utils.Utils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import tracker.commons.Logger;

/**
 * <p/>
 * Constructs and enqueue Delete Custom Food OAuth request. All parameters required to make
 * the request is encapsulated in the Intent which will be passed into {@link #onHandleWork(android.content.Intent)}
 * method. It provides method to {@link DeleteCustomFoodService#startActionDeleteCustomFood(android.content.Context, String, Messenger)}
 * which can be passed an intent to onHandleWork() to make the service construct and enqueue request.
 * Passes a messenger object, which is used to inform the client in response.
 *
 */
public class DeleteCustomFoodService extends JobIntentService {

    private static final String ACTION_DELETE = "com.drarinex.tracker.network.action.ACTION_DELETE";

    private static final String EXTRA_PARAM_FOOD_ID = "com.drarinex.tracker.network.extra.EXTRA_PARAM_FOOD_ID";
    private static final String EXTRA_MESSENGER = "com.drarinex.tracker.EXTRA_MESSENGER";
    /**
     * Derived from the class name, so every enqueue of this service uses the same job id, as
     * JobIntentService requires.
     */
    private static final int JOB_ID = DeleteCustomFoodService.class.getSimpleName().hashCode();
    private static final String TAG = DeleteCustomFoodService.class.getSimpleName();

    /**
     * Enqueues deletion of the custom food with the given id. The result is sent
     * to the given messenger.
     *
     * @see JobIntentService
     */
    public static void startActionDeleteCustomFood(Context context, String foodId, Messenger messenger) {
        Intent intent = new Intent(context, DeleteCustomFoodService.class);
        intent.setAction(ACTION_DELETE);
        intent.putExtra(EXTRA_PARAM_FOOD_ID, foodId);
        intent.putExtra(EXTRA_MESSENGER, messenger);
        enqueueWork(context, DeleteCustomFoodService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        final String action = intent.getAction();
        if (ACTION_DELETE.equals(action)) {
            final String foodID = intent.getStringExtra(EXTRA_PARAM_FOOD_ID);
            // The Messenger arrives as a Parcelable extra and is the only channel back to the
            // caller.
            Messenger messenger = intent.getParcelableExtra(EXTRA_MESSENGER);
            handleActionDelete(foodID, messenger);

        }
    }

    private void handleActionDelete(final String foodID, Messenger messenger) {

        // The future is both the listener and the error listener, so future.get blocks until
        // Volley answers.
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequestOAuth stringRequestOAuth = new StringRequestOAuth(Request.Method.POST,
                Utils.resolveURL("https://www.tracker.example" +
                        "/service/food/custom/"), future, future) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("item_id", foodID);
                // The request goes out as a POST; the _method field names DELETE and item_id names
                // the food.
                params.put("_method", "DELETE");

                return params;
            }
        };
        stringRequestOAuth.setShouldCache(false);

        MyApplication app = (MyApplication) MyApplication.getContext();
        app.addToRequestQueue(stringRequestOAuth);

        // what is 0 for every outcome, so the result travels only in arg1.
        Message message = Message.obtain(null, 0);
        try {
            // The response body is not inspected; any reply that is not an error counts as
            // success.
            String response = future.get();
            Set<String> customFoodIds = new HashSet<>();

            // Stored ids are a JSON array of strings. For example, ["12","34"] minus "12" is saved
            // back as ["34"]. With nothing stored, the empty set is used, so an empty array is
            // written.
            String idsJson = Utils.getPref("PREF_CUSTOM_FOOD_IDS", null);
            if (idsJson != null) {
                Type collectionType = new TypeToken<HashSet<String>>() {
                }.getType();
                customFoodIds = new Gson().fromJson(idsJson, collectionType);
            }
            customFoodIds.remove(foodID);
            idsJson = new Gson().toJson(customFoodIds);
            Utils.setPref("PREF_CUSTOM_FOOD_IDS",idsJson);

            message.arg1 = 1;

        } catch (ExecutionException e) {

            Logger.e(TAG, "error = " + e.getMessage());

            String responseMessage = null;
            Throwable cause = e.getCause();
            // When the failure is a Volley error with a readable response body, that body is
            // logged as well.
            if (e.getCause() instanceof VolleyError) {
                responseMessage = ErrorMessageUtil.getVolleyResponseMessage(e
                        .getCause());
                if (responseMessage != null) {
                    Logger.e(TAG, responseMessage);
                }
            }
            MetricHelper.getInstance().logError(TAG, e.getMessage());

            if (cause instanceof AuthFailureError) {
                Logger.e(TAG, "error = wrong credentials");

            }

            message.arg1 = 0;
        } catch (InterruptedException e) {
            MetricHelper.getInstance().logError(TAG, e.getMessage());
            Logger.e(TAG, "InterruptedException " + e.getMessage());
            String responseMessage = ErrorMessageUtil.getVolleyResponseMessage(e.getCause());
            if (responseMessage != null) {
                Logger.e(TAG, responseMessage);
            }
        }

        try {
            // Sent once, whatever the outcome; a RemoteException from a receiver that is gone is
            // only printed.
            messenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
