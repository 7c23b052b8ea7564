/*
 * Generic result callback: onSuccess with data of type T, or onFailed with a TOPError.
 */
package com.dradatro.topsdk.core.listener;

import com.dradatro.topsdk.core.bean.TOPError;

public interface TOPCallback<T> {

    void onSuccess(T data);

    void onFailed(TOPError error);
}
