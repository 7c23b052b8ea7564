/*
 * Connects Google Sign-In to the TOPSSOHandler contract. onCreate reads a client id from a string
 * resource and builds a GoogleSignInClient that asks for an ID token and email. authorize launches
 * the sign-in intent and keeps the listener in a field. The host must pass the activity result to
 * onActivityResult, which turns the returned task into listener calls through handleSignInResult.
 * Authorization state and user info both come from the account Google Sign-In last cached. Action
 * codes are 0 for authorize, 1 for sign-out and 2 for info, and most methods need both a live
 * activity and a built client.
 */
package com.dradatro.topsdk.google.handler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dradatro.topsdk.core.bean.TOPAuthorizeData;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.config.TOPPlatformConfig;
import com.dradatro.topsdk.core.debug.TOPLog;
import com.dradatro.topsdk.core.enums.PlatformTypeEnum;
import com.dradatro.topsdk.core.enums.TOPAuthTypeEnum;
import com.dradatro.topsdk.core.error.TOPErrorUtils;
import com.dradatro.topsdk.core.handler.TOPSSOHandler;
import com.dradatro.topsdk.core.listener.TOPAuthListener;
import com.dradatro.topsdk.google.R;

public class TOPGoogleHandler extends TOPSSOHandler {
    /**
     * Stays null unless onCreate finds a live activity and a non-empty client id; release sets it
     * back to null.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Holds the listener from the latest authorize; a second authorize before the first result
     * arrives moves the result to the newer listener.
     */
    private TOPAuthListener listener;
    private PlatformTypeEnum platformType;

    @Override
    public int getRequestCode() {
        // onActivityResult compares incoming results against this code and ignores any result
        // whose code differs.
        return 9001;
    }

    @Override
    public void onCreate(Context context, TOPPlatformConfig.Platform platform) {
        super.onCreate(context, platform);

        platformType = platform.getName();
        // platformType is set before this early return, so error callbacks are still tagged when
        // no client gets built.
        if (!isSurviveActivity()) {
            return;
        }

        final String clientId = context.getString(R.string.google_client_id);
        TOPLog.i(clientId);

        // An empty id leaves the client null, so a later authorize reports error 7209.
        if (TextUtils.isEmpty(clientId)) {
            TOPLog.e("请在项目build.gradle中配置resValue('string', 'google_client_id', 'your google_client_id')");
            return;
        }
        // Only writes a debug log; building the client goes ahead either way.
        validateServerClientID(clientId);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
    }

    @Override
    public void authorize(TOPAuthListener listener) {
        if (isAuthorize()) {
            // Signs out with no listener, so that step triggers no callback; the sign-out runs
            // asynchronously and the intent below starts without waiting for it.
            deleteAuth(null);
        }

        if (!isSurviveActivity() || mGoogleSignInClient == null) {
            if (listener != null) {
                listener.onError(
                        platformType,
                        0,
                        TOPErrorUtils.getTopError(7209)
                );
            }
            return;
        }
        // The listener is stored only after the checks pass, so an early failure leaves the
        // earlier listener in place.
        this.listener = listener;
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        getActivity().startActivityForResult(signInIntent, getRequestCode());
    }

    @Override
    public boolean isAuthorizeCancel() {
        return false;
    }


    @Override
    public void deleteAuth(TOPAuthListener listener) {
        // Returns without calling the listener when there is no activity or client.
        if (!isSurviveActivity() || mGoogleSignInClient == null) {
            return;
        }

        mGoogleSignInClient.signOut()
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (listener != null) {
                            listener.onSuccess(platformType, 1, null);
                        }
                    }
                });

    }

    @Override
    public void getPlatformInfo(TOPAuthListener listener) {
        // Reads the locally cached account, with no network call.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());

        if (listener == null) {
            return;
        }

        if (account != null) {
            TOPAuthorizeData authorizeData = parseAuthData(account);
            listener.onSuccess(platformType, 2, authorizeData);
        } else {
            //没有已登录的账号，就算是未授权
            listener.onError(platformType, 2, TOPErrorUtils.getTopError(7210));
        }

    }


    @Override
    public boolean isAuthorize() {
        // True only when an activity is alive and a cached account exists.
        if (!isSurviveActivity() || GoogleSignIn.getLastSignedInAccount(getActivity()) == null) {
            return false;
        }

        return true;
    }

    @Override
    public boolean isInstall() {
        if (!isSurviveActivity()) {
            // With no activity to check against, Play services is assumed to be available.
            return true;
        }

        // Getting the GoogleApiavailability instance
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(getActivity());
        // Only SUCCESS counts; a status such as SERVICE_VERSION_UPDATE_REQUIRED returns false.
        if (result == ConnectionResult.SUCCESS) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == getRequestCode()) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    @Override
    public void release() {
        // After release, a pending sign-in result is still parsed but reaches no listener, and
        // authorize reports 7209 until onCreate rebuilds the client.
        listener = null;
        mGoogleSignInClient = null;
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult rethrows a failed task as an ApiException, which carries the status code.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                //通知授权成功
                if (listener != null) {
                    listener.onSuccess(platformType, 0, parseAuthData(account));
                }
            } else {
                if (listener != null) {
                    // A successful task with a null account is reported as error 7204.
                    listener.onError(platformType, 0, TOPErrorUtils.getTopError(7204));
                }
            }

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            TOPLog.w("signInResult:failed code= " + e.getStatusCode() + "--->" + e.getMessage());
            if (listener != null) {
                // Both cancel codes map to onCancel. DEVELOPER_ERROR gets a fixed explanatory
                // message, and any other status code becomes the TOPError code along with the
                // exception message.
                if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED ||
                        e.getStatusCode() == CommonStatusCodes.CANCELED) {
                    //取消授权
                    listener.onCancel(platformType, 0);
                } else if (e.getStatusCode() == CommonStatusCodes.DEVELOPER_ERROR) {
                    listener.onError(platformType, 0, new TOPError(e.getStatusCode(),
                            "The application is misconfigured. This error is not recoverable and will be treated as fatal. " +
                                    "The developer should look at the logs after this to determine more actionable information. " +
                                    "code= " + e.getStatusCode() + "--->" + e.getMessage()
                    ));
                } else {
                    listener.onError(platformType, 0, new TOPError(e.getStatusCode(),
                            "signInResult:failed code= " + e.getStatusCode() + "--->" + e.getMessage()
                    ));
                }
            }
        }
    }

    /**
     * A null account gives data holding only the auth type; the icon is set only when a photo URL
     * exists.
     */
    private TOPAuthorizeData parseAuthData(GoogleSignInAccount account) {
        TOPAuthorizeData authorizeData = new TOPAuthorizeData(TOPAuthTypeEnum.ACCESS_TOKEN);

        if (account != null) {
            authorizeData.setToken(account.getIdToken());
            authorizeData.setUserId(account.getId());
            authorizeData.setUserName(account.getDisplayName());
            authorizeData.setEmail(account.getEmail());
            if (account.getPhotoUrl() != null) {
                authorizeData.setIconUrl(account.getPhotoUrl().toString());
            }
        }

        return authorizeData;
    }

    /**
     * Sends the silent sign-in result through handleSignInResult, so it reaches the stored
     * listener with action 0 just like an interactive sign-in.
     */
    private void refreshIdToken() {
        // Attempt to silently refresh the GoogleIdToken for the currently signed in user
        if (!isSurviveActivity() || mGoogleSignInClient == null) {
            return;
        }

        mGoogleSignInClient.silentSignIn().addOnCompleteListener(
                getActivity(),
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        handleSignInResult(task);
                    }
                });
    }

    private void revokeAccess() {
        if (!isSurviveActivity() || mGoogleSignInClient == null) {
            return;
        }

        // The outcome of revoking access is ignored, and no listener is notified.
        mGoogleSignInClient.revokeAccess().addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                //授权已取消

            }
        });
    }

    private void validateServerClientID(String serverClientId) {
        // Leading and trailing spaces are trimmed first, so " x.apps.googleusercontent.com "
        // passes while any other suffix only logs a message.
        if (!serverClientId.trim().endsWith(".apps.googleusercontent.com")) {
            String message = "Invalid server client ID in " +
                    "strings.xml, must end with " +
                    ".apps.googleusercontent.com";
            TOPLog.d(message);
        }
    }

}
