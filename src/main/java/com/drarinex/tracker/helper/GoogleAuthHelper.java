/*
 * Signs the user in to the tracker with a Google token through SocialAuthHelper's blocking
 * requestLogin and requestRegistration. A null result is success; check turns any other message
 * into an exception. Unrecognized messages become a plain Exception, so callers catch Exception
 * broadly. Registration must pass check before the login is attempted.
 */
package com.drarinex.tracker.helper;

import com.drarinex.tracker.exceptions.GoogleEmailAlreadyExistException;
import com.drarinex.tracker.exceptions.GoogleUserDoesNotExistException;
import com.drarinex.tracker.exceptions.UserNameAlreadyTakenException;
import com.drarinex.tracker.utils.Utils;

/** Tracker login and sign-up with a Google ID token. Blocking: call off the main thread. */
public class GoogleAuthHelper extends SocialAuthHelper {

    public GoogleAuthHelper() {
        super("Google");
    }

    public void login(String googleAccessToken, String scope) throws Exception {
        check(requestLogin(googleAccessToken, scope));
    }

    /** Creates the account, then logs it in. */
    public void registerGoogleUser(String googleAccessToken, String username, boolean needNewsLetter)
            throws Exception {
        check(requestRegistration(googleAccessToken, username, needNewsLetter));
        // The login uses the shared SCOPE constant after a registration that check accepted.
        login(googleAccessToken, SCOPE);
    }

    private void check(String message) throws Exception {
        if (message == null) {
            return;
        }
        // Email is tested before ALREADY_TAKEN, then USER_DOES_NOT_EXIST exactly; anything else
        // reaches the plain Exception below.
        if (Utils.matchesEmailAlreadyTaken(message)) {
            throw new GoogleEmailAlreadyExistException(message);
        } else if (message.contains(ALREADY_TAKEN)) {
            throw new UserNameAlreadyTakenException(message);
        } else if (message.equals(USER_DOES_NOT_EXIST)) {
            throw new GoogleUserDoesNotExistException(message);
        }
        throw new Exception(message);
    }
}
