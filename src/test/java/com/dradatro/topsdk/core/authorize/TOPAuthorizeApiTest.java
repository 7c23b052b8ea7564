/*
 * Drives the platform login handlers from a Robolectric host activity and checks what each handler
 * reports to a TOPAuthListener. Every callback is flattened into one string in events, holding the
 * platform, the outcome, the action number and, for errors, the error code. The tests then compare
 * against the last entry or a slice of the list. setUp builds the host and runs
 * TOPInitManager.init on it before each test. authorize goes through TOPAuthorizeApi.get(host),
 * which starts the platform screen for a result, and the test hands results back with
 * receiveResult; handlers are also built directly to probe deleteAuth, getPlatformInfo and
 * release.
 */
package com.dradatro.topsdk.core.authorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dradatro.topsdk.core.TOPInitManager;
import com.dradatro.topsdk.core.bean.TOPAuthorizeData;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.config.TOPPlatformConfig;
import com.dradatro.topsdk.core.dialog.TOPBaseActivity;
import com.dradatro.topsdk.core.enums.PlatformTypeEnum;
import com.dradatro.topsdk.core.listener.TOPAuthListener;
import com.dradatro.topsdk.email.bean.EmailAccount;
import com.dradatro.topsdk.email.handler.TOPEmailHandler;
import com.dradatro.topsdk.email.manager.EmailStorage;
import com.dradatro.topsdk.email.ui.TOPEmailLoginActivity;
import com.dradatro.topsdk.facebook.handler.TOPFacebookHandler;
import com.dradatro.topsdk.google.handler.TOPGoogleHandler;
import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TOPAuthorizeApiTest {

    /** A screen of the SDK that starts a platform login, as the login screen does. */
    public static class Host extends TOPBaseActivity {
        /**
         * The layout comes from the email module's resources, and the remaining hooks are empty
         * because the tests only need a started TOPBaseActivity that can launch screens and
         * receive their results.
         */
        @Override protected int getLayoutId() { return com.dradatro.topsdk.email.R.layout.top_auto_login_activity; }
        @Override protected boolean isBackFinish() { return true; }
        @Override protected void initView() { }
        @Override protected void initData() { }
        @Override protected void bindListener() { }
    }

    private final List<String> events = new ArrayList<>();
    private final TOPAuthListener listener = new TOPAuthListener() {
        @Override
        public void onSuccess(PlatformTypeEnum platform, int action, TOPAuthorizeData data) {
            // data can be null, as with deleteAuth, which is logged as "EMAIL success 1" with
            // nothing after the action.
            events.add(platform + " success " + action + (data != null ? " " + data.getToken() + " " + data.getEmail() : ""));
        }

        @Override
        public void onCancel(PlatformTypeEnum platform, int action) {
            events.add(platform + " cancel " + action);
        }

        @Override
        public void onError(PlatformTypeEnum platform, int action, TOPError error) {
            events.add(platform + " error " + action + " " + error.getCode());
        }
    };
    private Host host;

    @Before
    public void setUp() {
        // Each test builds its own host, so the started-for-result queue that started() reads
        // begins empty.
        host = Robolectric.buildActivity(Host.class).setup().get();
        TOPInitManager.getInstance().init(host);
    }

    /**
     * Pops the next activity the host started for a result and asserts its target class and
     * request code; if nothing was started, the call returns null and reading started.intent
     * throws. The returned record lets the test send a result back to the same intent.
     */
    private ShadowActivity.IntentForResult started(Class<? extends Activity> screen, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /**
     * Throws IndexOutOfBoundsException when no callback has arrived yet, which fails the test.
     */
    private String last() {
        return events.get(events.size() - 1);
    }

    @Test
    public void emailHandlerReportsTheLoginScreensResult() {
        // TWITTER is reported straight away as error 7209 on action 0, and no screen is started
        // for it.
        TOPAuthorizeApi.get(host).authorize(PlatformTypeEnum.TWITTER, listener);
        assertEquals("TWITTER error 0 7209", last());

        // The saved account is what a 200 result reads back, which is why that success carries
        // this token and email.
        EmailStorage.saveAccount(host, new EmailAccount("10001", "email-token", "player@mail.test"));
        TOPAuthorizeApi.get(host).authorize(PlatformTypeEnum.EMAIL, listener);
        ShadowActivity.IntentForResult login = started(TOPEmailLoginActivity.class, 7788);
        // receiveResult can be replayed on the same intent, and each replay reaches the handler
        // again for as long as it stays registered.
        shadowOf(host).receiveResult(login.intent, 200, new Intent());
        assertEquals("EMAIL success 0 email-token player@mail.test", last());
        // With result 300 the email_p extra picks the outcome: 22 gives error 7777 and 11 gives
        // cancel. These are the values the login screen's close and back buttons set.
        shadowOf(host).receiveResult(login.intent, 300, new Intent().putExtra("email_p", 22));
        assertEquals("EMAIL error 0 7777", last());
        shadowOf(host).receiveResult(login.intent, 300, new Intent().putExtra("email_p", 11));
        assertEquals("EMAIL cancel 0", last());

        // After release the handler no longer reports, so a further 200 result leaves the log at
        // the four entries made so far.
        TOPAuthorizeApi.get(host).release();
        shadowOf(host).receiveResult(login.intent, 200, new Intent());
        assertEquals(4, events.size());

        // A handler built directly reports success on action 1 with no data for deleteAuth, and
        // error 7210 on action 2 for getPlatformInfo; subList(4, 6) checks only these two new
        // entries.
        TOPEmailHandler email = new TOPEmailHandler();
        email.onCreate(host, new TOPPlatformConfig.Platform(PlatformTypeEnum.EMAIL));
        email.deleteAuth(listener);
        email.getPlatformInfo(listener);
        assertEquals("[EMAIL success 1, EMAIL error 2 7210]", events.subList(4, 6).toString());
    }

    @Test
    public void googleHandlerStartsSignInAndMapsItsStatus() {
        // Sign-in starts SignInHubActivity with request code 9001. Each canceled result carries a
        // Status under "googleSignInStatus", which the handler reads.
        TOPAuthorizeApi.get(host).authorize(PlatformTypeEnum.GOOGLE, listener);
        ShadowActivity.IntentForResult signIn = started(SignInHubActivity.class, 9001);
        shadowOf(host).receiveResult(signIn.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(12501)));
        shadowOf(host).receiveResult(signIn.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(16)));
        shadowOf(host).receiveResult(signIn.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(10)));
        shadowOf(host).receiveResult(signIn.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(7)));
        // Statuses 12501 and 16 are reported as cancel, while 10 and 7 become errors whose code is
        // the status code itself.
        assertEquals("[GOOGLE cancel 0, GOOGLE cancel 0, GOOGLE error 0 10, GOOGLE error 0 7]", events.toString());

        // Without a sign-in, getPlatformInfo answers error 7210 on action 2, and isInstall is
        // false under Robolectric. After release, authorize reports error 7209 at once, the same
        // code TWITTER got.
        TOPGoogleHandler google = new TOPGoogleHandler();
        google.onCreate(host, new TOPPlatformConfig.Platform(PlatformTypeEnum.GOOGLE));
        google.getPlatformInfo(listener);
        assertEquals("GOOGLE error 2 7210", last());
        assertFalse(google.isInstall());
        google.release();
        google.authorize(listener);
        assertEquals("GOOGLE error 0 7209", last());
    }

    @Test
    public void facebookHandlerLogsInThroughTheCallbackManager() {
        // the host app's init provider initialises the Facebook library
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        // authorize opens FacebookActivity with request code 64206. The login request packed into
        // that intent is read back to check that the permissions asked for include public_profile
        // and email.
        TOPAuthorizeApi.get(host).authorize(PlatformTypeEnum.FACEBOOK, listener);
        ShadowActivity.IntentForResult login = started(FacebookActivity.class, 64206);
        LoginClient.Request request = login.intent.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        assertTrue(request.getPermissions().containsAll(Arrays.asList("public_profile", "email")));
        // A canceled result with no data intent passes through the handler and comes out as cancel
        // on action 0.
        shadowOf(host).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals("FACEBOOK cancel 0", last());

        // As with the email handler, getPlatformInfo gives error 7210 on action 2 and deleteAuth
        // succeeds on action 1 without data.
        TOPFacebookHandler facebook = new TOPFacebookHandler();
        facebook.onCreate(host, new TOPPlatformConfig.Platform(PlatformTypeEnum.FACEBOOK));
        facebook.getPlatformInfo(listener);
        assertEquals("FACEBOOK error 2 7210", last());
        facebook.deleteAuth(listener);
        assertEquals("FACEBOOK success 1", last());
    }
}
