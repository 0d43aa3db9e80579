package com.xd.intl.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

/**
 * An image button that writes its content description over its image: the SDK's button images are plain shapes here,
 * and the word says what the button does.
 */
public class LabeledImageButton extends ImageButton {

    private final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabeledImageButton(Context context) {
        this(context, null);
    }

    public LabeledImageButton(Context context, AttributeSet attrs) {
        // no image button style: the image is the whole button
        super(context, attrs, 0);
        wordPaint.setColor(Color.WHITE);
        wordPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setWordColor(int color) {
        wordPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        if (word == null) {
            return;
        }
        wordPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        // a long word shrinks to the button's width
        float width = wordPaint.measureText(word, 0, word.length());
        if (width > getWidth() * 0.9f) {
            wordPaint.setTextSize(wordPaint.getTextSize() * getWidth() * 0.9f / width);
        }
        canvas.drawText(word, 0, word.length(), getWidth() / 2f, (getHeight() - wordPaint.ascent() - wordPaint.descent()) / 2f, wordPaint);
    }
}
