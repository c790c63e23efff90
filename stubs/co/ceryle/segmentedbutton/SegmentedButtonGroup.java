// Small replacement for ceryle's SegmentedButtonGroup: a horizontal LinearLayout whose children are
// the segments; tapping one selects it and reports its index. Only the members this app calls.
package co.ceryle.segmentedbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class SegmentedButtonGroup extends LinearLayout {

    public interface OnClickedButtonListener {
        void onClickedButton(int position);
    }

    private OnClickedButtonListener onClickedButtonListener;
    private int position = 0;

    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setClickable(true);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = indexOfChild(v);
                if (index < 0) {
                    return;
                }
                select(index);
                if (onClickedButtonListener != null) {
                    onClickedButtonListener.onClickedButton(index);
                }
            }
        });
        int index = indexOfChild(child);
        child.setSelected(index == position);
        child.setActivated(index == position);
    }

    public void setOnClickedButtonListener(OnClickedButtonListener listener) {
        this.onClickedButtonListener = listener;
    }

    /**
     * Selects the segment at position without telling the click listener. The duration of the
     * slide is accepted for the callers' sake; the selection changes at once.
     */
    public void setPosition(int position, int duration) {
        if (position < 0 || (getChildCount() > 0 && position >= getChildCount())) {
            return;
        }
        select(position);
    }

    private void select(int index) {
        position = index;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(i == index);
            child.setActivated(i == index);
        }
    }
}
