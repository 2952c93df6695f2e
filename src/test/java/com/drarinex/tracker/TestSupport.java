/*
 * Shared helpers for the Robolectric tests. They start a StubServer and point the app's server URL
 * at it, and sign a user in with a token the server issued. They also clear JobIntentService's
 * enqueuer cache and run blocking work on a worker thread while pumping the main looper.
 */
package com.drarinex.tracker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.app.JobIntentService;

import com.drarinex.stubserver.StubServer;
import com.drarinex.tracker.utils.Utils;

import java.lang.reflect.Field;
import java.util.Map;

/** Shared test helpers: the server stand-in, and blocking work run beside the main looper. */
public final class TestSupport {

    public interface Work {
        void run() throws Exception;
    }

    private TestSupport() {
    }

    /** JobIntentService keeps each enqueuer, with the first test's JobScheduler, in a static map. */
    public static void forgetJobEnqueuers() throws Exception {
        // Reflection reaches the private static map; clearing it makes the next enqueue build a
        // new enqueuer bound to the current test's JobScheduler.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    /** Starts the server stand-in and points the app's server setting at it. */
    public static StubServer startServer() throws Exception {
        // Port 0 lets the server choose a free port, so the URL is read from the server after
        // construction.
        StubServer server = new StubServer(0);
        Utils.setPref(Utils.PREF_SERVER_URL, server.getUrl());
        return server;
    }

    /** Runs blocking work on a worker thread while the main looper delivers Volley's answers. */
    public static void runOffMain(final Work work) throws Exception {
        // The one-element array lets the worker hand its exception back to the calling thread.
        final Exception[] error = new Exception[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    work.run();
                } catch (Exception e) {
                    error[0] = e;
                }
            }
        });
        thread.start();
        // Idling while the worker runs delivers the main-thread callbacks it waits on; without
        // this, the worker would wait forever. The 5 ms sleep keeps the loop from spinning.
        while (thread.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // A final idle delivers anything posted just before the worker ended; a captured exception
        // is then rethrown on the test thread.
        shadowOf(Looper.getMainLooper()).idle();
        if (error[0] != null) {
            throw error[0];
        }
    }

    /** Adds an account and saves a token of it as the logged-in user's. */
    public static void logIn(StubServer server, String username) {
        // The account gets an address and a password built from fixed parts, and the token issued
        // for it becomes the app's saved access token.
        server.addAccount(username, username + "@example.com", "secret");
        Utils.getOAuth().saveAccessToken(server.issueToken(username));
    }
}
