/*
 * Image view that always lays itself out as a square, used for the grid tiles.
 */
package com.my.instagrid;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SqureImageView extends AppCompatImageView {
    public SqureImageView(Context context) {
        super(context);
    }
    public SqureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SqureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Lets the parent class measure first, then copies the measured width into the height, so a
     * tile measured 300 pixels wide becomes 300 by 300 whatever the height spec asked for.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }
}
