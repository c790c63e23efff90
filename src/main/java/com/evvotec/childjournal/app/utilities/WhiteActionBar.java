/*
 * Custom view, created from XML attributes, that shows the white_action_bar layout by inflating it
 * and adding it as a child.
 */
package com.evvotec.childjournal.app.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.evvotec.childjournal.R;

public class WhiteActionBar extends RelativeLayout {

    private Context mContext;
    WhiteActionBar actionBar;

    public WhiteActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means the layout_ attributes on the inflated root are not
        // applied.
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.white_action_bar, null);
        addView(view);
    }
}
