/*
 * Maps SDK error codes to English messages and wraps each lookup in a TOPError. The table is
 * filled once in the static block. getTopError falls back to a generic text, so it returns a
 * TOPError for unknown codes too.
 */
package com.dradatro.topsdk.core.error;

import android.util.SparseArray;

import com.dradatro.topsdk.core.bean.TOPError;

/**
 * 错误码与描述的对照表
 */
public final class TOPErrorUtils {

    private static final SparseArray<String> MESSAGES = new SparseArray<>();

    static {
        MESSAGES.put(7007, "Billing feature is not supported on this device");
        MESSAGES.put(7008, "Billing service disconnected");
        MESSAGES.put(7009, "Payment cancelled by the user");
        MESSAGES.put(7010, "Billing service unavailable");
        MESSAGES.put(7011, "Billing unavailable, make sure Google Play is set up");
        MESSAGES.put(7012, "Product is not available for purchase");
        MESSAGES.put(7013, "Billing developer error");
        MESSAGES.put(7014, "Fatal billing error");
        MESSAGES.put(7016, "Product is not owned");
        MESSAGES.put(7017, "No activity to start the payment");
        MESSAGES.put(7018, "Payment returned no purchase");
        MESSAGES.put(7019, "Payment is pending");
        MESSAGES.put(7027, "Unknown error");
        MESSAGES.put(7204, "Authorization returned no account");
        MESSAGES.put(7205, "Login cancelled");
        MESSAGES.put(7206, "Login closed");
        MESSAGES.put(7209, "Login type is not available");
        MESSAGES.put(7210, "Not authorized");
        MESSAGES.put(7300, "Local database error");
        // TOPHttp reports any exception during a request under this code.
        MESSAGES.put(7404, "Network error");
        MESSAGES.put(7777, "Email login closed");
        MESSAGES.put(70050, "No product found");
    }

    private TOPErrorUtils() {
    }

    public static TOPError getTopError(int code) {
        // An unknown code gets "Error " plus the number, e.g. 1234 gives "Error 1234". Each call
        // builds a new TOPError.
        return new TOPError(code, MESSAGES.get(code, "Error " + code));
    }
}
