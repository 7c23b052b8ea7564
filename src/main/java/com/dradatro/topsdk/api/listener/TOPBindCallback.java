/*
 * Receives the result of a platform bind: either the bound platform type or the error.
 */
package com.dradatro.topsdk.api.listener;

import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.enums.PlatformTypeEnum;

public interface TOPBindCallback {

    void onSuccess(PlatformTypeEnum platform);

    void onFailed(TOPError error);
}
