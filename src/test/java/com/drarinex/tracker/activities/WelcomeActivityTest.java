/*
 * Checks where the welcome screen sends a user: on start, by stored profile and first-time flags;
 * after sign-in, by what the stub server knows of a Facebook or Google account. start builds the
 * screen, next reads the class of the intent AuthWork last recorded, and signIn answers a login
 * button's result request with RESULT_OK and then runs AuthWork. The account a sign-in yields is
 * set beforehand through the SETTING_ACCOUNT pref of LoginManager or Auth.
 */
package com.drarinex.tracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.drarinex.stubserver.StubServer;
import com.drarinex.tracker.R;
import com.drarinex.tracker.TestSupport;
import com.drarinex.tracker.database.DatabaseManager;
import com.drarinex.tracker.database.Profile;
import com.drarinex.tracker.home.view.MainActivity;
import com.drarinex.tracker.network.AuthWork;
import com.drarinex.tracker.utils.Utils;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AuthWork.class)
public class WelcomeActivityTest {

    private static WelcomeActivity start(Intent intent) {
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    private static String next() {
        // This throws a NullPointerException when AuthWork recorded no start, because lastStarted
        // then returns null.
        return AuthWork.lastStarted().getComponent().getClassName();
    }

    /** Clicks the button and returns the sign-in stand-in's request as its OK result. */
    private static WelcomeActivity signIn(WelcomeActivity activity, int button) throws Exception {
        activity.findViewById(button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The request intent is passed back as the result data as well as the request.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, request.intent);
        AuthWork.run();
        return activity;
    }

    @Test
    public void startRoutesByProfile() {
        assertFalse(start(null).isFinishing());
        assertTrue(ShadowLog.getLogsForTag("MetricHelper").stream().anyMatch(l -> l.msg.equals("View - Welcome Screen")));

        // From here on, each step keeps the profile and prefs of the step before, so their order
        // matters. A profile without the first-time flags finishes the screen into the profile
        // screen.
        Profile profile = new Profile();
        profile.setUsername("ann");
        DatabaseManager.getInstance().addOrUpdateProfile(profile);
        assertTrue(start(null).isFinishing());
        assertEquals(ShowProfileActivity.class.getName(), next());

        Utils.setPref("DID_SHOW_PROFILE_FIRST_TIME", true);
        Utils.setPref("DID_SHOW_COMPLETE_GOAL_SELECTION", true);
        start(null);
        assertEquals(MainActivity.class.getName(), next());
        // A community push intent's "id" is carried into the next intent as the post id extra.
        start(new Intent().putExtra("collapse_key", "community").putExtra("id", "7"));
        assertEquals("7", AuthWork.lastStarted().getStringExtra("EXTRA_COMMUNITY_PUSH_NOTIFICATION_POST_ID"));

        // With COPPA_REQUIRED set, the screen stays open, shows a dialog and starts nothing, even
        // though the profile and flags above would route to main.
        Utils.setPref("COPPA_REQUIRED", true);
        assertFalse(start(null).isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(AuthWork.lastStarted());
    }

    @Test
    public void unknownFacebookAccountGoesToSocialRegistration() throws Exception {
        StubServer server = TestSupport.startServer();
        Utils.setPref(LoginManager.SETTING_ACCOUNT, "bob@x.com");
        signIn(start(null), R.id.facebook_login_button);
        Intent next = AuthWork.lastStarted();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("REGISTRATION_MODE_SOCIAL", -1));
        assertEquals("facebook:bob@x.com", next.getStringExtra("PARAM_FACEBOOK_ACCESSTOKEN"));
        server.stop();
    }

    @Test
    public void facebookEmailAlreadyTakenShowsDialog() throws Exception {
        StubServer server = TestSupport.startServer();
        // "ann" exists by email but has no facebookId, unlike the account at the cancelled-Google
        // test. The login is therefore refused with a dialog naming the email, and the screen
        // stays open.
        server.addAccount("ann", "ann@x.com", "pw");
        Utils.setPref(LoginManager.SETTING_ACCOUNT, "ann@x.com");
        assertFalse(signIn(start(null), R.id.facebook_login_button).isFinishing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && dialog.getContentView().getText().toString().startsWith("ann@x.com"));
        server.stop();
    }

    @Test
    public void facebookAccountWithoutEmailShowsNoEmailDialog() throws Exception {
        StubServer server = TestSupport.startServer();
        // "dan" is not in email form, which brings up the no-email dialog.
        Utils.setPref(LoginManager.SETTING_ACCOUNT, "dan");
        WelcomeActivity activity = signIn(start(null), R.id.facebook_login_button);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.auth_no_email_message), dialog.getContentView().getText().toString());
        server.stop();
    }

    @Test
    public void cancelledGoogleSignInLeavesAFacebookLoginToFacebook() throws Exception {
        StubServer server = TestSupport.startServer();
        server.addAccount("ann", "ann@x.com", "pw").facebookId = "ann@x.com";
        Utils.setPref(LoginManager.SETTING_ACCOUNT, "ann@x.com");
        WelcomeActivity activity = start(null);
        activity.findViewById(R.id.google_login_button).performClick();
        // The Google request is answered with RESULT_CANCELED and no data, before the Facebook
        // sign-in runs on the same screen.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        AuthWork.lastStarted();
        signIn(activity, R.id.facebook_login_button);
        int profileScreens = 0;
        // Every activity started on the application is drained and the profile screens are
        // counted, so a second start caused by the cancelled Google attempt would show as 2.
        for (Intent next; (next = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(ShowProfileActivity.class.getName())) profileScreens++;
        }
        assertEquals(1, profileScreens);
        assertEquals("LOGIN_MODE_FACEBOOK", Utils.getPref("LOGIN_MODE", ""));
        server.stop();
    }

    @Test
    public void googleSignInLogsIn() throws Exception {
        StubServer server = TestSupport.startServer();
        // cy's googleId matches the Google account set below, so sign-in finds an existing user.
        server.addAccount("cy", "cy@x.com", "pw").googleId = "cy@x.com";
        Utils.setPref(Auth.SETTING_ACCOUNT, "cy@x.com");
        signIn(start(null), R.id.google_login_button);
        assertEquals(ShowProfileActivity.class.getName(), next());
        assertTrue(Utils.isUserLoggedIn());
        server.stop();
    }
}
