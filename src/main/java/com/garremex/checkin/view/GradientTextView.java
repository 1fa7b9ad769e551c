/*
 * Draws a TextView's text itself, one character at a time. It uses a horizontal gradient from
 * startColor to endColor when the view is at least minWidth wide, and startColor alone otherwise.
 * The three values come from styled attributes, with defaults of 200 px, white and the app's
 * yellow color. onDraw does not call super and rebuilds the gradient on every pass from the
 * measured width. onSizeChanged only sets the shader once, the first time a width is known.
 */
package com.garremex.checkin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garremex.checkin.R;

/**
 * Text颜色渐变显示
 * 
 */
public class GradientTextView extends TextView {
    /**
     * 视图宽度
     */
    private int viewWidth = 0;
    private int lastWidth = 0;
    private int minWidth;

    private int startColor;
    private int endColor;

    private boolean gradientEnabled = true;

    private LinearGradient gradient;

    private Paint paint;

    public GradientTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GradientTextView, defStyle, 0);
        minWidth = typedArray.getDimensionPixelSize(R.styleable.GradientTextView_minWidth, 200);
        startColor = typedArray.getColor(R.styleable.GradientTextView_startColor, Color.WHITE);
        endColor = typedArray.getColor(R.styleable.GradientTextView_endColor, getResources().getColor(R.color.yellow));
        typedArray.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (viewWidth == 0) {
            viewWidth = getMeasuredWidth();
            if (viewWidth >= minWidth) {
                paint = getPaint();
                // Stops at 0.5 and 1 keep the left half solid startColor and blend to endColor
                // across the right half. For example, a width of 400 starts blending at x 200;
                // onDraw builds the same gradient.
                gradient = new LinearGradient(0, 0, viewWidth, 0, new int[] { startColor, endColor }, new float[] { 0.5f, 1 },
                        Shader.TileMode.CLAMP);
                paint.setShader(gradient);
            }
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        viewWidth = getMeasuredWidth();
        paint = getPaint();
        if (viewWidth >= minWidth) {
            gradient = new LinearGradient(0, 0, viewWidth, 0, new int[] { startColor, endColor }, new float[] { 0.5f, 1 },
                    Shader.TileMode.CLAMP);
            paint.setShader(gradient);
        }else {
            paint.setColor(startColor);
        }

        String text = getText().toString();
        if (text != null) {
            char[] chars = text.toCharArray();

            float xPos = 0;
            // The first baseline sits one text size below the top, and each newline adds
            // getLineHeight. Padding and gravity are not applied.
            float yPos = getTextSize();
            for (int i = 0; i < chars.length; i++) {
                float charWidth = paint.measureText(chars, i, 1);
                // Only an explicit newline starts a new line; there is no automatic wrapping.
                if(chars[i] == '\n') {
                    xPos = 0;
                    yPos += getLineHeight();
                }else {
                    // Stops at the first character that does not fit in the remaining width. The
                    // rest of the text, including any later lines, is not drawn.
                    if (viewWidth-xPos >= charWidth) {
                        // 剩余宽度足够时逐字绘制
                        canvas.drawText(chars, i, 1, xPos, yPos, paint);
                        xPos += charWidth;
                    } else {
                        break;
                    }
                }
            }
        }
    }
}
