/*
 * Paints every pixel position outside a circle with a mask color. The circle is centered in the
 * view and its diameter is the view's width; it is left unpainted, so whatever lies behind shows
 * through in a circular shape. The outside points are computed once per size and cached as x,y
 * pairs, and a size change clears the cache so the next draw recomputes them. The mask color comes
 * from the styleable's attribute at index 0 and defaults to white.
 */
package com.prirator.android.mt.parent.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.prirator.android.mt.parent.R;

import java.util.ArrayList;
import java.util.List;

public class InscribedCircleMaskView extends View {

	private     float[] drawPoints;
	private int maskColor = Color.WHITE;

	public InscribedCircleMaskView(Context context) {
		super(context);
	}

	public InscribedCircleMaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public InscribedCircleMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 首次绘制时计算圆外的所有点
		if (drawPoints == null) {
			List<Float> points = new ArrayList<Float>();
			// Both loops include the far edge. For a 100 by 100 view the center is (50,50) and r
			// is 50. The point (0,0), at about 70.7, is masked, and (50,0), at exactly 50, is
			// masked too, because only distances strictly below r count as inside.
			for (float i = 0; i <= getWidth(); i++) {
				for (float j = 0; j <= getHeight(); j++) {
					if (!inCircle(i, j)) {
						points.add(i);
						points.add(j);
					}
				}
			}
			drawPoints = new float[points.size()];
			int index = 0;
			for (float p : points) {
				drawPoints[index++] = p;
			}
		}
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(maskColor);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(2);
		canvas.drawPoints(drawPoints, paint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Clearing the cache forces onDraw to rebuild the point list for the new width and height.
		drawPoints = null;
	}

	private boolean inCircle(float x, float y) {
		int cX = getWidth() / 2;// 圆的水平中心
		int cY = getHeight() / 2;// 圆的垂直中心
		// The radius comes from the width only. On a view taller than it is wide, the circle
		// touches the sides and the bands above and below it are fully masked.
		float r = getWidth() / 2;// 半径
		double pathLen = Math.sqrt(Math.pow(Math.abs(y - cY), 2.0D) + Math.pow(Math.abs(x - cX), 2.0D));
		return (pathLen < r);
	}

	private void init(AttributeSet attributeSet) {

		if (attributeSet != null) {

			TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.InscribedCircleMaskView);

			if (typedArray.hasValue(0))
				maskColor = typedArray.getColor(0, Color.WHITE);
			typedArray.recycle();
		}
	}

}
