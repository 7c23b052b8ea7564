/*
 * Keeps payment orders in the pay_order table from the start of a purchase until it is consumed.
 * Every method opens its own database through TOPDatabaseHelper.open and closes it in finally.
 * insert writes or replaces an order, and updateChannelOrderId attaches the channel's order id
 * later. Lookups by orderId or channelOrderId go through query and report to TOPCallback on the
 * calling thread; deleteFormOrderId removes the row.
 */
package com.dradatro.topsdk.core.room;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.listener.TOPCallback;

/**
 * 支付订单的本地存储，订单从发起支付保存到消耗完成
 */
public final class TOPPayDBManager {

    private TOPPayDBManager() {
    }

    public static void insert(String orderId, String secret, String productIdsJson, String productType,
                              String currency, double amount) {
        ContentValues values = new ContentValues();
        values.put("orderId", orderId);
        values.put("secret", secret);
        values.put("productId", productIdsJson);
        values.put("productType", productType);
        values.put("currency", currency);
        values.put("amount", amount);
        // Write methods let database exceptions propagate to the caller, unlike lookups, which
        // turn them into 7300.
        SQLiteDatabase db = TOPDatabaseHelper.open();
        try {
            // Replacing deletes the old row and inserts a new one. Because channelOrderId is not
            // among the values, re-inserting an order leaves it null.
            db.insertWithOnConflict("pay_order", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            db.close();
        }
    }

    public static void getPayEntity(String orderId, TOPCallback callback) {
        query("orderId", orderId, callback);
    }

    /**
     * channelOrderId is not unique; if several rows match, only the first the cursor returns is
     * reported.
     */
    public static void getPayEntityByChannelOrderId(String channelOrderId, TOPCallback callback) {
        query("channelOrderId", channelOrderId, callback);
    }

    public static void updateChannelOrderId(String orderId, String channelOrderId) {
        ContentValues values = new ContentValues();
        values.put("channelOrderId", channelOrderId);
        SQLiteDatabase db = TOPDatabaseHelper.open();
        try {
            // When no row matches, nothing changes and no error is raised.
            db.update("pay_order", values, "orderId = ?", new String[]{orderId});
        } finally {
            db.close();
        }
    }

    public static void deleteFormOrderId(String orderId) {
        SQLiteDatabase db = TOPDatabaseHelper.open();
        try {
            db.delete("pay_order", "orderId = ?", new String[]{orderId});
        } finally {
            db.close();
        }
    }

    /**
     * 找到时回调订单，找不到时回调 null，数据库出错回调 7300
     */
    private static void query(String column, String value, TOPCallback callback) {
        // A miss is not an error: entity stays null and onSuccess receives null, so callers must
        // check for it.
        TOPPayEntity entity = null;
        try {
            SQLiteDatabase db = TOPDatabaseHelper.open();
            try {
                // A null value is bound as "", because SQLite bind arguments may not be null.
                Cursor cursor = db.query("pay_order", null, column + " = ?", new String[]{value == null ? "" : value},
                        null, null, null);
                try {
                    if (cursor.moveToFirst()) {
                        entity = new TOPPayEntity();
                        // getColumnIndexOrThrow throws if a column is missing, and the catch below
                        // reports that as 7300.
                        entity.orderId = cursor.getString(cursor.getColumnIndexOrThrow("orderId"));
                        entity.secret = cursor.getString(cursor.getColumnIndexOrThrow("secret"));
                        entity.productId = cursor.getString(cursor.getColumnIndexOrThrow("productId"));
                        entity.productType = cursor.getString(cursor.getColumnIndexOrThrow("productType"));
                        entity.currency = cursor.getString(cursor.getColumnIndexOrThrow("currency"));
                        entity.amount = cursor.getDouble(cursor.getColumnIndexOrThrow("amount"));
                        entity.channelOrderId = cursor.getString(cursor.getColumnIndexOrThrow("channelOrderId"));
                    }
                } finally {
                    cursor.close();
                }
            } finally {
                db.close();
            }
        } catch (Exception e) {
            // Exceptions from opening, querying or reading become 7300 with the exception's
            // message. By this point the nested finally blocks have closed the cursor and the
            // database.
            callback.onFailed(new TOPError(7300, e.getMessage()));
            return;
        }
        // Called outside the try, so an exception thrown inside onSuccess propagates instead of
        // being reported as 7300.
        callback.onSuccess(entity);
    }
}
