/*
 * Shows a guide overlay: a mask bitmap stretched over the whole view, with a hole cut through it
 * over each registered view and an optional hint bitmap beside each hole. Callers register
 * GuideItem entries with addItem and remove them by view. Every draw reads each target's current
 * on-screen location, so the holes follow their targets. setYOffset subtracts a fixed amount from
 * every screen y to map it into this view's space. Holes are circles for shape 0 and padded
 * rectangles otherwise, cut with XOR inside an offscreen layer. Hints are drawn after that layer
 * is restored, so the XOR never touches them.
 */
package com.garremex.checkin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.garremex.checkin.R;

import java.util.HashSet;
import java.util.Iterator;

public class GuideView extends View {
    private Paint paint;
    private PorterDuffXfermode xfermode;
    private Bitmap maskBitmap;
    private Rect canvasRect;
    private int yOffset;

    /**
     * Being a HashSet, the draw order of items is not defined, and equal items (by GuideItem's
     * equals and hashCode) are stored once.
     */
    private HashSet<GuideItem> items = new HashSet<GuideItem>();

    public GuideView(Context context) {
        super(context);
        initPaint();
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public GuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
        paint = new Paint();
        // Decoded once per instance, then stretched to the view's size on every draw.
        maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_mask);
    }

    public void addItem(GuideItem item) {
        items.add(item);
        invalidate();
    }

    /**
     * Removes only the first item whose view equals the argument. Breaking right after the removal
     * stops the loop from advancing an iterator over a modified set. Unlike addItem, this does not
     * invalidate, so the hole stays until the next redraw.
     */
    public void removeItem(View view) {
        Iterator<GuideItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            GuideItem item = iterator.next();
            if (item.view.equals(view)) {
                items.remove(item);
                break;
            }
        }
    }
    
    public void setYOffset(int y) {
        yOffset=y;
        invalidate();
    }
    
    public int getYOffset() {
        return yOffset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvasRect = new Rect(0, 0, getWidth(), getHeight());

        // Offscreen layer, so the XOR only mixes the holes with the mask and leaves the content
        // under the overlay alone.
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), paint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        // 默认背景
        canvas.drawBitmap(maskBitmap, null, canvasRect, paint);

        // 显示的View高亮
        paint.setXfermode(xfermode);
        Iterator<GuideItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            GuideItem item = iterator.next();
            int points[] = new int[2];
            item.view.getLocationOnScreen(points);
            // For example, a target at screen y 300 with yOffset 75 is drawn at y 225.
            points[1]=points[1]-yOffset;
            if (item.shape == 0) {
                // 圆形
                int radius = getMaxSide(item.view) / 2 + 10;
                int x = points[0] + item.view.getWidth() / 2;
                int y = points[1] + item.view.getHeight() / 2;
                canvas.drawCircle(x, y, radius, paint);
            } else {
                // 矩形
                canvas.drawRect(points[0] - 10, points[1] - 10, points[0] + item.view.getWidth() + 10, points[1] + item.view.getHeight()
                        + 10, paint);
            }
        }
        paint.setXfermode(null);

        // Restoring the layer composites the cut mask onto the canvas before any hint is drawn.
        canvas.restoreToCount(count);

        iterator = items.iterator();
        while (iterator.hasNext()) {
            GuideItem item = iterator.next();
            if (item.bitmap != null) {
                int points[] = new int[2];
                item.view.getLocationOnScreen(points);
                points[1]=points[1]-yOffset;
                // Each hint sits 10 px clear of its target plus that item's offset for the chosen
                // side. Any gravity other than these four draws no hint.
                switch (item.gravity) {
                // Centred horizontally above the target, with its bottom edge 10 px plus topOffset
                // above the target's top.
                case Gravity.TOP:
                    canvas.drawBitmap(item.bitmap, points[0] + item.view.getWidth() / 2 - item.bitmap.getWidth() / 2,
                            points[1] - item.bitmap.getHeight() - 10 - item.topOffset, paint);
                    break;
                case Gravity.BOTTOM:
                    // For shape 0 the longer side replaces the height. For example, a 100×60 view
                    // at y 225 puts the hint's top at 225 + 100 + 10 = 335, plus bottomOffset.
                    int height = (item.shape == 0 ? getMaxSide(item.view) : item.view.getHeight()) + points[1] + 10;
                    canvas.drawBitmap(item.bitmap, points[0] + item.view.getWidth() / 2 - item.bitmap.getWidth() / 2, height + item.bottomOffset, paint);
                    break;
                case Gravity.LEFT:
                    canvas.drawBitmap(item.bitmap, points[0] - item.bitmap.getWidth() - 10 - item.leftOffset, points[1] + item.view.getHeight() / 2
                            - item.bitmap.getHeight() / 2, paint);
                    break;
                case Gravity.RIGHT:
                    // For shape 0 the longer side replaces the width. For example, a 100×60 view
                    // at x 40 puts the hint's left edge at 150, plus rightOffset.
                    int right = (item.shape == 0 ? getMaxSide(item.view) : item.view.getWidth()) + points[0] + 10;
                    canvas.drawBitmap(item.bitmap, right + item.rightOffset, points[1] + item.view.getHeight() / 2 - item.bitmap.getHeight() / 2,
                            paint);
                    break;
                }

            }
        }
    }

    private int getMaxSide(View v) {
        return v.getWidth() > v.getHeight() ? v.getWidth() : v.getHeight();
    }
}
