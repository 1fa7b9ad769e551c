package com.garremex.checkin.view;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 引导层上要高亮的一个控件：形状(0圆形，否则矩形)，旁边的提示图片及其方位(Gravity)和偏移
 */
public class GuideItem {
    public View view;
    public int shape;
    public Bitmap bitmap;
    public int gravity;
    public int topOffset;
    public int bottomOffset;
    public int leftOffset;
    public int rightOffset;

    /**
     * Highlight only: bitmap stays null, and the offsets and gravity stay 0.
     */
    public GuideItem(View view, int shape) {
        this.view = view;
        this.shape = shape;
    }

    /**
     * gravity comes last, after the four offsets in top, bottom, left, right order.
     */
    public GuideItem(View view, int shape, Bitmap bitmap, int topOffset, int bottomOffset, int leftOffset,
            int rightOffset, int gravity) {
        this(view, shape);
        this.bitmap = bitmap;
        this.topOffset = topOffset;
        this.bottomOffset = bottomOffset;
        this.leftOffset = leftOffset;
        this.rightOffset = rightOffset;
        this.gravity = gravity;
    }
}
