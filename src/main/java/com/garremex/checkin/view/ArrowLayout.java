/*
 * Fills a colored band across the top of the view and cuts the bitmap set by setImage through it
 * with XOR compositing, sliding that bitmap horizontally between three slots. moveTo picks a
 * target of -range, 0 or range, computes a step of one fifteenth of the distance and posts a
 * message to ArrowHandler. The handler then advances fromX by step every 16 ms until it is within
 * one step of toX. onDraw reads fromX to place the bitmap, so the handler and the draw share
 * fromX, toX and step. setRange cancels any pending slide and, when the range changes, snaps both
 * positions to the left slot.
 */
package com.garremex.checkin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class ArrowLayout extends View {
    private Paint paint;
    private PorterDuffXfermode xfermode;
    private int defaultRange = 300;
    private float range = defaultRange;
    /**
     * Horizontal offsets of the bitmap from the centre. The value 0 is the middle slot, and both
     * offsets start there even though range starts at 300.
     */
    float fromX = 0;
    float toX = 0;
    float step;
    private Bitmap image;
    private int bandHeight = 10;
    private int color = Color.RED;
    Handler handler = new ArrowHandler(this);

    public ArrowLayout(Context context) {
        super(context);
        initPaint();
    }

    public ArrowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ArrowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public void setImage(Bitmap b) {
        image = b;
        // The band is made as tall as the bitmap, so the XOR cut spans its full height; before
        // this call the band is 10 px tall. Passing null throws here.
        bandHeight = image.getHeight();
        invalidate();
    }

    public void setRange(float r) {
        // Cancels a running slide first, so the handler does not keep stepping toward a target
        // computed from the old range.
        handler.removeMessages(0);
        if (range != r) {
            range = r;
            fromX = -range;
            toX = -range;
        }
        invalidate();
    }

    /**
     * Does not call super, so the view's own background is untouched; the color only fills the
     * band in onDraw.
     */
    @Override
    public void setBackgroundColor(int color) {
        this.color = color;
        invalidate();
    }

    private void initPaint() {
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
        paint = new Paint();
    }

    public void moveTo(int toITem) {
        // The new slide starts from the previous target, not the current fromX. If an earlier
        // slide was still running, the bitmap jumps to that target first.
        fromX = toX;
        // Any value other than 0, 1 or 2 leaves toX unchanged, so toX equals fromX and no message
        // is posted.
        switch (toITem) {
        case 0:
            toX = -range;
            break;
        case 1:
            toX = 0;
            break;
        case 2:
            toX = range;
            break;
        }
        // Fifteen steps at 16 ms each. For example, with range 300, moving from slot 0 to slot 2
        // gives a distance of 600 and a step of 40, about 240 ms in all.
        step = (toX - fromX) / 15;
        invalidate();
        if (toX != fromX) {
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws into an offscreen layer, so the XOR only combines the band and the bitmap, not
        // whatever lies beneath the view.
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), paint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        paint.setColor(color);
        canvas.drawRect(0, 0, getWidth(), bandHeight, paint);
        paint.setXfermode(xfermode);
        if (image != null) {
            // Centres the bitmap, then shifts it by fromX. For example, a view 600 wide, a bitmap
            // 100 wide and fromX -300 put its left edge at 300 - 50 - 300 = -50.
            canvas.drawBitmap(image, getWidth() / 2 - image.getWidth() / 2 + fromX, 0, paint);// 注意起始位置
        }
        // The same Paint fills the band on the next frame, which must paint normally, so the
        // xfermode is cleared here.
        paint.setXfermode(null);
        canvas.restoreToCount(count);
    }

    /**
     * moveTo 的动画：每帧把箭头从 fromX 向 toX 移动一步，到达后停止
     */
    static class ArrowHandler extends Handler {
        private final ArrowLayout layout;

        ArrowHandler(ArrowLayout layout) {
            this.layout = layout;
        }

        @Override
        public void handleMessage(Message msg) {
            float left = layout.toX - layout.fromX;
            // Snaps to the target once within one step, so float error cannot overshoot and keep
            // the chain running. For example, 600 at a step of 40 ends after 15 ticks.
            if (Math.abs(left) <= Math.abs(layout.step)) {
                layout.fromX = layout.toX;
            } else {
                layout.fromX += layout.step;
                // Schedules the next tick about one frame later; the chain ends when the snap
                // branch runs without reposting.
                sendEmptyMessageDelayed(0, 16);
            }
            layout.invalidate();
        }
    }
}
