/*
 * Result of sending an email: onSuccess carries no data, onFailed a TOPError.
 */
package com.dradatro.topsdk.email.callback;

import com.dradatro.topsdk.core.bean.TOPError;

public interface EmailSendCallback {

    void onSuccess();

    void onFailed(TOPError error);
}
