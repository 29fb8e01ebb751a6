/*
 * Draws a circular progress indicator: a filled circle, an arc that grows clockwise from the top,
 * and two centered text lines, a percentage and a label. The constructor reads the XML attributes
 * and then builds paints from them. onSizeChanged sizes the ring and its bounding oval to the
 * view. setProgress stores the fraction, formats the percentage text and requests a redraw. onDraw
 * paints the circle, the ring and the text in that order.
 */
package com.prirator.android.mt.parent.view.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.util.DensityUtil;

public class CircleProgressView extends View {
    private int mRingColor;
    private int mCircleColor;

    private int mRateTxtColor;
    private int mRateValueColor;

    private float mRateTxtSize;
    private float mRateValueSize;

    private float mRingWidth;

    private String mRateTxt;
    private String mRateValue = "";

    private Paint mRingPaint;
    private Paint mCirclePaint;

    private Paint mRateTxtPaint;
    private Paint mRateValuePaint;

    private int mRingRadius;
    private int mCircleRadius;

    private Point mCenterPoint;
    private RectF mRectF;

    private float mProgress = 0;


    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mRectF = new RectF();
        mCenterPoint = new Point();

        // initAttr must run before initPaint, because the paints copy the colors, text sizes and
        // stroke width that initAttr stores in the fields.
        initAttr(context, attrs);
        initPaint();
    }

    private void initPaint() {
        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setStrokeWidth(mRingWidth);
        mRingPaint.setColor(mRingColor);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeCap(Paint.Cap.ROUND);

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(mCircleColor);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setStrokeCap(Paint.Cap.ROUND);

        // CENTER alignment makes the x passed to drawText the horizontal middle of the text, so
        // both lines center on mCenterPoint.x.
        mRateTxtPaint = new TextPaint();
        mRateTxtPaint.setAntiAlias(true);
        mRateTxtPaint.setTextSize(mRateTxtSize);
        mRateTxtPaint.setColor(mRateTxtColor);
        mRateTxtPaint.setTextAlign(Paint.Align.CENTER);

        mRateValuePaint = new TextPaint();
        mRateValuePaint.setAntiAlias(true);
        mRateValuePaint.setTextSize(mRateValueSize);
        mRateValuePaint.setColor(mRateValueColor);
        mRateValuePaint.setTextAlign(Paint.Align.CENTER);
    }

    private void initAttr(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);
        mRingColor = a.getColor(R.styleable.CircleProgressView_ringColor, context.getResources().getColor(R.color.white));
        mCircleColor = a.getColor(R.styleable.CircleProgressView_circleColor, context.getResources().getColor(R.color.white));
        mRateTxtColor = a.getColor(R.styleable.CircleProgressView_rateTxtColor, context.getResources().getColor(R.color.white));
        mRateValueColor = a.getColor(R.styleable.CircleProgressView_rateValueColor, context.getResources().getColor(R.color.white));
        // These fallback values are raw pixels and apply only when the attribute is missing from
        // the layout.
        mRateTxtSize = a.getDimension(R.styleable.CircleProgressView_rateTxtSize, 24);
        mRateValueSize = a.getDimension(R.styleable.CircleProgressView_rateValueSize, 24);
        mRingWidth = a.getDimension(R.styleable.CircleProgressView_ringWidth, 20.0f);
        mRateTxt = a.getString(R.styleable.CircleProgressView_rateTxt);
        // A missing label becomes empty, so drawProgress never hands drawText a null string.
        if (mRateTxt == null) mRateTxt = "";
        a.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radius is half of the smaller inner side, after padding and twice the stroke width
        // are taken off. For a 300x300 view with no padding and a 20px ring, this is (300 - 40) /
        // 2 = 130.
        mRingRadius = (Math.min(
                this.getMeasuredWidth() - this.getPaddingLeft()
                        - this.getPaddingRight() - 2 * (int) mRingWidth,
                this.getMeasuredHeight() - this.getPaddingTop()
                        - this.getPaddingBottom() - 2 * (int) mRingWidth) / 2);

        mCenterPoint.x = this.getMeasuredWidth() / 2;
        mCenterPoint.y = this.getMeasuredHeight() / 2;

        // The oval extends half a stroke beyond the radius. With center 150, radius 130 and ring
        // 20, it spans 10 to 290. The stroke, centered on that edge, then covers 0 to 20 and
        // touches the view border when there is no padding.
        mRectF.left = mCenterPoint.x - mRingRadius - mRingWidth / 2;
        mRectF.top = mCenterPoint.y - mRingRadius - mRingWidth / 2;
        mRectF.right = mCenterPoint.x + mRingRadius + mRingWidth / 2;
        mRectF.bottom = mCenterPoint.y + mRingRadius + mRingWidth / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The drawing order sets the layering: the filled circle goes underneath, the progress arc
        // over it, and the text on top.
        drawCircle(canvas);
        drawRing(canvas);
        drawProgress(canvas);
    }

    private void drawProgress(Canvas canvas) {
        // The baselines sit at a fixed 68dp and 88dp from the top of the view. They do not depend
        // on the view height or mCenterPoint.y.
        canvas.drawText(mRateValue, mCenterPoint.x, DensityUtil.dip2px(68.0f), mRateValuePaint);
        canvas.drawText(mRateTxt, mCenterPoint.x, DensityUtil.dip2px(88.0f), mRateTxtPaint);
    }

    private void drawRing(Canvas canvas) {
        canvas.save();
        // The progress is a fraction where 1 is a full turn. For example, 0.25 gives 90 degrees,
        // and starting at -90 puts that arc from 12 to 3 o'clock.
        int mSweepAngleValue = (int) (360 * mProgress);
        canvas.drawArc(mRectF, -90, mSweepAngleValue, false, mRingPaint);
        canvas.restore();
    }

    public void setProgress(float progress) {
        mProgress = progress;
        // The percentage text is rounded to a whole number: 0.456 becomes 45.6, rounds to 46 and
        // is shown as "46%".
        mRateValue = Math.round(mProgress * 100) + "%";
        invalidate();
    }

    private void drawCircle(Canvas canvas) {
        canvas.save();
        // A full 360-degree sweep with the FILL paint fills the whole oval inside mRectF.
        canvas.drawArc(mRectF, 0, 360, false, mCirclePaint);
        canvas.restore();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }
}
