/*
 * Starts binding for a tapped login type that is not yet bound and names a PlatformTypeEnum
 * constant.
 */
package com.dradatro.topsdk.sdk.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dradatro.topsdk.core.enums.PlatformTypeEnum;
import com.dradatro.topsdk.sdk.interfaces.OnItemClickListener;

import java.util.List;

/**
 * 点击未绑定的类型开始绑定，已绑定的不处理
 */
final class BindItemClickListener implements OnItemClickListener {

    final TOPAccountCenterActivity activity;
    final List<String> bindList;

    BindItemClickListener(TOPAccountCenterActivity activity, List<String> bindList) {
        this.activity = activity;
        this.bindList = bindList;
    }

    @Override
    public void onItemClick(RecyclerView.Adapter<?> adapter, View view, int position) {
        // The row name is upper-cased to match enum constant names, so "google" becomes "GOOGLE".
        // isExist is checked first so that valueOf, which throws IllegalArgumentException for a
        // name that is not a constant, only gets accepted names.
        String type = bindList.get(position).toUpperCase();
        if (activity.bindAdapter.isBound(position) || !PlatformTypeEnum.isExist(type)) {
            return;
        }
        TOPAccountCenterActivity.startBindPlatform(activity, PlatformTypeEnum.valueOf(type));
    }
}
