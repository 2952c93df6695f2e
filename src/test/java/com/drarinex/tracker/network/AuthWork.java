/*
 * Robolectric shadow of the job scheduler implementation that also adds every enqueued work intent
 * to a static list shared by all instances and tests. run() drains that list through one
 * AuthSyncService, while take() removes the intents aimed at another service so a test can run
 * them itself. lastStarted() returns the newest activity start and discards the older ones still
 * queued.
 */
package com.drarinex.tracker.network;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import com.drarinex.tracker.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Test shadow of the job scheduler that keeps the enqueued work, so a test can run the
 * AuthSyncService work its screens start, or take out another service's (Robolectric only records the job).
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class AuthWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    /**
     * The list is static and is emptied only by run() and take(), so work left by one test is
     * still there for the next.
     */
    private static final List<Intent> sWork = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        // The intent is recorded first, and the call is then delegated so Robolectric still keeps
        // its own record of the job.
        sWork.add(work.getIntent());
        return super.enqueue(job, work);
    }

    /** Runs the enqueued work on a worker thread, as the scheduler would. */
    public static void run() throws Exception {
        AuthSyncService service = Robolectric.setupService(AuthSyncService.class);
        // The loop checks the list again after each item, so work enqueued while an intent is
        // handled also runs.
        while (!sWork.isEmpty()) {
            Intent intent = sWork.remove(0);
            TestSupport.runOffMain(() -> service.onHandleWork(intent));
        }
    }

    /** Takes out the work enqueued for another service, for the test to run it. */
    public static List<Intent> take(Class<?> service) {
        List<Intent> taken = new ArrayList<>();
        // Iterates over a copy because matching intents are removed from sWork during the loop.
        // Intent does not override equals, so remove() matches the same object.
        for (Intent intent : new ArrayList<>(sWork)) {
            if (intent.getComponent().getClassName().equals(service.getName()) && sWork.remove(intent)) {
                taken.add(intent);
            }
        }
        return taken;
    }

    /** The last activity started since the previous call (Robolectric hands out the newest first). */
    public static Intent lastStarted() {
        Intent last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Older starts are drained so the next call sees only activities started after this one.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        return last;
    }
}
