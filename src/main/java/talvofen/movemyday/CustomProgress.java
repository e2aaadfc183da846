/*
 * Draws a two-layer bar with rounded corners. Each setter stores a value or a paint colour and
 * calls invalidate, and onDraw rebuilds both rectangles from the current width, so a change shows
 * on the next frame.
 */
package talvofen.movemyday;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress bar of the line view: the background over the whole width and, on top, the part done
 * up to the given fraction, both with the same corner radius.
 */
public class CustomProgress extends View {
    /**
     * Fraction of the goal, not a percent, so 0.5 is half the width; it stays 0 until set, which
     * draws an empty bar.
     */
    private float maximumPercentage;
    /**
     * Stays 0 until useRoundedRectangleShape is called, so the bar starts with square corners.
     */
    private float cornerRadius;
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colours that StepViewFragment_Line gives the bar, so that it shows empty before a goal exists.
        progressPaint.setColor(context.getResources().getColor(R.color.orange));
        backgroundPaint.setColor(context.getResources().getColor(R.color.blue));
    }

    public void setMaximumPercentage(float percentage) {
        this.maximumPercentage = percentage;
        invalidate();
    }

    public void useRoundedRectangleShape(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setProgressBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A fraction above 1 (goal passed) fills the whole bar.
        float done = getWidth() * Math.min(maximumPercentage, 1f);
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius, backgroundPaint);
        // Drawn after the background so that it covers it; for example, width 400 and fraction
        // 0.25 give a bar 100 pixels wide from the left edge.
        canvas.drawRoundRect(new RectF(0, 0, done, getHeight()), cornerRadius, cornerRadius, progressPaint);
    }
}
