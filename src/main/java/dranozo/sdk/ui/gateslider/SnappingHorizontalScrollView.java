/*
 * A ViewGroup that pages horizontally by moving its own scroll position: onMeasure sizes each
 * child exactly to the view, and onLayout puts child i at i times the width. onInterceptTouchEvent
 * takes a gesture from the pages only once the finger passes the touch slop. onTouchEvent then
 * drags the scroll, clamped to the first and last page, and on up or cancel snap animates to the
 * nearest page and reports the index if it changed. The two handlers share downX, lastX and
 * dragging, and screen keeps the page last settled on.
 */
package dranozo.sdk.ui.gateslider;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Lays its direct children, the pages, side by side, each as wide as the view. A swipe settles on
 * the nearest page, and the listener gets that page's index when it changes.
 */
public class SnappingHorizontalScrollView extends ViewGroup {
    public interface OnScreenSwitchListener {
        void onScreenSwitched(int screen);
    }

    /**
     * Distance in pixels, given by the platform, that a finger must move before the gesture counts
     * as a drag.
     */
    private final int touchSlop;
    private ObjectAnimator settling;
    private OnScreenSwitchListener listener;
    /**
     * Page last snapped to; onLayout uses it to restore the scroll when the bounds change.
     */
    private int screen;
    private float downX;
    private float lastX;
    private boolean dragging;

    public SnappingHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children get this view's own size exactly, so each page fills it whatever its layout
        // params ask.
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, bottom - top);
        }
        if (changed) {
            // Only on a change of bounds, the scroll is set to the current page at the new width;
            // e.g. page 2 at width 1080 gives scrollX 2160.
            scrollTo(screen * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once past the slop the flag stays true even if the finger comes back; only a new
                // down or snap clears it.
                dragging |= Math.abs(event.getX() - downX) > touchSlop;
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent, and the child that had it
        // receives a cancel.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                // A down that reaches here stops a running settle, so the finger catches the page
                // mid-animation.
                if (settling != null) {
                    settling.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Scroll limit is the last page's left edge: three pages of width 1000 give 2000;
                // with no children it is 0.
                int end = Math.max(0, (getChildCount() - 1) * getWidth());
                // Scroll moves against the finger: lastX 500 and a move to 450 add 50 to scrollX.
                int x = Math.round(getScrollX() + lastX - event.getX());
                scrollTo(Math.max(0, Math.min(end, x)), 0);
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                snap();
                break;
        }
        return true;
    }

    private void snap() {
        dragging = false;
        // Rounds to the nearest page: scrollX 1499 at width 1000 gives 1, 1500 gives 2; a zero
        // width keeps the current page and avoids dividing by zero.
        int page = getWidth() == 0 ? screen : Math.round(getScrollX() / (float) getWidth());
        // Animates the scrollX property from here to the page's edge, using ObjectAnimator's
        // default duration of 300 ms.
        settling = ObjectAnimator.ofInt(this, "scrollX", getScrollX(), page * getWidth());
        settling.start();
        // screen and the listener change as the settle starts, not when it ends, and only when the
        // page differs.
        if (page != screen) {
            screen = page;
            if (listener != null) {
                listener.onScreenSwitched(page);
            }
        }
    }
}
