/*
 * Overrides only showsAllTypes, so everything else behaves as in TOPLoginActivity.
 */
package com.dradatro.topsdk.sdk.ui;

/**
 * 更多登录方式：与登录页相同，但显示渠道配置的全部登录类型
 */
public class TOPLoginSelectActivity extends TOPLoginActivity {

    @Override
    boolean showsAllTypes() {
        return true;
    }
}
