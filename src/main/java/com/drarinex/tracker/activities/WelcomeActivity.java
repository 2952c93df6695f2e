/*
 * Runs the welcome screen that either forwards an already signed-in user or offers sign-up, login,
 * Facebook and Google sign-in. In onCreate, a stored profile, two onboarding flags and the
 * launching intent's extras decide whether the activity forwards to the profile screen, the main
 * screen or a community post, or stays open. For social sign-in, the SDK result yields a token,
 * and the activity registers local broadcast receivers before handing that token to
 * AuthSyncService. The service's reply then arrives as ACTION_LOGIN for an existing account or
 * ACTION_REGISTER_FACEBOOK/ACTION_REGISTER_GOOGLE for a new one. Each receiver unregisters its
 * provider's pair, hides the shared progress dialog, stores LOGIN_MODE and navigates.
 */
package com.drarinex.tracker.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.demandmedia.ui.view.TypefaceButton;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.drarinex.tracker.R;
import com.drarinex.tracker.application.MyApplication;
import com.drarinex.tracker.helper.GoogleSignUpHelper;
import com.drarinex.tracker.helper.LogoutHelper;
import com.drarinex.tracker.helper.MetricHelper;
import com.drarinex.tracker.home.view.MainActivity;
import com.drarinex.tracker.interfaces.WelcomeView;
import com.drarinex.tracker.network.AuthSyncService;
import com.drarinex.tracker.presenter.GoogleSignUpPresenter;
import com.drarinex.tracker.utils.DialogUtil;
import com.drarinex.tracker.utils.ErrorMessageUtil;
import com.drarinex.tracker.utils.MaterialUtils;
import com.drarinex.tracker.utils.SnackBarUtil;
import com.drarinex.tracker.utils.Utils;
import com.drarinex.tracker.view.FacebookTypefaceButton;
import com.drarinex.utils.NetworkUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

import tracker.commons.Logger;

public class WelcomeActivity extends DrariNexActionBarActivity
		implements GoogleApiClient.OnConnectionFailedListener, WelcomeView {
	static {
		// Runs once when the class loads, before any instance inflates the layout, so vector
		// resources inflate through the compat path.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	private final static String TAG = WelcomeActivity.class.getSimpleName();

	/**
	 * Created in initFacebook, which onCreate calls. onActivityResult forwards every result here,
	 * and that is how the Facebook SDK callbacks registered below are triggered.
	 */
	private CallbackManager mCallbackManager;

	// BEGIN [google_signin]
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Built in initGoogleSignIn with this activity as its view; a tap on the Google button reaches
	 * it through onGoogleSignInClicked along with mGoogleApiClient.
	 */
	private GoogleSignUpPresenter mGoogleSignUpPresenter;
	// END [google_signin]
	private boolean mCameHereForAccountCreation;

	/**
	 * Null until the first showProgress call, which creates the dialog; after that the same dialog
	 * is shown and hidden again for every social sign-in attempt.
	 */
	private MaterialDialog mSocialLoginProgress;

	/**
	 * Fires on ACTION_REGISTER_FACEBOOK, meaning the token has no account yet. It forwards the
	 * token to RegistrationActivity with social mode 0, while the Google path uses 1.
	 */
	private final BroadcastReceiver mRegisterNewFacebookUser = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			hideProgress();
			// Removing both Facebook receivers here means a later ACTION_LOGIN broadcast cannot
			// also navigate from this screen.
			unregisterFacebookReceivers();
			Utils.setPref("LOGIN_MODE", "LOGIN_MODE_FACEBOOK");
			String token = intent.getStringExtra("PARAM_FACEBOOK_ACCESSTOKEN");

			Intent nextScreen = new Intent(WelcomeActivity.this, RegistrationActivity.class);
			nextScreen.putExtra("PARAM_FACEBOOK_ACCESSTOKEN", token);
			nextScreen.putExtra("REGISTRATION_MODE_SOCIAL", 0);
			startActivity(nextScreen);
		}
	};

	// BEGIN [google_signin]
	private final BroadcastReceiver mRegisterNewGoogleUser = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Mirrors the Facebook registration receiver, but passes the Google token under its
			// own extra and uses social mode 1.
			hideProgress();
			unregisterGoogleReceivers();
			Utils.setPref("LOGIN_MODE", "LOGIN_MODE_GOOGLE");
			String accessToken = intent.getStringExtra("PARAM_GOOGLE_ACCESSTOKEN");
			Intent nextScreen = new Intent(WelcomeActivity.this, RegistrationActivity.class);
			nextScreen.putExtra("PARAM_GOOGLE_ACCESSTOKEN", accessToken);
			nextScreen.putExtra("REGISTRATION_MODE_SOCIAL", 1);
			startActivity(nextScreen);
		}
	};
	// END [google_signin]

	private BroadcastReceiver mFacebookLoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			unregisterFacebookReceivers();
			// The dialog is only dismissed while the activity is not finishing; unregistering
			// above happens in either case.
			if (!isFinishing()) {
				hideProgress();
			}
			final String msg = intent.getStringExtra("PARAM_MESSAGE");
			// Only a PARAM_MESSAGE equal to "ACTION_LOGIN", ignoring case, counts as success; any
			// other text is handled as an error message below.
			if ("ACTION_LOGIN".equalsIgnoreCase(msg)) {
				Utils.setPref("LOGIN_MODE", "LOGIN_MODE_FACEBOOK");
				// If the profile screen has never been shown, it opens as a new task; otherwise
				// the main screen opens. Both calls finish this activity.
				if (!Utils.getPref("DID_SHOW_PROFILE_FIRST_TIME", false)) {
					showUpdateProfileActivity();
				} else {
					showMainActivity();
				}

			} else {
				// On any failure, the Facebook SDK session is logged out before the error is
				// shown.
				LoginManager.getInstance().logOut();
				// Three failure cases, checked in order: an email already in use opens a dialog
				// naming the email parsed from the message; the provider returning no valid email
				// opens its own dialog; anything else becomes a snackbar with the text resolved by
				// ErrorMessageUtil.
				if (Utils.matchesEmailAlreadyTaken(msg)) {
					final String email = Utils.getEmail(msg);
					DialogUtil.createLoginUsingLSAccountDialog(WelcomeActivity.this, email,
							new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog,
										DialogAction which) {
									dialog.dismiss();
								}
							});
					return;
				} else if (msg.contains("Invalid email returned from provider")) {
					DialogUtil.createNoEmailFromProviderDialog(WelcomeActivity.this);
					return;
				} else {
					SnackBarUtil.showErrorMessageSnackBar(findViewById(R.id.welcome_activity), WelcomeActivity.this,
							ErrorMessageUtil.resolveMessage(msg));
				}
			}

		}
	};

	// BEGIN [google_signin]
	private BroadcastReceiver mGoogleLoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			unregisterGoogleReceivers();
			if (!isFinishing()) {
				// Same flow as the Facebook login receiver, but the failure branch has no
				// no-email-from-provider case.
				hideProgress();
			}
			String msg = intent.getStringExtra("PARAM_MESSAGE");
			if ("ACTION_LOGIN".equalsIgnoreCase(msg)) {
				Utils.setPref("LOGIN_MODE", "LOGIN_MODE_GOOGLE");
				if (!Utils.getPref("DID_SHOW_PROFILE_FIRST_TIME", false)) {
					showUpdateProfileActivity();
				} else {
					showMainActivity();
				}
			} else {
				//Sign out Google API, in case.
				LogoutHelper logoutHelper = new LogoutHelper();
				// Signs out on an io thread and is observed on the main thread. The observer's
				// callbacks are empty, so the outcome is discarded and the dialog or snackbar
				// below is shown without waiting for it.
				logoutHelper.getGoogleSignOutObservable(getApplicationContext())
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribeWith(new DisposableObserver<Boolean>() {
							@Override
							public void onNext(Boolean googleSignedOut) {
							}

							@Override
							public void onError(Throwable e) {

							}

							@Override
							public void onComplete() {

							}
						});

				if (Utils.matchesEmailAlreadyTaken(msg)) {
					final String email = Utils.getEmail(msg);
					DialogUtil.createLoginUsingLSAccountDialog(WelcomeActivity.this, email,
							new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog,
										DialogAction which) {
									dialog.dismiss();
								}
							});
					return;
				} else {
					SnackBarUtil.showErrorMessageSnackBar(findViewById(R.id.welcome_activity), WelcomeActivity.this,
							ErrorMessageUtil.resolveMessage(msg));
				}
			}
		}
	};
	// END [google_signin]

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set first, because every init method below looks up its views by id.
		setContentView(R.layout.welcome_activity);

		setLayoutVars();

		// Both sign-in integrations are set up before any early return below, so the activity can
		// still take results even if it is about to finish.
		initGoogleSignIn();

		initFacebook();

		addRipples();

		if (getIntent() != null) {
			printIntent(getIntent().getExtras());
		}

		mCameHereForAccountCreation = false;
		// Only the exact value "CREATE_NEW_ACCOUNT" sets the flag. It keeps a user with a profile
		// on this screen, and goToRegister passes it on.
		String message = getIntent().getStringExtra("PARAM_MESSAGE");
		if (message != null) {
			if (message.equals("CREATE_NEW_ACCOUNT")) {
				mCameHereForAccountCreation = true;
			}
		}

		// When the dialog is shown, all routing and the welcome metric are skipped and the screen
		// stays open under the dialog.
		if (DialogUtil.showCOPPADialogIfRequired(this)) {
			return;
		}

		// Example: with a profile, DID_SHOW_PROFILE_FIRST_TIME true and
		// DID_SHOW_COMPLETE_GOAL_SELECTION false, the profile screen opens. With both flags true
		// and no CREATE_NEW_ACCOUNT message, either the community post or the main screen opens.
		// With both flags true and that message, execution falls through and the screen stays.
		if (Utils.hasProfile()) {
			boolean hasAlreadyDismissedOnboardingTips =
					Utils.getPref("DID_SHOW_PROFILE_FIRST_TIME", false);
			boolean hasAlreadyDismissedGoalSelectionLoop =
					Utils.getPref("DID_SHOW_COMPLETE_GOAL_SELECTION", false);

			// The user is logged in but did not complete the onboarding loop.
			if ((!hasAlreadyDismissedOnboardingTips) || (!hasAlreadyDismissedGoalSelectionLoop)) {
				showProfileActivity();
				finish();
				return;
			}

			if (!mCameHereForAccountCreation) {
				if (!checkForCommunityPushNotification()) {
					showMainActivity();
				}
				finish();
				return;
			}
		}

		//Send welcome screen event.
		MetricHelper metricHelper = MetricHelper.getInstance();
		// Reached only when the welcome screen stays visible, so forwarded launches are not
		// counted.
		metricHelper.logEvent("View - Welcome Screen");
	}

	/**
	 * Check if the welcome activity was opened from a community push notification;
	 * if yes, start the main activity with the community extras.
	 */
	private boolean checkForCommunityPushNotification() {

		// Scans every extra before acting, so key order does not matter. Example: extras
		// {collapse_key: "Community", id: 42} give postId "42" and a true result. If no "id" key
		// is present, a null post id is passed on.
		String postId = null;
		boolean isCommunityNotification = false;
		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				for (String key : bundle.keySet()) {
					Object value = bundle.get(key);
					Log.d(TAG, "onNewIntent " +
							String.format("%s %s (%s)", key,
									value.toString(), value.getClass().getName()));
					if (key.equalsIgnoreCase("collapse_key")
							&& value.toString().equalsIgnoreCase("community")) {
						isCommunityNotification = true;
					} else if (key.equalsIgnoreCase("id")) {
						postId = String.valueOf(value);
					}
				}
			}
		}

		if (isCommunityNotification) {
			setCommunityIntentAndShowMainActivity(postId);
		}
		// A true result tells onCreate that the main screen was already started with the community
		// extras, so it must not start it again.
		return isCommunityNotification;
	}

	private void setCommunityIntentAndShowMainActivity(String postId) {
		Intent i = new Intent(WelcomeActivity.this, MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.putExtra("EXTRA_COMMUNITY_PUSH_NOTIFICATION", true);
		i.putExtra("EXTRA_COMMUNITY_PUSH_NOTIFICATION_POST_ID", postId);
		startActivity(i);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only logs. getIntent() here still returns the intent the activity was launched with, and
		// no routing is redone.
		super.onNewIntent(intent);
		Log.d(TAG, "onNewIntent");
		if (getIntent() != null) {
			printIntent(getIntent().getExtras());
		}
	}

	/**
	 * The ID token requested here is what handleSignInResult sends to AuthSyncService.
	 * enableAutoManage ties the client's connection to this activity's lifecycle and reports
	 * failures to onConnectionFailed.
	 */
	private void initGoogleSignIn() {
		// Configure sign-in to request the user's ID, email address, and basic
		// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
		GoogleSignInOptions gso =
				new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
						.requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
						.requestEmail()
						.requestProfile()
						.requestScopes(new Scope("profile"))
						.build();

		// Build a GoogleApiClient with access to the Google Sign-In API and the
		// options specified by gso.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.enableAutoManage(this, this)
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
				.build();

		GoogleSignUpHelper googleSignUpHelper =
				GoogleSignUpHelper.getInstance();
		mGoogleSignUpPresenter = new GoogleSignUpPresenter(this, googleSignUpHelper);

		// Set the dimensions of the sign-in button.
		SignInButton signInButton = (SignInButton) findViewById(R.id.google_login_button);
		// Clicks go to onGoogleSignInClicked rather than straight to the presenter, because that
		// method also registers the Google receivers.
		signInButton.setSize(SignInButton.SIZE_WIDE);
		signInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onGoogleSignInClicked();

			}
		});
	}

	private void addRipples() {
		//Fb ripple
		View facebookContainerView = findViewById(R.id.facebook_container);
		Integer rippleColor = R.color.theme_background;
		Integer maskColor = R.color.facebook;
		// All three containers use the theme background as the ripple color, and each one gets its
		// own mask color.
		MaterialUtils.addRipple(facebookContainerView, rippleColor, maskColor);

		//Sign up ripple
		View signUpContainerView = findViewById(R.id.signup_button_container);
		rippleColor = R.color.theme_background;
		maskColor = R.color.galaxy_blue;
		MaterialUtils.addRipple(signUpContainerView, rippleColor, maskColor);

		//Log in ripple
		View logInContainerView = findViewById(R.id.login_button_container);
		rippleColor = R.color.theme_background;
		maskColor = R.color.log_in_btn;
		MaterialUtils.addRipple(logInContainerView, rippleColor, maskColor);
	}

	private void initFacebook() {
		final FacebookTypefaceButton facebookLoginButton =
				(FacebookTypefaceButton) findViewById(R.id.facebook_login_button);

		// The read permissions requested at login come from a string-array resource.
		final List<String> permissionsList =
				Arrays.asList(MyApplication.getContext().getResources()
						.getStringArray(R.array.facebook_permissions));

		mCallbackManager = CallbackManager.Factory.create();

		// Registered once on the LoginManager singleton and routed through mCallbackManager. A
		// cancel does nothing, and an error shows either a no-internet snackbar or the resolved
		// exception message, depending on connectivity.
		LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(final LoginResult loginResult) {
				showProgress();
				// The receivers are registered before the service call so that its broadcast reply
				// cannot arrive with no listener.
				LocalBroadcastManager.getInstance(MyApplication.getContext()).registerReceiver(mRegisterNewFacebookUser,
						new IntentFilter("ACTION_REGISTER_FACEBOOK"));

				LocalBroadcastManager.getInstance(MyApplication.getContext()).registerReceiver(mFacebookLoginReceiver,
						new IntentFilter("ACTION_LOGIN"));

				AuthSyncService.initiateFacebookLogin(loginResult.getAccessToken().getToken());

			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException exception) {
				if (!NetworkUtils.isConnectedToInternet(MyApplication.getContext())) {
					SnackBarUtil.showNoInternetSnackBar(findViewById(R.id.welcome_activity), WelcomeActivity.this);
				} else {
					SnackBarUtil.showErrorMessageSnackBar(findViewById(R.id.welcome_activity), WelcomeActivity.this,
							ErrorMessageUtil.resolveMessage(exception.getMessage()));
				}
			}
		});

		facebookLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The login result returns through onActivityResult, which feeds mCallbackManager
				// and so reaches the callback above.
				LoginManager.getInstance().logInWithReadPermissions(WelcomeActivity.this, permissionsList);
			}
		});
	}

	private void setLayoutVars() {
		//Sign up button
		final TypefaceButton signup_btn = (TypefaceButton) findViewById(R.id.sign_up_btn);
		signup_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				goToRegister();
			}
		});

		//Log in button
		final TypefaceButton login_btn = (TypefaceButton) findViewById(R.id.log_in_btn);
		login_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				goToLogin();
			}
		});
	}

	private void goToLogin(){
		Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
		startActivity(intent);
	}

	private void goToRegister(){

		Intent intent = new Intent(WelcomeActivity.this, RegistrationActivity.class);
		// Forwards the account-creation marker so RegistrationActivity sees the same PARAM_MESSAGE
		// this screen received.
		if (mCameHereForAccountCreation) {
			intent.putExtra("PARAM_MESSAGE", "CREATE_NEW_ACCOUNT");
		}
		startActivity(intent);
	}

	private void showMainActivity() {

		Intent i = new Intent(WelcomeActivity.this, MainActivity.class);
		// Starts the main screen, then finishes this one so it is not kept behind.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		finish();
	}

	private void showProfileActivity() {
		// The source extra defaults to this class. PENDING_SIGNIN_FLOW is checked last, so if both
		// pending flags are true the source is LoginActivity.
		Intent i = new Intent(WelcomeActivity.this, ShowProfileActivity.class);
		i.putExtra("source", WelcomeActivity.class.getSimpleName());

		if (Utils.getPref("PENDING_SIGNUP_FLOW", false)) {
			i.putExtra("source", RegistrationActivity.class.getSimpleName());
		}

		if (Utils.getPref("PENDING_SIGNIN_FLOW", false)) {
			i.putExtra("source", LoginActivity.class.getSimpleName());
		}
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		finish();
	}

	private void printIntent(Bundle bundle) {
		if(null != bundle){
			for (String key : bundle.keySet()) {
				// Logs each extra's key, value and class name for debugging, under an
				// "onNewIntent" prefix even when called from onCreate.
				Object value = bundle.get(key);
				Log.d(TAG, "onNewIntent " +
						String.format("%s %s (%s)", key, value.toString(), value.getClass().getName()));
			}
		}
	}

	private void skip() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the Facebook callback manager; only RC_SIGN_IN is also read
		// as a Google sign-in result.
		super.onActivityResult(requestCode, resultCode, data);
		//Facebook sign in callback
		mCallbackManager.onActivityResult(requestCode, resultCode, data);

		// BEGIN [google_signin]
		// Result returned from launching the Intent from
		// GoogleSignInApi.getSignInIntent(...);
		if (requestCode == GoogleSignUpHelper.RC_SIGN_IN) {
			// Google sign-in results are recognised only by this request code; the Facebook SDK
			// ignores results that are not its own.
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			handleSignInResult(result);
		}
		// END [google_signin]
	}

	// BEGIN [google_signin]

	private void handleSignInResult(GoogleSignInResult result) {

		// The dialog is hidden first and shown again only on success, while the ID token goes to
		// the server.
		Logger.d(TAG, "handleSignInResult:" + result.isSuccess());
		hideProgress();

		if (result.isSuccess()) {
			// Signed in successfully.
			final GoogleSignInAccount acct = result.getSignInAccount();

			Logger.d(TAG, "Google auth token received");

			showProgress();
			AuthSyncService.initiateGoogleLogin(acct.getIdToken());
		} else {
			// A failed or cancelled sign-in removes the receivers registered on tap, because no
			// broadcast reply will follow.
			unregisterGoogleReceivers();
		}
	}

	private void unregisterFacebookReceivers() {
		// LocalBroadcastManager ignores receivers that are not registered, so this can be called
		// repeatedly, as the receivers and onDestroy do.
		LocalBroadcastManager.getInstance(MyApplication.getContext()).unregisterReceiver(mFacebookLoginReceiver);
		LocalBroadcastManager.getInstance(MyApplication.getContext()).unregisterReceiver(mRegisterNewFacebookUser);
	}

	private void unregisterGoogleReceivers() {
		LocalBroadcastManager.getInstance(MyApplication.getContext()).unregisterReceiver(mGoogleLoginReceiver);
		LocalBroadcastManager.getInstance(MyApplication.getContext()).unregisterReceiver(mRegisterNewGoogleUser);
	}

	private void showUpdateProfileActivity() {
		Intent i = new Intent(this, ShowProfileActivity.class);
		// Opens the profile screen in a new, cleared task, always with LoginActivity as the
		// source, and finishes this activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.putExtra("source", LoginActivity.class.getSimpleName());
		startActivity(i);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Removes any receivers still waiting for a service reply, so none of them outlives the
		// activity.
		unregisterFacebookReceivers();
		unregisterGoogleReceivers();
		super.onDestroy();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// An unresolvable error has occurred and Google APIs (including Sign-In) will not
		// be available.
	}

	@Override
	public void onGoogleSignInClicked() {
		// The Google receivers are registered on every tap and removed when the sign-in fails, a
		// reply arrives or in onDestroy.
		mGoogleSignUpPresenter.onLoginClicked(this, mGoogleApiClient);
		// The Facebook and Google login receivers share the ACTION_LOGIN filter, so a reply
		// reaches whichever of them is registered at that moment.
		LocalBroadcastManager.getInstance(MyApplication.getContext()).registerReceiver(mRegisterNewGoogleUser,
				new IntentFilter("ACTION_REGISTER_GOOGLE"));
		LocalBroadcastManager.getInstance(MyApplication.getContext()).registerReceiver(mGoogleLoginReceiver,
				new IntentFilter("ACTION_LOGIN"));
	}

	@Override
	public void showProgress() {
		// The dialog is created on first use; the null check below covers DialogUtil not returning
		// one.
		if (mSocialLoginProgress == null) {
			mSocialLoginProgress = DialogUtil.createSocialLogInProgress(this);
		}

		if (mSocialLoginProgress != null) {
			mSocialLoginProgress.show();
		}
	}

	@Override
	public void hideProgress() {
		// Does nothing before the first showProgress or when the dialog is already hidden, so the
		// receivers and handleSignInResult can call it freely.
		if (mSocialLoginProgress != null && mSocialLoginProgress.isShowing()) {
			mSocialLoginProgress.dismiss();
		}
	}

	@Override
	public void showGoogleApiSignInError() {
		// Shows the generic error string, because this path gives no provider message to resolve.
		SnackBarUtil.showErrorMessageSnackBar(findViewById(R.id.welcome_activity), this,
				getResources().getString(R.string.generic_error));
	}
}
	// END [google_signin]
// EndWelcomeActivity
