/*
 * Connects Facebook Login to the TOPSSOHandler contract and reports every outcome to a
 * TOPAuthListener, tagged with the platform type recorded in onCreate and an action code: 0 for
 * authorize, 1 for deleteAuth and 2 for getPlatformInfo. authorize registers a callback on the
 * shared LoginManager with the CallbackManager made in onCreate, then starts the login screen. The
 * host must pass activity results to onActivityResult so the CallbackManager can deliver the login
 * outcome to that callback. getPlatformInfo sends an asynchronous Graph API request for the
 * current user and maps the returned JSON into TOPAuthorizeData.
 */
package com.dradatro.topsdk.facebook.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.dradatro.topsdk.core.bean.TOPAuthorizeData;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.config.TOPPlatformConfig;
import com.dradatro.topsdk.core.enums.PlatformTypeEnum;
import com.dradatro.topsdk.core.enums.TOPAuthTypeEnum;
import com.dradatro.topsdk.core.error.TOPErrorUtils;
import com.dradatro.topsdk.core.handler.TOPSSOHandler;
import com.dradatro.topsdk.core.listener.TOPAuthListener;
import com.dradatro.topsdk.facebook.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class TOPFacebookHandler extends TOPSSOHandler {

    /**
     * Made once in onCreate and reused by every authorize call; release sets it to null, and
     * onActivityResult then drops results until onCreate runs again.
     */
    private CallbackManager mCallbackManager;

    private LoginManager loginManager;

    /**
     * Comes from the platform config in onCreate and is the first argument of every listener call;
     * it stays null until onCreate runs.
     */
    private PlatformTypeEnum platformType;

    /**
     * loginManager getter
     */
    private LoginManager getLoginManager() {
        if (loginManager == null) {
            loginManager = LoginManager.getInstance();
        }
        return loginManager;
    }

    @Override
    public int getRequestCode() {
        // onActivityResult here never compares against this value, because it hands every result
        // to the CallbackManager.
        return 64206;
    }

    @Override
    public void onCreate(Context context, TOPPlatformConfig.Platform platform) {
        super.onCreate(context, platform);

        // Keeping an existing manager when onCreate runs again means callbacks registered on it
        // earlier stay attached.
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }

        platformType = platform.getName();
    }

    @Override
    public void authorize(final TOPAuthListener listener) {
        loginManager = getLoginManager();
        // If a token is still active, logging out first forces a fresh login instead of silently
        // returning the old session.
        if (isAuthorize()) {
            loginManager.logOut();
        }
        // The callback is registered before login starts, so the result that later arrives through
        // onActivityResult reaches this listener.
        loginManager.registerCallback(
                mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken accessToken = loginResult.getAccessToken();
                        // Only the token is filled in here; the user id, name, email and icon are
                        // filled in only by getPlatformInfo.
                        TOPAuthorizeData authorizeData = new TOPAuthorizeData(TOPAuthTypeEnum.ACCESS_TOKEN);
                        authorizeData.setToken(accessToken.getToken());
                        if (listener != null) {
                            listener.onSuccess(platformType, 0, authorizeData);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (listener != null) {
                            listener.onCancel(platformType, 0);
                        }
                    }

                    @Override
                    public void onError(FacebookException e) {
                        if (listener != null) {
                            // The SDK's failure message is wrapped with the fixed error code 7027.
                            listener.onError(platformType, 0, new TOPError(7027, e.getMessage()));
                        }
                    }
                });

        // With no live activity the callback is still registered but no login screen opens, so the
        // listener is never called.
        if (!isSurviveActivity()) {
            return;
        }

        Activity activity = getActivity();
        // A boolean resource decides whether email is requested on top of public_profile; true
        // gives the list [public_profile, email].
        boolean permissionEnableEmail = activity.getResources().getBoolean(R.bool.facebook_permission_enable_email);

        ArrayList<String> permissions = new ArrayList<>(Arrays.asList("public_profile"));
        if (permissionEnableEmail) {
            permissions.add("email");
        }

        Log.e("---permissions---", permissions.toString());
        loginManager.logInWithReadPermissions(activity, permissions);
        // Passing 0 for both animations turns off the transition into the login screen.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public boolean isAuthorizeCancel() {
        return false;
    }


    @Override
    public void deleteAuth(TOPAuthListener listener) {
        loginManager = getLoginManager();
        // The local session is cleared and success is reported with action 1 and no data, whether
        // or not a user was logged in.
        loginManager.logOut();
        if (listener != null) {
            listener.onSuccess(platformType, 1, null);
        }
    }


    /**
     * Check if a user is authorized
     *
     * @return whether the current access token is active
     */
    @Override
    public boolean isAuthorize() {
        return AccessToken.isCurrentAccessTokenActive();
    }

    @Override
    public boolean isInstall() {
        // Always true, because login needs no separate check here.
        return true;
    }

    @Override
    public void getPlatformInfo(TOPAuthListener listener) {
        if (listener == null) {
            return;
        }

        // Without an active token no request is sent, and error 7210 is reported with action 2.
        if (isAuthorize()) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            fetchUserInfo(listener, 2, accessToken);
        } else {
            listener.onError(platformType, 2, TOPErrorUtils.getTopError(7210));
        }
    }

    @Override
    public void release() {
        // Only the callback manager is cleared; loginManager and platformType keep their values.
        mCallbackManager = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    private static final String ME_ENDPOINT = "/me";

    /**
     * The Graph request is signed with the SDK's current token, while the token copied into the
     * result comes from the accessToken argument; getPlatformInfo passes that same current token
     * for both. Every listener call carries the given action code.
     */
    private void fetchUserInfo(final TOPAuthListener listener, final int action, final AccessToken accessToken) {
        Bundle parameters = new Bundle();
        // Asks for a 200 by 200 picture plus name, id, email and permissions in a single /me call.
        parameters.putString("fields", "picture.width(200).height(200),name,id,email,permissions");
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                ME_ENDPOINT,
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        try {
                            JSONObject userInfo = response.getJSONObject();

                            // A response with no JSON body reports the Graph error code if there
                            // is one, and 7027 otherwise.
                            if (userInfo == null) {
                                if (listener != null) {
                                    listener.onError(platformType, action, new TOPError(
                                            response.getError() != null ? response.getError().getErrorCode() : 7027,
                                            "userInfo is null"
                                    ));
                                }
                                return;
                            }

                            // User information
                            TOPAuthorizeData user = jsonToUserData(userInfo);
                            // jsonToUserData sets no token, so it is added here.
                            user.setToken(accessToken.getToken());

                            if (listener != null) {
                                listener.onSuccess(platformType, action, user);
                            }

                        } catch (JSONException e) {
                            // A missing required key (picture.data.url, name or id) throws a
                            // JSONException in jsonToUserData, and it ends up here as error 7027.
                            if (listener != null) {
                                listener.onError(platformType, action, new TOPError(7027, e.getMessage()));
                            }
                        }
                    }
                });

        request.executeAsync();

    }

    private TOPAuthorizeData jsonToUserData(JSONObject jsonObject) throws JSONException {
        TOPAuthorizeData user = new TOPAuthorizeData(TOPAuthTypeEnum.ACCESS_TOKEN);

        //Facebook's picture returns multiple layers of data
        JSONObject pictureData = jsonObject.getJSONObject("picture").getJSONObject("data");

        // The URL is parsed and then turned back into a string; if parse returns null, iconUrl
        // stays null.
        Uri uri = Uri.parse(pictureData.getString("url"));
        String iconUrl = null;
        if (uri != null) {
            iconUrl = uri.toString();
        }
        // getString throws if name or id is absent, which aborts the whole mapping.
        String userName = jsonObject.getString("name");
        String userId = jsonObject.getString("id");
        String email = null;
        //Facebook email may be null
        if (jsonObject.has("email")) {
            email = jsonObject.getString("email");
        }

        // email stays null when the user did not grant it; iconUrl can also be null.
        user.setUserId(userId);
        user.setUserName(userName);
        user.setEmail(email);
        user.setIconUrl(iconUrl);

        return user;
    }

}
