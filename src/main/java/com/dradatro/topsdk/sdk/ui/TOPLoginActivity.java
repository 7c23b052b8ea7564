/*
 * Presents the channel's configured login types as buttons and runs a login from a tap. initView
 * gets the TOPApiManager singleton and builds the buttons, showing only the first three plus a
 * more button when there are more than three. bindListener then registers this activity itself as
 * the login listener, and finish unregisters it. A tap stores the type in
 * Constants.currentLoginType and calls authorizationLogin; the result returns through onSuccess,
 * which continues with a user record lookup, or through onFailed. The host login callback is read
 * in initData and, in this class, is told only of failures, on close or code 7777.
 */
package com.dradatro.topsdk.sdk.ui;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradatro.topsdk.api.TOPApiManager;
import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.api.manager.TOPCallbackManager;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.common.Constants;
import com.dradatro.topsdk.core.config.TOPStaticChannelConfig;
import com.dradatro.topsdk.core.dialog.TOPBaseActivity;
import com.dradatro.topsdk.core.enums.PlatformTypeEnum;
import com.dradatro.topsdk.core.error.TOPErrorUtils;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.core.util.ActivityManager;
import com.dradatro.topsdk.core.util.TOPLogEventUtils;
import com.dradatro.topsdk.core.widget.CustomToast;
import com.dradatro.topsdk.sdk.R;
import com.dradatro.topsdk.sdk.commom.CallbackCodes;
import com.dradatro.topsdk.sdk.room.UserRecordStore;

import java.util.List;

/**
 * 登录页面
 *
 */
public class TOPLoginActivity extends TOPBaseActivity implements View.OnClickListener, TOPCallback {

    private LinearLayout buttonContainer;
    private ImageView closeButton;
    private ImageView logoImage;
    private TextView moreButton;

    /**
     * Assigned in initView and used in bindListener to register the login listener, so initView
     * must run before bindListener.
     */
    private TOPApiManager apiManager;
    /**
     * The host's callback for the login result, separate from this activity's own registration as
     * the api manager's login listener.
     */
    TOPCallback<TOPUserInfo> loginCallback;

    @Override
    protected final void bindListener() {
        closeButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        apiManager.registerLoginCallback(this);
    }

    @Override
    public final void finish() {
        // dismissLoading comes first, so an overlay left over from a tap is removed; any exception
        // is printed and super.finish still runs.
        try {
            dismissLoading();
            apiManager.unregisterLoginCallback();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.top_login_activity;
    }

    @Override
    protected final void initData() {
        // 获取登录回调
        this.loginCallback = TOPCallbackManager
                .getLoginCallback(CallbackCodes.LOGIN);

        // 动态读取logo资源
        int logoResId = 0;
        // getIdentifier returns 0 when the app has no mipmap named custom_logo, so the built-in
        // top_logo is used; the try sends a failed lookup to that same fallback.
        try {
            logoResId = getResources().getIdentifier(
                    "custom_logo",
                    "mipmap",
                    getPackageName()
            );

        } catch (Throwable e) {
            // ignore
        }

        if (logoResId != 0) {
            logoImage.setImageResource(logoResId);
        } else {
            logoImage.setImageResource(R.mipmap.top_logo);
        }
    }

    @Override
    protected final void initView() {
        // 获取Api单例
        this.apiManager = TOPApiManager.getInstance();

        buttonContainer = findViewById(R.id.ll_login_container);
        closeButton = findViewById(R.id.gp_iv_close);
        logoImage = findViewById(R.id.gp_text_view);
        moreButton = findViewById(R.id.gp_btn_more);

        // 获取渠道配置的登录类型列表
        List<String> auth = TOPStaticChannelConfig.getAuth();

        // 大于3个登录类型则显示更多按钮，只显示前3个类型
        if (auth.size() > 3 && !showsAllTypes()) {
            // Example: five configured types show the first three and the more button. Three or
            // fewer show every type with the button hidden, and so does any count when
            // showsAllTypes answers true.
            moreButton.setVisibility(View.VISIBLE);
            addLoginButtons(auth.subList(0, 3));
        } else {
            moreButton.setVisibility(View.GONE);
            addLoginButtons(auth);
        }

    }

    @Override
    public final void onClick(View view) {
        int viewId = view.getId();

        // 关闭登录窗口
        if (viewId == R.id.gp_iv_close) {
            // Closing counts as a failed login. finish first unregisters this activity's listener,
            // then error 7206 is logged and passed to the host callback.
            finish();
            TOPLogEventUtils.uploadLoginLog("close", "finishLogin", Constants.currentLoginType, Constants.traceId,0L, false, TOPErrorUtils.getTopError(7206));
            if (this.loginCallback != null) {
                this.loginCallback.onFailed(TOPErrorUtils.getTopError(7206));
            }
            // 更多登录方式
        } else if (viewId == R.id.gp_btn_more) {
            // The select screen takes over, so this screen closes and its login listener is
            // unregistered.
            startActivity(new Intent(this, TOPLoginSelectActivity.class));
            finish();
        }

    }

    /**
     * 登录失败回调
     */
    @Override
    public final void onFailed(TOPError topError) {
        // Loading is cleared first because a tap may have shown it before authorizationLogin.
        dismissLoading();
        //错误码为7777时回调失败并关闭所有页面
        if (topError.getCode() == 7777) {
            // Code 7777 ends the whole flow: the host gets error 7206 rather than 7777, and every
            // activity tracked by ActivityManager is finished. Any other code only shows its
            // message in a toast and leaves the buttons for another try.
            TOPLogEventUtils.uploadLoginLog("close", "finishLogin", Constants.currentLoginType, Constants.traceId,0L, false, TOPErrorUtils.getTopError(7206));
            if (this.loginCallback != null) {
                this.loginCallback.onFailed(TOPErrorUtils.getTopError(7206));
            }
            ActivityManager.getInstance().finishAllActivity();
        } else {
            try {
                CustomToast.show(getApplicationContext(), topError.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 登录成功回调
     */
    @Override
    public final void onSuccess(Object data) {
        // Data arrives as Object because this class implements the raw TOPCallback, so anything
        // other than a TOPUserInfo throws ClassCastException. The lookup by user id continues in
        // LoginSuccessCallback, which gets both this activity and the user info.
        TOPUserInfo userInfo = (TOPUserInfo) data;
        UserRecordStore.queryUserRecord(userInfo.getId(), new LoginSuccessCallback(this, userInfo));
    }

    /**
     * 更多登录方式页面显示全部类型
     */
    boolean showsAllTypes() {
        // Not final and package-private, so a subclass in this package can return true and lift
        // the three-button limit in initView.
        return false;
    }

    /**
     * 添加登录按钮
     */
    private void addLoginButtons(List<String> auth) {
        // Each type adds a weight-1 spacer and then its button, and one more spacer follows the
        // loop. So n buttons share the leftover height across n+1 equal gaps; three buttons get
        // four.
        for (String type : auth) {
            View weightView = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0
            );
            params.weight = 1.0f;
            params.gravity = Gravity.CENTER_VERTICAL;
            weightView.setLayoutParams(params);
            buttonContainer.addView(weightView);

            // Inflated with the container as parent but not attached, so the item keeps the layout
            // params from its XML when addView adds it below.
            View view = LayoutInflater.from(this).inflate(R.layout.top_login_item_view, buttonContainer, false);
            // Types are compared upper-cased, so "google" and "Google" both match. A type with no
            // branch still gets an item and a click listener but keeps the item layout's default
            // look.
            LinearLayout loginButton = view.findViewById(R.id.btn_login);
            ImageView logoView = view.findViewById(R.id.gp_iv_type);
            TextView typeText = view.findViewById(R.id.btn_type);

            // 设置登录按钮样式
            if ("GUEST".equals(type.toUpperCase())) {
                loginButton.setBackgroundResource(R.drawable.top_shape_guest_btn_bg);
                logoView.setImageResource(R.mipmap.top_guest_white);
                typeText.setTextColor(getResources().getColor(R.color.top_color_white));
                typeText.setText(getString(R.string.top_guest_login));
            } else if ("GOOGLE".equals(type.toUpperCase())) {
                loginButton.setBackgroundResource(R.drawable.top_shape_stroke_black_btn_bg);
                logoView.setImageResource(R.mipmap.top_google);
                typeText.setTextColor(getResources().getColor(R.color.top_color_211e2b));
                typeText.setText(getString(R.string.top_google));
            } else if ("FACEBOOK".equals(type.toUpperCase())) {
                loginButton.setBackgroundResource(R.drawable.top_shape_facebook_btn_bg);
                logoView.setImageResource(R.mipmap.top_facebook_white);
                typeText.setTextColor(getResources().getColor(R.color.top_color_white));
                typeText.setText(getString(R.string.top_facebook));
            } else if ("TWITTER".equals(type.toUpperCase())) {
                loginButton.setBackgroundResource(R.drawable.top_shape_twitter_btn_bg);
                logoView.setImageResource(R.mipmap.top_twitter_white);
                typeText.setTextColor(getResources().getColor(R.color.top_color_white));
                typeText.setText(getString(R.string.top_twitter));
            } else if ("SNAPCHAT".equals(type.toUpperCase())) {
                loginButton.setBackgroundResource(R.drawable.top_shape_snapchat_btn_bg);
                logoView.setImageResource(R.mipmap.top_snapchat);
                typeText.setTextColor(getResources().getColor(R.color.top_color_211e2b));
                typeText.setText(getString(R.string.top_snapchat));
            } else if ("LINE".equals(type.toUpperCase())) {
                loginButton.setBackgroundResource(R.drawable.top_shape_line_btn_bg);
                logoView.setImageResource(R.mipmap.top_line_white);
                typeText.setTextColor(getResources().getColor(R.color.top_color_white));
                typeText.setText(getString(R.string.top_line));
            } else if ("KAKAO".equals(type.toUpperCase())) {
                loginButton.setBackgroundResource(R.drawable.top_shape_kakao_btn_bg);
                logoView.setImageResource(R.mipmap.top_kakao);
                typeText.setTextColor(getResources().getColor(R.color.top_color_211e2b));
                typeText.setText(getString(R.string.top_kakao));
            } else if ("NAVER".equals(type.toUpperCase())) {
                loginButton.setBackgroundResource(R.drawable.top_shape_naver_btn_bg);
                logoView.setImageResource(R.mipmap.top_naver_white);
                typeText.setTextColor(getResources().getColor(R.color.top_color_white));
                typeText.setText(getString(R.string.top_naver));
            } else if ("EMAIL".equals(type.toUpperCase())) {
                loginButton.setBackgroundResource(R.drawable.top_shape_email_btn_bg);
                logoView.setImageResource(R.mipmap.top_email_white);
                typeText.setTextColor(getResources().getColor(R.color.top_color_white));
                typeText.setText(getString(R.string.top_email));
            } else if ("TIKTOK".equals(type.toUpperCase())) {
                loginButton.setBackgroundResource(R.drawable.top_shape_tiktok_btn_bg);
                logoView.setImageResource(R.mipmap.top_tiktok);
                typeText.setTextColor(getResources().getColor(R.color.top_color_white));
                typeText.setText(getString(R.string.top_tiktok));
            }

            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The type is stored before any check, so it is set even when PlatformTypeEnum
                    // has no such member and no login starts. Loading is not shown for FACEBOOK,
                    // LINE or EMAIL.
                    Constants.currentLoginType = type.toUpperCase();
                    if (!"FACEBOOK".equals(type.toUpperCase()) && !"LINE".equals(type.toUpperCase()) && !"EMAIL".equals(type.toUpperCase())) {
                        showLoading();
                    }
                    //仅处理枚举中存在的登录类型
                    if (PlatformTypeEnum.isExist(type)) {
                        apiManager.authorizationLogin(
                                TOPLoginActivity.this,
                                PlatformTypeEnum.valueOf(type.toUpperCase())
                        );
                    }
                }
            });
            buttonContainer.addView(view);
        }

        // 添加一个占位的透明图层
        View holderView = new View(this);
        // A trailing spacer that balances the one placed before the first button.
        LinearLayout.LayoutParams holderParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0
        );
        holderParams.weight = 1.0f;
        holderParams.gravity = Gravity.CENTER_VERTICAL;
        holderView.setLayoutParams(holderParams);
        buttonContainer.addView(holderView);
    }

    @Override
    protected final boolean isBackFinish() {
        return false;
    }

}
