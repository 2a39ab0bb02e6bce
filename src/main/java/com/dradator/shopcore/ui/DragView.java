/*
 * A text view that follows the finger. A press records the raw screen point. Movement beyond the
 * system touch slop turns the gesture into a drag, which moves the view by each step's delta, kept
 * inside its parent. A release after a drag is consumed, so no click fires. Gestures that never
 * pass the slop go to normal TextView handling.
 */
package com.dradator.shopcore.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Floating debug button: it can be dragged anywhere within its parent, and a tap without a drag
 * counts as a click.
 */
public class DragView extends AppCompatTextView {
    private float downX;
    private float downY;
    private boolean dragging;

    public DragView(Context context) {
        super(context);
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // For example, with a slop of 24 px a 10 px move stays a tap, while a 30 px move
                // starts a drag and cancels any pending long press.
                if (!dragging && Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    cancelLongPress();
                }
                if (dragging) {
                    View parent = (View) getParent();
                    setX(Math.max(0, Math.min(getX() + dx, parent.getWidth() - getWidth())));
                    setY(Math.max(0, Math.min(getY() + dy, parent.getHeight() - getHeight())));
                    // Resetting the reference point makes the next move's dx and dy per-step
                    // deltas rather than totals since the press.
                    downX = event.getRawX();
                    downY = event.getRawY();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    setPressed(false);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
