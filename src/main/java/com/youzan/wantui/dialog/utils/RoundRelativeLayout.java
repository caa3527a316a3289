/*
 * Wraps a RelativeLayout so a RoundViewDelegate takes part in drawing and layout. Each draw is
 * bracketed by the delegate's canvasSetLayer call and a canvas.restore(), and every layout pass
 * hands the delegate the view's final width and height.
 */
package com.youzan.wantui.dialog.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RoundRelativeLayout extends RelativeLayout {
    private RoundViewDelegate delegate;

    /**
     * Each constructor creates the delegate, so draw and onLayout can use it without a null check.
     */
    public RoundRelativeLayout(Context context) {
        super(context);
        if (delegate == null) {
            delegate = new RoundViewDelegate(this, getContext());
        }
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (delegate == null) {
            delegate = new RoundViewDelegate(this, getContext());
        }
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (delegate == null) {
            delegate = new RoundViewDelegate(this, getContext());
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // canvas.restore() below is paired with this call, so the canvas state it changes is
        // undone only after the children have drawn.
        delegate.canvasSetLayer(canvas);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int width = getWidth();
        int height = getHeight();
        // Runs after super.onLayout, so the delegate gets the size from this pass and not a stale
        // one.
        delegate.roundRectSet(width, height);
    }
}
