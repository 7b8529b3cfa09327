// Stand-in for WheelView (com.lukedeighton.wheelview): draws the adapter's drawables at equal
// angles round a circle, item 0 at the top. A drag turns the wheel and reports the angle; a tap on
// an item reports its position, and whether it is the selected one (the item at the top).
package com.lukedeighton.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lukedeighton.wheelview.adapter.WheelArrayAdapter;

public class WheelView extends View {
    public interface OnWheelAngleChangeListener {
        void onWheelAngleChange(float angle);
    }

    public interface OnWheelItemClickListener {
        void onWheelItemClick(WheelView parent, int position, boolean isSelected);
    }

    private final int touchSlop;
    private Drawable[] items = new Drawable[0];
    private OnWheelAngleChangeListener angleListener;
    private OnWheelItemClickListener clickListener;
    /** Rotation in degrees, clockwise, in [0, 360). */
    private float angle;
    private float downX, downY, lastTouchAngle;
    private boolean dragging;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(WheelArrayAdapter<?> adapter) {
        items = new Drawable[adapter.getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = adapter.getDrawable(i);
        }
        invalidate();
    }

    public void setOnWheelAngleChangeListener(OnWheelAngleChangeListener listener) {
        angleListener = listener;
    }

    public void setOnWheelItemClickListener(OnWheelItemClickListener listener) {
        clickListener = listener;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    /** Radius of one item, so that neighbours touch and the ring fits in the view. */
    private float itemRadius() {
        double s = items.length < 2 ? 1 : Math.sin(Math.PI / items.length);
        return (float) (radius() * s / (1 + s));
    }

    /** Screen angle in degrees (0 = right, clockwise) of (x, y) seen from the centre. */
    private float touchAngle(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float ir = itemRadius(), ring = radius() - ir;
        for (int i = 0; i < items.length; i++) {
            double a = Math.toRadians(angle + i * 360f / items.length - 90);
            int x = (int) (getWidth() / 2f + ring * Math.cos(a)), y = (int) (getHeight() / 2f + ring * Math.sin(a));
            items[i].setBounds(x - (int) ir, y - (int) ir, x + (int) ir, y + (int) ir);
            items[i].draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastTouchAngle = touchAngle(x, y);
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging |= Math.hypot(x - downX, y - downY) > touchSlop;
                if (dragging) {
                    float now = touchAngle(x, y);
                    angle = ((angle + now - lastTouchAngle) % 360 + 360) % 360;
                    lastTouchAngle = now;
                    invalidate();
                    if (angleListener != null) angleListener.onWheelAngleChange(angle);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging && items.length > 0) {
                    click(x, y);
                }
                return true;
            default:
                return true;
        }
    }

    private void click(float x, float y) {
        float ir = itemRadius();
        double dist = Math.hypot(x - getWidth() / 2f, y - getHeight() / 2f);
        if (Math.abs(dist - (radius() - ir)) > ir) {
            return; // not on the ring of items
        }
        float step = 360f / items.length;
        int position = Math.floorMod(Math.round((touchAngle(x, y) + 90 - angle) / step), items.length);
        int selected = Math.floorMod(Math.round(-angle / step), items.length);
        performClick();
        if (clickListener != null) clickListener.onWheelItemClick(this, position, position == selected);
    }
}
