package com.galrevik.fm.br.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Text written along a circle of the given radius around the given centre (the ring around the
 * record on the live page).
 */
public class CircularTextView extends View {
    private final Path circle = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public CircularTextView(Context context, int centerX, int centerY, int radius) {
        super(context);
        circle.addCircle(centerX, centerY, radius, Path.Direction.CW);
        paint.setColor(Color.WHITE);
        paint.setTextSize(radius / 6f);
    }

    public void UpdateText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawTextOnPath(text, circle, 0, 0, paint);
    }
}
