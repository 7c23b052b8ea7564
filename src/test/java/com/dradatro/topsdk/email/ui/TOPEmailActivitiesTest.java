/*
 * Drives the email login, sign-up and password-reset screens under Robolectric against a server
 * from StandIn.start, by typing into their fields and clicking their views. Accounts are set up
 * through EmailApi: sendCode first, then register with the code the server last issued for the
 * address, read with server.lastCode. Server replies arrive asynchronously, so toast() and
 * StandIn.await poll until a toast appears or a screen is finishing. The login screen finishes
 * with 200 on success, and with 300 plus an email_p reason on back or close, the results
 * TOPAuthorizeApiTest feeds to the email handler.
 */
package com.dradatro.topsdk.email.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.email.R;
import com.dradatro.topsdk.email.bean.EmailAccount;
import com.dradatro.topsdk.email.callback.EmailLoginCallback;
import com.dradatro.topsdk.email.callback.EmailSendCallback;
import com.dradatro.topsdk.email.manager.EmailStorage;
import com.dradatro.topsdk.email.net.EmailApi;
import com.dradatro.topsdk.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import stubs.TopStandInServer;

@RunWith(RobolectricTestRunner.class)
public class TOPEmailActivitiesTest {

    /**
     * One address serves for registering, logging in and looking up the last issued code.
     */
    private static final String EMAIL = "player@mail.test";
    private TopStandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits for a toast and returns its text, then resets ShadowToast so the next call waits for a
     * newer toast instead of reading the same one again.
     */
    private String toast() throws Exception {
        StandIn.await(() -> ShadowToast.getLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    /**
     * Resolves a string resource, so assertions follow the app's own texts rather than copies of
     * them.
     */
    private String tip(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Registers an account through the real EmailApi, the way the sign-up screen does. */
    private void register(String password) throws Exception {
        // Holds true on success or the TOPError on failure; null means no reply has arrived yet,
        // which is the condition await waits on.
        final AtomicReference<Object> done = new AtomicReference<>();
        EmailSendCallback callback = new EmailSendCallback() {
            @Override
            public void onSuccess() {
                done.set(true);
            }

            @Override
            public void onFailed(TOPError error) {
                done.set(error);
            }
        };
        EmailApi.getInstance().sendCode(EMAIL, callback);
        StandIn.await(() -> done.get() != null);
        // Cleared between the two calls so the second await waits for the register reply instead
        // of seeing the sendCode result.
        done.set(null);
        EmailApi.getInstance().register(EMAIL, password, server.lastCode(EMAIL), callback);
        StandIn.await(() -> done.get() != null);
        assertEquals(true, done.get());
    }

    private TOPEmailLoginActivity loginScreen() {
        return Robolectric.buildActivity(TOPEmailLoginActivity.class).setup().get();
    }

    /**
     * Takes the next plain startActivity from `from`, checks its target, and builds that screen
     * from the intent, so it receives any extras the caller set.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Fills both fields and clicks login, following the same path a user takes.
     */
    private static void login(TOPEmailLoginActivity activity, String email, String password) {
        activity.etEmail.setText(email);
        activity.etPassword.setText(password);
        activity.tvLogin.performClick();
    }

    @Test
    public void loginChecksEachFieldBeforeSending() throws Exception {
        TOPEmailLoginActivity activity = loginScreen();
        // Each bad input ends at a toast: an empty email, a malformed email, an empty password,
        // and the five-character "12345".
        login(activity, "", "secret1");
        assertEquals(tip(R.string.top_tip_email_login_email_no_full), ShadowToast.getTextOfLatestToast());
        login(activity, "not-an-email", "secret1");
        assertEquals(tip(R.string.top_tip_email_login_email), ShadowToast.getTextOfLatestToast());
        login(activity, EMAIL, "");
        assertEquals(tip(R.string.top_tip_email_login_pwd_no_full), ShadowToast.getTextOfLatestToast());
        login(activity, EMAIL, "12345");
        assertEquals(tip(R.string.top_tip_email_login_pwd), ShadowToast.getTextOfLatestToast());
        // spaces are filtered out as the password is typed
        login(activity, EMAIL, "123 45");
        // Typing "123 45" leaves "12345" in the field.
        assertEquals("12345", activity.etPassword.getText().toString());
        assertFalse(activity.isFinishing());
        // None of these inputs sent a request, so the server log stays empty.
        assertTrue(server.logs().isEmpty());
    }

    @Test
    public void loginWithRightPasswordStoresAccountAndReturns200() throws Exception {
        register("secret1");
        TOPEmailLoginActivity activity = loginScreen();
        // A wrong password and an unknown address both come back from the server as toasts, and
        // the screen stays open.
        login(activity, EMAIL, "wrong12");
        assertEquals("The password is wrong", toast());
        login(activity, "nobody@mail.test", "secret1");
        assertEquals("This email is not registered", toast());
        assertFalse(activity.isFinishing());

        // On success the screen finishes with 200 and stores the account's email and token through
        // EmailStorage; a new login screen then fills etEmail from the stored account.
        login(activity, EMAIL, "secret1");
        StandIn.await(activity::isFinishing);
        assertEquals(200, shadowOf(activity).getResultCode());
        EmailAccount account = EmailStorage.getAccount(activity);
        assertEquals(EMAIL, account.getEmail());
        assertNotNull(account.getToken());
        assertEquals(EMAIL, loginScreen().etEmail.getText().toString());
    }

    @Test
    public void backAndCloseFinishWith300AndTheirReason() {
        TOPEmailLoginActivity activity = loginScreen();
        // Back finishes with 300 and email_p 11, and close with email_p 22; forgot and sign-up
        // each open their own screen.
        activity.ivBack.performClick();
        assertEquals(300, shadowOf(activity).getResultCode());
        assertEquals(11, shadowOf(activity).getResultIntent().getIntExtra("email_p", 0));

        activity = loginScreen();
        activity.ivClose.performClick();
        assertEquals(22, shadowOf(activity).getResultIntent().getIntExtra("email_p", 0));

        activity = loginScreen();
        activity.tvForgot.performClick();
        next(activity, TOPEmailForgetPasswordActivity.class);
        activity.tvSignUp.performClick();
        next(activity, TOPEmailSignUpActivity.class);
    }

    @Test
    public void signUpSendsCodeRegistersAndLogsIn() throws Exception {
        TOPEmailLoginActivity login = loginScreen();
        login.tvSignUp.performClick();
        TOPEmailSignUpActivity signUp = next(login, TOPEmailSignUpActivity.class);
        signUp.etEmail.setText(EMAIL);
        // Once a code is sent, tvSend stops being clickable and its text ends in "s".
        signUp.tvSend.performClick();
        StandIn.await(() -> !signUp.tvSend.isClickable());
        assertTrue(signUp.tvSend.getText().toString().endsWith("s"));

        signUp.etPassword.setText("secret1");
        // Types a code that differs from the one issued: "111111" if the server sent "000000",
        // otherwise "000000", so the wrong-code path is always taken.
        signUp.etCode.setText("000000".equals(server.lastCode(EMAIL)) ? "111111" : "000000");
        signUp.tvSignUp.performClick();
        assertEquals("The verification code is wrong", toast());
        assertFalse(signUp.isFinishing());

        signUp.etCode.setText(server.lastCode(EMAIL));
        signUp.tvSignUp.performClick();
        // Registering with the right code finishes the sign-up screen and also the login screen
        // under it, with result 200 and the account stored.
        StandIn.await(login::isFinishing);
        assertTrue(signUp.isFinishing());
        assertEquals(200, shadowOf(login).getResultCode());
        assertEquals(EMAIL, EmailStorage.getAccount(login).getEmail());
    }

    @Test
    public void closeOnSignUpEndsTheWholeEmailFlow() {
        TOPEmailLoginActivity login = loginScreen();
        login.tvSignUp.performClick();
        // Close on sign-up also finishes the login screen, with email_p 22, the same reason as
        // close on the login screen.
        next(login, TOPEmailSignUpActivity.class).ivClose.performClick();
        assertTrue(login.isFinishing());
        assertEquals(22, shadowOf(login).getResultIntent().getIntExtra("email_p", 0));
    }

    @Test
    public void resetPasswordReplacesTheOldOne() throws Exception {
        register("secret1");
        TOPEmailLoginActivity login = loginScreen();
        login.tvForgot.performClick();
        TOPEmailForgetPasswordActivity reset = next(login, TOPEmailForgetPasswordActivity.class);
        reset.etEmail.setText(EMAIL);
        // The reset screen needs a code sent to the address first; submitting that code with a new
        // password shows the success toast and finishes the screen.
        reset.tvSend.performClick();
        StandIn.await(() -> !reset.tvSend.isClickable());
        reset.etCode.setText(server.lastCode(EMAIL));
        reset.etPassword.setText("newpass2");
        reset.tvSubmit.performClick();
        StandIn.await(reset::isFinishing);
        assertEquals(tip(R.string.top_tip_password_reset_successfully), toast());

        // The server now rejects the old password, while the new one logs in and finishes the
        // login screen with 200.
        login(login, EMAIL, "secret1");
        assertEquals("The password is wrong", toast());
        login(login, EMAIL, "newpass2");
        StandIn.await(login::isFinishing);
        assertEquals(200, shadowOf(login).getResultCode());
    }
}
