package com.dradatro.topsdk.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradatro.topsdk.api.TOPApiManager;
import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.api.util.TOPSPUtils;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.config.TOPStaticChannelConfig;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.core.ui.TOPWebViewActivity;
import com.dradatro.topsdk.email.ui.TOPEmailLoginActivity;
import com.dradatro.topsdk.sdk.R;
import com.dradatro.topsdk.sdk.TOPSdkManager;
import com.dradatro.topsdk.sdk.room.UserRecordStore;
import com.dradatro.topsdk.testing.StandIn;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.TopStandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    static final class GameCallback implements TOPCallback<TOPUserInfo> {
        final List<Object> results = new ArrayList<>();

        @Override public void onSuccess(TOPUserInfo user) { results.add(user); }
        @Override public void onFailed(TOPError error) { results.add(error.getCode()); }
    }

    private TopStandInServer server;
    private Activity game;
    private final GameCallback callback = new GameCallback();

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The type buttons of a login screen, in order. */
    static List<View> typeButtons(Activity screen) {
        ViewGroup container = screen.findViewById(R.id.ll_login_container);
        List<View> buttons = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getId() == R.id.btn_login) {
                buttons.add(container.getChildAt(i));
            }
        }
        return buttons;
    }

    static View row(RecyclerView list, int position) throws Exception {
        StandIn.await(() -> list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Logs in as guest from the start; returns the screen that follows the login screen. */
    private Activity guestLogin() throws Exception {
        TOPSdkManager.login(game, callback);
        TOPLoginActivity login = next(TOPLoginActivity.class);
        typeButtons(login).get(0).performClick();
        StandIn.await(login::isFinishing);
        Class<? extends Activity> following = TOPLoginSuccessActivity.class.getName().equals(peek())
                ? TOPLoginSuccessActivity.class : TOPAgreementActivity.class;
        return next(following);
    }

    private static String peek() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName();
    }

    private TOPUserInfo agreeAndWelcome(TOPAgreementActivity agreement) throws Exception {
        ((CheckBox) row(agreement.findViewById(R.id.gp_rv_agreement), 0).findViewById(R.id.cb_agreement)).setChecked(true);
        ((CheckBox) row(agreement.findViewById(R.id.gp_rv_agreement), 2).findViewById(R.id.cb_agreement)).setChecked(true);
        agreement.findViewById(R.id.btn_agree).performClick();
        return welcome();
    }

    private TOPUserInfo welcome() throws Exception {
        TOPLoginSuccessActivity welcome = next(TOPLoginSuccessActivity.class);
        TOPUserInfo user = TOPApiManager.getInstance().getLastSignedInUserData(game);
        assertEquals("Welcome, " + user.getName(), ((TextView) welcome.findViewById(R.id.tv_welcome)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(welcome.isFinishing());
        assertEquals(user.getId(), ((TOPUserInfo) callback.results.get(callback.results.size() - 1)).getId());
        return user;
    }

    @Test
    public void firstGuestLoginAcceptsAgreementsThenWelcomes() throws Exception {
        TOPSdkManager.login(game, callback);
        TOPLoginActivity login = next(TOPLoginActivity.class);
        assertEquals(3, typeButtons(login).size());
        assertEquals(View.VISIBLE, login.findViewById(R.id.gp_btn_more).getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        TOPUserInfo user = agreeAndWelcome((TOPAgreementActivity) guestLogin());
        AtomicReference<Object> record = new AtomicReference<>();
        UserRecordStore.queryUserRecord(user.getId(), new TOPCallback() {
            @Override public void onSuccess(Object ids) { record.set(ids); }
            @Override public void onFailed(TOPError error) { record.set(error); }
        });
        assertEquals("1,3", record.get());
        StandIn.await(() -> "1,3".equals(server.agreementIds(user.getId())));
    }

    @Test
    public void savedUserSkipsAgreementsAndLogsInByToken() throws Exception {
        TOPUserInfo first = agreeAndWelcome((TOPAgreementActivity) guestLogin());
        TOPSPUtils.clearSpUserData(game);
        // a saved record: the same user goes straight to the welcome page
        assertTrue(guestLogin() instanceof TOPLoginSuccessActivity);

        TOPSdkManager.login(game, callback);
        TOPAutoLoginActivity auto = next(TOPAutoLoginActivity.class);
        StandIn.await(auto::isFinishing);
        assertEquals(first.getId(), ((TOPUserInfo) callback.results.get(callback.results.size() - 1)).getId());

        TOPSPUtils.saveUser(game, new TOPUserInfo(first.getId(), first.getName(), "stale-token", "GUEST"));
        TOPSdkManager.login(game, callback);
        auto = next(TOPAutoLoginActivity.class);
        StandIn.await(auto::isFinishing);
        assertEquals("Your login has expired, please log in again", ShadowToast.getTextOfLatestToast());
        next(TOPLoginActivity.class);
    }

    @Test
    public void platformTypesGoThroughTheirHandlers() throws Exception {
        TOPSdkManager.login(game, callback);
        TOPLoginActivity login = next(TOPLoginActivity.class);
        // Google: a cancelled sign-in keeps the screen
        typeButtons(login).get(1).performClick();
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(SignInHubActivity.class.getName(), signIn.getComponent().getClassName());
        shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(12501)));
        assertEquals("Login cancelled", ShadowToast.getTextOfLatestToast());

        // "more" shows every type; closing the email flow closes every screen
        login.findViewById(R.id.gp_btn_more).performClick();
        TOPLoginSelectActivity select = next(TOPLoginSelectActivity.class);
        assertEquals(4, typeButtons(select).size());
        typeButtons(select).get(3).performClick();
        Intent email = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(TOPEmailLoginActivity.class.getName(), email.getComponent().getClassName());
        shadowOf(select).receiveResult(email, 300, new Intent().putExtra("email_p", 22));
        assertTrue(select.isFinishing());
        assertEquals(7206, callback.results.get(0));
    }

    @Test
    public void closeAndCancelEndTheLogin() throws Exception {
        TOPSdkManager.login(game, callback);
        next(TOPLoginActivity.class).findViewById(R.id.gp_iv_close).performClick();
        assertEquals(7206, callback.results.get(0));
        StandIn.await(() -> server.logs().stream().anyMatch(l -> "close".equals(l.get("event"))));

        TOPAgreementActivity agreement = (TOPAgreementActivity) guestLogin();
        RecyclerView rows = agreement.findViewById(R.id.gp_rv_agreement);
        row(rows, 2).findViewById(R.id.tv_title).performClick();
        assertNull(shadowOf(agreement).getNextStartedActivity());
        row(rows, 0).findViewById(R.id.tv_title).performClick();
        assertEquals(server.baseUrl() + "/agreement/1", next(TOPWebViewActivity.class).getIntent().getStringExtra("url"));

        agreement.findViewById(R.id.btn_cancel).performClick();
        assertNull(TOPApiManager.getInstance().getLastSignedInUserData(game));
        next(TOPLoginActivity.class);
        assertEquals(1, callback.results.size());

        // with one login type, cancel ends the login with 7206 instead of reopening it
        TOPStaticChannelConfig.getAuth().retainAll(List.of("GUEST"));
        guestLogin().findViewById(R.id.btn_cancel).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(7206, callback.results.get(1));
    }
}
