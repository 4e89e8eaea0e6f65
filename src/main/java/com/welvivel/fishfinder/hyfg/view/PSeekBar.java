/*
 * Custom horizontal bar that maps touch x-positions to an integer progress from 0 to nMaxValue.
 * setProgress and touch both call invalidate so that onDraw repaints. A touch reports
 * onStartTrackingTouch on down, onProgressChanged for each real change, and onStopTrackingTouch
 * with the final value on up or cancel.
 */
package com.welvivel.fishfinder.hyfg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar that draws itself: the track, the progress, and a text in its middle. A touch or a
 * drag moves the progress to the finger.
 */
public class PSeekBar extends View {
    public interface OnSeekBarChangeListener {
        void onProgressChanged(PSeekBar seekBar, int progress);

        void onStartTrackingTouch(PSeekBar seekBar);

        void onStopTrackingTouch(PSeekBar seekBar, int progress);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Progress is scaled against this; setProgress stores any value as given, and only touch input
     * is clamped to 0..nMaxValue.
     */
    private int nMaxValue = 100;
    private int nProgress;
    private String sText = "";
    private int nTextColor = Color.BLACK;
    private OnSeekBarChangeListener mListener;

    public PSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // 14sp converted to pixels for this display, for example 28 px at density 2 with font
        // scale 1.
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    public void setMaxValue(int max) {
        nMaxValue = max;
        invalidate();
    }

    public void setProgress(int progress) {
        nProgress = progress;
        invalidate();
    }

    public int getProgress() {
        return nProgress;
    }

    public void showText(String text) {
        sText = text;
        invalidate();
    }

    public void setTextColor(int color) {
        nTextColor = color;
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        mPaint.setColor(Color.GRAY);
        canvas.drawRect(0, 0, width, height, mPaint);
        mPaint.setColor(Color.argb(0xFF, 0x0D, 0xAD, 0xDE));
        // The filled part ends at width * progress / max in float: width 300, progress 25, max 100
        // fills up to x = 75.
        canvas.drawRect(0, 0, (float) width * nProgress / nMaxValue, height, mPaint);
        mPaint.setColor(nTextColor);
        // The baseline puts the text's vertical middle at the view's middle; ascent is negative,
        // so (height - ascent - descent) / 2 lies below height / 2.
        canvas.drawText(sText, width / 2f, (height - mPaint.ascent() - mPaint.descent()) / 2f, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                moveTo(event.getX());
                // Returning true on down claims the gesture, so the following move and up events
                // come to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The last position is applied before onStopTrackingTouch, so the listener gets
                // the final value.
                moveTo(event.getX());
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this, nProgress);
                }
                return true;
        }
        // Other actions get the default View handling.
        return super.onTouchEvent(event);
    }

    private void moveTo(float x) {
        // x 150 on a 300-pixel view with max 100 gives 50; a finger dragged past either edge
        // clamps to 0 or max.
        int progress = Math.max(0, Math.min(nMaxValue, Math.round(x * nMaxValue / getWidth())));
        // An unchanged value is skipped, so onProgressChanged fires only on real changes.
        if (progress != nProgress) {
            setProgress(progress);
            if (mListener != null) {
                mListener.onProgressChanged(this, progress);
            }
        }
    }
}
