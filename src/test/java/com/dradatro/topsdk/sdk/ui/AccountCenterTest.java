package com.dradatro.topsdk.sdk.ui;

import static com.dradatro.topsdk.sdk.ui.LoginFlowTest.next;
import static com.dradatro.topsdk.sdk.ui.LoginFlowTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradatro.topsdk.api.TOPApiManager;
import com.dradatro.topsdk.api.listener.TOPBindCallback;
import com.dradatro.topsdk.api.util.TOPSPUtils;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.enums.PlatformTypeEnum;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.core.ui.TOPWebViewActivity;
import com.dradatro.topsdk.sdk.R;
import com.dradatro.topsdk.sdk.TOPSdkManager;
import com.dradatro.topsdk.testing.StandIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import stubs.TopStandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountCenterTest {

    private TopStandInServer server;
    private Activity game;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        guest();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void guest() throws Exception {
        // a new device and no saved user: the next guest login is a new user
        game.getSharedPreferences("top_device", 0).edit().clear().commit();
        TOPSPUtils.clearSpUserData(game);
        TOPApiManager.getInstance().authorizationLogin(game, PlatformTypeEnum.GUEST);
        StandIn.await(() -> TOPApiManager.getInstance().getLastSignedInUserData(game) != null);
    }

    private TOPCallback<Boolean> record(final String name) {
        return new TOPCallback<Boolean>() {
            @Override public void onSuccess(Boolean data) { results.add(name + " " + data); }
            @Override public void onFailed(TOPError error) { results.add(name + " " + error.getCode()); }
        };
    }

    private TOPAccountCenterActivity open() throws Exception {
        TOPSdkManager.openAccountCenter(game, record("logout"), new TOPBindCallback() {
            @Override public void onSuccess(PlatformTypeEnum platform) { results.add("bind " + platform); }
            @Override public void onFailed(TOPError error) { results.add("bind " + error.getCode()); }
        }, record("close"));
        TOPAccountCenterActivity center = next(TOPAccountCenterActivity.class);
        StandIn.await(() -> center.userIdView.getText().length() > 0);
        return center;
    }

    private String bindState(TOPAccountCenterActivity center, int position) throws Exception {
        return ((TextView) row(center.findViewById(R.id.gp_rv_bind), position).findViewById(R.id.tv_bind_state)).getText().toString();
    }

    private void bindGoogle(TOPAccountCenterActivity center, String googleId) throws Exception {
        shadowOf(center).clearNextStartedActivities();
        row(center.findViewById(R.id.gp_rv_bind), 0).performClick();
        Intent signIn = shadowOf(center).getNextStartedActivityForResult().intent;
        Constructor<GoogleSignInAccount> account = GoogleSignInAccount.class.getDeclaredConstructor(int.class, String.class,
                String.class, String.class, String.class, Uri.class, String.class, long.class, String.class, List.class,
                String.class, String.class);
        account.setAccessible(true);
        GoogleSignInAccount signedIn = account.newInstance(3, googleId, "id-token-" + googleId, googleId + "@mail.test",
                "Player", null, null, Long.MAX_VALUE / 2000, googleId, new ArrayList<>(), null, null);
        shadowOf(center).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInStatus", Status.RESULT_SUCCESS).putExtra("googleSignInAccount", signedIn));
    }

    @Test
    public void showsUserBindRowsAndAgreements() throws Exception {
        TOPAccountCenterActivity center = open();
        assertEquals(TOPApiManager.getInstance().getLastSignedInUserData(game).getId(), center.userIdView.getText().toString());
        assertTrue(center.userNameView.getText().toString().startsWith("Player "));
        RecyclerView bind = center.findViewById(R.id.gp_rv_bind);
        assertEquals(2, bind.getAdapter().getItemCount());
        assertEquals(center.getString(R.string.top_unbound), bindState(center, 1));
        assertEquals(1, ((GridLayoutManager) bind.getLayoutManager()).getSpanCount());
        Configuration land = new Configuration(center.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        center.onConfigurationChanged(land);
        assertEquals(2, ((GridLayoutManager) bind.getLayoutManager()).getSpanCount());

        RecyclerView agreements = center.findViewById(R.id.gp_rv_agreement);
        row(agreements, 2).performClick();
        assertNull(shadowOf(center).getNextStartedActivity());
        row(agreements, 1).performClick();
        assertEquals(server.baseUrl() + "/agreement/2", next(TOPWebViewActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void bindsAPlatformOnceAcrossUsers() throws Exception {
        TOPAccountCenterActivity center = open();
        bindGoogle(center, "g-1");
        StandIn.await(() -> results.contains("bind GOOGLE"));
        StandIn.await(() -> center.getString(R.string.top_bound).equals(bindState(center, 0)));
        assertTrue(center.findViewById(R.id.btn_logout).isEnabled());
        center.findViewById(R.id.iv_close).performClick();

        guest();
        TOPAccountCenterActivity other = open();
        bindGoogle(other, "g-1");
        StandIn.await(() -> results.contains("bind 1007"));
        assertTrue(other.findViewById(R.id.btn_logout).isEnabled());
        assertEquals(other.getString(R.string.top_unbound), bindState(other, 0));
    }

    @Test
    public void logoutAndCloseReachTheGame() throws Exception {
        TOPAccountCenterActivity center = open();
        center.findViewById(R.id.iv_close).performClick();
        assertTrue(center.isFinishing());
        assertEquals("[close true]", results.toString());

        center = open();
        center.findViewById(R.id.btn_logout).performClick();
        assertFalse(center.findViewById(R.id.btn_logout).isEnabled());
        StandIn.await(center::isFinishing);
        assertEquals("[close true, logout true]", results.toString());
        assertNull(TOPApiManager.getInstance().getLastSignedInUserData(game));
        TOPSdkManager.login(game, null);
        next(TOPLoginActivity.class);
    }
}
