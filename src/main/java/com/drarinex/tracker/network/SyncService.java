/*
 * Runs diary and profile sync jobs on the background queue of a JobIntentService, where enqueued
 * work is handled one item at a time. A diary sync gathers dirty diary entries, goals and meals
 * from DatabaseManager into one JSON body and POSTs it through Volley. It then blocks on a
 * RequestFuture until the reply arrives. On success it marks the sent rows synchronized and hands
 * each section of the reply to a helper on its own worker thread. It then stores the returned sync
 * key for the next request's "since" parameter and broadcasts completion. Failures broadcast an
 * error, except 401/403, which broadcast a logout instead. The profile actions only delegate to
 * ProfileSyncHelper.
 */
package com.drarinex.tracker.network;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.drarinex.community.util.DateUtil;
import com.drarinex.tracker.application.MyApplication;
import com.drarinex.tracker.database.DatabaseManager;
import com.drarinex.tracker.database.DiaryEntry;
import com.drarinex.tracker.database.Goals;
import com.drarinex.tracker.database.Meal;
import com.drarinex.tracker.database.MealItem;
import com.drarinex.tracker.helper.ExerciseSyncHelper;
import com.drarinex.tracker.helper.FoodMealSyncHelper;
import com.drarinex.tracker.helper.GoalsSyncHelper;
import com.drarinex.tracker.helper.MetricHelper;
import com.drarinex.tracker.helper.WaterSyncHelper;
import com.drarinex.tracker.helper.WeightSyncHelper;
import com.drarinex.tracker.utils.ErrorMessageUtil;
import com.drarinex.tracker.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tracker.commons.Logger;

/**
 * A {@link JobIntentService} subclass for handling diary and profile sync requests
 * in a service on a separate background thread.
 */
public class SyncService extends JobIntentService {
    // Action types
    private static final String DIARY_SYNC = "com.drarinex.tracker.network.action.DIARY_SYNC";
    /**
     * Action strings carried on the Intent so that onHandleWork can pick which job to run.
     */
    private static final String GET_PROFILE = "com.drarinex.tracker.network.action.GET_PROFILE";
    private static final String SYNC_PROFILE = "com.drarinex.tracker.network.action.SYNC_PROFILE";
    /**
     * The same id is passed for every enqueueWork call, so all three actions share one job
     * identity for this service class.
     */
    private static final int JOB_ID = SyncService.class.getSimpleName().hashCode();
    private static final String TAG = SyncService.class.getSimpleName();
    /**
     * Reset at the start of each saveDiaryResponse and read by every worker task to log elapsed
     * seconds, so the timings are measured from the latest response save.
     */
    public static long startTime = Calendar.getInstance(Locale.US).getTimeInMillis();
    /**
     * Starts this service to perform a diary sync. If the service is already
     * performing a task this action will be queued.
     */
    protected static void startActionDiarySync(Context context) {
        Logger.d(TAG, "startActionDiarySync: ");
        Intent intent = new Intent(context, SyncService.class);
        intent.setAction(DIARY_SYNC);
        // Work enqueued here runs later in onHandleWork on the service's background thread, not on
        // the caller's thread.
        enqueueWork(context, SyncService.class, JOB_ID, intent);
    }

    protected static void startActionGetProfile() {
        // The profile actions are dropped silently when no user is logged in; startActionDiarySync
        // has no such check.
        if(!Utils.isUserLoggedIn()){
            return;
        }
        Logger.d(TAG, "startActionGetProfile: ");
        // Uses the application context, so callers need not supply a Context.
        Intent intent = new Intent(MyApplication.getContext(), SyncService.class);
        intent.setAction(GET_PROFILE);
        enqueueWork(MyApplication.getContext(), SyncService.class, JOB_ID, intent);
    }

    protected static void startActionSyncProfile() {
        if(!Utils.isUserLoggedIn()){
            return;
        }
        Logger.d(TAG, "startActionSyncProfile: ");
        Intent intent = new Intent(MyApplication.getContext(), SyncService.class);
        intent.setAction(SYNC_PROFILE);
        enqueueWork(MyApplication.getContext(), SyncService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        final String action = intent.getAction();
        // Any action other than DIARY_SYNC builds a ProfileSyncHelper, and an action that matches
        // neither profile constant then does nothing further.
        if (DIARY_SYNC.equals(action)) {
            handleActionDiarySync();
        } else {
            ProfileSyncHelper profileSyncHelper = new ProfileSyncHelper();
            if (GET_PROFILE.equals(action)) {
                profileSyncHelper.handleActionRequestGetProfile(getApplicationContext());
            } else if (SYNC_PROFILE.equals(action)) {
                profileSyncHelper.handleActionRequestUpdateProfile(getApplicationContext());
            }
        }
    }

    /**
     * Handle action Diary Sync in the provided background thread.
     */
    private void handleActionDiarySync() {
        // Comes back as "" when no key has been saved, and an empty or blank key leaves the URL
        // without a since parameter.
        String syncKey = getLastSyncKey();

        Logger.d(TAG, "SyncService::handleActionDiarySync");

        // fetch dirty entries
        List<DiaryEntry> dirtyData = DatabaseManager.getInstance().getDirtyDiaries();

        String url = Utils.resolveURL("https://www.sync-service.example/service/Sync/Diary/");

        if (syncKey != null && syncKey.trim().length() > 0) {
            // The key is appended as stored. A server key "abc+1" is saved as "abc%2b1" by
            // saveDiaryResponse, so this sends ?since=abc%2b1.
            url = url + "?since=" + syncKey;
        }

        // The future serves as both the success listener and the error listener, and its get()
        // below blocks this thread until Volley delivers one of them.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        // Goals and meals are added into this same object, so the POST carries all three kinds of
        // dirty data in one body.
        JSONObject object = DiaryEntry.serializeDiaryToJSON(dirtyData);

        List<Goals> dirtyGoals = DatabaseManager.getInstance().getDirtyGoals();

        JSONArray array = Goals.serializeToJSON(dirtyGoals);

        try {
            // If this put fails, the request goes without a Goal array, yet dirtyGoals is still
            // passed to markGoalsSynced after a successful reply.
            object.put("Goal", array);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // This adds the "Meals" array to object and returns the dirty meals it added; one whose
        // serializing threw stays dirty. markMealSynced marks the whole returned list.
        List<Meal> dirtyMeals = getDirtyMeals(object);

        Logger.d(TAG, "Syncing Diary Url = " + url);
        JsonObjectRequest request = new JsonRequestOAuth(Request.Method.POST,
                url, object, future, future);

        // Caching is turned off so that every sync reaches the server rather than reusing an
        // earlier reply.
        request.setShouldCache(false);
        // The cast requires the application context to be a MyApplication, which owns the shared
        // Volley request queue.
        MyApplication myApplication = (MyApplication) MyApplication.getContext();

        myApplication.addToRequestQueue(request);

        try {
            // Order after a reply: diary entries and meals are marked synced, then the reply is
            // saved, then goals are marked. saveDiaryResponse catches its own exceptions, so the
            // sent rows stay marked even if saving the reply fails.
            JSONObject response = future.get(); // this is blocking!

            // tag them as synced
            markDataSynced(dirtyData);  // mark entries as synced
            markMealSynced(dirtyMeals);

            // process response
            saveDiaryResponse(response);
            // goals
            markGoalsSynced(dirtyGoals);
            // Started after every successful POST, whether or not saveDiaryResponse managed to
            // store the reply.
            FetchCustomFoodService.startActionFetchID(getApplicationContext());


        } catch (ExecutionException e) {
            // Volley errors arrive wrapped in ExecutionException, so the real error type is read
            // from getCause().
            String error = e.getMessage();
            Logger.e(TAG, "error = " + error);
            Throwable t = e.getCause();
            if (t instanceof VolleyError) {
                NetworkResponse errorResponse = ((VolleyError) t).networkResponse;
                // An unauthorized or forbidden status records a metric and broadcasts a logout,
                // then returns without sending the failure broadcast.
                if (errorResponse != null && (errorResponse.statusCode == 403 || errorResponse.statusCode == 401)) {
                    MetricHelper.getInstance().send403();
                    sendLogOut();
                    return;
                }

                String displayResponseMessage = ErrorMessageUtil.getVolleyResponseMessage(e.getCause());
                if(displayResponseMessage != null) {
                    Logger.e(TAG, displayResponseMessage);
                    MetricHelper.getInstance().logError(TAG, displayResponseMessage);
                }
            }

            // The cause decides the extra text sent with the failure broadcast: a fixed label for
            // auth, timeout and no-connection errors, otherwise the exception message.
            if (e.getCause() instanceof AuthFailureError) {
                Logger.e(TAG, "error = wrong credentials");
                informDiarySyncFailed("AuthFailureError");
            } else if (e.getCause() instanceof TimeoutError) {
                Logger.e(TAG, "error = TimeoutError");
                informDiarySyncFailed("TimeoutError");
            } else if (e.getCause() instanceof NoConnectionError) {
                informDiarySyncFailed("No connection");
            } else {
                informDiarySyncFailed(e.getMessage());
            }
        } catch (InterruptedException e) {
            // An interrupted wait sends the failure broadcast with no extra text.
            e.printStackTrace();
            informDiarySyncFailed(null); // inform failure
        }
    }

    /**
     * Builds one JSON object per dirty meal, with its items, into a "Meals" array on the given
     * object. It returns only the meals that serialized fully, so those alone are later marked
     * synced.
     */
    private List<Meal> getDirtyMeals(JSONObject object) {
        SimpleDateFormat format = DateUtil.createFullDateFormat();
        // Created and modified dates are written in UTC, whatever the device time zone is.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<Meal> dirtyMealsData = DatabaseManager.getInstance().getDirtyMealEntries();

        JSONArray objects = new JSONArray();

        // The loop runs over a copy because failed meals are removed from dirtyMealsData inside
        // it; removing from the list being iterated would throw ConcurrentModificationException.
        for (Meal meal : new ArrayList<>(dirtyMealsData)) {
            JSONObject mealObject = new JSONObject();

            try {
                mealObject.put("modified", format.format(meal.getDateModified()));
                mealObject.put("created", format.format(meal.getDateCreated()));
                // The server receives deletion as 1 or 0, with 1 when a deleted date is set,
                // rather than the date itself.
                int deleted = 0;
                if (meal.getDateDeleted() != null) {
                    deleted = 1;
                }

                mealObject.put("deleted", deleted);
                mealObject.put("guid", meal.getRemoteId());
                mealObject.put("meal_name", meal.getName());
                mealObject.put("cals", meal.getCalories());

                List<MealItem> mealItems;

                mealItems = meal.getMealItems();

                JSONArray mealItemArray = new JSONArray();

                for (MealItem mealItem : mealItems) {
                    JSONObject mealItemObject = new JSONObject();
                    mealItemObject.put("servings", mealItem.getServings());
                    // A meal item whose food or remote id access throws is handled by the general
                    // catch below, which drops the whole meal.
                    mealItemObject.put("item_id", mealItem.getFood().getRemoteId());
                    mealItemArray.put(mealItemObject);
                }

                mealObject.put("items", mealItemArray);

            } catch (JSONException ex) {
                Log.e(TAG, "JSONException " + ex.getMessage());
                MyApplication.getFirebaseCrashlytics().recordException(ex);
                // The half-built mealObject is discarded, and the meal stays dirty locally, so it
                // is offered again on the next sync.
                dirtyMealsData.remove(meal);
                continue;
            } catch (Exception ex) {
                Log.e(TAG, "Exception " + ex.getMessage());
                MyApplication.getFirebaseCrashlytics().recordException(ex);
                dirtyMealsData.remove(meal);
                continue;
            }

            objects.put(mealObject);
        }

        try {
            object.put("Meals", objects);
        } catch (JSONException ex) {
            MyApplication.getFirebaseCrashlytics().recordException(ex);
            ex.printStackTrace();
        }

        return dirtyMealsData;
    }

    /**
     * Sets the flag on each meal in memory and then persists all of them in a single
     * updateMealEntries call.
     */
    private void markMealSynced(List<Meal> meals) {
        /* Mark each item as synced */
        for (Meal entry : meals) {
            entry.setIsSynchronized(true);
        }

        DatabaseManager.getInstance().updateMealEntries(meals);
    }

    private void markGoalsSynced(List<Goals> entries) {
        //mark each item as synced
        for (Goals entry : entries) {
            entry.setIsSynchronized(true);
        }
        // Goals are written back with addOrUpdateGoal, not with an update-only call like the diary
        // and meal lists.
        DatabaseManager.getInstance().addOrUpdateGoal(entries);
    }

    private void markDataSynced(List<DiaryEntry> entries) {
        /* Mark each item as synced */
        for (DiaryEntry entry : entries) {
            entry.setIsSynchronized(true);
        }

        DatabaseManager.getInstance().updateDiaryEntries(entries);

        Logger.d(TAG, "markDataSynced completed");
    }

    /**
     * Reads the sync key first, so a reply without "SyncKey" throws before any worker starts, and
     * nothing is saved and failure is broadcast. Otherwise it runs five section tasks in parallel
     * and waits for them. Only then does it store the key and broadcast completion.
     */
    private void saveDiaryResponse(final JSONObject response) {
        Logger.d(TAG, "saveDiaryResponse " + response);
        startTime = Calendar.getInstance(Locale.US).getTimeInMillis();
        // Five threads for five tasks, so every section starts at once instead of queuing.
        ExecutorService executor = Executors.newFixedThreadPool(5);
        try {

            String syncKey = response.getString("SyncKey");
            // Process meals and food
            Logger.d(TAG, "saveDiaryResponse :: meals");


            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "food thread is running ");
                    JSONArray foodResponse;
                    // Each task catches its own JSONException, so a missing section skips only
                    // that task. A missing "Food" or "Meals" skips both, since they are saved
                    // together.
                    try {
                        foodResponse = response.getJSONArray("Food");
                        Logger.d(TAG, "food response length " + foodResponse.length());
                        JSONArray mealResponse = response.getJSONArray("Meals");
                        Logger.d(TAG, "meals response length " + mealResponse.length());
                        // Food and meals go to one helper together, since meal items refer to
                        // foods by remote id.
                        FoodMealSyncHelper foodMealSyncHelper = new FoodMealSyncHelper(foodResponse, mealResponse);
                        foodMealSyncHelper.save();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    long endTime = Calendar.getInstance(Locale.US).getTimeInMillis();
                    Logger.d(TAG, "food thread  is done ");
                    Logger.d(TAG, " food thread :: Total time taken in  seconds " + (endTime - startTime) / 1000);
                }
            });

            // Process exercise
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "exercise thread is running ");
                    JSONArray fitnessResponse;
                    try {
                        fitnessResponse = response.getJSONArray("Fitness");
                        Logger.d(TAG, "exercise response length " + fitnessResponse.length());
                        new ExerciseSyncHelper().save(fitnessResponse);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Logger.d(TAG, "exercise thread  is done ");
                    long endTime = Calendar.getInstance(Locale.US).getTimeInMillis();
                    Logger.d(TAG, " exercise thread :: Total time taken in  seconds " + (endTime - startTime) / 1000);
                }
            });

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "weighIns thread is running ");
                    JSONArray weightResponse;
                    try {
                        weightResponse = response.getJSONArray("Weight");
                        Logger.d(TAG, "weighIns response length " + weightResponse.length());
                        new WeightSyncHelper().save(weightResponse);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Logger.d(TAG, "weighIns thread  is done ");
                    long endTime = Calendar.getInstance(Locale.US).getTimeInMillis();
                    Logger.d(TAG, " weighIns thread :: Total time taken in  seconds " + (endTime - startTime) / 1000);
                }
            });
            //process water DB
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "water thread is running ");
                    JSONArray waterResponse;
                    try {
                        waterResponse = response.getJSONArray("Water");
                        Logger.d(TAG, "water response length " + waterResponse.length());
                        new WaterSyncHelper().save(waterResponse);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Logger.d(TAG, "water thread  is done ");
                    long endTime = Calendar.getInstance(Locale.US).getTimeInMillis();
                    Logger.d(TAG, " water thread :: Total time taken in  seconds " + (endTime - startTime) / 1000);
                }
            });

            //process goal db
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "Weight Goal thread is running ");

                    try {
                        // Goals is the only section checked with has(); the others rely on the
                        // catch when absent.
                        if (response.has("Goals")) {
                            JSONArray goalsResponse;
                            goalsResponse = response.getJSONArray("Goals");
                            Logger.d(TAG, "goals response length " + goalsResponse.length());
                            new GoalsSyncHelper().save(goalsResponse);
                        } else {
                            Logger.d(TAG, "No Goals found");
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    }
                    Logger.d(TAG, "KKKKK goals thread  is done ");
                    long endTime = Calendar.getInstance(Locale.US).getTimeInMillis();
                    Logger.d(TAG, " goals thread :: Total time taken in  seconds " + (endTime - startTime) / 1000);

                }
            });

            // shutdown accepts no new tasks but lets the five queued ones finish; awaitTermination
            // then blocks for up to one hour.
            executor.shutdown();

            // isDone is false if the hour runs out. The key is still saved and completion still
            // broadcast in that case.
            boolean isDone = executor.awaitTermination(1, TimeUnit.HOURS);
            long endTime = Calendar.getInstance(Locale.US).getTimeInMillis();
            Logger.d(TAG, "Total Sync :: Total time taken in  seconds " + ((endTime - startTime) / 1000));
            Logger.d(TAG, "SyncService Thread is done " + isDone);

            // A raw '+' in a query string decodes as a space, so it is stored already
            // percent-encoded, ready for direct appending in handleActionDiarySync.
            Utils.setPref("PREFS_LAST_SYNC_KEY", syncKey.replace("+", "%2b"));
            informDiarySyncCompleted();
        } catch (Exception e) {
            Logger.e(TAG, "saveDiaryResponse :: Exception" + e.getMessage());
            informDiarySyncFailed(e.getMessage());
        }
    }

    private void informDiarySyncCompleted() {
        // Receivers tell outcomes apart by the PARAM_MESSAGE value on the shared ACTION_MESSAGE
        // broadcast.
        Intent intent = new Intent("ACTION_MESSAGE");
        intent.putExtra("PARAM_MESSAGE", "MESSAGE_DIARY_SYNC_COMPLETED");
        Logger.d(TAG, "informDiarySyncCompleted: ");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Utils.updateWatchFace();
    }

    private void informDiarySyncFailed(String error) {
        Intent intent = new Intent("ACTION_MESSAGE");
        intent.putExtra("PARAM_MESSAGE", "MESSAGE_DIARY_SYNC_ERROR");
        // The extra is added only when there is error text, so receivers must handle it being
        // absent.
        if (error != null) {
            intent.putExtra("PARAM_MESSAGE_EXTRA", error);
        }
        Logger.e(TAG, "informDiarySyncFailed " + error);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private String getLastSyncKey() {
        // A missing preference becomes "", which handleActionDiarySync treats as having no since
        // parameter.
        String savedKey = Utils.getPref("PREFS_LAST_SYNC_KEY", null);
        if (savedKey != null) {
            return savedKey;
        }
        return "";
    }


    private void sendLogOut() {
        // A local broadcast, so only receivers registered with LocalBroadcastManager in this app
        // see the logout request.
        Intent intent = new Intent("com.drarinex.tracker.ACTION_LOGOUT");
        LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(intent);
    }

}
