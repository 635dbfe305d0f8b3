/*
 * Shows sticker groups fetched with the "getStickerGroups" action as a vertical scrolling list,
 * where each group is a title followed by a row of its stickers that scrolls sideways. Tapping a
 * sticker passes its URL to OnlineGalleryActivity.select with isSticker set to true, which posts
 * the choice and closes this screen.
 */
package com.selvoza.typography;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;

public class StickerGroupActivity extends AppCompatActivity {

    public LinearLayout groups;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groups = new LinearLayout(this);
        groups.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView holds a single child, so every group goes into the one vertical
        // LinearLayout.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(groups);
        setContentView(scroll);

        // Each sticker cell is 80 dp square, e.g. 160 px at density 2.
        final int size = (int) (80 * getResources().getDisplayMetrics().density);
        OnlineGalleryActivity.request(this, "getStickerGroups", new FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(Exception e, JsonArray data) {
                for (JsonElement item : data) {
                    JsonObject group = item.getAsJsonObject();
                    TextView title = new TextView(StickerGroupActivity.this);
                    title.setText(group.get("title").getAsString());
                    groups.addView(title);
                    LinearLayout row = new LinearLayout(StickerGroupActivity.this);
                    for (JsonElement sticker : group.get("stickers").getAsJsonArray()) {
                        // Declared final so the click listener below captures this sticker's own
                        // URL.
                        final String url = sticker.getAsJsonObject().get("image_url").getAsString();
                        ImageView iv = new ImageView(StickerGroupActivity.this);
                        Glide.with(StickerGroupActivity.this).load(url).into(iv);
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                OnlineGalleryActivity.select(StickerGroupActivity.this, url, true);
                            }
                        });
                        // Passing size as both width and height makes every cell square, whatever
                        // the image's own proportions.
                        row.addView(iv, size, size);
                    }
                    // Wrapping the row lets a group with more stickers than fit across the screen
                    // scroll sideways instead of being clipped.
                    HorizontalScrollView rowScroll = new HorizontalScrollView(StickerGroupActivity.this);
                    rowScroll.addView(row);
                    groups.addView(rowScroll);
                }
            }
        });
    }
}
