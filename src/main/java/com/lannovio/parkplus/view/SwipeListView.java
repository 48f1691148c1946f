/*
 * Turns a list's rows into horizontal swipers. A down records the row under the finger and closes
 * any other open row. A mostly horizontal move past the touch slop turns the gesture into a swipe.
 * Later moves scroll that row's own content left by up to rightViewWidth, and the up or cancel
 * snaps it fully open or shut. onInterceptTouchEvent and onTouchEvent share this state through
 * onDown and startSwipe, so either path can start a swipe. Only one open row is remembered at a
 * time.
 */
package com.lannovio.parkplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows slide left to uncover a right-hand action area of getRightViewWidth()
 * pixels (the row's adapter lays that area out beyond the row's right edge). Opening one row
 * closes the one open before.
 */
public class SwipeListView extends ListView {

    private static final int RIGHT_VIEW_WIDTH_DP = 80;

    private final int rightViewWidth;
    private final int touchSlop;
    /**
     * Finger position of the latest ACTION_DOWN, in list coordinates; every drag distance is
     * measured from here.
     */
    private float downX, downY;
    /**
     * Row's scroll offset at the down, so dragging an already open row continues from where it
     * rests.
     */
    private int startScrollX;
    /**
     * True from the move that passes the slop until up, cancel or the next down.
     */
    private boolean swiping = false;
    /**
     * Child view under the down, or null when the down hit no row; swipes are ignored while null.
     */
    private View touchRow;
    private View openRow;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts dp to pixels, rounding to nearest: at density 2.0 it is 80*2+0.5=160.5, which
        // becomes 160; at 2.625 it is 210.5, which becomes 210.
        rightViewWidth = (int) (RIGHT_VIEW_WIDTH_DP * getResources().getDisplayMetrics().density + 0.5f);
        // System distance a finger must travel before a move counts as a drag rather than a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getRightViewWidth() {
        return rightViewWidth;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true steals the rest of the gesture from the row's child views, so
                // moves then reach onTouchEvent.
                if (startSwipe(ev)) {
                    return true;
                }
                break;
        }
        // Non-horizontal gestures fall through to ListView's own interception, such as vertical
        // scrolling.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Runs once per gesture: when the list itself started handling the touch, a copied
                // event turned into ACTION_CANCEL makes ListView drop its pressed row and pending
                // click before the swipe takes over.
                if (!swiping && startSwipe(ev)) {
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // Dragging left raises scrollX. With a closed row and the finger moved from
                    // 300 to 250, x is 0+50=50; an open row at 160 dragged 40 right gives 120. The
                    // result is clamped to 0..rightViewWidth.
                    int x = startScrollX + (int) (downX - ev.getX());
                    touchRow.scrollTo(Math.max(0, Math.min(rightViewWidth, x)), 0);
                    // Consuming the move keeps ListView from scrolling vertically during a swipe.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Snaps at half the width, strictly: with a width of 160, scrollX 81 opens and
                    // 80 closes.
                    boolean open = touchRow.getScrollX() > rightViewWidth / 2;
                    touchRow.scrollTo(open ? rightViewWidth : 0, 0);
                    openRow = open ? touchRow : null;
                    // Consuming the up keeps ListView from treating the end of a swipe as an item
                    // click.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void onDown(MotionEvent ev) {
        swiping = false;
        downX = ev.getX();
        downY = ev.getY();
        int position = pointToPosition((int) downX, (int) downY);
        // pointToPosition gives an adapter position, while getChildAt wants an index among visible
        // children: position 12 with first visible 10 is child 2.
        touchRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        // A down on any other row, or on no row, closes the open one. A down on the open row
        // itself keeps it, so it can be dragged shut.
        if (openRow != null && openRow != touchRow) {
            openRow.scrollTo(0, 0);
            openRow = null;
        }
        startScrollX = touchRow == null ? 0 : touchRow.getScrollX();
    }

    private boolean startSwipe(MotionEvent ev) {
        if (touchRow == null) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // The move must beat the slop and be more horizontal than vertical: with slop 16, dx -20
        // and dy 5 start a swipe, while dx -20 and dy 25 do not.
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            swiping = true;
            // Keeps parent views from intercepting the rest of the gesture.
            requestDisallowInterceptTouchEvent(true);
        }
        // Returns the flag rather than this move's test, so once set it stays true for the rest of
        // the gesture.
        return swiping;
    }
}
