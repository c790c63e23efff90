// Small replacement for ceryle's SegmentedButton: one segment of a SegmentedButtonGroup, a plain Button (text from android:text).
package co.ceryle.segmentedbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SegmentedButton extends Button {

    public SegmentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
