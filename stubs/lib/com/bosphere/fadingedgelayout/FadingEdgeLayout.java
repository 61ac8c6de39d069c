package com.bosphere.fadingedgelayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for com.bosphere.fadingedgelayout.FadingEdgeLayout (a JitPack/JCenter library that no served registry
 * has): a FrameLayout whose content fades out towards the edges chosen with {@link #setFadeEdges}, over the sizes
 * given with {@link #setFadeSizes} (pixels). No edge fades until one is chosen.
 */
public class FadingEdgeLayout extends FrameLayout {
    private final boolean[] edges = new boolean[4]; // top, left, bottom, right
    private final int[] sizes = new int[4];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FadingEdgeLayout(Context context) {
        this(context, null);
    }

    public FadingEdgeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        int size = Math.round(20 * getResources().getDisplayMetrics().density);
        setFadeSizes(size, size, size, size);
    }

    public void setFadeEdges(boolean top, boolean left, boolean bottom, boolean right) {
        edges[0] = top; edges[1] = left; edges[2] = bottom; edges[3] = right;
        invalidate();
    }

    public void setFadeSizes(int top, int left, int bottom, int right) {
        sizes[0] = top; sizes[1] = left; sizes[2] = bottom; sizes[3] = right;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (!(edges[0] || edges[1] || edges[2] || edges[3]) || w == 0 || h == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        int layer = canvas.saveLayer(0, 0, w, h, null);
        super.dispatchDraw(canvas);
        if (edges[0]) fade(canvas, 0, 0, w, sizes[0], 0, 0, 0, sizes[0]);
        if (edges[1]) fade(canvas, 0, 0, sizes[1], h, 0, 0, sizes[1], 0);
        if (edges[2]) fade(canvas, 0, h - sizes[2], w, h, 0, h, 0, h - sizes[2]);
        if (edges[3]) fade(canvas, w - sizes[3], 0, w, h, w, 0, w - sizes[3], 0);
        canvas.restoreToCount(layer);
    }

    /** Erases the rectangle with a gradient that is opaque at (x0, y0), the edge, and clear at (x1, y1). */
    private void fade(Canvas canvas, int l, int t, int r, int b, int x0, int y0, int x1, int y1) {
        paint.setShader(new LinearGradient(x0, y0, x1, y1, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        canvas.drawRect(l, t, r, b, paint);
    }
}
