/*
 * Binds an EditText to a Calendar and a DatePickerDialog. A show method opens the dialog at the
 * calendar's current day. Picking a day writes it into the calendar and formats it into the
 * EditText with the given pattern. The calendar is the one piece of state shared by the dialog,
 * the formatter and getDate, so setDate changes the day the next dialog starts on.
 */
package com.evvotec.childjournal.app.utilities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePicker {
    /**
     * Writes the picked day into the shared calendar and leaves its time of day unchanged, then
     * refreshes the text. The month arrives zero-based, which is what Calendar expects, so no
     * offset is needed.
     */
    private final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        //updates the date we display in the EditText
        @Override
        public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, month);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateText();
        }

    };
    private EditText mEditText;
    private Context mContext;
    private Calendar mCalendar;
    private String mPattern;
    /**
     * When true, show blocks days before today and showMaxDates blocks days after today.
     */
    private Boolean mSetMinDate;
    /**
     * Stays null with the four- and five-argument constructors, which is why updateText checks it
     * before making it visible.
     */
    private TextView txtLableDob;


    public DatePicker(Context context, EditText editText, TextView txtLableDob, String pattern, boolean setminDate) {

        mContext = context;
        mEditText = editText;
        this.txtLableDob = txtLableDob;
        mPattern = pattern;
        mSetMinDate = setminDate;
        mCalendar = Calendar.getInstance();
    }

    public DatePicker(Context context, EditText editText, String pattern, boolean setminDate) {
        mContext = context;
        mEditText = editText;
        mPattern = pattern;
        mSetMinDate = setminDate;
        mCalendar = Calendar.getInstance();
    }

    /**
     * Uses the caller's calendar as the shared state and fills the EditText at once, so the field
     * shows that day before any pick.
     */
    public DatePicker(Context context, EditText editText, String pattern, boolean setminDate, Calendar calender) {
        mContext = context;
        mEditText = editText;
        mPattern = pattern;
        mSetMinDate = setminDate;
        mCalendar = calender;
        updateText();
    }

    private void updateText() {
        //this is how we get the date from the DatePicker into the EditText in the desired format
        String myFormat = mPattern;
        // Locale.ENGLISH keeps month and day names in English whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
        mEditText.setText(sdf.format(mCalendar.getTime()));
        if (txtLableDob != null) {
            txtLableDob.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Milliseconds of the shared calendar; before any pick or setDate this is the construction
     * time or the supplied calendar's time.
     */
    public long getDate() {
        return mCalendar.getTimeInMillis();
    }


    public void setDate(Date date) {

        // A null date is ignored. The EditText is not refreshed here, so the shown text changes
        // only on the next pick.
        if (mCalendar != null && date != null) {

            mCalendar.setTime(date);
        }


    }

    public void show() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, dateSetListener, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        if (mSetMinDate) {
            // The minimum is one second before now, so earlier days are greyed out while today
            // stays selectable.
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        }

        datePickerDialog.show();
    }

    public void showMaxDates() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, dateSetListener, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));

        if (mSetMinDate) {
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }

        datePickerDialog.show();
    }


    /**
     * Same as showMaxDates, but it always caps the range at today, whatever mSetMinDate holds.
     */
    public void showMaxDates__() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, dateSetListener, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

        datePickerDialog.show();
    }


}
