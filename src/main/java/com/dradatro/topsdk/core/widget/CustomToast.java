/*
 * Shows a message as a short-duration Android toast in the given context.
 */
package com.dradatro.topsdk.core.widget;

import android.content.Context;
import android.widget.Toast;

public final class CustomToast {

    private CustomToast() {
    }

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
