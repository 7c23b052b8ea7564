/*
 * Base activity for SDK screens. onCreate sets the layout, registers the activity with
 * ActivityManager, then calls initView, bindListener and initData in that order; onDestroy
 * unregisters it. Subclasses decide whether back closes the screen and route clicks through the
 * shared clickListener. Results of started activities are passed to TOPAuthorizeApi, which reaches
 * the login handlers.
 */
package com.dradatro.topsdk.core.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;

import com.dradatro.topsdk.core.authorize.TOPAuthorizeApi;
import com.dradatro.topsdk.core.util.ActivityManager;

/**
 * SDK 页面基类：加载布局后依次调用 initView、bindListener、initData
 */
public abstract class TOPBaseActivity extends Activity {

    private ProgressDialog loadingDialog;

    /**
     * One listener instance shared by every view it is set on. Clicks go to onCustomClicks, which
     * does nothing unless a subclass overrides it.
     */
    protected final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onCustomClicks(view);
        }
    };

    protected abstract int getLayoutId();

    protected abstract boolean isBackFinish();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void bindListener();

    public void onCustomClicks(View view) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ActivityManager.getInstance().addActivity(this);
        initView();
        bindListener();
        initData();
    }

    @Override
    public void onBackPressed() {
        // When isBackFinish is false, the back press is swallowed and the screen stays open.
        if (isBackFinish()) {
            super.onBackPressed();
        }
    }

    /**
     * 第三方登录页面的结果交给对应的 handler
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TOPAuthorizeApi.get(this).onActivityResult(requestCode, resultCode, data);
    }

    public void showLoading() {
        if (isFinishing()) {
            return;
        }
        // The dialog is created on first use and reused. Because setCancelable(false) stops back
        // presses from closing it, it stays up until dismissLoading is called.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 输入框过滤空格
     */
    protected void setEditTextNoSpace(EditText editText) {
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String text = source.subSequence(start, end).toString();
                // Returning null keeps the typed text as is; otherwise the spaces are stripped, so
                // pasting "a b" inserts "ab". Only the space character is removed, not tabs or
                // newlines, and setFilters replaces any filters the field already had.
                return text.contains(" ") ? text.replace(" ", "") : null;
            }
        }});
    }

    @Override
    protected void onDestroy() {
        // The activity is unregistered first so finishAllActivity no longer sees it. Any loading
        // dialog still showing is dismissed before the window goes away.
        ActivityManager.getInstance().removeActivity(this);
        dismissLoading();
        super.onDestroy();
    }
}
