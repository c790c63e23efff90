/*
 * Dialog fragment built from the fragment_time_picker layout. On view creation it reads the
 * current hour and minute from a Calendar and passes them to showTime, which sets format to "AM"
 * or "PM" from the 24-hour hour. newInstance attaches the given object as arguments, casting it to
 * Bundle.
 */
package com.evvotec.childjournal.controllers.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.utilities.BaseDialogFragment;

import java.util.Calendar;

public class TimePicker extends BaseDialogFragment {
    private String format = "";
    private View timePicker;
    private TextView txt_done;
    private Calendar calendar;

    public static TimePicker newInstance(Object data) {
        TimePicker fragment = new TimePicker();
        fragment.setArguments((Bundle) data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_time_picker, container, false);
        timePicker = view.findViewById(R.id.timePicker);
        txt_done = view.findViewById(R.id.txt_done);

        calendar = Calendar.getInstance();
        int hr = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        showTime(hr, min);
        return view;
    }

    /**
     * Hour is on the 24-hour clock, 0 to 23, as HOUR_OF_DAY supplies; only the hour decides
     * format, e.g. 0 gives "AM", 9 gives "AM", 12 gives "PM" and 15 gives "PM".
     */
    public void showTime(int hour, int min) {
        if (hour == 0) {
            format = "AM";
        } else if (hour == 12) {
            format = "PM";
        } else if (hour > 12) {
            format = "PM";
        } else {
            format = "AM";
        }
    }
}
