/*
 * Custom view that inflates the action_bar_newpost layout and places it inside itself as a single
 * child.
 */
package com.evvotec.childjournal.app.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.evvotec.childjournal.R;

/*
 * In this class: action bar view will be manage
 * */


public class ActionBarNewPost extends RelativeLayout {

    ActionBarNewPost actionBar ;
    private Context mContext ;

    public ActionBarNewPost(Context context, AttributeSet attrs) {

        super(context, attrs);
        mContext = context ;
        // Inflating without a parent drops the root's layout_* attributes; addView then gives it
        // default wrap-content parameters.
        RelativeLayout mainView = (RelativeLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.action_bar_newpost, null);
        addView(mainView);
    }

}
