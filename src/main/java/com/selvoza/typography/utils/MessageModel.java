/*
 * Plain holder for one message row, filled and read field by field by the database helper.
 */
package com.selvoza.typography.utils;

public class MessageModel {
    public int id, timeLife, like, view, status;
    public String title, body, link, linkTitle, imageUrl, createTime;
}
