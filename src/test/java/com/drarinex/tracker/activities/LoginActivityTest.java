/*
 * Walks through a login from the welcome screen against a StubServer, with AuthWork installed as a
 * Robolectric shadow. The test reads started intents through AuthWork.lastStarted and advances
 * login work with AuthWork.run. It checks the error for an empty username, the snackbar and
 * staying put on a wrong password, and that a correct password starts the next screen with
 * LoginActivity as its source.
 */
package com.drarinex.tracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.drarinex.stubserver.StubServer;
import com.drarinex.tracker.R;
import com.drarinex.tracker.TestSupport;
import com.drarinex.tracker.network.AuthWork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AuthWork.class)
public class LoginActivityTest {

    @Test
    public void logInFromWelcome() throws Exception {
        StubServer server = TestSupport.startServer();
        server.addAccount("ann", "ann@x.com", "pw");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.log_in_btn).performClick();
        // LoginActivity is built from the intent the welcome button started, as the system would
        // do.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, AuthWork.lastStarted()).setup().get();
        EditText username = activity.findViewById(R.id.login_username);
        EditText password = activity.findViewById(R.id.login_password);

        activity.findViewById(R.id.login_button).performClick();
        // With both fields empty, the click sets an error on the username field.
        assertNotNull(username.getError());

        username.setText("ann");
        password.setText("wrong");
        activity.findViewById(R.id.login_button).performClick();
        AuthWork.run();
        // Idling shows the snackbar posted by the failed response.
        shadowOf(Looper.getMainLooper()).idle();
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("The user name or password is incorrect.", snackbar.getText().toString());
        assertFalse(activity.isFinishing());
        // A failed login starts no activity, so lastStarted is null.
        assertNull(AuthWork.lastStarted());

        password.setText("pw");
        activity.findViewById(R.id.login_button).performClick();
        AuthWork.run();
        // On success, the started intent carries a source extra naming LoginActivity.
        assertEquals(LoginActivity.class.getSimpleName(), AuthWork.lastStarted().getStringExtra("source"));
        server.stop();
    }
}
