/*
 * Hosts stickers on a layer above its children and draws them in list order, with a white frame
 * round the selected one. It turns touches into drags, pinch-scales and rotations of the sticker
 * under the finger. A down touch picks the topmost hit sticker. A second finger takes a snapshot
 * of that sticker's matrix, midpoint, span and angle, and each later move rebuilds the transform
 * from that snapshot. Double tap and long press go through a GestureDetector. Listener calls are
 * not null-checked, so the listener must be set before stickers are added or touched.
 */
package com.selvoza.typography.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {
    /**
     * When true, drags and pinches leave stickers in place, but touches still select them and
     * still reach the listener.
     */
    public boolean locked;
    /**
     * When true, each transform is followed by a shift that pushes the sticker's bounds back
     * inside the view.
     */
    private boolean constrained;
    private OnStickerOperationListener listener;
    private final List<Sticker> stickers = new ArrayList<>();
    /**
     * current is the framed sticker and is replaced on each down, becoming null when the down hits
     * nothing. touched lasts only from down to up and is the sticker that gestures change.
     */
    private Sticker current, touched;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Matrix of the touched sticker when the second finger went down. Each two-finger move starts
     * again from it, so scale and angle do not compound.
     */
    private final Matrix startMatrix = new Matrix();
    private final int touchSlop;
    private final GestureDetector gestures;
    /**
     * downX and downY mark where the gesture began, for the slop test. lastX and lastY hold the
     * previous event, for drag steps. The start and mid values are the two-finger snapshot.
     */
    private float downX, downY, lastX, lastY, startDistance, startAngle, midX, midY;
    private boolean moved, twoFingers;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default, and this call makes onDraw run so the stickers
        // are painted.
        setWillNotDraw(false);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
        // Distance in pixels a finger may drift before the gesture counts as a move rather than a
        // tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap and long press use the topmost sticker under the point, the same hit
                // test that a down touch uses.
                Sticker s = findSticker(e.getX(), e.getY());
                if (s != null) listener.onStickerEditRequested(s);
                return s != null;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Sticker s = findSticker(e.getX(), e.getY());
                if (s != null) listener.onStickerSelectionToggled(s);
            }
        });
    }

    public void setLocked(boolean locked) { this.locked = locked; }

    public void setConstrained(boolean constrained) { this.constrained = constrained; }

    public void setOnStickerOperationListener(OnStickerOperationListener l) { listener = l; }

    /**
     * Only schedules a redraw, so changes already made to the sticker appear on the next draw.
     */
    public void updateSticker(Sticker sticker) {
        invalidate();
    }

    public void addSticker(Sticker sticker) {
        // Fits the sticker inside the view without enlarging it. For example, a 400x200 sticker in
        // a 200x300 view gets min(1, 0.5, 1.5) = 0.5. Before layout the view's size is 0, so the
        // scale is 0.
        float scale = Math.min(1f, Math.min((float) getWidth() / sticker.getWidth(), (float) getHeight() / sticker.getHeight()));
        sticker.matrix.setScale(scale, scale);
        // Centers the scaled sticker. With the numbers above, the sticker is 200x100 and is moved
        // by (0, 100).
        sticker.matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2, (getHeight() - sticker.getHeight() * scale) / 2);
        stickers.add(sticker);
        // The new sticker becomes the framed one and is reported to the listener as selected.
        current = sticker;
        listener.onStickerSelected(sticker);
        invalidate();
    }

    /**
     * Renders only the stickers, without the view's children or the selection frame, at the view's
     * current pixel size.
     */
    public Bitmap createBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawStickers(new Canvas(bitmap));
        return bitmap;
    }

    private void drawStickers(Canvas canvas) {
        for (Sticker s : stickers) {
            canvas.save();
            // Concatenating applies the sticker's matrix on top of the canvas's own transform, so
            // content drawn at (0,0) lands where the matrix puts it. save and restore keep one
            // sticker's transform from leaking into the next.
            canvas.concat(s.matrix);
            s.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawStickers(canvas);
        if (current != null) {
            // The four corners in clockwise order as x,y pairs, mapped through the matrix so the
            // frame follows any rotation instead of drawing an axis-aligned box.
            float[] p = {0, 0, current.getWidth(), 0, current.getWidth(), current.getHeight(), 0, current.getHeight()};
            current.matrix.mapPoints(p);
            Path frame = new Path();
            frame.moveTo(p[0], p[1]);
            // Draws edges to corners 2, 3 and 4, and close() adds the last edge back to corner 1.
            for (int i = 2; i < 8; i += 2) frame.lineTo(p[i], p[i + 1]);
            frame.close();
            canvas.drawPath(frame, framePaint);
        }
    }

    private Sticker findSticker(float x, float y) {
        // Searches from the end because later stickers are drawn on top, so the visible sticker
        // wins where several overlap.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) return stickers.get(i);
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees every event first, so double tap and long press are reported
        // alongside the down and up handling below.
        gestures.onTouchEvent(event);
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = twoFingers = false;
                // A down on empty space sets current to null, which removes the frame.
                touched = current = findSticker(x, y);
                if (touched != null) {
                    listener.onStickerTouched(touched);
                    listener.onStickerFocused(touched);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the arrival of the second finger takes a snapshot. A third finger arrives
                // with a count of 3 and leaves the snapshot alone.
                if (touched != null && event.getPointerCount() == 2) {
                    twoFingers = true;
                    startDistance = distance(event);
                    startAngle = angle(event);
                    midX = (event.getX(0) + event.getX(1)) / 2;
                    midY = (event.getY(0) + event.getY(1)) / 2;
                    startMatrix.set(touched.matrix);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // moved stays true once the first finger has strayed past the slop, even if the
                // finger later returns.
                if (Math.hypot(x - downX, y - downY) > touchSlop) moved = true;
                // moved is updated before this check, so a locked view still tells taps from drags
                // when the finger lifts.
                if (touched == null || locked) break;
                // After a pinch, twoFingers stays true until the next down, so a single finger
                // left on the screen neither drags nor pinches.
                if (twoFingers && event.getPointerCount() >= 2) {
                    // Scale and angle are measured against the snapshot. Fingers spreading from
                    // 100 to 150 pixels give a scale of 1.5, and a line turning from 10° to 40°
                    // rotates the sticker by 30°. Both act about the midpoint taken at the second
                    // finger's down.
                    float scale = distance(event) / startDistance;
                    touched.matrix.set(startMatrix);
                    touched.matrix.postScale(scale, scale, midX, midY);
                    touched.matrix.postRotate(angle(event) - startAngle, midX, midY);
                    constrain(touched);
                    listener.onStickerTransformed(touched);
                } else if (!twoFingers) {
                    // Drags by the step since the previous event, because lastX and lastY are
                    // updated after every event.
                    touched.matrix.postTranslate(x - lastX, y - lastY);
                    constrain(touched);
                    listener.onStickerMoved(touched);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (touched != null) {
                    // Only a touch that stayed within the slop counts as a selection, but the
                    // listener always hears the release.
                    if (!moved) listener.onStickerSelected(touched);
                    listener.onStickerReleased(touched);
                } else if (!moved) {
                    // A tap on empty space becomes a normal view click.
                    performClick();
                }
                // Clearing touched ends the gesture, while current stays framed.
                touched = null;
                break;
        }
        // These run for every action, so the next move's step is measured from this event.
        lastX = x;
        lastY = y;
        // Returning true for every event keeps this view receiving the rest of the gesture.
        return true;
    }

    private void constrain(Sticker s) {
        if (!constrained) return;
        RectF r = s.getMappedBound();
        // Shifts the sticker back by the amount it overhangs. Bounds from -20 to 180 in a 300-wide
        // view give dx = 20. When both sides overhang, the left edge wins.
        float dx = r.left < 0 ? -r.left : r.right > getWidth() ? getWidth() - r.right : 0;
        float dy = r.top < 0 ? -r.top : r.bottom > getHeight() ? getHeight() - r.bottom : 0;
        s.matrix.postTranslate(dx, dy);
    }

    private static float distance(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float angle(MotionEvent e) {
        // Angle in degrees of the line from pointer 0 to pointer 1. Because y grows downwards, a
        // positive change turns clockwise on screen, which matches postRotate.
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }

    /**
     * Called at each step of a touch. A tap on a sticker reports touched and focused on down, then
     * selected and released on up.
     */
    public interface OnStickerOperationListener {
        void onStickerSelected(Sticker sticker);
        void onStickerTouched(Sticker sticker);
        void onStickerMoved(Sticker sticker);
        void onStickerReleased(Sticker sticker);
        void onStickerEditRequested(Sticker sticker);
        void onStickerSelectionToggled(Sticker sticker);
        void onStickerTransformed(Sticker sticker);
        void onStickerFocused(Sticker sticker);
    }
}
