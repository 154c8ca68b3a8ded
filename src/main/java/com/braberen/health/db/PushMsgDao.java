package com.braberen.health.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.braberen.health.pojo.PushMsg;

/**
 * Remembers the ids of the push messages already shown, so a message delivered twice (or by two
 * push channels) is shown once.
 */
public class PushMsgDao extends SQLiteOpenHelper {
    private static final String DB_NAME = "push_msg.db";
    private static final String TABLE = "push_msg";
    /**
     * One helper per process. It holds the application context, so no activity is kept alive.
     */
    private static PushMsgDao instance;

    private PushMsgDao(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static synchronized PushMsgDao getInstance(Context context) {
        if (instance == null) {
            instance = new PushMsgDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key allows each id only once.
        db.execSQL("CREATE TABLE " + TABLE + " (msg_id TEXT PRIMARY KEY)");
    }

    /**
     * Only version 1 exists, so there are no upgrade steps.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * True when the message's id was seen before; otherwise records it. A message without an id is
     * never a duplicate.
     */
    public synchronized boolean isDuplicate(PushMsg msg) {
        String id = msg.getDuplicateRemovalID();
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        // The lookup and the insert run under the instance lock. Two channels delivering the same
        // id at once therefore cannot both see it as new.
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(TABLE, new String[]{"msg_id"}, "msg_id = ?", new String[]{id}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return true;
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("msg_id", id);
        // A failed insert returns -1 without throwing. The same id then counts as new again next
        // time. Ids are never deleted.
        db.insert(TABLE, null, values);
        return false;
    }
}
