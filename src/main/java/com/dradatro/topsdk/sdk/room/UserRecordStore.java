/*
 * Reads and writes user_record rows keyed by uid, each holding a comma-joined string of agreed
 * agreement ids. saveAgreementIds writes with replace on conflict. queryUserRecord reports the
 * stored string, null when there is none, or an error.
 */
package com.dradatro.topsdk.sdk.room;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.core.room.TOPDatabaseHelper;

/**
 * 用户已同意的协议记录，有记录的用户登录时不再显示协议页
 */
public final class UserRecordStore {

    private UserRecordStore() {
    }

    public static void saveAgreementIds(String uid, String ids) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("agreementIds", ids);
        SQLiteDatabase db = TOPDatabaseHelper.open();
        // close runs in finally, so the database is closed even if the insert throws. Any such
        // exception still reaches the caller, unlike in queryUserRecord.
        try {
            db.insertWithOnConflict("user_record", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            db.close();
        }
    }

    /**
     * 回调已同意的协议 ID，没有记录时回调 null
     */
    public static void queryUserRecord(String uid, TOPCallback callback) {
        String ids = null;
        try {
            SQLiteDatabase db = TOPDatabaseHelper.open();
            try {
                Cursor cursor = db.query("user_record", new String[]{"agreementIds"}, "uid = ?", new String[]{uid},
                        null, null, null);
                // Only the first matching row is read.
                if (cursor.moveToFirst()) {
                    ids = cursor.getString(0);
                }
                cursor.close();
            } finally {
                db.close();
            }
        } catch (Exception e) {
            // Any open or query failure becomes error 7300, and the return skips the success
            // callback.
            callback.onFailed(new TOPError(7300, e.getMessage()));
            return;
        }
        // Reached after the database is closed, and the callback runs on the caller's thread.
        callback.onSuccess(ids);
    }
}
