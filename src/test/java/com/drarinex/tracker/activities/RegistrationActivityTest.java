/*
 * Drives the registration screen through its form and checks what each sign-up leaves on the stub
 * server and in preferences. signUp fills the username, types username plus "@x.com" into each
 * field id it is given, clicks the button and runs AuthWork, whose lastStarted intent shows where
 * the screen went next. One test reaches the screen from the welcome screen's sign-up button; the
 * other opens it in social mode with a Google token.
 */
package com.drarinex.tracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarinex.stubserver.StubServer;
import com.drarinex.tracker.R;
import com.drarinex.tracker.TestSupport;
import com.drarinex.tracker.network.AuthWork;
import com.drarinex.tracker.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AuthWork.class)
public class RegistrationActivityTest {

    private RegistrationActivity mActivity;

    private void signUp(String username, int... fields) throws Exception {
        ((EditText) mActivity.findViewById(R.id.registration_username)).setText(username);
        for (int field : fields) {
            ((EditText) mActivity.findViewById(field)).setText(username + "@x.com");
        }
        mActivity.findViewById(R.id.registration_button).performClick();
        AuthWork.run();
    }

    @Test
    public void signUpFromWelcome() throws Exception {
        StubServer server = TestSupport.startServer();
        server.addAccount("ann", "ann@x.com", "pw");
        Robolectric.buildActivity(WelcomeActivity.class).setup().get().findViewById(R.id.sign_up_btn).performClick();
        // The screen is built from the intent the welcome button actually started, so it gets
        // whatever extras that button put on it.
        mActivity = Robolectric.buildActivity(RegistrationActivity.class, AuthWork.lastStarted()).setup().get();
        mActivity.findViewById(R.id.registration_terms).performClick();
        signUp("ann", R.id.registration_email, R.id.registration_password);
        // The snackbar text is read only after the main looper has idled.
        shadowOf(Looper.getMainLooper()).idle();
        TextView snackbar = mActivity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("The username ann is already taken.", snackbar.getText().toString());

        // This retry happens on the same screen after the refusal. "bob" was never added to the
        // server, so this time the account is created.
        signUp("bob", R.id.registration_email, R.id.registration_password);
        assertEquals(RegistrationActivity.class.getSimpleName(), AuthWork.lastStarted().getStringExtra("source"));
        assertEquals("bob@x.com", server.accounts.get("bob").password);
        assertTrue(Utils.getPref("PENDING_SIGNUP_FLOW", false));
        server.stop();
    }

    @Test
    public void socialModeAsksOnlyUsername() throws Exception {
        StubServer server = TestSupport.startServer();
        Intent intent = new Intent().putExtra("REGISTRATION_MODE_SOCIAL", 1)
                .putExtra("PARAM_GOOGLE_ACCESSTOKEN", "google:dee@x.com");
        mActivity = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
        // In social mode the email field is gone, and signUp below passes no field ids, so only
        // the username is typed.
        assertEquals(View.GONE, mActivity.findViewById(R.id.registration_email).getVisibility());
        signUp("dee");
        assertEquals(ShowProfileActivity.class.getName(), AuthWork.lastStarted().getComponent().getClassName());
        assertEquals("dee@x.com", server.accounts.get("dee").googleId);
        server.stop();
    }
}
