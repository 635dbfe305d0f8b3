/*
 * Draws a bitmap fitted and centred in the view, lets the user drag a crop window over it, then
 * cuts that window out of the bitmap. Two rectangles in view coordinates drive everything: image
 * is where the bitmap is drawn, and window is the crop area, which drag keeps inside image. fit
 * resets both when the bitmap or the view size changes, touch events move or resize window, onDraw
 * shades what lies outside it, and getCroppedImage maps it back to bitmap pixels. CropResult
 * carries the outcome through the result Intent.
 */
package com.selvoza.typography.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {
    public enum Guidelines { OFF, ON_TOUCH, ON }

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF image = new RectF();
    private final RectF window = new RectF();
    private final float density = getResources().getDisplayMetrics().density;
    /**
     * Finger distance that counts as grabbing an edge, and half the minimum window size; 48 px at
     * density 2.
     */
    private final float touchRadius = 24 * density;
    private Bitmap bitmap;
    private Guidelines guidelines;
    private boolean touching;
    /**
     * Bitmask of the edges grabbed on touch-down: 1 left, 2 top, 4 right, 8 bottom; 0 means the
     * whole window moves.
     */
    private int edges;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fit();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public Bitmap getCroppedImage() {
        // Example: a 2000×1000 bitmap fitted into a 1000×1000 view gives image (0, 250, 1000, 750)
        // and sx = sy = 2, so a window at left 100, top 300 starts at bitmap pixel (200, 100).
        // This needs fit to have run with a bitmap.
        float sx = bitmap.getWidth() / image.width(), sy = bitmap.getHeight() / image.height();
        int left = Math.round((window.left - image.left) * sx), top = Math.round((window.top - image.top) * sy);
        int right = Math.round((window.right - image.left) * sx), bottom = Math.round((window.bottom - image.top) * sy);
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        fit();
    }

    private void fit() {
        // Before the first layout the width is 0, so the work waits for onSizeChanged, which calls
        // fit again.
        if (bitmap == null || getWidth() == 0) return;
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        image.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        // The crop window starts as the whole image, so confirming without touching returns the
        // full bitmap.
        window.set(image);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY(), r = touchRadius;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down outside the window grown by r on each side returns false, so the later
                // events of that gesture are not delivered here.
                if (x < window.left - r || x > window.right + r || y < window.top - r || y > window.bottom + r) return false;
                // Each edge within r of the finger adds its bit, so a corner sets two bits and
                // resizes both edges together; a point inside and away from all edges leaves 0.
                edges = (Math.abs(x - window.left) < r ? 1 : 0) | (Math.abs(y - window.top) < r ? 2 : 0)
                        | (Math.abs(x - window.right) < r ? 4 : 0) | (Math.abs(y - window.bottom) < r ? 8 : 0);
                touching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement is measured from the previous event's point, stored below, so each move
                // applies only the step since then.
                drag(x - lastX, y - lastY);
                break;
            default:
                // Up, cancel and any other action end the touch, which hides ON_TOUCH guidelines
                // on the redraw.
                touching = false;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private void drag(float dx, float dy) {
        if (edges == 0) {
            // Each offset is clamped to the gap between window and image on that side; e.g. with
            // the window 10 px inside image.left, a dx of -30 moves it only -10.
            window.offset(clamp(dx, image.left - window.left, image.right - window.right),
                    clamp(dy, image.top - window.top, image.bottom - window.bottom));
            return;
        }
        // The window stays at least 2 × touchRadius wide and tall, or as large as the image if
        // that is smaller.
        float minW = Math.min(2 * touchRadius, image.width()), minH = Math.min(2 * touchRadius, image.height());
        if ((edges & 1) != 0) window.left = clamp(window.left + dx, image.left, window.right - minW);
        if ((edges & 2) != 0) window.top = clamp(window.top + dy, image.top, window.bottom - minH);
        // Left is updated first, so the right edge's lower bound uses the new left.
        if ((edges & 4) != 0) window.right = clamp(window.right + dx, window.left + minW, image.right);
        if ((edges & 8) != 0) window.bottom = clamp(window.bottom + dy, window.top + minH, image.bottom);
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(v, max));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, null, image, bitmapPaint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        // Four strips darken what lies outside the window: top and bottom span the image's width,
        // left and right only the window's height, so no area is shaded twice.
        canvas.drawRect(image.left, image.top, image.right, window.top, paint);
        canvas.drawRect(image.left, window.bottom, image.right, image.bottom, paint);
        canvas.drawRect(image.left, window.top, window.left, window.bottom, paint);
        canvas.drawRect(window.right, window.top, image.right, window.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * density);
        canvas.drawRect(window, paint);
        // && binds tighter than ||, so ON always shows the grid and ON_TOUCH shows it only while a
        // finger is down.
        if (guidelines == Guidelines.ON || guidelines == Guidelines.ON_TOUCH && touching) {
            paint.setStrokeWidth(density);
            for (int i = 1; i < 3; i++) {
                // i = 1 and 2 place the lines at one third and two thirds of the window's width
                // and height.
                float x = window.left + window.width() * i / 3, y = window.top + window.height() * i / 3;
                canvas.drawLine(x, window.top, x, window.bottom, paint);
                canvas.drawLine(window.left, y, window.right, y, paint);
            }
        }
    }

    public static class CropResult implements Parcelable {
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(uri, flags);
            dest.writeSerializable(error);
        }

        public static final Creator<CropResult> CREATOR = new Creator<CropResult>() {
            @Override
            public CropResult createFromParcel(Parcel in) {
                // Reads the fields in the order writeToParcel wrote them: the URI first, then the
                // serialized exception.
                return new CropResult(in.readParcelable(Uri.class.getClassLoader()), (Exception) in.readSerializable());
            }

            @Override
            public CropResult[] newArray(int size) {
                return new CropResult[size];
            }
        };
    }
}
