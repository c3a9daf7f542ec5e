/*
 * Keeps the range and both selected values as doubles, clamped to the range and snapped so that
 * selectedMin never passes selectedMax. They are turned back into the number class of the minimum
 * given to setRangeValues (Integer until then) only when drawn and when passed to the listener. A
 * step that is not positive turns snapping off, so values are only clamped. Positions map linearly
 * between two ends, each inset by the enlarged radius a pressed thumb gets, so a thumb held at
 * either end stays inside the padding. A range whose ends are equal draws both thumbs at the left
 * end.
 */
package org.florescu.android.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Stand-in for the two-thumb slider of org.florescu.android.rangeseekbar, written from the app's
 * calls (the published 0.3.0 has no step and no colour call without an argument). It draws a line,
 * the selected part of it, two thumbs and their values above them. A touch picks the nearer thumb
 * and moves it, snapped to the step and never past the other thumb; on release the listener is
 * told the selected values once.
 */
public class RangeSeekBar<T extends Number> extends ImageView {

    public interface OnRangeSeekBarChangeListener<T extends Number> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<T> bar, T minValue, T maxValue);
    }

    private static final int NONE = 0, MIN = 1, MAX = 2;

    private Class<? extends Number> numberType = Integer.class;
    private double absoluteMin = 0, absoluteMax = 100, step = 1;
    private double selectedMin = 0, selectedMax = 100;
    private int pressedThumb = NONE;
    private OnRangeSeekBarChangeListener<T> listener;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final float thumbRadius;
    private final float lineHeight;
    private final float textGap;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        lineHeight = 4 * density;
        textGap = 6 * density;
        linePaint.setStrokeWidth(lineHeight);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(Color.rgb(51, 181, 229));
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setFocusable(true);
        setClickable(true);
    }

    public void setRangeValues(T min, T max, T step) {
        numberType = min.getClass();
        absoluteMin = min.doubleValue();
        absoluteMax = max.doubleValue();
        this.step = step.doubleValue() > 0 ? step.doubleValue() : 0;
        selectedMin = absoluteMin;
        selectedMax = absoluteMax;
        invalidate();
    }

    public void setSelectedMinValue(T value) {
        selectedMin = Math.min(snap(value.doubleValue()), selectedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        selectedMax = Math.max(snap(value.doubleValue()), selectedMin);
        invalidate();
    }

    public void setTextAboveThumbsColorResource() {
        textPaint.setColor(getResources().getColor(android.R.color.black));
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (200 * density);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        int height = (int) (textPaint.getTextSize() + textGap + 2 * thumbRadius + 2 * density)
                + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float lineY = getPaddingTop() + textPaint.getTextSize() + textGap + thumbRadius;
        float minX = valueToX(selectedMin);
        float maxX = valueToX(selectedMax);

        linePaint.setColor(Color.LTGRAY);
        canvas.drawLine(left(), lineY, right(), lineY, linePaint);
        linePaint.setColor(thumbPaint.getColor());
        canvas.drawLine(minX, lineY, maxX, lineY, linePaint);

        canvas.drawCircle(minX, lineY, pressedThumb == MIN ? thumbRadius * 1.2f : thumbRadius, thumbPaint);
        canvas.drawCircle(maxX, lineY, pressedThumb == MAX ? thumbRadius * 1.2f : thumbRadius, thumbPaint);

        float textY = lineY - thumbRadius - textGap;
        drawValue(canvas, String.valueOf(toValue(selectedMin)), minX, textY);
        drawValue(canvas, String.valueOf(toValue(selectedMax)), maxX, textY);
    }

    private void drawValue(Canvas canvas, String text, float x, float y) {
        float half = textPaint.measureText(text) / 2;
        x = Math.max(half, Math.min(getWidth() - half, x));
        canvas.drawText(text, x, y, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = nearerThumb(x);
                setPressed(true);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != NONE) {
                    moveThumb(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != NONE) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        moveThumb(x);
                    }
                    pressedThumb = NONE;
                    setPressed(false);
                    invalidate();
                    if (listener != null) {
                        listener.onRangeSeekBarValuesChanged(this, toValue(selectedMin), toValue(selectedMax));
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private int nearerThumb(float x) {
        float dMin = Math.abs(x - valueToX(selectedMin));
        float dMax = Math.abs(x - valueToX(selectedMax));
        if (dMin < dMax) {
            return MIN;
        }
        if (dMax < dMin) {
            return MAX;
        }
        // both thumbs on one spot: take the one that can move towards the touch
        if (x > valueToX(selectedMax)) {
            return MAX;
        }
        if (x < valueToX(selectedMin)) {
            return MIN;
        }
        return selectedMax >= absoluteMax ? MIN : MAX;
    }

    private void moveThumb(float x) {
        double value = snap(xToValue(x));
        if (pressedThumb == MIN) {
            selectedMin = Math.min(value, selectedMax);
        } else if (pressedThumb == MAX) {
            selectedMax = Math.max(value, selectedMin);
        }
        invalidate();
    }

    private double snap(double value) {
        if (step > 0) {
            value = absoluteMin + Math.round((value - absoluteMin) / step) * step;
        }
        return Math.max(absoluteMin, Math.min(absoluteMax, value));
    }

    private float left() {
        return getPaddingLeft() + thumbRadius * 1.2f;
    }

    private float right() {
        return getWidth() - getPaddingRight() - thumbRadius * 1.2f;
    }

    private float valueToX(double value) {
        double range = absoluteMax - absoluteMin;
        double fraction = range == 0 ? 0 : (value - absoluteMin) / range;
        return (float) (left() + fraction * (right() - left()));
    }

    private double xToValue(float x) {
        float width = right() - left();
        double fraction = width <= 0 ? 0 : (x - left()) / width;
        fraction = Math.max(0, Math.min(1, fraction));
        return absoluteMin + fraction * (absoluteMax - absoluteMin);
    }

    @SuppressWarnings("unchecked")
    private T toValue(double value) {
        Number n;
        if (numberType == Long.class) {
            n = Math.round(value);
        } else if (numberType == Double.class) {
            n = value;
        } else if (numberType == Float.class) {
            n = (float) value;
        } else if (numberType == Short.class) {
            n = (short) Math.round(value);
        } else if (numberType == Byte.class) {
            n = (byte) Math.round(value);
        } else {
            n = (int) Math.round(value);
        }
        return (T) n;
    }
}
