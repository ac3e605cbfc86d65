package com.welribex.edivid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A bar with two thumbs that selects a range between an absolute minimum and maximum. The selected
 * values start at the whole range, stay inside it with min <= max, and reach the listener in the
 * bar's own number type each time a thumb moves.
 */
public class RangeSeekBar<T extends Number> extends ImageView {

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private final T absoluteMinValue;
	private final double absoluteMin, absoluteMax;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float thumbRadius;
	// Both as fractions of the bar, from 0 to 1.
	private double normalizedMin = 0d, normalizedMax = 1d;
	private boolean draggingMin;
	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		absoluteMin = absoluteMinValue.doubleValue();
		absoluteMax = absoluteMaxValue.doubleValue();
		thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (thumbRadius * 3));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		paint.setStrokeWidth(thumbRadius / 3);
		paint.setColor(0xFFBDBDBD);
		canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
		paint.setColor(0xFF1E88E5);
		canvas.drawLine(toX(normalizedMin), y, toX(normalizedMax), y, paint);
		paint.setColor(0xFF0D47A1);
		canvas.drawCircle(toX(normalizedMin), y, thumbRadius, paint);
		canvas.drawCircle(toX(normalizedMax), y, thumbRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		double position = Math.max(0d, Math.min(1d,
				(event.getX() - thumbRadius) / (getWidth() - 2 * thumbRadius)));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The nearer thumb is taken; where both stand together, the side of the touch decides.
			double toMin = Math.abs(position - normalizedMin), toMax = Math.abs(position - normalizedMax);
			draggingMin = toMin < toMax || (toMin == toMax && position < normalizedMin);
			// fall through: the thumb goes to the touch at once
		case MotionEvent.ACTION_MOVE:
			if (draggingMin) {
				normalizedMin = Math.min(position, normalizedMax);
			} else {
				normalizedMax = Math.max(position, normalizedMin);
			}
			invalidate();
			if (listener != null) {
				listener.onRangeSeekBarValuesChanged(this, toValue(normalizedMin), toValue(normalizedMax));
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private float toX(double normalized) {
		return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
	}

	@SuppressWarnings("unchecked")
	private T toValue(double normalized) {
		double value = absoluteMin + normalized * (absoluteMax - absoluteMin);
		if (absoluteMinValue instanceof Integer) {
			return (T) Integer.valueOf((int) Math.round(value));
		} else if (absoluteMinValue instanceof Long) {
			return (T) Long.valueOf(Math.round(value));
		}
		return (T) Double.valueOf(value);
	}
}
