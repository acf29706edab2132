/*
 * An ImageView that can take focus and passes drawing, focus gain, D-pad keys and touch drags to
 * one MarkerListener. Held arrow keys speed up: every onKeyDown raises a repeat counter that sets
 * the step size, and any key release resets it. Drag positions are reported as raw screen X
 * values.
 */
package com.dorvatro.effect.mv.song;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MarkerView extends ImageView {
    /**
     * Starts as null until setListener is called. The draw, focus and key paths check for null
     * before calling it.
     */
    public MarkerListener listener = null;
    /**
     * Counts onKeyDown calls, including auto-repeats, since the last key release.
     */
    public int repeatCount = 0;

    public interface MarkerListener {
        void onCenter(MarkerView marker);

        void onDragEnd(MarkerView marker);

        void onDragMove(MarkerView marker, float dx);

        void onDragStart(MarkerView marker, float x);

        void onFocus(MarkerView marker);

        void onKeyMoveLeft(MarkerView marker, int velocity);

        void onKeyMoveRight(MarkerView marker, int velocity);

        void onKeyReleased();

        void onMarkerDraw();
    }

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being focusable lets the marker receive D-pad key events.
        setFocusable(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (listener != null) {
            listener.onMarkerDraw();
        }
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Only gaining focus is reported. Losing focus goes straight to the superclass.
        if (gainFocus && listener != null) {
            listener.onFocus(this);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        // With integer division, counts 1 and 2 give a step of 1, count 6 gives sqrt(4) = 2, and
        // count 16 gives sqrt(9) = 3.
        repeatCount++;
        // The step grows the longer the key is held down
        final int velocity = (int) Math.sqrt(repeatCount / 2 + 1);

        if (listener != null) {
            // Center, left and right are consumed when a listener is set. Any other key falls
            // through to the superclass.
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    listener.onCenter(this);
                    return true;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    listener.onKeyMoveLeft(this, velocity);
                    return true;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    listener.onKeyMoveRight(this, velocity);
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key release, not only the arrow keys, resets the counter and notifies the listener.
        repeatCount = 0;

        if (listener != null) {
            listener.onKeyReleased();
        }

        return super.onKeyUp(keyCode, event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // getRawX() is in screen coordinates, so the value does not change as the marker
                // itself moves.
                listener.onDragMove(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onDragEnd(this);
                break;
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                listener.onDragStart(this, event.getRawX());
                break;
        }
        // Returning true for every action keeps the following move and up events of the gesture
        // coming to this view.
        return true;
    }

    public void setListener(MarkerListener l) {
        listener = l;
    }
}
