/*
 * Keeps the signed-in email account and the last typed email in one shared preferences file
 * through SPUtils. saveAccount writes uid, token and account email, and getAccount reads them
 * back, treating an empty token as no account. clearAccount removes just those three keys and
 * keeps the prefilled email key.
 */
package com.dradatro.topsdk.email.manager;

import android.content.Context;
import android.text.TextUtils;

import com.dradatro.topsdk.data.util.SPUtils;
import com.dradatro.topsdk.email.bean.EmailAccount;

/**
 * 邮箱账号本地存储
 */
public final class EmailStorage {

    private static final String SP_NAME = "top_email_data";

    private EmailStorage() {
    }

    /**
     * Each field is a separate SPUtils write, and a null account throws before any of them runs.
     */
    public static void saveAccount(Context context, EmailAccount account) {
        SPUtils.put(context, SP_NAME, "uid", account.getUid());
        SPUtils.put(context, SP_NAME, "token", account.getToken());
        SPUtils.put(context, SP_NAME, "account_email", account.getEmail());
    }

    /**
     * 登录页下次打开时回填的邮箱
     */
    public static void saveEmail(Context context, String email) {
        SPUtils.put(context, SP_NAME, "email", email);
    }

    /**
     * 退出邮箱登录，登录页回填的邮箱保留
     */
    public static void clearAccount(Context context) {
        // apply() writes the removal in the background and reports no result.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .remove("uid").remove("token").remove("account_email").apply();
    }

    /**
     * 没有保存的账号时返回 null
     */
    public static EmailAccount getAccount(Context context) {
        // Only the token decides whether an account exists, so a stored uid or email without a
        // token still gives null.
        String token = (String) SPUtils.get(context, SP_NAME, "token", "");
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        return new EmailAccount((String) SPUtils.get(context, SP_NAME, "uid", ""), token,
                (String) SPUtils.get(context, SP_NAME, "account_email", ""));
    }
}
