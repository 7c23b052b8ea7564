/*
 * Email login screen and the hub of the email flow. It validates the email and password, calls
 * EmailApi.login with LoginCallback, and opens the forgot-password and sign-up screens on top of
 * itself. Every exit sets a result for the caller: 200 on login success, 300 with extra "email_p"
 * 11 on back, and 300 with "email_p" 22 on close. Handlers registered in initData under
 * "email_close" and "email_reg_login" let the screens it opens close it, and onDestroy removes
 * them.
 */
package com.dradatro.topsdk.email.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatro.topsdk.core.TOPInitManager;
import com.dradatro.topsdk.core.dialog.TOPBaseActivity;
import com.dradatro.topsdk.core.util.RegexUtils;
import com.dradatro.topsdk.core.util.TopCallbackManager;
import com.dradatro.topsdk.core.widget.CustomToast;
import com.dradatro.topsdk.data.util.SPUtils;
import com.dradatro.topsdk.email.R;
import com.dradatro.topsdk.email.net.EmailApi;

public class TOPEmailLoginActivity extends TOPBaseActivity {

    ImageView ivBack, ivClose;
    EditText etEmail, etPassword;
    TextView tvLogin, tvForgot, tvSignUp;

    @Override
    protected final int getLayoutId() {
        return R.layout.top_email_login_activity;
    }

    @Override
    protected final boolean isBackFinish() {
        return false;
    }

    @Override
    protected final void initView() {
        ivBack = findViewById(R.id.top_iv_back);
        ivClose = findViewById(R.id.top_iv_close);
        etEmail = findViewById(R.id.top_et_email);
        etPassword = findViewById(R.id.top_et_password);
        tvLogin = findViewById(R.id.top_tv_login);
        tvForgot = findViewById(R.id.top_tv_forgot);
        tvSignUp = findViewById(R.id.top_tv_sign_up);
    }

    @Override
    protected final void initData() {
        setEditTextNoSpace(etPassword);
        // The close buttons of the forgot-password and sign-up screens raise this event, so
        // closing either one also ends this screen with the close result.
        TopCallbackManager.getInstance().registerCallback("email_close", new TopCallbackManager.DataCallback() {
            @Override
            public void callback(Bundle data) {
                finishWithCode();
            }
        });
        // SignUpLoginCallback raises this after the automatic login that follows registration,
        // closing this screen with the same 200 result as a direct login.
        TopCallbackManager.getInstance().registerCallback("email_reg_login", new TopCallbackManager.DataCallback() {
            @Override
            public void callback(Bundle data) {
                Intent intent = new Intent();
                setResult(200, intent);
                finish();
            }
        });

        // Prefills the last stored email, defaulting to empty, and puts the cursor after it. A
        // read or cast failure is only printed.
        try {
            String email = (String) SPUtils.get(TOPInitManager.getInstance().getApplicationContext(), "top_email_data", "email", "");
            etEmail.setText(email);
            etEmail.setSelection(email.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void bindListener() {
        ivBack.setOnClickListener(clickListener);
        ivClose.setOnClickListener(clickListener);
        tvLogin.setOnClickListener(clickListener);
        tvForgot.setOnClickListener(clickListener);
        tvSignUp.setOnClickListener(clickListener);
    }

    @Override
    public final void onCustomClicks(View view) {
        if (view.getId() == R.id.top_iv_back) {
            Intent intent = new Intent();
            intent.putExtra("email_p", 11);
            setResult(300, intent);
            finish();
        } else if (view.getId() == R.id.top_iv_close) {
            finishWithCode();
        } else if (view.getId() == R.id.top_tv_login) {
            // Checks stop at the first failing field with a toast and no request: email present,
            // email format, password present, password rule.
            if (TextUtils.isEmpty(etEmail.getText())) {
                CustomToast.show(this, getString(R.string.top_tip_email_login_email_no_full));
                return;
            }
            if (!RegexUtils.isEmail(etEmail.getText().toString().trim())) {
                CustomToast.show(this, getString(R.string.top_tip_email_login_email));
                return;
            }

            if (TextUtils.isEmpty(etPassword.getText())) {
                CustomToast.show(this, getString(R.string.top_tip_email_login_pwd_no_full));
                return;
            }
            if (!RegexUtils.isPWD(etPassword.getText().toString())) {
                CustomToast.show(this, getString(R.string.top_tip_email_login_pwd));
                return;
            }
            // LoginCallback dismisses the loading indicator and, on success, sets result 200 and
            // finishes this screen.
            showLoading();
            EmailApi.getInstance().login(etEmail.getText().toString().trim(),
                    etPassword.getText().toString().trim(),
                    new LoginCallback(this));
        } else if (view.getId() == R.id.top_tv_forgot) {
            startActivity(new Intent(this, TOPEmailForgetPasswordActivity.class));
            // Both screens open without a transition animation and leave this one on the stack
            // beneath them.
            overridePendingTransition(0, 0);
        } else if (view.getId() == R.id.top_tv_sign_up) {
            startActivity(new Intent(this, TOPEmailSignUpActivity.class));
            overridePendingTransition(0, 0);
        }
    }

    /**
     * The close button and the "email_close" event both use this, so both give the same result.
     */
    private void finishWithCode() {
        Intent intent = new Intent();
        intent.putExtra("email_p", 22);
        setResult(300, intent);
        finish();
    }

    @Override
    protected final void onDestroy() {
        // Removing the handlers before teardown keeps events from later screens from reaching this
        // finished activity.
        TopCallbackManager.getInstance().removeCallback("email_close");
        TopCallbackManager.getInstance().removeCallback("email_reg_login");
        super.onDestroy();
    }
}
