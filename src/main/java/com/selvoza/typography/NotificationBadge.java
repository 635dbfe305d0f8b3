/*
 * Red badge with white centred text showing a count, set to GONE so it takes no space whenever the
 * count is zero or negative.
 */
package com.selvoza.typography;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** The unread-messages count over the inbox button; hidden while it is 0. */
public class NotificationBadge extends TextView {

    public NotificationBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.RED);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        // 18 dp in pixels, e.g. 36 px at density 2, so a one-digit badge is not narrower than
        // that.
        setMinWidth((int) (18 * getResources().getDisplayMetrics().density));
        setNumber(0);
    }

    public void setNumber(int number) {
        setText(String.valueOf(number));
        setVisibility(number > 0 ? VISIBLE : GONE);
    }
}
