/*
 * Keeps an ordered set of bitmap stickers, draws them in insertion order and lets touch gestures
 * select, drag, resize or delete them. Each Sticker keeps its transform in a Matrix and recomputes
 * its on-screen box and two corner handles after every change. onTouchEvent hit-tests those boxes
 * on ACTION_DOWN to pick a mode, and the following ACTION_MOVE events apply that mode to the
 * selected sticker.
 */
package com.garremex.checkin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedHashMap;

public class StickerView extends View {

    /**
     * Touch modes; MODE_NONE is restored on every ACTION_UP or ACTION_CANCEL and after a deletion.
     */
    private static int MODE_NONE = 0;
    private static int MODE_MOVE = MODE_NONE + 1;
    private static int MODE_DELETE = MODE_MOVE + 1;
    private static int MODE_SCALE = MODE_DELETE + 1;

    private int mode;
    /**
     * Insertion order is both the drawing order and the hit-test order, so the last sticker added
     * is drawn on top.
     */
    private LinkedHashMap<Integer, Sticker> stickers;
    private Sticker selectedSticker;

    private float lastX;
    private float lastY;

    /**
     * Ids come from ++lastId, so the first is 1 and none is reused after a removal; the found_id >
     * 0 test depends on this.
     */
    private int lastId;
    private Paint paint;


    public StickerView(Context context) {
        super(context);
        init(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        stickers = new LinkedHashMap<>();
        paint = new Paint();

        mode = MODE_NONE;

        paint.setColor(Color.RED);
        paint.setAlpha(100);
    }

    public void addSticker(Bitmap bitmap) {
        Sticker sticker = new Sticker(getContext());
        // init reads the view's size, so a sticker added before layout, while width and height are
        // 0, is centred on the view's top-left corner.
        sticker.init(bitmap, this);

        // Every existing sticker is deselected; a new Sticker starts selected, so only the new one
        // shows its frame and handles.
        for (int id : stickers.keySet()) {
            stickers.get(id).selected = false;
        }

        stickers.put(++lastId, sticker);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int id : stickers.keySet()) {
            stickers.get(id).draw(canvas);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);

        int action = event.getAction();
        float event_x = event.getX();
        float event_y = event.getY();
        float dx;
        float dy;

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                int found_id = -1;
                Sticker shownSticker = null;
                // Finds the sticker that is showing its handles, since only its delete handle
                // responds; if several are selected, the last one wins.
                for (Sticker sticker : stickers.values()) {
                    if (sticker.selected) shownSticker = sticker;
                }
                // The loop does not stop at the first hit, so among overlapping stickers the last
                // one, drawn on top, decides the mode; a delete hit is also dropped if a later
                // sticker claims the same point, because mode then changes.
                for (int id : stickers.keySet()) {
                    Sticker sticker = stickers.get(id);
                    if (sticker == shownSticker && sticker.deleteRect.contains(event_x, event_y)) {
                        found_id = id;
                        mode = MODE_DELETE;
                    } else if (sticker.scaleRect.contains(event_x, event_y)) {
                        if (selectedSticker != null) selectedSticker.selected = false;
                        selectedSticker = sticker;
                        selectedSticker.selected = true;
                        mode = MODE_SCALE;
                        lastX = event_x;
                        lastY = event_y;
                        // Returning true for the down event keeps the rest of the gesture's MOVE
                        // events coming to this view.
                        handled = true;
                    } else if (sticker.contentRect.contains(event_x, event_y)) {
                        if (selectedSticker != null) selectedSticker.selected = false;
                        selectedSticker = sticker;
                        selectedSticker.selected = true;
                        mode = MODE_MOVE;
                        lastX = event_x;
                        lastY = event_y;
                        handled = true;
                    }
                }
                // A touch that hit nothing clears the selection; a hit on the delete handle leaves
                // mode at MODE_DELETE and so skips this.
                if (!handled && selectedSticker != null && mode == MODE_NONE) {
                    selectedSticker.selected = false;
                    selectedSticker = null;
                    invalidate();
                }
                if (found_id > 0 && mode == MODE_DELETE) {
                    stickers.remove(found_id);
                    mode = MODE_NONE;
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_MOVE) {
                    // Deltas are taken from the previous event, not from the down point; going
                    // from (100,100) to (110,95) moves the sticker by (10,-5).
                    dx = event_x - lastX;
                    dy = event_y - lastY;
                    if (selectedSticker != null) {
                        selectedSticker.move(dx, dy);
                        invalidate();
                    }
                    lastX = event_x;
                    lastY = event_y;
                    handled = true;
                } else if (mode == MODE_SCALE) {
                    dx = event_x - lastX;
                    dy = event_y - lastY;
                    if (selectedSticker != null) {
                        // Scaling gets the previous point and the step, so the size follows the
                        // finger's distance from the sticker centre, event by event.
                        selectedSticker.scale(lastX, lastY, dx, dy);
                        invalidate();
                    }
                    lastX = event_x;
                    lastY = event_y;
                    handled = true;
                } else {
                    handled = true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                handled = false;
                break;

        }

        return handled;
    }

    public void deselectAll() {
        for (int id : stickers.keySet()) {
            stickers.get(id).selected = false;
        }

        selectedSticker = null;
        invalidate();
    }

    /**
     * 一张贴纸：位图和它的变换；选中时画出边框、左上角的删除块和右下角的缩放块
     */
    static class Sticker {
        RectF contentRect = new RectF();
        RectF deleteRect = new RectF();
        RectF scaleRect = new RectF();
        boolean selected = true;

        /**
         * Handle size is 24 dp in pixels; at density 3 it is 72 px, giving a 72 px square centred
         * on each corner.
         */
        private final float handleSize;
        private final Matrix matrix = new Matrix();
        private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Bitmap bitmap;

        Sticker(Context context) {
            handleSize = 24 * context.getResources().getDisplayMetrics().density;
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(2);
        }

        /** 贴纸放在视图中央 */
        void init(Bitmap bitmap, StickerView parent) {
            this.bitmap = bitmap;
            matrix.reset();
            // A 1080 by 1920 view and a 200 by 100 bitmap give a translation of (440, 910).
            matrix.postTranslate((parent.getWidth() - bitmap.getWidth()) / 2f, (parent.getHeight() - bitmap.getHeight()) / 2f);
            updateRects();
        }

        void move(float dx, float dy) {
            matrix.postTranslate(dx, dy);
            updateRects();
        }

        /** 以贴纸中心为原点，按拖动前后到中心的距离之比缩放 */
        void scale(float lastX, float lastY, float dx, float dy) {
            float cx = contentRect.centerX();
            float cy = contentRect.centerY();
            float before = (float) Math.hypot(lastX - cx, lastY - cy);
            float after = (float) Math.hypot(lastX + dx - cx, lastY + dy - cy);
            // Skips the step when either point is at the centre, which would divide by zero or
            // collapse the sticker to nothing.
            if (before > 0 && after > 0) {
                float factor = after / before;
                // Scaling about the centre keeps the sticker in place; a drag from 60 px to 90 px
                // away from it gives factor 1.5.
                matrix.postScale(factor, factor, cx, cy);
                updateRects();
            }
        }

        void draw(Canvas canvas) {
            canvas.drawBitmap(bitmap, matrix, null);
            if (selected) {
                canvas.drawRect(contentRect, borderPaint);
                canvas.drawRect(deleteRect, borderPaint);
                canvas.drawRect(scaleRect, borderPaint);
            }
        }

        private void updateRects() {
            contentRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // mapRect turns the bitmap bounds into the axis-aligned box of the transformed bitmap,
            // which drives hit-testing, the frame and both handles.
            matrix.mapRect(contentRect);
            float half = handleSize / 2;
            deleteRect.set(contentRect.left - half, contentRect.top - half, contentRect.left + half, contentRect.top + half);
            scaleRect.set(contentRect.right - half, contentRect.bottom - half, contentRect.right + half, contentRect.bottom + half);
        }
    }
}
