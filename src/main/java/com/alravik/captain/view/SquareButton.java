/*
 * Lets the base button measure as usual, then replaces the measured height with the measured
 * width, so the layout's height setting has no effect on the final size.
 */
package com.alravik.captain.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Button whose height always equals its width.
 */
public class SquareButton extends AppCompatButton {

    public SquareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
