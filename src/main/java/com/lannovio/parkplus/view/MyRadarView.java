/*
 * Draws a filled, outlined circle of the map_circle_dia size centred in the view, with a centred
 * "在此搜索" button, and while scanning rotates a gradient sweep through the circle once every 1.5 s.
 * showAnimation hides the button and starts an endlessly repeating ValueAnimator whose updates set
 * sweepAngle and redraw. setIsRequestFinish stores a finish flag and listener that are checked at
 * each repeat. stopScan clears the state, cancels the animator and calls the listener once. The
 * view does not show the button again by itself; callers do that with showSearchView.
 */
package com.lannovio.parkplus.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lannovio.parkplus.R;

/**
 * The search circle over the map. Its diameter is R.dimen.map_circle_dia, from which the map
 * screen derives the search radius. A "search here" button sits in its centre; while a search runs
 * a radar sweep turns, and setIsRequestFinish lets the current turn end before the result shows.
 */
public class MyRadarView extends FrameLayout {

    public interface OnFinishListener {
        void onFinish();
    }

    private static final long TURN_MS = 1500;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float diameter;
    private float sweepAngle = 0;
    /**
     * True from showAnimation until stopScan; onDraw draws the sweep only while it is set.
     */
    private boolean scanning = false;
    private boolean requestFinish = false;
    private OnFinishListener finishListener;
    private ValueAnimator animator;
    private TextView searchView;

    public MyRadarView(Context context) {
        super(context);
        init(context);
    }

    public MyRadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // A FrameLayout skips onDraw by default, so without this the circle would not be drawn.
        setWillNotDraw(false);
        diameter = getResources().getDimension(R.dimen.map_circle_dia);
        float density = getResources().getDisplayMetrics().density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#221E88E5"));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(Color.parseColor("#991E88E5"));
        sweepPaint.setStyle(Paint.Style.FILL);

        searchView = new TextView(context);
        searchView.setText("在此搜索");
        searchView.setTextColor(Color.WHITE);
        searchView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        searchView.setGravity(Gravity.CENTER);
        int padH = (int) (12 * density);
        int padV = (int) (6 * density);
        searchView.setPadding(padH, padV, padH, padV);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#1E88E5"));
        bg.setCornerRadius(16 * density);
        searchView.setBackgroundDrawable(bg);
        addView(searchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** The "search here" button's click. */
    public void setSearchClick(View.OnClickListener listener) {
        searchView.setOnClickListener(listener);
    }

    /** Shows the "search here" button. */
    public void showSearchView() {
        searchView.setVisibility(View.VISIBLE);
    }

    /** Hides the button and starts the sweep. */
    public void showAnimation() {
        searchView.setVisibility(View.GONE);
        // Clearing the flag and listener here keeps a finish request from a previous scan from
        // ending this one, and keeps that scan's listener from being called.
        requestFinish = false;
        finishListener = null;
        if (animator != null) {
            // animator is set to null before cancel, so the onAnimationEnd that cancel fires sees
            // a different animator and does not call stopScan for the replaced scan.
            ValueAnimator old = animator;
            animator = null;
            old.cancel();
        }
        scanning = true;
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(TURN_MS);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value runs 0 to 360 degrees each turn, and the redraw rotates the
                // sweep to it.
                sweepAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                // The flag is checked only at the end of each full turn, so a finish request lets
                // the sweep complete its current turn, waiting at most 1.5 s.
                if (requestFinish) {
                    stopScan();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Ends on its own only when the system turns animations off.
                if (animation == animator) {
                    // The identity check ignores ends caused by the cancels in showAnimation,
                    // stopScan and onDetachedFromWindow, because each clears animator before
                    // cancelling.
                    stopScan();
                }
            }
        });
        animator.start();
    }

    public boolean isScanning() {
        return scanning;
    }

    /** With finish true, the sweep stops at the end of the current turn and the listener runs. */
    public void setIsRequestFinish(boolean finish, OnFinishListener listener) {
        requestFinish = finish;
        finishListener = listener;
        // With no scan running there is no repeat to wait for, so the scan stops at once and the
        // listener runs now; with finish false the listener is only stored.
        if (finish && !scanning) {
            stopScan();
        }
    }

    private void stopScan() {
        // State is cleared before the listener runs, so the listener can start a new scan with
        // showAnimation.
        scanning = false;
        requestFinish = false;
        if (animator != null) {
            ValueAnimator old = animator;
            animator = null;
            old.cancel();
        }
        invalidate();
        // The listener is taken and nulled before the call, so a later stopScan cannot run it a
        // second time.
        OnFinishListener listener = finishListener;
        finishListener = null;
        if (listener != null) {
            listener.onFinish();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach stops redraws of a detached view; clearing animator first means
        // onAnimationEnd does not call stopScan, so no finish listener runs.
        if (animator != null) {
            ValueAnimator old = animator;
            animator = null;
            old.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius comes from the dimension resource, not the view size, and the circle is
        // centred on the view's middle.
        float r = diameter / 2f;
        canvas.drawCircle(cx, cy, r, fillPaint);
        canvas.drawCircle(cx, cy, r, strokePaint);
        if (scanning) {
            // The gradient is transparent over the first three quarters of the angle and reaches
            // the sweep colour at the end; rotating the canvas by sweepAngle carries that edge
            // around the circle.
            sweepPaint.setShader(new SweepGradient(cx, cy,
                    new int[]{Color.TRANSPARENT, Color.parseColor("#881E88E5")}, new float[]{0.75f, 1f}));
            // save and restore limit the rotation to the sweep, so later drawing is not rotated.
            canvas.save();
            canvas.rotate(sweepAngle, cx, cy);
            canvas.drawCircle(cx, cy, r, sweepPaint);
            canvas.restore();
        }
    }
}
