/*
 * Keeps received notifications in one SQLite table for an inbox. addNotification inserts a row,
 * getNotifications returns every row in insertion order, and getCount gives the row count. Each
 * call opens the database through SQLiteOpenHelper, which runs onCreate the first time the file is
 * created.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syravel.events.Notification;

import java.util.ArrayList;
import java.util.List;

/**
 * The notifications inbox: every push received, oldest first.
 */
public class NotificationDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "notification";

    public NotificationDatabase(Context context) {
        super(context, "notifications.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // addNotification never writes status, so every new row holds the text 'false' from this
        // default. AUTOINCREMENT makes id grow with each insert, and the ordering in
        // getNotifications relies on that.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, "
                + "message TEXT, type TEXT, targetId TEXT, status TEXT DEFAULT 'false')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addNotification(Notification notification) {
        ContentValues values = new ContentValues();
        values.put("title", notification.title);
        values.put("message", notification.message);
        values.put("type", notification.type);
        values.put("targetId", notification.targetId);
        getWritableDatabase().insert(TABLE, null, values);
    }

    public List<Notification> getNotifications() {
        List<Notification> notifications = new ArrayList<Notification>();
        // Sorting by id returns the oldest row first. An empty table gives an empty list, and
        // getColumnIndexOrThrow throws if a column named below is missing.
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            Notification notification = new Notification();
            notification.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
            notification.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            notification.message = cursor.getString(cursor.getColumnIndexOrThrow("message"));
            notification.type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
            notification.targetId = cursor.getString(cursor.getColumnIndexOrThrow("targetId"));
            notification.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            notifications.add(notification);
        }
        cursor.close();
        return notifications;
    }

    public int getCount() {
        // queryNumEntries returns a long, which is narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
    }
}
