package com.selvoza.typography.utils;

import android.content.Context;
import java.util.ArrayList;

public class Database {
    public Database(Context context) {}
    public ArrayList<MessageModel> getMessages() { return new ArrayList<>(); }
    public void clearMessages() {}
    public void addMessage(MessageModel m) {}
    public int getUnreadCount() { return 0; }
}
