/*
 * Draws one filled, anti-aliased circle centred in the view, with its radius taken from the
 * smaller of width and height so it always fits. Each constructor sets the paint colour from the
 * mainColor resource, so the colour is the same however the view is created.
 */
package com.garronex.recorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garronex.recorder.R;

public class CircleView extends View {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleView(Context context) {
        super(context);
        mPaint.setColor(getResources().getColor(R.color.mainColor));
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(getResources().getColor(R.color.mainColor));
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(getResources().getColor(R.color.mainColor));
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyle) {
        super(context, attrs, defStyleAttr, defStyle);
        mPaint.setColor(getResources().getColor(R.color.mainColor));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Integer division: a 200 x 100 view gives r = 50 centred at (100, 50), and odd sizes
        // round down.
        int r = Math.min(w, h) / 2;
        canvas.drawCircle(w/2, h/2, r, mPaint);
    }
}
