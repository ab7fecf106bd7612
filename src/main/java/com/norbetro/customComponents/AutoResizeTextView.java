/*
 * Shrinks a TextView's text until it fits its box. The size set at construction is the upper
 * bound, and each resize or text change reruns fitText. fitText measures the text with
 * StaticLayout at falling sizes and applies the first size that fits.
 */
package com.norbetro.customComponents;

import android.content.Context;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, from the size it was given, until the text fits its box
 * within its maximum number of lines.
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE = 8;
    private float maxTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // getTextSize() is in pixels, so the bound and every later size are pixels too; they are
        // applied with COMPLEX_UNIT_PX so density scaling is not applied a second time.
        maxTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText();
    }

    private void fitText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Width and height are 0 before the first layout, and onTextChanged can run from
        // TextView's constructor while maxTextSize is still 0.
        if (maxTextSize == 0 || width <= 0 || height <= 0) {
            return;
        }
        CharSequence text = getText();
        // Measures with a copy, so the view's own paint keeps its size until setTextSize.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // Steps down 1 px from the bound: with a bound of 20 and text that first fits at 17, it
        // tries 20, 19, 18, 17 and stops. If no size fits, the loop ends at 8 px without measuring
        // it. Each call starts again from the bound, so shorter text grows back.
        while (size > MIN_TEXT_SIZE) {
            paint.setTextSize(size);
            StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width).build();
            if (layout.getHeight() <= height && layout.getLineCount() <= getMaxLines()) {
                break;
            }
            size--;
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
