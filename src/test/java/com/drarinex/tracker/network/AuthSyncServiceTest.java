/*
 * Robolectric test of the six AuthSyncService entry points against the stub server. AuthWork
 * records each enqueued job and then runs it on a worker thread. A local receiver records, for
 * every login or register broadcast, the action, its first extra key and that key's value. The
 * list of broadcasts and the server's accounts have to match the expected outcomes.
 */
package com.drarinex.tracker.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarinex.stubserver.StubServer;
import com.drarinex.tracker.TestSupport;
import com.drarinex.tracker.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AuthWork.class)
public class AuthSyncServiceTest {

    @Test
    public void sixCallsReachServerAndBroadcast() throws Exception {
        StubServer server = TestSupport.startServer();
        List<String> got = new ArrayList<>();
        IntentFilter filter = new IntentFilter("ACTION_LOGIN");
        filter.addAction("ACTION_REGISTER_FACEBOOK");
        filter.addAction("ACTION_REGISTER_GOOGLE");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast is expected to carry one extra, so the first key and its value
                // describe it.
                got.add(intent.getAction() + " " + intent.getExtras().keySet().iterator().next()
                        + " " + intent.getExtras().get(intent.getExtras().keySet().iterator().next()));
            }
        }, filter);

        AuthSyncService.initiateSignUp("ann", "pw", "ann@x.com", true, true);
        // The sign-up runs alone first, so ann exists on the server before her login is handled.
        AuthWork.run();
        AuthSyncService.initiateLogin("ann", "pw");
        AuthSyncService.initiateFacebookLogin("facebook:bob@x.com");
        AuthSyncService.initiateFacebookSignUp("bob", "facebook:bob@x.com", false);
        AuthSyncService.initiateGoogleLogin("google:cy@x.com");
        AuthSyncService.initiateGoogleSignUp("cy", "google:cy@x.com", true);
        // The other five run in the order they were enqueued, which fixes the order of the
        // broadcasts.
        AuthWork.run();

        String ok = "ACTION_LOGIN PARAM_MESSAGE ACTION_LOGIN";
        // A social login for an account that does not exist yet broadcasts the register action
        // with the token, and the sign-up that follows succeeds.
        assertEquals(Arrays.asList(ok, ok, "ACTION_REGISTER_FACEBOOK PARAM_FACEBOOK_ACCESSTOKEN facebook:bob@x.com",
                ok, "ACTION_REGISTER_GOOGLE PARAM_GOOGLE_ACCESSTOKEN google:cy@x.com", ok), got);
        assertEquals("ann@x.com", server.accounts.get("ann").email);
        // The stored ids drop the "facebook:" and "google:" prefixes of the tokens.
        assertEquals("bob@x.com", server.accounts.get("bob").facebookId);
        assertEquals("cy@x.com", server.accounts.get("cy").googleId);
        assertTrue(Utils.isUserLoggedIn());
        server.stop();
    }
}
