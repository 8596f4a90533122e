/*
 * Text view that reads a fontPath attribute through the FontTextView styleable when it is built,
 * and loads that asset as its typeface when the path is non-empty.
 */
package com.lorrazo.android.calculator.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorrazo.android.calculator.R;

public class FontTextView extends TextView {
    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    private void applyFont(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
            R.styleable.FontTextView);
        String fontPath = a.getString(R.styleable.FontTextView_fontPath);
        // The path is taken out first because the array must not be touched after recycle hands it
        // back.
        a.recycle();

        if (!TextUtils.isEmpty(fontPath)) {
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), fontPath);
            setTypeface(font);
        }
    }
}
