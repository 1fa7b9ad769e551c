package com.garremex.checkin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedHashMap;

public class StickerView extends View {

    private static int MODE_NONE = 0;
    private static int MODE_MOVE = MODE_NONE + 1;
    private static int MODE_DELETE = MODE_MOVE + 1;
    private static int MODE_SCALE = MODE_DELETE + 1;

    private int mode;
    private LinkedHashMap<Integer, Sticker> stickers;
    private Sticker selectedSticker;

    private float lastX;
    private float lastY;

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
        sticker.init(bitmap, this);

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
                for (int id : stickers.keySet()) {
                    Sticker sticker = stickers.get(id);
                    if (sticker.deleteRect.contains(event_x, event_y)) {
                        found_id = id;
                        mode = MODE_DELETE;
                    } else if (sticker.scaleRect.contains(event_x, event_y)) {
                        if (selectedSticker != null) selectedSticker.selected = false;
                        selectedSticker = sticker;
                        selectedSticker.selected = true;
                        mode = MODE_SCALE;
                        lastX = event_x;
                        lastY = event_y;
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
}
