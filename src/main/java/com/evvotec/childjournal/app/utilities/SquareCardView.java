/*
 * Card view that is always as tall as it is wide, because it measures with the width spec for both
 * dimensions.
 */
package com.evvotec.childjournal.app.utilities;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

public class SquareCardView extends CardView {
    public SquareCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, a 300px exact width spec also yields a height of 300px.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
