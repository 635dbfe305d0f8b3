/*
 * Stores received messages in a local SQLite table and maps rows to and from MessageModel.
 * addMessage and getMessages copy the same eleven fields by column name. A status of 0 counts as
 * unread, and setRead sets status to 1 for every row with the given id. getMessages returns the
 * newest first by create_time, then by id.
 */
package com.selvoza.typography.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;

public class Database extends SQLiteOpenHelper {

    public Database(Context context) {
        // Version 1 of messages.db, and onCreate runs only when the database file is first
        // created.
        super(context, "messages.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no primary key or unique constraint, so adding the same id twice keeps
        // both rows.
        db.execSQL("CREATE TABLE messages (id INTEGER, time_life INTEGER, likes INTEGER, views INTEGER,"
                + " status INTEGER, title TEXT, body TEXT, link TEXT, link_title TEXT, image_url TEXT, create_time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<MessageModel> getMessages() {
        ArrayList<MessageModel> list = new ArrayList<>();
        // create_time is TEXT, so rows are ordered by string comparison. This matches time order
        // only when every value uses the same sortable format.
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM messages ORDER BY create_time DESC, id DESC", null);
        while (c.moveToNext()) {
            MessageModel m = new MessageModel();
            m.id = c.getInt(c.getColumnIndex("id"));
            m.timeLife = c.getInt(c.getColumnIndex("time_life"));
            m.like = c.getInt(c.getColumnIndex("likes"));
            m.view = c.getInt(c.getColumnIndex("views"));
            m.status = c.getInt(c.getColumnIndex("status"));
            m.title = c.getString(c.getColumnIndex("title"));
            m.body = c.getString(c.getColumnIndex("body"));
            m.link = c.getString(c.getColumnIndex("link"));
            m.linkTitle = c.getString(c.getColumnIndex("link_title"));
            m.imageUrl = c.getString(c.getColumnIndex("image_url"));
            m.createTime = c.getString(c.getColumnIndex("create_time"));
            list.add(m);
        }
        c.close();
        return list;
    }

    public void clearMessages() {
        // Deletes every row but keeps the table.
        getWritableDatabase().delete("messages", null, null);
    }

    public void addMessage(MessageModel m) {
        ContentValues v = new ContentValues();
        v.put("id", m.id);
        v.put("time_life", m.timeLife);
        v.put("likes", m.like);
        v.put("views", m.view);
        v.put("status", m.status);
        v.put("title", m.title);
        v.put("body", m.body);
        v.put("link", m.link);
        v.put("link_title", m.linkTitle);
        v.put("image_url", m.imageUrl);
        v.put("create_time", m.createTime);
        getWritableDatabase().insert("messages", null, v);
    }

    public int getUnreadCount() {
        // Counts the rows with status 0.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "messages", "status = ?", new String[]{"0"});
    }

    public void setRead(int id) {
        ContentValues v = new ContentValues();
        v.put("status", 1);
        // Marks every row carrying that id, duplicates included.
        getWritableDatabase().update("messages", v, "id = ?", new String[]{String.valueOf(id)});
    }
}
