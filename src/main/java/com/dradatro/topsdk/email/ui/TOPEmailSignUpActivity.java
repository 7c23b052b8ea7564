/*
 * Registration screen. The send button requests a verification code through EmailApi.sendCode and
 * SignUpSendCodeCallback, which starts countDownTimer. The sign-up button sends the email,
 * password and code through EmailApi.register and SignUpCallback. After a successful registration,
 * an automatic login follows, and its callback closes both this screen and the login screen
 * beneath. That login reads etEmail and etPassword when the registration reply arrives, not when
 * the button was pressed.
 */
package com.dradatro.topsdk.email.ui;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dradatro.topsdk.core.dialog.TOPBaseActivity;
import com.dradatro.topsdk.core.util.RegexUtils;
import com.dradatro.topsdk.core.util.TopCallbackManager;
import com.dradatro.topsdk.core.widget.CustomToast;
import com.dradatro.topsdk.email.R;
import com.dradatro.topsdk.email.net.EmailApi;

public class TOPEmailSignUpActivity extends TOPBaseActivity {
    public static final int DEFAULT_RESULT = 0;

    ImageView ivBack, ivClose;
    EditText etEmail, etCode;
    TextView tvSend, tvSignUp;
    EditText etPassword;
    ToggleButton tbEye;

    @Override
    protected final int getLayoutId() {
        return R.layout.top_email_sign_up_activity;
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
        etCode = findViewById(R.id.top_et_code);
        tvSend = findViewById(R.id.top_tv_send);

        etPassword = findViewById(R.id.top_et_password);
        tbEye = findViewById(R.id.top_tb_eye);

        tvSignUp = findViewById(R.id.top_tv_sign_up);
    }

    @Override
    protected final void initData() {
        setEditTextNoSpace(etPassword);
    }

    @Override
    protected final void bindListener() {
        ivBack.setOnClickListener(clickListener);
        ivClose.setOnClickListener(clickListener);
        tvSend.setOnClickListener(clickListener);
        tvSignUp.setOnClickListener(clickListener);
        // Checked shows the password as plain text and unchecked masks it. The cursor is then
        // moved to the end so the switch does not leave it elsewhere in the text.
        tbEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                etPassword.setSelection(etPassword.getText().length());
            }
        });
    }

    @Override
    public final void onCustomClicks(View view) {
        if (view.getId() == R.id.top_iv_back) {
            // Back just closes this screen and returns to the screen beneath without raising any
            // event.
            finish();
        } else if (view.getId() == R.id.top_iv_close) {
            // TOPEmailLoginActivity handles "email_close" by finishing with result 300 and extra
            // "email_p" 22.
            TopCallbackManager.getInstance().getCallback().callback("email_close", null);
            finish();
        } else if (view.getId() == R.id.top_tv_send) {
            // A missing or malformed email blocks the code request with a toast.
            if (TextUtils.isEmpty(etEmail.getText())) {
                CustomToast.show(this, getString(R.string.top_tip_email_login_email_no_full));
                return;
            }
            if (!RegexUtils.isEmail(etEmail.getText().toString().trim())) {
                CustomToast.show(this, getString(R.string.top_tip_email_login_email));
                return;
            }

            // SignUpSendCodeCallback dismisses this indicator in both outcomes.
            showLoading();
            EmailApi.getInstance().sendCode(etEmail.getText().toString().trim(), new SignUpSendCodeCallback(this));
        } else if (view.getId() == R.id.top_tv_sign_up) {
            // The first failing check wins: email present, email format, code present, password
            // present, password rule. No request is sent until all of them pass.
            if (TextUtils.isEmpty(etEmail.getText())) {
                CustomToast.show(this, getString(R.string.top_tip_email_login_email_no_full));
                return;
            }
            if (!RegexUtils.isEmail(etEmail.getText().toString().trim())) {
                CustomToast.show(this, getString(R.string.top_tip_email_login_email));
                return;
            }
            if (TextUtils.isEmpty(etCode.getText())) {
                CustomToast.show(this, getString(R.string.top_tip_email_login_code_no_full));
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

            // The indicator stays up through both the registration and the automatic login. Only
            // SignUpCallback's failure path or SignUpLoginCallback dismisses it.
            showLoading();
            EmailApi.getInstance().register(
                    etEmail.getText().toString().trim(),
                    etPassword.getText().toString().trim(),
                    etCode.getText().toString().trim(),
                    new SignUpCallback(this));
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // Cancelling stops a running countdown from touching views after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * A 60-second countdown with 1-second ticks, started only after a code was sent. Each tick
     * keeps the send button disabled and grey. As a field, it exists from construction, but it
     * reads tvSend only once ticking starts, after initView has bound the view.
     */
    CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // The seconds shown are truncated, so 45,700 ms remaining gives "45s".
            String time = millisUntilFinished / 1000 + "s";
            tvSend.setText(time);
            tvSend.setClickable(false);
            tvSend.setBackgroundResource(R.drawable.top_shape_gry_btn_bg);
        }

        @Override
        public void onFinish() {
            // Re-enables sending with the resend label once the countdown ends.
            tvSend.setClickable(true);
            tvSend.setText(getString(R.string.top_resend));
            tvSend.setBackgroundResource(R.drawable.top_shape_yellow_btn_bg);
        }
    };
}
