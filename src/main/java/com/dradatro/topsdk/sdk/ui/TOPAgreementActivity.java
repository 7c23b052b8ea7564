/*
 * Shows the channel's agreements as a checklist during login and ends the login flow in one of
 * three ways. Close and cancel both clear the stored user data through TOPSPUtils and log error
 * 7206. Close then reports that error to the host login callback, while cancel either reopens
 * TOPLoginActivity or reports it. Agree records the checked agreement ids locally and on the
 * server. It then either opens TOPLoginSuccessActivity or hands the last signed-in user to the
 * host callback. The host callback is fetched in bindListener and may be null, in which case
 * nothing is reported.
 */
package com.dradatro.topsdk.sdk.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradatro.topsdk.api.TOPApiManager;
import com.dradatro.topsdk.api.bean.TOPAgreementData;
import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.api.manager.TOPCallbackManager;
import com.dradatro.topsdk.api.util.TOPSPUtils;
import com.dradatro.topsdk.core.common.Constants;
import com.dradatro.topsdk.core.config.TOPStaticChannelConfig;
import com.dradatro.topsdk.core.dialog.TOPBaseActivity;
import com.dradatro.topsdk.core.error.TOPErrorUtils;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.core.ui.TOPWebViewActivity;
import com.dradatro.topsdk.core.util.TOPLogEventUtils;
import com.dradatro.topsdk.sdk.R;
import com.dradatro.topsdk.sdk.adapter.AgreementCheckAdapter;
import com.dradatro.topsdk.sdk.commom.CallbackCodes;
import com.dradatro.topsdk.sdk.interfaces.OnItemChildClickListener;
import com.dradatro.topsdk.sdk.room.UserRecordStore;

import java.util.List;

/**
 * 用户协议查看页面
 *
 */
public class TOPAgreementActivity extends TOPBaseActivity implements View.OnClickListener {

    private ImageView closeButton;

    private RecyclerView agreementRecyclerView;
    private TextView cancelButton;
    private TextView agreeButton;

    AgreementCheckAdapter agreementAdapter;
    private TOPApiManager apiManager;
    private TOPCallback<TOPUserInfo> loginCallback;
    /**
     * Indexed by adapter position in the item click handler, so it must hold the same items, in
     * the same order, that agreementAdapter shows; if it is null or shorter, the click throws.
     */
    List<TOPAgreementData> agreementList;

    @Override
    protected final void bindListener() {
        // 获取登录回调实例
        this.loginCallback = TOPCallbackManager
                .getLoginCallback(CallbackCodes.LOGIN);

        closeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.top_agreement_activity;
    }

    @Override
    protected final void initData() {
        // 获取Api单例
        this.apiManager = TOPApiManager.getInstance();

        // 合约检查列表
        agreementAdapter = new AgreementCheckAdapter();
        agreementRecyclerView.setAdapter(agreementAdapter);

        // 合约项点击监听（打开合约界面）
        agreementAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public final void onItemChildClick(RecyclerView.Adapter<?> adapter, View view, int position) {
                String url = agreementList.get(position).getUrl();
                if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
                    Intent intent = new Intent(TOPAgreementActivity.this, TOPWebViewActivity.class);
                    intent.putExtra("url", url);
                    TOPAgreementActivity.this.startActivity(intent);
                    // Passing zero for both resources turns off the open and close animation.
                    TOPAgreementActivity.this.overridePendingTransition(0, 0);
                }
            }
        });

        // 获取渠道合约数据
        apiManager.getChannelAgreement(new AgreementLoadCallback(this));
    }

    @Override
    protected final void initView() {
        closeButton = findViewById(R.id.gp_iv_close);
        agreementRecyclerView = findViewById(R.id.gp_rv_agreement);
        cancelButton = findViewById(R.id.btn_cancel);
        agreeButton = findViewById(R.id.btn_agree);

        // 禁用RecyclerView自身了滑动
        agreementRecyclerView.setNestedScrollingEnabled(false);
        agreementRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public final void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.gp_iv_close) {
            //清除用户SP数据
            TOPSPUtils.clearSpUserData(this.getApplicationContext());
            // finish runs before the host is told, so the 7206 failure reaches the callback while
            // this screen is already closing.
            TOPLogEventUtils.uploadLoginLog("close", "finishLogin", Constants.currentLoginType, Constants.traceId, 0L,false, TOPErrorUtils.getTopError(7206));
            finish();
            if (this.loginCallback != null) {
                this.loginCallback.onFailed(TOPErrorUtils.getTopError(7206));
            }
        } else if (viewId == R.id.btn_cancel) {
            //清除用户SP数据
            TOPSPUtils.clearSpUserData(this.getApplicationContext());
            TOPLogEventUtils.uploadLoginLog("cancel", "finishLogin", Constants.currentLoginType, Constants.traceId, 0L,false, TOPErrorUtils.getTopError(7206));
            List<String> auth = TOPStaticChannelConfig.getAuth();
            // The login page reopens only when more than one login type is configured. Otherwise
            // the flow ends here and reports the same error to the host.
            if (auth != null && auth.size() > 1) {
                Intent intent = new Intent(this, TOPLoginActivity.class);
                this.startActivity(intent);
            } else if (this.loginCallback != null) {
                this.loginCallback.onFailed(TOPErrorUtils.getTopError(7206));
            }
            finish();
        } else if (viewId == R.id.btn_agree) {
            //首次登录标记置为false，并写入SP
            if (TOPStaticChannelConfig.isAutoLoginFirstTime()){
                // The first-login flag is cleared only when the channel config has
                // isAutoLoginFirstTime on; otherwise it keeps its stored value.
                TOPSPUtils.setFirstLogin(this.getApplicationContext(),false);
            }
            //获取已勾选的合约
            String checkedAgreeIds = agreementAdapter.getCheckedAgreementIds();
            //将勾选的合约和UID本地化存储到数据库
            UserRecordStore.saveAgreementIds(Constants.uid, checkedAgreeIds);
            //上传合约信息到服务器
            apiManager.agreementChecked(checkedAgreeIds);
            // With the welcome screen on, this activity neither uploads the agree log nor calls
            // the host callback; it only opens TOPLoginSuccessActivity. With it off, the log is
            // uploaded and the host receives the user from getLastSignedInUserData.
            if (TOPStaticChannelConfig.isWelcomeToast()) {
                //显示欢迎页
                Intent intent = new Intent(this, TOPLoginSuccessActivity.class);
                this.startActivity(intent);
            } else {
                // 上报登录日志
                TOPLogEventUtils.uploadLoginLog("agree", "finishLogin", Constants.currentLoginType, Constants.traceId,0L, true, null);
                //直接返回登录成功
                if (this.loginCallback != null) {
                    this.loginCallback.onSuccess(TOPApiManager.getInstance().getLastSignedInUserData(getApplicationContext()));
                }
            }
            // Every agree path closes this screen only after the checked ids have been saved and
            // sent.
            finish();
        }
    }

    @Override
    protected final boolean isBackFinish() {
        return false;
    }

}
