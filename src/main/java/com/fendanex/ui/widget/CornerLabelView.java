/*
 * Draws a filled corner triangle and rotated label text in onDraw; both paints are set up once in
 * the constructor and the path is reused across draws.
 */
package com.fendanex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.fendanex.R;

/**
 * Corner label ("hot"): a triangle filling the top-right half of the view with the label text
 * drawn along its diagonal.
 */
public class CornerLabelView extends View {
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path path = new Path();
    public final String text;

    public CornerLabelView(Context context) {
        this(context, null);
    }

    public CornerLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.text = context.getString(R.string.hot);
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setFakeBoldText(true);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        // 12sp is converted to pixels with the display metrics, so the text follows the user's
        // font scale.
        this.textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        this.fillPaint.setColor(getResources().getColor(R.color.text_red));
    }

    @Override
    public void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The path is reset on every draw so a resized view gets a fresh triangle: for 100x100 it
        // runs (0,0), (100,0), (100,100).
        this.path.reset();
        this.path.moveTo(0, 0);
        this.path.lineTo(w, 0);
        this.path.lineTo(w, h);
        this.path.close();
        canvas.drawPath(this.path, this.fillPaint);
        // Turned 45 degrees about the centre, the diagonal becomes horizontal and the triangle
        // lies above it.
        canvas.save();
        canvas.rotate(45, w / 2, h / 2);
        // The baseline sits h/5 above the centre, towards the triangle: for h = 100 it is at y 30
        // in the rotated frame, with the text centred at w/2.
        canvas.drawText(this.text, w / 2, h / 2 - h / 5, this.textPaint);
        // restore undoes the rotation so it does not leak into later drawing on this canvas.
        canvas.restore();
    }
}
