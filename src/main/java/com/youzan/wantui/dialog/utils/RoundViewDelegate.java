package com.youzan.wantui.dialog.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * Clips a view's drawing to a rounded rectangle of its size.
 */
public class RoundViewDelegate {
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final float radius;
    private final View view;

    public RoundViewDelegate(View view, Context context) {
        this.view = view;
        this.radius = 10 * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Saves the canvas once and clips it to the rounded rectangle; the caller restores once.
     */
    public void canvasSetLayer(Canvas canvas) {
        canvas.save();
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.clipPath(path);
    }

    public void roundRectSet(int width, int height) {
        rect.set(0, 0, width, height);
        view.invalidate();
    }
}
