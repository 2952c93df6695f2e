package com.drarinex.community;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drarinex.lsoauth.oauth.LSOAuth;
import com.drarinex.stubserver.StubServer;
import com.drarinex.tracker.application.MyApplication;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Community test helpers: a signed-in user, and waiting for the stand-in's answers. */
public final class CommunityTestSupport {

    private CommunityTestSupport() {
    }

    /** Makes the account and saves its token as the app's signed-in user. */
    public static void signIn(StubServer server, String username) {
        server.addAccount(username, username + "@example.com", "pw");
        new LSOAuth("unused", MyApplication.getContext()).saveAccessToken(server.issueToken(username));
    }

    /** Runs the main looper (and its frames) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(5);
        }
        fail("timed out");
    }
}
