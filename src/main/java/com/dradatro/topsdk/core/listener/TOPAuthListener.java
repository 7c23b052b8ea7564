/*
 * Receives the outcome of a handler's authorize, deleteAuth or getPlatformInfo call. Success data
 * may be null, as in TOPEmailHandler.deleteAuth.
 */
package com.dradatro.topsdk.core.listener;

import com.dradatro.topsdk.core.bean.TOPAuthorizeData;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.enums.PlatformTypeEnum;

/**
 * 平台授权回调，action：0 授权，1 取消授权，2 获取平台信息
 */
public interface TOPAuthListener {

    void onSuccess(PlatformTypeEnum platform, int action, TOPAuthorizeData data);

    void onCancel(PlatformTypeEnum platform, int action);

    void onError(PlatformTypeEnum platform, int action, TOPError error);
}
