/*
 * Signs a user in through Google or Facebook, turns the provider's token into a Firebase
 * credential, and then registers the signed-in user with the app's server. Google sign-in starts
 * an activity for a result, and onActivityResult turns that result into a credential. Facebook
 * sign-in reports through the callback registered on LoginManager, which also relies on
 * onActivityResult to forward results to the callback manager. Neither path calls setLogin
 * directly: the auth state listener added in onStart reacts to the Firebase user, reads the
 * installation id into fb_id and calls setLogin, which posts profile and device data to the server
 * and closes the screen.
 */
package com.rentalix.touchmebaby.member;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.installations.FirebaseInstallations;
import com.rentalix.common.Api;
import com.rentalix.common.MyResponse;
import com.rentalix.touchmebaby.MainActivity2;
import com.rentalix.touchmebaby.R;
import com.rentalix.touchmebaby.util.AnalyticsUtil;
import com.rentalix.touchmebaby.util.HAToast;
import com.rentalix.touchmebaby.util.L;
import com.rentalix.touchmebaby.util.UserAuth;
import com.rentalix.touchmebaby.util.Util;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Implements the connection-failure listener because enableAutoManage in onCreate passes this
 * activity as the listener for the Google API client.
 */
public class SignInActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    final static String TAG = SignInActivity.class.getCanonicalName();
    /**
     * RC_GOOGLE_SIGN_IN marks the Google chooser's result in onActivityResult; Facebook results
     * are routed by the callback manager whatever their request code.
     */
    final static int RC_GOOGLE_SIGN_IN = 9001;
    final static int RC_FACEBOOK_SIGN_IN = 9002;

    Context context;
    FirebaseAuth mFirebaseAuth;
    FirebaseAuth.AuthStateListener mFirebaseAuthListener;
    CallbackManager mFacebookCallbackManager;
    GoogleApiClient mGoogleApiClient;

    LinearLayout mSigninGoogleButton;
    LinearLayout mSignInFacebookButton;
    LoginButton mSignInFacebookLogin;

    /**
     * getStringExtra returns null when the "signType" extra is absent, so onCreate replaces this
     * empty default either way, and onBackPressed only tests for null.
     */
    private String intentType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.toolbar);

        // The custom toolbar layout supplies both text views; on this screen the title is the
        // login string and the baby-name view is emptied.
        TextView abBabyTitle = actionBar.getCustomView().findViewById(R.id.tbTitle);
        abBabyTitle.setText(getResources().getString(R.string.title_activity_login));
        TextView abBabyName = actionBar.getCustomView().findViewById(R.id.tbBabyName);
        abBabyName.setText("");

        // With no argument, setScreen logs a screen view under the mapped label for this
        // activity's class name.
        AnalyticsUtil analyticsUtil = new AnalyticsUtil(this);
        analyticsUtil.setScreen();

        context = this;
        setTitle("Login");
        // Opens the privacy page in an outside viewer, choosing the Korean page only when the
        // device language equals "ko" exactly and the default page otherwise.
        findViewById(R.id.tvPrivacy).setOnClickListener(v -> {
            String lang = Util.getDeviceLang();
            Uri uri = TextUtils.equals(lang, "ko")? Uri.parse("http://privacy.example/privacy_ko.htm") : Uri.parse("http://privacy.example/privacy.htm");

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        });

        mFirebaseAuth = FirebaseAuth.getInstance();
        // Firebase calls this listener once when it is registered in onStart, and again on every
        // sign-in state change. A user who is already signed in therefore goes to
        // setLogin once the installation id has been read.
        mFirebaseAuthListener = firebaseAuth -> {
            if (firebaseAuth.getCurrentUser() != null) {
                Log.d(TAG, "sign in");
                // Passing this activity scopes the callback to it, so the callback is dropped once
                // the activity stops; setLogin still runs when the id read fails, with fb_id
                // keeping whatever the earlier read stored.
                FirebaseInstallations.getInstance().getId().addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        fb_id = task.getResult();
                    }
                    setLogin();
                });
            } else {
                Log.d(TAG, "sign out");
            }
        };

        mSigninGoogleButton = this.findViewById(R.id.sign_in_google_button);

        // Each tap shows the prompt toast; when the client is connected, the previous Google
        // account is signed out and the client disconnected before the sign-in intent is
        // requested.
        mSigninGoogleButton.setOnClickListener(v -> {
            new HAToast(context).makeShow(context, getResources().getString(R.string.prompt_signin_prepare), Toast.LENGTH_SHORT);

            if (mGoogleApiClient.isConnected()) {
                Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                mGoogleApiClient.disconnect();
            }

            Intent intent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(intent, RC_GOOGLE_SIGN_IN);
        });


        // requestIdToken with the web client id makes the Google result carry the ID token that
        // onActivityResult needs for the Firebase credential, and requestEmail adds the address
        // setLogin may use as the user key.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // enableAutoManage ties connecting and disconnecting the client to this activity's
        // lifecycle and sends unresolved connection errors to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // The Facebook callback below fires only after onActivityResult hands the login result to
        // this manager.
        mFacebookCallbackManager = CallbackManager.Factory.create();

        mSignInFacebookButton = (LinearLayout) this.findViewById(R.id.sign_in_facebook_button);
        LoginManager.getInstance().registerCallback(mFacebookCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        handleFacebookAccessToken(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "Facebook login canceled.");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d(TAG, "Facebook Login Error", error);
                    }
                });

        mSignInFacebookButton.setOnClickListener(v -> {
            new HAToast(context).makeShow(context, getResources().getString(R.string.prompt_signin_prepare), Toast.LENGTH_SHORT);

            // Asks for the email and public_profile read permissions; the outcome comes back
            // through onActivityResult to the callback registered above.
            LoginManager.getInstance().logInWithReadPermissions((Activity) context,
                    Arrays.asList("email", "public_profile"));
        });

        intentType = getIntent().getStringExtra("signType");

        //fb_id
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(task -> {
            // This early read fills fb_id in case setLogin runs before the listener's own read
            // finishes; a failed read leaves fb_id null.
            if (!task.isSuccessful()) {
                return;
            }
            fb_id = task.getResult();
        });
    }

    /**
     * Builds a Firebase credential from the Facebook access token string and signs in with it; the
     * completion callback only shows a toast for the outcome.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        Log.d(TAG, "handleFacebookAccessToken:" + token);

        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mFirebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, task -> {
                    Log.d(TAG, "signInWithCredential:onComplete:" + task.isSuccessful());

                    // If sign in fails, display a message to the user. If sign in succeeds
                    // the auth state listener will be notified and logic to handle the
                    // signed in user can be handled in the listener.
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "signInWithCredential", task.getException());
                        Toast.makeText(SignInActivity.this, "Authentication failed.",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        new HAToast(context).makeShow(context, getResources().getString(R.string.prompt_signin), Toast.LENGTH_SHORT);
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so the listener only reacts while the activity is
        // started.
        mFirebaseAuth.addAuthStateListener(mFirebaseAuthListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mFirebaseAuthListener != null) {
            mFirebaseAuth.removeAuthStateListener(mFirebaseAuthListener);
        }
    }

    /**
     * Only logs the failure; both sign-in buttons stay usable afterwards.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook callback manager first, whatever its request code,
        // because that is how Facebook login delivers its outcome.
        mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_GOOGLE_SIGN_IN) {
            // A cancelled or failed Google sign-in only logs its status; no toast is shown and no
            // Firebase sign-in is attempted.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                // The credential uses only the Google ID token, so the access-token argument is
                // null.
                AuthCredential credential = GoogleAuthProvider.getCredential(result.getSignInAccount().getIdToken(), null);
                // The toast appears once the sign-in completes. Success
                // reaches setLogin through the auth state listener.
                mFirebaseAuth.signInWithCredential(credential)
                        .addOnCompleteListener(this, task -> {
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "signInWithCredential", task.getException());
                                Toast.makeText(SignInActivity.this, "Authentication failed.",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                new HAToast(context).makeShow(context, getResources().getString(R.string.prompt_signin), Toast.LENGTH_SHORT);
                            }
                        });
            } else {
                Log.d(TAG, "Google Login Failed." + result.getStatus());
            }
        }
    }

    private String fb_id;
    /**
     * Gathers the current Firebase user's profile, the device data and the ids, then posts them to
     * the server; it expects getCurrentUser to be non-null, which the auth listener checks before
     * calling.
     */
    private void setLogin() {
        FirebaseUser user = mFirebaseAuth.getCurrentUser();
        String authtype = user.getProviderId();
        String user_email = user.getEmail();
        for (UserInfo userInfo : user.getProviderData()) {
            authtype = userInfo.getProviderId();
            if(TextUtils.isEmpty(user_email) || TextUtils.equals(user_email, "null")){
                user_email = userInfo.getEmail();
            }
        }

        String username = user.getDisplayName();
        String deviceId = Util.getDeviceId(this);
        String os = Util.getDeviceLang();
        String auth_id = user.getUid();
        // The email is the user key when present; an empty or literal "null" email falls back to
        // the Firebase uid.
        String user_key = (TextUtils.isEmpty(user_email) || TextUtils.equals(user_email, "null")) ? user.getUid() : user_email;
        String push_regcode = Util.getPushToken(this);

        // An account without a photo sends an empty photo.
        String user_photo = user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : "";

        // Both outcomes close this activity, so one sign-in leads to at most one registration
        // result handled here.
        Api.userRegisterLogin(username, user_key, deviceId, os, authtype, auth_id, fb_id, push_regcode, user_photo, new MyResponse() {
            @Override
            public void onResponse(int responseFlag, JSONObject json) {
                L.d(TAG, "pushRegister() : " + responseFlag);
                // optString returns an empty string for a missing key, so a reply without these
                // fields still stores empty values through setLocalNamePhoto.
                String username = json.optString("username");
                String userphoto = json.optString("userphoto");
                String method = json.optString("method");

                UserAuth userAuth = new UserAuth(context);
                userAuth.setLocalNamePhoto(username, userphoto, method);

                // Only the method value INSERT opens MyInfoActivity with JOIN set to true before
                // closing; any other value, including an empty one, just closes the screen.
                if (TextUtils.equals(method, "INSERT")) {
                    Intent intent = new Intent(SignInActivity.this, MyInfoActivity.class);
                    intent.putExtra("JOIN", true);
                    startActivity(intent);
                }
                finish();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When the activity was started with a signType extra, Back opens MainActivity2 before
        // closing; without the extra, Back only closes.
        if(intentType != null){
            startActivity(new Intent(this,MainActivity2.class));
            finish();
        }else{
            finish();
        }
    }
}
