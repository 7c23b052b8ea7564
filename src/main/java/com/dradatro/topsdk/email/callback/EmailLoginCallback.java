/*
 * Email login result: onSuccess with the logged-in EmailAccount or onFailed with a TOPError.
 */
package com.dradatro.topsdk.email.callback;

import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.email.bean.EmailAccount;

public interface EmailLoginCallback {

    void onSuccess(EmailAccount account);

    void onFailed(TOPError error);
}
