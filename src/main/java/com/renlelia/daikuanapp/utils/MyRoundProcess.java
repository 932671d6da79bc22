/*
 * Draws a circular progress ring: a grey track, a blue arc starting at the top, and the whole
 * percent in the centre. runAnimate drives progress through a ValueAnimator whose updates set the
 * field and invalidate the view. onDraw therefore always paints the current animated value, and
 * cancelAnimate stops a running animation at its current value.
 */
package com.renlelia.daikuanapp.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renlelia.daikuanapp.R;

public class MyRoundProcess extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    /**
     * Percent from 0 to 100. Within this class it is written only by the animator listener.
     */
    private float progress;
    private ValueAnimator animator;

    public MyRoundProcess(Context context) {
        super(context);
    }

    public MyRoundProcess(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Sizes scale with the shorter side. A 120 px view gets a 10 px stroke and a 50 px radius,
        // so the half-stroke that extends outward still ends inside the view.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(getResources().getColor(R.color.theme_blue));
        // Starts at -90 degrees, which is twelve o'clock, and sweeps clockwise progress × 3.6
        // degrees, so 75 gives 270 degrees.
        canvas.drawArc(oval, -90, progress * 360 / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setTextSize(radius / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        // Subtracting half of descent plus ascent moves the baseline so the text is vertically
        // centred on cy. The cast truncates, so 99.9 shows 99%.
        canvas.drawText((int) progress + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }

    public void runAnimate(int progress) {
        // Cancelling first stops an older animation from overwriting progress. Each run restarts
        // from 0 and takes 1500 ms.
        cancelAnimate();
        animator = ValueAnimator.ofFloat(0, progress);
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                MyRoundProcess.this.progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void cancelAnimate() {
        if (animator != null) {
            animator.cancel();
        }
    }
}
