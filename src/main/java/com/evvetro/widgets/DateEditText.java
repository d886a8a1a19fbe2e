/*
 * A read-only text field that picks a date through a DatePickerDialog and shows it as dd/MM/yyyy.
 * setup builds the dialog once, opening it at the current date, and each click shows it. A
 * confirmed pick stores the date, rewrites the text and notifies the optional
 * DateEditTextListener.
 */
package com.evvetro.widgets;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateEditText extends EditText {

    /**
     * Null until a date is picked or set. setDate alone does not change the shown text.
     */
    private Date mDate = null;

    private DateEditTextListener mListener;
    private DatePickerDialog datePickerDialog;
    private SimpleDateFormat dateFormatter = new  SimpleDateFormat("dd/MM/yyyy");

    public interface DateEditTextListener {
        public void onChangeDateEditText(DateEditText v, Date date);
    }

    public DateEditText(Context context) {
        super(context);
        if (!isInEditMode())
            setup();
    }

    public DateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            setup();
    }

    public DateEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode())
            setup();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DateEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup();
    }

    private void setup() {

        Calendar newCalendar = Calendar.getInstance();
        // The dialog's starting year, month and day are taken at the moment setup runs.
        datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // Calendar.getInstance keeps the current time of day, and only the date part is
                // replaced. monthOfYear is zero-based like Calendar.MONTH, so day 5 with
                // monthOfYear 2 is shown as 05/03 followed by the year.
                newDate.set(year, monthOfYear, dayOfMonth);
                setDate(newDate.getTime());
                setDateText(mDate);
                if(mListener != null)
                    mListener.onChangeDateEditText(DateEditText.this, mDate);

            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));


        setFocusableInTouchMode(false);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show();
            }
        });
    }

    public void setDateText(Date date) {
        // format fails on a null date, so call this only with a date that is set.
        setText(dateFormatter.format(date));
    }

    public void setDate(Date date) {
        mDate = date;
    }

    public Date getDate() {
        return mDate;
    }

    public void setListener(DateEditTextListener listener) {
        this.mListener = listener;
    }
}
