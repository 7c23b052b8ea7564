/*
 * Opens a tapped account center agreement in TOPWebViewActivity and ignores empty or non-http(s)
 * links.
 */
package com.dradatro.topsdk.sdk.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dradatro.topsdk.core.ui.TOPWebViewActivity;
import com.dradatro.topsdk.sdk.interfaces.OnItemClickListener;

/**
 * 点击协议打开其网页，只处理 http 和 https 链接
 */
final class AgreementListCallback implements OnItemClickListener {

    final TOPAccountCenterActivity activity;

    AgreementListCallback(TOPAccountCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(RecyclerView.Adapter<?> adapter, View view, int position) {
        // Reads activity.agreementList, so that list must be the one given to the adapter, or the
        // position may point to another agreement.
        String url = activity.agreementList.get(position).getUrl();
        if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
            Intent intent = new Intent(activity, TOPWebViewActivity.class);
            intent.putExtra("url", url);
            activity.startActivity(intent);
            // Passing 0, 0 turns off the transition animation.
            activity.overridePendingTransition(0, 0);
        }
    }
}
