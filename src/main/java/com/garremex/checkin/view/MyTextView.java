/*
 * Draws the view's text one character at a time and starts a new line whenever the next glyph no
 * longer fits in the screen width minus the padding, so lines break mid-word. Size, colour,
 * padding and extra line spacing are read once and copied into a private Paint.
 */
package com.garremex.checkin.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {
    private Paint paint = new Paint();

    private boolean visible = false;

    /**
     * Field initializers run after the TextView constructor has applied the XML attributes, so
     * these capture the configured text, size, colour, padding and spacing.
     */
    private String text = getText().toString();
    private float textSize = getTextSize();
    private int textColor = getCurrentTextColor();
    private float width;
    private float paddingLeft = getPaddingLeft();
    private float paddingRight = getPaddingRight();
    private int lineSpacing = (int) getLineSpacingExtra();

    @SuppressLint("NewApi")
    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setAntiAlias(true);
        // The context must be an Activity or this cast throws; the width comes from the whole
        // display, not from the view's measured width.
        width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth()
                - paddingLeft - paddingRight;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        text = getText().toString();
        char[] chars = text.toCharArray();
        float count = 0;
        float x = 0;
        int y = 0;
        for (int i = 0; i < chars.length; i++) {

            float flaot = paint.measureText(chars, i, 1);
            // 当前行剩余宽度放不下该字符时换行
            if (width - count < flaot) {
                count = 0f;
                ++y;
            }
            x = paddingLeft + count;
            // Line y has its baseline at (textSize + lineSpacing) * (y + 1); with size 40 and
            // spacing 10 the third line (y = 2) lands at 150.
            canvas.drawText(chars, i, 1, x, textSize * (y + 1) + lineSpacing * (y + 1), paint);

            count += flaot;
        }

    }

}
