/*
 * Shows a three-column grid of background images fetched from the API server and hands the tapped
 * one to the rest of the app. onCreate calls request with the "getBackgrounds" action and adds
 * each item's image_url to the adapter, and Glide loads those URLs into the cells. The static
 * request and select helpers are shared with StickerGroupActivity: request posts an action and
 * unwraps the reply's data array, and select posts a SelectEvent on the default EventBus and
 * finishes the calling activity.
 */
package com.selvoza.typography;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.photoeditor.com.R;
import com.selvoza.typography.utils.SelectEvent;

import org.greenrobot.eventbus.EventBus;

public class OnlineGalleryActivity extends AppCompatActivity {

    public GridView grid;
    public ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cell height in pixels: 120 dp, so 240 px at density 2; the width comes from the three
        // columns.
        final int size = (int) (120 * getResources().getDisplayMetrics().density);
        // Resource id 0 is never inflated because getView builds its own ImageView.
        adapter = new ArrayAdapter<String>(this, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView iv = (ImageView) convertView;
                // A new ImageView is made only when the grid has none to recycle; a recycled one
                // keeps its layout and scale type and just gets a new URL.
                if (iv == null) {
                    iv = new ImageView(getContext());
                    iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                Glide.with(OnlineGalleryActivity.this).load(getItem(position)).into(iv);
                return iv;
            }
        };
        grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(OnlineGalleryActivity.this, adapter.getItem(position), false);
            }
        });
        setContentView(grid);

        request(this, "getBackgrounds", new FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(Exception e, JsonArray data) {
                // Each add notifies the grid, so cells appear as the loop fills the adapter.
                for (JsonElement item : data)
                    adapter.add(item.getAsJsonObject().get("image_url").getAsString());
            }
        });
    }

    public static void request(final Activity activity, String action, final FutureCallback<JsonArray> callback) {
        // The server gets a form field named data holding a JSON object with the action name, and
        // must reply with a JSON object carrying a boolean status and, on success, a data array.
        Ion.with(activity)
                .load(TypoGraphy.API_URL)
                .setBodyParameter("data", "{\"action\":\"" + action + "\"}")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A null result covers network or parse failures, for which Ion passes the
                        // exception instead; either that or a false status shows the error toast,
                        // and the callback is then never called.
                        if (result == null || !result.get("status").getAsBoolean())
                            Toast.makeText(activity, R.string.toast_error, Toast.LENGTH_LONG).show();
                        else
                            callback.onCompleted(null, result.get("data").getAsJsonArray());
                    }
                });
    }

    /**
     * isSticker tells subscribers whether the URL is a background or a sticker; finishing right
     * after posting closes the picker screen.
     */
    public static void select(Activity activity, String url, boolean isSticker) {
        SelectEvent event = new SelectEvent();
        event.url = url;
        event.isSticker = isSticker;
        EventBus.getDefault().post(event);
        activity.finish();
    }
}
