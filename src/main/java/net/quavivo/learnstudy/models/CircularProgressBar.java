/*
 * Draws a circular progress indicator: a filled inner circle, a light grey full ring, and a
 * gradient arc starting at twelve o'clock whose sweep is the progress angle. While the angle is
 * below 360 and text is on, the centre shows the custom text or a percentage, with optional done
 * text beneath it. Otherwise the image is drawn, switching to the complete image (or the fallback)
 * at 360. setProgress turns a 0–100 value into degrees and animates towards it, handing updates to
 * AnimationUpdater. Setters that call invalidate redraw at once; the others take effect at the
 * next draw.
 */
package net.quavivo.learnstudy.models;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.model.AnimationUpdater;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import net.quavivo.learnstudy.R;

public class CircularProgressBar extends View {
    // Constants
    public static final int ZERO_VALUE = 0;

    /**
     * Fallback image for the complete state. Its intrinsic size also sets the top-left inset of
     * any image drawn in drawImage.
     */
    public final Drawable defaultImage;
    public final Paint backgroundPaint;
    /**
     * Shared by the arc and the centre text. onDraw re-applies the arc settings before every arc
     * draw.
     */
    public final Paint progressPaint;

    // Current progress angle
    public float progress = 0;

    // The maximum progress angle (360 for circle)
    public final float maxAngle = 360;
    /**
     * The two ends of the arc's gradient, running from the top of the view to the bottom.
     */
    public int progressColorFrom;
    public int progressColorTo;
    public int textColor;
    public int innerCircleColor;
    public int progressImageColor;
    /**
     * Length of the setProgress animation in milliseconds.
     */
    public final int animationDuration = 400;
    /**
     * setProgress takes values from 0 to maxValue, and each unit is maxAngle/maxValue = 3.6
     * degrees.
     */
    public final int maxValue = 100;
    public final boolean roundCap = true;
    /**
     * When empty, the centre shows the percentage instead.
     */
    public String text = "";
    /**
     * When not empty, the main text moves up and this line is drawn the same distance below the
     * centre.
     */
    public String doneText = "";
    public int progressWidth = 10;
    public boolean showText = true;
    public final boolean showCompleteImage = true;
    public Drawable image;
    public Drawable completeImage;
    public int viewWidth;
    public int viewHeight;
    /**
     * Draws image, or completeImage (falling back to defaultImage) once the angle reaches 360.
     * Nothing is drawn when the chosen drawable is null.
     */
    public final void drawImage(Canvas canvas) {
        Drawable drawable = image;

        // change image if progress is complete
        boolean isProgressComplete = progress >= maxAngle;
        if (showCompleteImage && isProgressComplete) {
            drawable = completeImage != null ? completeImage : defaultImage;
        }

        if (drawable == null) {
            return;
        }

        // The left and top insets come from defaultImage whichever drawable is drawn, while right
        // and bottom are 90% of the canvas. A 200 px canvas with a 24 px default image gives
        // bounds from 12,12 to 180,180.
        int left = defaultImage.getIntrinsicWidth() / 2;
        int top = defaultImage.getIntrinsicHeight() / 2;
        int right = (int) (canvas.getWidth() * 0.9);
        int bottom = (int) (canvas.getHeight() * 0.9);

        DrawableCompat.setTint(drawable, progressImageColor);
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(canvas);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // Progress bar paint
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Background paint
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Fallback image when progress is complete
        defaultImage = ContextCompat.getDrawable(context, R.drawable.target_24px);
        // Default colors
        progressColorFrom = ContextCompat.getColor(context, R.color.progressBarColorFrom);
        progressColorTo = ContextCompat.getColor(context, R.color.progressBarColorTo);
        textColor = ContextCompat.getColor(context, R.color.progressTextColor);
        innerCircleColor = ContextCompat.getColor(context, R.color.progressBackgroundColor);
        progressImageColor = ContextCompat.getColor(context, R.color.progressBarImageColor);
    }
    
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Update view size variables
        viewWidth = this.getWidth();
        viewHeight = this.getHeight();

        // Draw background
        int radius = Math.min(this.getWidth(), this.getHeight()) / 2;
        // A new Paint is made each frame for the inner disc, which is centred in the view with a
        // radius of half the smaller side.
        Paint paint = new Paint();
        paint.setColor(innerCircleColor);
        paint.setAntiAlias(true);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, paint);

        // draw arc and background
        int minDimension = Math.min(viewWidth, viewHeight);
        // The arc rectangle is inset by half the stroke so the stroke stays inside the square.
        // With width 10 and a 200 px side it spans 5 to 195.
        float halfProgressWidth = (float) (progressWidth / 2.0);
        RectF bounds = new RectF(halfProgressWidth, halfProgressWidth, minDimension - halfProgressWidth, minDimension - halfProgressWidth);

        backgroundPaint.setColor(Color.LTGRAY);
        backgroundPaint.setStrokeWidth(progressWidth);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStrokeCap(roundCap ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        // Starting at -90 degrees puts the start at the top, and the grey track always sweeps the
        // full 360.
        canvas.drawArc(bounds, -90, maxAngle, false, backgroundPaint);

        progressPaint.setStrokeWidth(progressWidth);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeCap(roundCap ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        progressPaint.setStyle(Paint.Style.STROKE);
        // The gradient is rebuilt on each draw from the current height and colours, so the colour
        // setters only need invalidate.
        progressPaint.setShader(new LinearGradient(0, 0, 0, this.getHeight(), progressColorFrom, progressColorTo, Shader.TileMode.MIRROR));
        // The sweep equals the progress angle, for example 90 for a quarter circle.
        canvas.drawArc(bounds, -90, progress, false, progressPaint);

        // The percentage is progress*100/360, truncated, so an angle of 90 gives 25%. At 360 or
        // above, or with showText off, the image branch runs instead.
        if (showText && progress < maxAngle) {
            // draw text
            String textToShow = text.isEmpty() ? (int) (progress * maxValue / maxAngle) + "%" : text;

            // determine text size based on smallest dimension
            float textSize = Math.min(viewWidth, viewHeight) / 5f;
            // The offset is textSize/1.8, truncated, so a 200 px view gives size 40 and offset 22.
            int completeTextOffset = (int) (textSize / 1.8);
            // only move up if text is present
            completeTextOffset = doneText.isEmpty() ? 0 : completeTextOffset;

            // update paint for text
            progressPaint.setTextSize(textSize);
            progressPaint.setTextAlign(Paint.Align.CENTER);
            // Text is drawn filled, without the gradient. The arc settings are restored at the
            // next draw.
            progressPaint.setStrokeWidth(ZERO_VALUE);
            progressPaint.setColor(textColor);
            progressPaint.setShader(null);

            // Drawing happens from the top-left corner of the Canvas. Set text origin to centre
            int bounds_x = canvas.getWidth() / 2;
            // Ascent is negative, so (descent+ascent)/2 is usually negative, and subtracting it
            // lowers the baseline until the glyphs sit centred on the middle.
            int baseline_y = canvas.getHeight() / 2;

            // compute the y correction in case it needs to be centered on the baseline
            float y_center_correction = (progressPaint.descent() + progressPaint.ascent()) / 2;

            // draw text and done text
            canvas.drawText(textToShow, bounds_x, (int) (baseline_y - y_center_correction) - completeTextOffset, progressPaint);
            if (!doneText.isEmpty()) {
                canvas.drawText(doneText, bounds_x, (int) (baseline_y - y_center_correction) + completeTextOffset, progressPaint);
            }
        } else if (showCompleteImage) {
            drawImage(canvas);
        }
    }

    /**
     * The target angle is (360/100)*progress, so 25 gives 90 degrees. Each call creates a new
     * animator that starts from the current value of the progress field.
     */
    public void setProgress(int progress) {
        // Update with animation
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(this.progress, (maxAngle / (float) maxValue) * progress);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(animationDuration);
        valueAnimator.addUpdateListener(new AnimationUpdater(0, this));
        valueAnimator.start();
    }

    /** CONFIGURATION OPTIONS */
    public void setProgressColorFrom(int progressColor) {
        this.progressColorFrom = progressColor;
        this.invalidate();
    }

    public void setProgressColorTo(int progressColor) {
        this.progressColorTo = progressColor;
        this.invalidate();
    }

    /**
     * There is no invalidate here, so the new text appears at the next draw.
     */
    public void setText(String text) {
        this.text = text;
    }

    public void setCompleteText(String unusedText) {
        // has no effect
    }

    public void setDoneText(String text) {
        this.doneText = text;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        this.invalidate();
    }

    public void setInnerCircleColor(int color) {
        // Without invalidate, the new colour appears at the next draw.
        this.innerCircleColor = color;
    }

    public void setProgressWidth(int progressWidth) {
        this.progressWidth = progressWidth;
        this.invalidate();
    }

    public void setImage(Drawable drawable) {
        this.image = drawable;
    }

    public void setCompleteImage(Drawable drawable) {
        this.completeImage = drawable;
    }

    public void setProgressImageColor(int color) {
        this.progressImageColor = color;
    }
}
