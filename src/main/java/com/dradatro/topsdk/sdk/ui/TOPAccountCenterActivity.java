/*
 * Runs the account center screen. initView finds the views and gives both lists a grid layout
 * whose column count follows the orientation. initData then fills the bind and agreement lists and
 * uses the TOPApiManager singleton to request channel agreements, user info and bind info, each
 * answered by a callback object built with this activity. initData and bindListener use views that
 * initView assigns, so initView has to run first. The static helpers take the activity as a
 * parameter and work on its private fields to reload data, start a platform bind or re-enable
 * logout. finish releases the authorize API and unregisters the logout and bind-status callbacks.
 */
package com.dradatro.topsdk.sdk.ui;

import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradatro.topsdk.api.TOPApiManager;
import com.dradatro.topsdk.api.bean.TOPAgreementData;
import com.dradatro.topsdk.api.listener.TOPBindCallback;
import com.dradatro.topsdk.api.manager.TOPCallbackManager;
import com.dradatro.topsdk.core.authorize.TOPAuthorizeApi;
import com.dradatro.topsdk.core.config.TOPStaticChannelConfig;
import com.dradatro.topsdk.core.dialog.TOPBaseActivity;
import com.dradatro.topsdk.core.enums.PlatformTypeEnum;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.sdk.R;
import com.dradatro.topsdk.sdk.adapter.AccountBindAdapter;
import com.dradatro.topsdk.sdk.adapter.AgreementAdapter;
import com.dradatro.topsdk.sdk.commom.CallbackCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用户中心页面
 *
 */
public class TOPAccountCenterActivity extends TOPBaseActivity implements View.OnClickListener {

    /**
     * Package-private, like the adapters and callback fields below, so other classes in this
     * package can reach them through the activity.
     */
    TextView userIdView;
    TextView userNameView;

    /**
     * Read from the resources in initView and replaced in onConfigurationChanged; landscape picks
     * 2 grid columns and anything else picks 1.
     */
    private int orientation;

    private ImageView backButton;
    private ImageView closeButton;

    private TextView bindHintView;
    private RecyclerView bindRecyclerView;
    AccountBindAdapter bindAdapter;
    TextView agreementHintView;
    RecyclerView agreementRecyclerView;
    AgreementAdapter agreementAdapter;
    private TextView logoutButton;

    private GridLayoutManager bindLayoutManager;
    private GridLayoutManager agreementLayoutManager;

    private TOPApiManager apiManager;
    /**
     * Set from TOPCallbackManager under CallbackCodes.LOGOUT only when logout is tapped, so it is
     * null before that.
     */
    TOPCallback<Boolean> logoutCallback;
    /**
     * Set in startBindPlatform from the callback held under CallbackCodes.BIND_STATUS; it is null
     * until a bind starts.
     */
    TOPBindCallback bindStatusCallback;
    /**
     * Obtained in initView and released in finish, which checks it for null first.
     */
    private TOPAuthorizeApi authorizeApi;

    final HashMap cache = new HashMap();
    List<TOPAgreementData> agreementList = new ArrayList<>();

    @Override
    protected final void bindListener() {
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }

    @Override
    public final void finish() {
        // All cleanup sits in one try, so an exception skips the remaining unregister calls but
        // super.finish still closes the screen. For example, apiManager is still null if initData
        // never ran.
        try {
            if (authorizeApi != null) {
                authorizeApi.release();
            }
            apiManager.unregisterLogoutCallback();
            apiManager.unregisterBindStatusCallback();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.top_account_center_activity;
    }

    @Override
    protected final void initData() {
        // 获取Api单例
        this.apiManager = TOPApiManager.getInstance();

        // 获取用户中心允许绑定的账号类型列表
        List<String> bindList = TOPStaticChannelConfig.getAuth() != null ?
                new ArrayList<>(TOPStaticChannelConfig.getAuth()) :
                new ArrayList<String>();
        // The copy made above keeps these removals out of the channel config list. Matching is
        // exact and List.remove drops only the first match, so "guest" or a second "GUEST" would
        // stay. Example: [GUEST, GOOGLE, EMAIL] becomes [GOOGLE] and the bind section shows;
        // [GUEST, EMAIL] becomes empty and the section is hidden.
        bindList.remove("GUEST");
        bindList.remove("EMAIL");

        // 绑定设置
        if (bindList.size() > 0) {
            bindHintView.setVisibility(View.VISIBLE);
            bindRecyclerView.setVisibility(View.VISIBLE);
        } else {
            // 如果没有设置允许绑定的类型，则将绑定相关界面控件隐藏处理
            bindHintView.setVisibility(View.GONE);
            bindRecyclerView.setVisibility(View.GONE);
        }
        bindAdapter = new AccountBindAdapter(bindList);
        bindRecyclerView.setAdapter(bindAdapter);
        bindAdapter.setOnItemClickListener(new BindItemClickListener(this, bindList));

        // 用户合约
        agreementAdapter = new AgreementAdapter();
        agreementRecyclerView.setAdapter(agreementAdapter);
        // 获取渠道用户合约
        apiManager.getChannelAgreement(new ChannelAgreementCallback(this));
        // 用户合约列表点击监听
        agreementAdapter.setOnItemClickListener(new AgreementListCallback(this));

        // 调用接口，获取用户信息
        apiManager.getUserInfo(new UserInfoCallback(this));
        // 调用接口，获取用户绑定信息
        apiManager.getUserBindInfo(new UserBindInfoCallback(this));
    }

    @Override
    protected final void initView() {
        this.orientation = this.getResources().getConfiguration().orientation;

        this.authorizeApi = TOPAuthorizeApi.get(this);

        backButton = findViewById(R.id.iv_back);
        closeButton = findViewById(R.id.iv_close);
        ImageView iconView = findViewById(R.id.iv_icon);
        userNameView = findViewById(R.id.tv_user_name);
        userIdView = findViewById(R.id.tv_user_id);
        bindHintView = findViewById(R.id.gp_tv_bind_hint);
        bindRecyclerView = findViewById(R.id.gp_rv_bind);
        agreementHintView = findViewById(R.id.gp_tv_agreement_hint);
        agreementRecyclerView = findViewById(R.id.gp_rv_agreement);
        logoutButton = findViewById(R.id.btn_logout);

        // 禁用RecyclerView自身的滑动
        bindRecyclerView.setNestedScrollingEnabled(false);
        agreementRecyclerView.setNestedScrollingEnabled(false);

        // 横屏情况下的列表单排双排设置
        if (this.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Example: four bind types fill two rows in landscape and four rows in portrait.
            this.bindLayoutManager = new GridLayoutManager(this, 2);
            this.agreementLayoutManager = new GridLayoutManager(this, 2);
        } else {
            this.bindLayoutManager = new GridLayoutManager(this, 1);
            this.agreementLayoutManager = new GridLayoutManager(this, 1);
        }

        bindRecyclerView.setLayoutManager(bindLayoutManager);
        agreementRecyclerView.setLayoutManager(agreementLayoutManager);
    }

    @Override
    public final void onBackPressed() {
        // Back reports the user center closing the same way the back and close buttons do; with no
        // close callback registered, it only finishes.
        TOPCallback<Boolean> callback = TOPCallbackManager
                .getUserCenterCloseCallback(CallbackCodes.USER_CENTER_CLOSE);

        if (callback != null) {
            callback.onSuccess(true);
        }

        finish();
        super.onBackPressed();
    }

    @Override
    public final void onClick(View view) {
        int viewId = view.getId();

        // Back and close share one path: notify the optional close callback, then finish.
        if (viewId == R.id.iv_back || viewId == R.id.iv_close) {
            TOPCallback<Boolean> callback = TOPCallbackManager
                    .getUserCenterCloseCallback(CallbackCodes.USER_CENTER_CLOSE);

            if (callback != null) {
                callback.onSuccess(true);
            }

            finish();
        } else if (viewId == R.id.btn_logout) {
            // Disabling the button keeps repeated taps from starting a second logout;
            // resetLogoutButton re-enables it.
            logoutButton.setEnabled(false);

            logoutCallback = TOPCallbackManager
                    .getLogoutCallback(CallbackCodes.LOGOUT);
            // The listener is registered before logout is started, so it is already in place when
            // the result is delivered.
            apiManager.registerLogoutCallback(new LogoutCallback(this));
            apiManager.logout(this);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        // Span counts are changed on the existing managers in place, so the lists re-layout
        // without new adapters. Android calls this only when the activity handles the
        // configuration change itself instead of being recreated.
        super.onConfigurationChanged(configuration);

        this.orientation = configuration.orientation;

        if (this.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (this.bindLayoutManager == null) {
                this.bindLayoutManager = new GridLayoutManager(this, 2);
            } else {
                this.bindLayoutManager.setSpanCount(2);
            }

            if (this.agreementLayoutManager == null) {
                this.agreementLayoutManager = new GridLayoutManager(this, 2);
            } else {
                this.agreementLayoutManager.setSpanCount(2);
            }
        } else {
            if (this.bindLayoutManager == null) {
                this.bindLayoutManager = new GridLayoutManager(this, 1);
            } else {
                this.bindLayoutManager.setSpanCount(1);
            }

            if (this.agreementLayoutManager == null) {
                this.agreementLayoutManager = new GridLayoutManager(this, 1);
            } else {
                this.agreementLayoutManager.setSpanCount(1);
            }
        }
    }

    /**
     * 加载用户信息并初始化
     */
    static void loadUserInfo(final TOPAccountCenterActivity activity) {
        // Each reload sends a new request with its own new callback object.
        activity.apiManager.getUserInfo(new UserInfoCallback(activity));
    }

    /**
     * 加载用户绑定信息并初始化
     */
    static void loadUserBindInfo(final TOPAccountCenterActivity activity) {
        activity.apiManager.getUserBindInfo(new UserBindInfoCallback(activity));
    }

    // 绑定账户

    static void startBindPlatform(final TOPAccountCenterActivity activity, final PlatformTypeEnum platformType) {
        // 禁用退出按钮
        activity.logoutButton.setEnabled(false);

        // The loading overlay is skipped for FACEBOOK and LINE; for every other platform,
        // resetLogoutButton dismisses it.
        if (PlatformTypeEnum.FACEBOOK != platformType && PlatformTypeEnum.LINE != platformType) {
            activity.showLoading();
        }

        activity.bindStatusCallback = TOPCallbackManager
                .getBindStatusCallback(CallbackCodes.BIND_STATUS);

        // BindStatusCallback is registered only when the manager holds none under the BindStatus
        // request code, so repeated bind attempts do not register it again. The host's bind
        // callback is still read again on every attempt.
        if (TOPCallbackManager.getBindStatusCallback(TOPCallbackManager.RequestCodeOffset.BindStatus.toRequestCode()) == null) {
            activity.apiManager.registerBindStatusCallback(new BindStatusCallback(activity));
        }

        // 启动绑定平台
        activity.apiManager.bindPlatform(activity, platformType);
    }

    /**
     * 重置退出按钮状态，并解除loading状态
     */
    static void resetLogoutButton(final TOPAccountCenterActivity activity) {
        // Undoes the button lock set by logout and bind starts, and hides the loading overlay.
        activity.logoutButton.setEnabled(true);
        activity.dismissLoading();
    }

    @Override
    protected final boolean isBackFinish() {
        // This screen answers true here; the agreement, auto-login and login screens answer false.
        return true;
    }

}
