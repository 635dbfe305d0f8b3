/*
 * Feeds a list view with one TextView per font asset path, each showing a fixed Persian or English
 * sample in its font. The path list is read through the public field each time, so getView uses
 * the list as it stands.
 */
package com.selvoza.typography.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** The font list: each row shows a sample written in its font. */
public class FontAdapter extends BaseAdapter {

    public List<String> fontPaths;
    private final Context context;
    private final boolean persian;

    public FontAdapter(Context context, List<String> fontPaths, boolean persian) {
        this.context = context;
        this.fontPaths = fontPaths;
        this.persian = persian;
    }

    @Override
    public int getCount() {
        return fontPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return fontPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given, on the expectation that it is a TextView made
        // here.
        TextView row = convertView != null ? (TextView) convertView : new TextView(context);
        row.setPadding(24, 16, 24, 16);
        row.setTextSize(22);
        row.setTextColor(Color.WHITE);
        row.setText(persian ? "\u0633\u0644\u0627\u0645 \u062f\u0646\u06cc\u0627" : "Hello Typography");
        // The typeface is loaded from its asset each time a row is bound.
        row.setTypeface(Typeface.createFromAsset(context.getAssets(), fontPaths.get(position)));
        return row;
    }
}
