/*
 * Signs the user in to the tracker with a Facebook token by calling SocialAuthHelper's
 * requestLogin and requestRegistration, both blocking. Each returns null on success or the
 * server's message. check maps that message onto checked exceptions, testing in a fixed order.
 * Registration runs check before logging in, so a refused registration throws without attempting a
 * login.
 */
package com.drarinex.tracker.helper;

import com.drarinex.tracker.exceptions.FacebookEmailAlreadyExistException;
import com.drarinex.tracker.exceptions.FacebookInvalidEmailProviderException;
import com.drarinex.tracker.exceptions.FacebookInvalidTokenException;
import com.drarinex.tracker.exceptions.FacebookUserDoesNotExistException;
import com.drarinex.tracker.exceptions.UserNameAlreadyTakenException;
import com.drarinex.tracker.utils.Utils;

import org.json.JSONException;

import java.util.concurrent.ExecutionException;

/** Tracker login and sign-up with a Facebook access token. Blocking: call off the main thread. */
public class FacebookHelper extends SocialAuthHelper {

    /**
     * "Facebook" is passed to SocialAuthHelper, which uses it for this provider.
     */
    public FacebookHelper() {
        super("Facebook");
    }

    public void login(String facebookAccessToken, String scope) throws InterruptedException,
            ExecutionException, JSONException, FacebookUserDoesNotExistException,
            FacebookEmailAlreadyExistException, FacebookInvalidEmailProviderException,
            FacebookInvalidTokenException, UserNameAlreadyTakenException {
        check(requestLogin(facebookAccessToken, scope));
    }

    /** Creates the account, then logs it in. */
    public void registerFacebookUser(String facebookAccessToken, String username, boolean needNewsLetter)
            throws InterruptedException, ExecutionException, JSONException,
            FacebookUserDoesNotExistException, FacebookEmailAlreadyExistException,
            FacebookInvalidEmailProviderException, FacebookInvalidTokenException,
            UserNameAlreadyTakenException {
        check(requestRegistration(facebookAccessToken, username, needNewsLetter));
        // The login uses the shared SCOPE constant, not a caller-supplied scope.
        login(facebookAccessToken, SCOPE);
    }

    /**
     * A null message means success. Otherwise the tests run in order: email taken, then username
     * containing ALREADY_TAKEN, then an exact USER_DOES_NOT_EXIST, then the provider email text.
     * Anything left becomes FacebookInvalidTokenException.
     */
    private void check(String message) throws FacebookUserDoesNotExistException,
            FacebookEmailAlreadyExistException, FacebookInvalidEmailProviderException,
            FacebookInvalidTokenException, UserNameAlreadyTakenException {
        if (message == null) {
            return;
        }
        // Tested first, so a message that matches the email test and also contains ALREADY_TAKEN
        // still maps to the email exception.
        if (Utils.matchesEmailAlreadyTaken(message)) {
            throw new FacebookEmailAlreadyExistException(message);
        } else if (message.contains(ALREADY_TAKEN)) {
            throw new UserNameAlreadyTakenException(message);
        } else if (message.equals(USER_DOES_NOT_EXIST)) {
            throw new FacebookUserDoesNotExistException(message);
        } else if (message.contains("Invalid email returned from provider")) {
            throw new FacebookInvalidEmailProviderException(message);
        }
        // Because of this catch-all, check never returns normally for a non-null message.
        throw new FacebookInvalidTokenException(message);
    }
}
