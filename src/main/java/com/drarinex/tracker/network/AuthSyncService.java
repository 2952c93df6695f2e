/*
 * Runs email, Facebook and Google login and sign-up off the main thread. The static initiate
 * methods pack their arguments into an Intent tagged with an action string and enqueue it under
 * one shared job id. onHandleWork then dispatches on that action to a blocking handler. Each
 * handler ends by broadcasting a local "ACTION_LOGIN" Intent whose PARAM_MESSAGE is the literal
 * "ACTION_LOGIN" on success or an error text on failure. A social login for an unknown user
 * instead broadcasts a register request that carries the token back, which can be answered with
 * the matching sign-up initiate method. Email sign-up first gets a registration token, then posts
 * the form, then logs in with the same credentials.
 */
package com.drarinex.tracker.network;

import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.drarinex.lsoauth.oauth.LSOAuth;
import com.drarinex.tracker.application.MyApplication;
import com.drarinex.tracker.exceptions.FacebookEmailAlreadyExistException;
import com.drarinex.tracker.exceptions.FacebookInvalidEmailProviderException;
import com.drarinex.tracker.exceptions.FacebookInvalidTokenException;
import com.drarinex.tracker.exceptions.FacebookUserDoesNotExistException;
import com.drarinex.tracker.exceptions.GoogleEmailAlreadyExistException;
import com.drarinex.tracker.exceptions.GoogleUserDoesNotExistException;
import com.drarinex.tracker.exceptions.UserNameAlreadyTakenException;
import com.drarinex.tracker.helper.FacebookHelper;
import com.drarinex.tracker.helper.GoogleAuthHelper;
import com.drarinex.tracker.helper.MetricHelper;
import com.drarinex.tracker.utils.ErrorMessageUtil;
import com.drarinex.tracker.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import tracker.commons.Logger;

/**
 * A {@link JobIntentService} that handles login and sign-up requests
 * (email, Facebook and Google) on a background thread and broadcasts the result.
 */
public class AuthSyncService extends JobIntentService {

    /**
     * Action strings that select the handler in onHandleWork; each initiate method sets exactly
     * one of them, and an Intent with any other action is ignored.
     */
    private static final String LOGIN = "com.drarinex.tracker.network.action.LOGIN";
    private static final String SIGNUP = "com.drarinex.tracker.network.action.SIGNUP";
    private static final String LOGIN_FACEBOOK = "com.drarinex.tracker.network.action.LOGIN_FACEBOOK";
    private static final String SIGNUP_FACEBOOK = "com.drarinex.tracker.network.action.SIGNUP_FACEBOOK";
    private static final String LOGIN_GOOGLE = "com.drarinex.tracker.network.action.LOGIN_GOOGLE";
    private static final String SIGNUP_GOOGLE = "com.drarinex.tracker.network.action.SIGNUP_GOOGLE";

    /**
     * Extra keys written by the initiate methods and read back in onHandleWork; a key must match
     * on both sides character for character, or the read returns null or the default.
     */
    private static final String EXTRA_USERNAME = "com.drarinex.tracker.network.extra.USERNAME";
    private static final String EXTRA_EMAIL = "com.drarinex.tracker.network.extra.EMAIL";
    private static final String EXTRA_PASSWORD = "com.drarinex.tracker.network.extra.PASSWORD";
    private static final String EXTRA_NEWSLETTER = "com.drarinex.tracker.network.extra.NEWSLETTER";
    private static final String EXTRA_TOC = "com.drarinex.tracker.network.extra.TOC";
    private static final String EXTRA_FACEBOOK_ACCESSTOKEN = "com.drarinex.tracker.network.extra.FACEBOOK_ACCESSTOKEN";
    private static final String EXTRA_GOOGLE_ACCESSTOKEN = "com.drarinex.tracker.network.extra.GOOGLE_ACCESSTOKEN ";


    /**
     * Serves both as the server's success value and as the form value of a true flag; "0" is used
     * for false and for a failed sign-up.
     */
    private static final String ONE ="1";
    /**
     * Name of the JSON field in the registration reply that holds "1" or "0".
     */
    private static final String SUCCESS = "success";
    /**
     * Derived from the class name, so every enqueue from this class uses the same id, which
     * JobIntentService requires for all work of one service class.
     */
    private static final int JOB_ID = AuthSyncService.class.getSimpleName().hashCode();
    private static final String TAG = AuthSyncService.class.getSimpleName();

    /**
     * Enqueues an email login; the credentials reach handleActionRequestLogin as Intent extras.
     */
    public static void initiateLogin(String username, String password) {

        Intent intent = new Intent(MyApplication.getContext(), AuthSyncService.class);
        intent.setAction(LOGIN);
        intent.putExtra(EXTRA_USERNAME, username);
        intent.putExtra(EXTRA_PASSWORD, password);

        // Returns at once; the outcome arrives later as an ACTION_LOGIN local broadcast.
        enqueueWork(MyApplication.getContext(), AuthSyncService.class, JOB_ID, intent);
    }

    /**
     * Enqueues a login with a Facebook token; if the user is unknown, the result is an
     * ACTION_REGISTER_FACEBOOK broadcast rather than a failure.
     */
    public static void initiateFacebookLogin(String accessToken) {

        Intent intent = new Intent(MyApplication.getContext(), AuthSyncService.class);
        intent.setAction(LOGIN_FACEBOOK);
        intent.putExtra(EXTRA_FACEBOOK_ACCESSTOKEN, accessToken);

        enqueueWork(MyApplication.getContext(), AuthSyncService.class, JOB_ID, intent);
    }

    /**
     * Enqueues a login with a Google token; if the user is unknown, the result is an
     * ACTION_REGISTER_GOOGLE broadcast rather than a failure.
     */
    public static void initiateGoogleLogin(String accessToken) {

        Intent intent = new Intent(MyApplication.getContext(), AuthSyncService.class);
        intent.setAction(LOGIN_GOOGLE);
        intent.putExtra(EXTRA_GOOGLE_ACCESSTOKEN, accessToken);

        enqueueWork(MyApplication.getContext(), AuthSyncService.class, JOB_ID, intent);
    }

    /**
     * Enqueues an email sign-up; after the server accepts it, the service logs in with the same
     * username and password.
     */
    public static void initiateSignUp(String username, String password, String email,boolean needNewsLetter,
    boolean toc) {

        Intent intent = new Intent(MyApplication.getContext(), AuthSyncService.class);
        intent.setAction(SIGNUP);
        intent.putExtra(EXTRA_USERNAME, username);
        intent.putExtra(EXTRA_PASSWORD, password);
        intent.putExtra(EXTRA_EMAIL, email);
        intent.putExtra(EXTRA_NEWSLETTER, needNewsLetter);
        intent.putExtra(EXTRA_TOC, toc);

        enqueueWork(MyApplication.getContext(), AuthSyncService.class, JOB_ID, intent);
    }

    /**
     * Enqueues account creation from a Facebook token with a chosen username; no password or email
     * is sent, because the helper only gets the token, the username and the newsletter flag.
     */
    public static void initiateFacebookSignUp(String username, String facebookAccessToken, boolean needNewsLetter) {

        Intent intent = new Intent(MyApplication.getContext(), AuthSyncService.class);
        intent.setAction(SIGNUP_FACEBOOK);
        intent.putExtra(EXTRA_USERNAME, username);
        intent.putExtra(EXTRA_FACEBOOK_ACCESSTOKEN, facebookAccessToken);
        intent.putExtra(EXTRA_NEWSLETTER, needNewsLetter);

        enqueueWork(MyApplication.getContext(), AuthSyncService.class, JOB_ID, intent);
    }

    /**
     * Enqueues account creation from a Google token with a chosen username; as with Facebook, no
     * password or email travels with it.
     */
    public static void initiateGoogleSignUp(String username, String googleAccessToken, boolean needNewsLetter) {
        Intent intent = new Intent(MyApplication.getContext(), AuthSyncService.class);
        intent.setAction(SIGNUP_GOOGLE);
        intent.putExtra(EXTRA_USERNAME, username);
        intent.putExtra(EXTRA_GOOGLE_ACCESSTOKEN, googleAccessToken);
        intent.putExtra(EXTRA_NEWSLETTER, needNewsLetter);

        enqueueWork(MyApplication.getContext(), AuthSyncService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Runs on the JobIntentService worker thread, so the blocking network calls made by the
        // handlers are allowed here; a null or unknown action sends no broadcast at all.
        final String action = intent.getAction();
        if (LOGIN.equals(action)) {
            final String userName = intent.getStringExtra(EXTRA_USERNAME);
            final String password = intent.getStringExtra(EXTRA_PASSWORD);
            handleActionRequestLogin(userName, password);

        } else if (SIGNUP.equals(action)) {
            String username = intent.getStringExtra(EXTRA_USERNAME);
            String password = intent.getStringExtra(EXTRA_PASSWORD);
            String email = intent.getStringExtra(EXTRA_EMAIL);
            // A missing newsletter extra defaults to true, while a missing terms flag defaults to
            // false.
            boolean needNewsLetter = intent.getBooleanExtra(EXTRA_NEWSLETTER, true);
            boolean toc = intent.getBooleanExtra(EXTRA_TOC, false);

            handleActionRequestSignUp(username,password,email,needNewsLetter,toc);
        }
        else  if (LOGIN_FACEBOOK.equals(action)) {
            final String facebookAccessToken = intent.getStringExtra(EXTRA_FACEBOOK_ACCESSTOKEN);
            handleActionRequestFacebookLogin(facebookAccessToken);

        } else  if (SIGNUP_FACEBOOK.equals(action)) {
            final String facebookAccessToken = intent.getStringExtra(EXTRA_FACEBOOK_ACCESSTOKEN);
            final String username = intent.getStringExtra(EXTRA_USERNAME);
            boolean needNewsLetter = intent.getBooleanExtra(EXTRA_NEWSLETTER, true);
            registerFacebookUser(facebookAccessToken,username,needNewsLetter);

        }
        else  if (SIGNUP_GOOGLE.equals(action)) {
            final String googleAccessToken = intent.getStringExtra(EXTRA_GOOGLE_ACCESSTOKEN);
            final String username = intent.getStringExtra(EXTRA_USERNAME);
            boolean needNewsLetter = intent.getBooleanExtra(EXTRA_NEWSLETTER, true);
            registerGoogleUser(googleAccessToken,username,needNewsLetter);
        }
        else  if (LOGIN_GOOGLE.equals(action)) {
            final String googleAccessToken = intent.getStringExtra(EXTRA_GOOGLE_ACCESSTOKEN);
            handleActionRequestGoogleLogin(googleAccessToken);
        }

    }

    /**
     * Logs in through the helper. GoogleUserDoesNotExistException becomes a register broadcast
     * that carries the same token. Every other failure becomes an ACTION_LOGIN broadcast with an
     * error text: the exception's own message for an already used email, and a localized message
     * otherwise.
     */
    private void handleActionRequestGoogleLogin(String googleAccessToken) {
        GoogleAuthHelper helper = new GoogleAuthHelper();
        try {
            // The scope is the comma-joined string "myplate,community", the same value the email
            // and Facebook logins send.
            String scope = "myplate" + "," + "community";
            helper.login(googleAccessToken, scope);
            informLoginCompleted();
            // The login metric is tracked only after the success broadcast has been sent.
            MetricHelper.getInstance().trackLogin("Google Signin");
        } catch (GoogleUserDoesNotExistException e) {
            informRegisterNewGoogleUser(googleAccessToken);
        } catch (GoogleEmailAlreadyExistException e) {
            // Email already registered
            informLoginFailed(e.getMessage());
        } catch (Exception e) {
            Logger.e(TAG, "Exception " + e.getMessage());
            informLoginFailed(ErrorMessageUtil.getMessage(e, getApplicationContext()));
        }
    }

    /**
     * Gets a client token for the "registration" scope, then registers. Failures of the token step
     * are reported here, and so is a JSONException thrown by registerUser while it parses the
     * reply, which falls to the last catch. HTTP failures of the register request itself are
     * handled inside registerUser.
     */
    private void handleActionRequestSignUp(String username, String password, String email,boolean needNewsLetter,
                                           boolean toc) {
        LSOAuth lsOAuth = new LSOAuth(Utils.resolveURL("https://www.tracker.example"
                + "/service/OAuth2/Token/"), MyApplication.getContext());

        try {
            String accessToken = lsOAuth.retrieveAccessTokenForRegistration("registration");
            Logger.d(TAG, "Client is authenticated..");

            registerUser(accessToken,username,password,email,needNewsLetter,toc);
        } catch (ExecutionException e) {
            // When the token request failed with a Volley error whose response body can be read,
            // that text is logged and sent as an error metric before the failure broadcast.
            if (e.getCause() instanceof VolleyError) {
                String responseMessage = ErrorMessageUtil.getVolleyResponseMessage(e
                        .getCause());
                if (responseMessage != null) {
                    Logger.e(TAG, responseMessage);
                    MetricHelper.getInstance().logError(TAG, responseMessage);
                }
            }
            informLoginFailed(ErrorMessageUtil.getMessage(e, getApplicationContext()));
        } catch (NoConnectionError e){
            // No connection is reported with a localized message and, unlike the final catch, no
            // exception metric is logged first.
            informLoginFailed(ErrorMessageUtil.getMessage(e, getApplicationContext()));
        } catch (Exception e) {
            String message = ErrorMessageUtil.getMessage(e, getApplicationContext());
            MetricHelper.getInstance().logError(e);
            informLoginFailed(message);
        }

    }

    /**
     * Creates a Facebook-backed account. Success broadcasts a completed login. Each checked
     * failure becomes an ACTION_LOGIN failure: interrupt and execution errors carry a localized
     * message, and the rest carry the exception's own message.
     */
    private void registerFacebookUser(String facebookAccessToken,String username, boolean needNewsLetter) {
        FacebookHelper helper = new FacebookHelper();
        try {
            helper.registerFacebookUser(facebookAccessToken,username,needNewsLetter);
            informLoginCompleted();
        } catch (FacebookEmailAlreadyExistException e) {
            informLoginFailed(e.getMessage());
        } catch (UserNameAlreadyTakenException e) {
            informLoginFailed(e.getMessage());
        } catch (InterruptedException e) {
            informLoginFailed(ErrorMessageUtil.getMessage(e, getApplicationContext()));
        } catch (ExecutionException e) {
            informLoginFailed(ErrorMessageUtil.getMessage(e, getApplicationContext()));
        } catch (JSONException e) {
            informLoginFailed(e.getMessage());
        } catch (FacebookUserDoesNotExistException e) {
            e.printStackTrace();
            informLoginFailed(e.getMessage());
        } catch (FacebookInvalidTokenException e) {
            e.printStackTrace();
            informLoginFailed(e.getMessage());
        } catch (FacebookInvalidEmailProviderException e) {
            e.printStackTrace();
            informLoginFailed(e.getMessage());
        }
    }

    /**
     * Creates a Google-backed account, with the same broadcast rules as the Facebook variant, but
     * any exception not listed is caught too and reported with its message.
     */
    private void registerGoogleUser(String googleAccessToken,String username, boolean needNewsLetter) {
        GoogleAuthHelper helper = new GoogleAuthHelper();
        try {
            helper.registerGoogleUser(googleAccessToken,username,needNewsLetter);
            informLoginCompleted();
        } catch (ExecutionException e) {
            e.printStackTrace();
            informLoginFailed(ErrorMessageUtil.getMessage(e, getApplicationContext()));
        } catch (UserNameAlreadyTakenException e) {
            e.printStackTrace();
            informLoginFailed(e.getMessage());
        } catch (InterruptedException e) {
            e.printStackTrace();
            informLoginFailed(ErrorMessageUtil.getMessage(e, getApplicationContext()));
        } catch (JSONException e) {
            e.printStackTrace();
            informLoginFailed(e.getMessage());
        } catch (GoogleUserDoesNotExistException e) {
            e.printStackTrace();
            informLoginFailed(e.getMessage());
        } catch (GoogleEmailAlreadyExistException e) {
            e.printStackTrace();
            informLoginFailed(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            informLoginFailed(e.getMessage());
        }
    }

    /**
     * Posts the sign-up form synchronously. A RequestFuture serves as both the listener and the
     * error listener, so future.get blocks this worker thread until Volley delivers a reply or an
     * error.
     */
    private void registerUser(
            String accessToken, String username, String password, String email,
            boolean needNewsLetter, boolean toc) throws JSONException {

        Logger.d(TAG, TAG + "::registerUser Starting  user registration..");

        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest registerRequest = new StringRequest(Request.Method.POST,
                Utils.resolveURL("https://www.tracker.example" +
                        "/service/Registration/Register/"), future, future) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The headers carry the registration token as a Bearer credential, plus the app's
                // user agent string.
                return createOAuthHeader();
            }

            private Map<String, String> createOAuthHeader() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("User-Agent", Utils.createUserAgent());
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as a form body, with each boolean mapped to "1" or "0". For example, toc
                // true and newsletter false give toc_agree=1 and newsletter=0.
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                params.put("source", "CalorieTracker V" + Utils.getVersionName());
                params.put("email", email);
                params.put("toc_agree", toc?ONE:"0");
                params.put("newsletter",needNewsLetter?ONE:"0");
                params.put("gender", "female");

                return params;
            }

        };

        registerRequest.setShouldCache(false);
        // The application context is cast to MyApplication to reach its shared Volley request
        // queue.
        MyApplication app = (MyApplication)MyApplication.getContext();
        app.addToRequestQueue(registerRequest);

        try {
            // Blocks until the reply arrives; an HTTP error comes back as an ExecutionException
            // wrapping the VolleyError.
            String json = future.get();

            JSONObject response = new JSONObject(json);

            // On "1", the login that follows sends the ACTION_LOGIN broadcast, so it is the result
            // the UI sees for the sign-up. A missing "success" field throws JSONException to the
            // caller, and a value other than "1" or "0" sends no broadcast.
            if (response.getString(SUCCESS).equals(ONE)) {
                Logger.d(TAG, "Sign up successful.. Logging in");
                handleActionRequestLogin(username,password);
                MetricHelper.getInstance().informAccountCreation();
                MetricHelper.getInstance().trackNewRegistration("Email");
            } else if (response.getString(SUCCESS).equals("0")) {

                // On "0", the server's "message" field becomes the failure text that the UI
                // receives.
                Logger.w(TAG, "Sign up Failed. " +
                        response.getString("message"));
                MetricHelper.getInstance().registration(false);
                informLoginFailed(response.getString("message"));
            }

        }  catch (ExecutionException e) {

            MetricHelper.getInstance().registration(false);
            String message = ErrorMessageUtil.getMessage(e,getApplicationContext());
            Logger.e(TAG, "error = " + e.getMessage());
            // An AuthFailureError cause also records a failed login metric, on top of the failed
            // registration metric.
            if (e.getCause() instanceof AuthFailureError) {
                Logger.e(TAG, "error = wrong credentials");
                MetricHelper.getInstance().login(false);
            }
            informLoginFailed(message);

        } catch (InterruptedException e) {
            MetricHelper.getInstance().registration(false);
            MetricHelper.getInstance().logError(e);
            Logger.e(TAG, "InterruptedException " + e.getMessage());
            // An interrupt is reported with the raw exception text rather than a localized
            // message.
            informLoginFailed("InterruptedException " + e.getMessage());
        }
    }

    /**
     *  Retrieves and saves the access token for the given credentials, then informs the result.
     */
    private void handleActionRequestLogin(String username, String password) {

        Logger.d(TAG,"handleActionRequestLogin " + username);
        // Builds an OAuth client against the token endpoint. Any exception from the token
        // exchange, including rejected credentials, ends in a single failure broadcast with a
        // localized message. This method is also the final step of email sign-up.
        LSOAuth lsOAuth = new LSOAuth(Utils.resolveURL("https://www.tracker.example"
                +"/service/OAuth2/Token/"), MyApplication.getContext());
        try {
            String scope = "myplate" + "," + "community";
            lsOAuth.retrieveAndSaveAccessToken(
                    username, password, scope);

            informLoginCompleted();
            MetricHelper.getInstance().trackLogin("Email");
        } catch (Exception e) {
            Logger.e(TAG, "Exception " + e.getMessage());
            informLoginFailed(ErrorMessageUtil.getMessage(e, getApplicationContext()));
        }

    }

    /**
     * Facebook counterpart of the Google login: an unknown user triggers a register broadcast
     * carrying the token, and an already used email or an unaccepted email provider fails with the
     * exception's own message.
     */
    private void handleActionRequestFacebookLogin(String facebookAccessToken) {
        Logger.d(TAG,"handleActionRequestFacebookLogin");

        FacebookHelper helper = new FacebookHelper();

        try {
            String scope = "myplate" + "," + "community";
            helper.login(facebookAccessToken, scope);
            informLoginCompleted();
            MetricHelper.getInstance().trackLogin("Facebook");
        } catch (FacebookUserDoesNotExistException e) {
            // User does not exist, ask to register a new user
            informRegisterNewFacebookUser(facebookAccessToken);

        } catch (FacebookEmailAlreadyExistException e) {
            informLoginFailed(e.getMessage());
        } catch (FacebookInvalidEmailProviderException e) {
            informLoginFailed(e.getMessage());
        } catch (Exception e) {
            Logger.e(TAG, "Exception " + e.getMessage());
            informLoginFailed(ErrorMessageUtil.getMessage(e, getApplicationContext()));
        }

    }
    private void informLoginCompleted() {
        // In the success broadcast the message extra holds the action name itself, which marks
        // success; receivers must compare against it to tell success from an error text.
        Intent localIntent =
                new Intent("ACTION_LOGIN")
                        // Puts the status into the Intent
                        .putExtra("PARAM_MESSAGE", "ACTION_LOGIN");
        // Broadcasts the Intent to receivers in this app.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

        // Success is also recorded as a login metric, so callers don't track it separately.
        MetricHelper.getInstance().login(true);
    }

    private void informLoginFailed(String message) {
        // The failure broadcast uses the same action as success; the message can be null when an
        // exception had none, and it is also logged as an error metric.
        Intent localIntent =
                new Intent("ACTION_LOGIN")
                        // Puts the status into the Intent
                        .putExtra("PARAM_MESSAGE", message);
        // Broadcasts the Intent to receivers in this app.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        MetricHelper.getInstance().logError(TAG, message);
    }
    private void informRegisterNewFacebookUser(String facebookAccessToken) {

        // Asks the receiver to start Facebook sign-up with this token; no login or error metric is
        // recorded.
        Intent localIntent =
                new Intent("ACTION_REGISTER_FACEBOOK")
                        // Puts the status into the Intent
                        .putExtra("PARAM_FACEBOOK_ACCESSTOKEN", facebookAccessToken);
        // Broadcasts the Intent to receivers in this app.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

    }

    private void informRegisterNewGoogleUser(String googleAccessToken) {
        // Google counterpart of the Facebook register request; it carries the token under
        // PARAM_GOOGLE_ACCESSTOKEN.
        Intent localIntent =
                new Intent("ACTION_REGISTER_GOOGLE")
                        .putExtra("PARAM_GOOGLE_ACCESSTOKEN", googleAccessToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

}
