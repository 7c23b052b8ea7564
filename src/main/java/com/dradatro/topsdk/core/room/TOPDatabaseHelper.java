/*
 * SQLite helper for the SDK database, version 1, with two tables: pay_order holds one row per
 * orderId and user_record one row per uid. Each open call builds a new helper from
 * TOPInitManager's application context and returns a writable database that the caller must close.
 */
package com.dradatro.topsdk.core.room;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dradatro.topsdk.core.TOPInitManager;

/**
 * SDK 本地数据库：支付订单与用户协议记录
 */
public final class TOPDatabaseHelper extends SQLiteOpenHelper {

    private TOPDatabaseHelper(Context context) {
        super(context, "top_sdk.db", null, 1);
    }

    /**
     * 打开数据库，用完由调用方关闭
     */
    public static SQLiteDatabase open() {
        return new TOPDatabaseHelper(TOPInitManager.getInstance().getApplicationContext()).getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // orderId is the primary key, which is what lets TOPPayDBManager.insert replace an
        // existing order on conflict.
        db.execSQL("CREATE TABLE pay_order (orderId TEXT PRIMARY KEY, secret TEXT, productId TEXT,"
                + " productType TEXT, currency TEXT, amount REAL, channelOrderId TEXT)");
        db.execSQL("CREATE TABLE user_record (uid TEXT PRIMARY KEY, agreementIds TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
