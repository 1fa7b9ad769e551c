/*
 * Lets the user drag the displayed image along one axis, clamping the view's scroll offset to a
 * computed limit. Bounds are recomputed after each layout and each setImageBitmap. The drawable's
 * height-to-width ratio is compared with the view's, choosing vertical movement when the image's
 * ratio is larger and horizontal otherwise. onTouchEvent consumes every event: the first
 * ACTION_MOVE records an anchor, later moves scroll by the distance from it, and ACTION_UP stores
 * the reached scroll as the start of the next drag. Orientation, from the pull-to-refresh library,
 * serves here only as a two-value flag.
 */
package com.garremex.checkin.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Orientation;

public class ImageMoveView extends ImageView {
    private int maxScrollX;
    private int maxScrollY;

    private float startScrollX;
    private float startScrollY;

    private float touchDownX = 0;
    private float touchDownY = 0;

    private Orientation orientation;

    public ImageMoveView(Context context) {
        super(context);
    }

    public ImageMoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageMoveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateScrollBounds();
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
            touchDownX = 0;
            touchDownY = 0;
            // Keeping the reached scroll lets the next drag continue from there instead of
            // snapping back.
            startScrollY = getScrollY();
            startScrollX = getScrollX();
            break;
        case MotionEvent.ACTION_MOVE:
            // The anchor is taken on the first move, not on ACTION_DOWN, and (0,0) means unset. A
            // move at exactly (0,0) therefore re-anchors instead of scrolling.
            if (touchDownX == 0 && touchDownY == 0) {
                touchDownX = event.getX();
                touchDownY = event.getY();
            } else {
                if (orientation == Orientation.VERTICAL) {
                    float diffY = event.getY() - touchDownY;
                    float newScrollY = startScrollY - diffY;
                    // Clamps to plus or minus maxScrollY around the unscrolled position. For
                    // example, with a limit of 100, a computed 180 becomes 100 and -180 becomes
                    // -100.
                    if (Math.abs(newScrollY) > maxScrollY) {
                        newScrollY = newScrollY > 0 ? maxScrollY : -maxScrollY;
                    }
                    setScrollY((int) newScrollY);
                } else {
                    float diffX = event.getX() - touchDownX;
                    float newScrollX = startScrollX - diffX;
                    if (Math.abs(newScrollX) > maxScrollX) {
                        newScrollX = newScrollX > 0 ? maxScrollX : -maxScrollX;
                    }
                    setScrollX((int) newScrollX);
                }
            }
            break;
        default:
            break;
        }

        return true;
    }

    private void updateScrollBounds() {
        // Without a drawable, the previous bounds and orientation are kept. Before the first
        // drawable, orientation is null, which takes the horizontal branch with a limit of 0.
        if (getDrawable() == null)
            return;

        // imageWidth receives the drawable's height divided by its width, for example 2.0 for a
        // 500×1000 image.
        float imageWidth = getImageAspect(getDrawable());
        orientation = resolveOrientation(imageWidth);

        if (orientation == Orientation.VERTICAL) {
            // Computed as (ratio × view width − view height) / 2. For example, a ratio of 2.0 in a
            // 400×600 view gives (800 − 600) / 2 = 100.
            maxScrollY = (int) Math.floor((imageWidth * getWidth() - getHeight()) / 2);
        } else {
            // Computed as (view height / ratio − view width) / 2. For example, a ratio of 0.5 in a
            // 400×300 view gives (600 − 400) / 2 = 100.
            maxScrollX = (int) Math.floor((getHeight() / imageWidth - getWidth()) / 2);
        }
    }

    private Orientation resolveOrientation(float imageMagicNumber) {
        return imageMagicNumber > getViewAspect() ? Orientation.VERTICAL : Orientation.HORIZONTAL;
    }

    private float getImageAspect(Drawable drawable) {
        float w = drawable.getIntrinsicWidth();
        float h = drawable.getIntrinsicHeight();
        return h / w;
    }

    private float getViewAspect() {
        float w = getWidth();
        float h = getHeight();
        return h / w;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        updateScrollBounds();
    }
}
