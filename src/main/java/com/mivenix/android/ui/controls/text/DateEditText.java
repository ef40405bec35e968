/*
 * Turns the hint field into a date picker: touching the inner field, or any text reaching it,
 * opens a DatePickerDialog seeded with today, and the chosen day is stored in date and shown in
 * the pattern read from the layout. init blocks keyboard input and registers this object as both
 * touch and text listener. updateLabel detaches the text listener while it writes, so its own
 * output does not reopen the dialog.
 */
package com.mivenix.android.ui.controls.text;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mivenix.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class DateEditText extends HintEditText implements TextWatcher, View.OnTouchListener {

    private String format;
    private Date date;
    private View nextView;

    public DateEditText(Context context) {
        super(context);
    }

    public DateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Optional view that gets focus after a date is chosen; with null, focus is only cleared.
     */
    public void setNextView(View view) {
        this.nextView = view;
    }

    /**
     * Runs from the HintEditText constructors that take attributes, after the inner field is
     * inflated; the date pattern is the first DateEditText styleable attribute.
     */
    @Override
    public void init(AttributeSet attrs) {
        super.init(attrs);

        // TYPE_NULL keeps the soft keyboard from editing the text, so the value only comes through
        // the dialog.
        editText.setInputType(InputType.TYPE_NULL);
        editText.setOnTouchListener(this);
        editText.addTextChangedListener(this);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DateEditText, 0, 0);
        format = a.getString(0);

        a.recycle();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    /**
     * Formats the date and shows it without triggering the text watcher.
     */
    private void updateLabel() {
        /* formats the date to a String */
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);

        Date roundedDate = null;

        try {
            // Formatting then parsing drops every field the pattern lacks, e.g. with dd/MM/yyyy a
            // pick made at 14:35 becomes midnight; only the shown text uses this, while the date
            // field keeps its full time.
            roundedDate = dateFormat.parse(dateFormat.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // update the Text
        editText.removeTextChangedListener(this);
        editText.setText(dateFormat.format(roundedDate));
        editText.addTextChangedListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            showChooseDateDialog();
        }

        // Returning false lets the inner field still handle the touch as usual.
        return false;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date value) {
        this.date = value;

        updateLabel();
    }

    public void showChooseDateDialog() {
        DatePickerDialog.OnDateSetListener dateListener = (picker, year, month, day) -> {
            // Starts from the current moment, so the picked date keeps the present time of day;
            // months are zero-based on both sides.
            Calendar datePicked = Calendar.getInstance();
            datePicked.set(Calendar.YEAR, year);
            datePicked.set(Calendar.MONTH, month);
            datePicked.set(Calendar.DAY_OF_MONTH, day);
            date = datePicked.getTime();

            updateLabel();

            clearFocus();

            if (nextView != null) {
                nextView.requestFocus();
            }
        };

        Date today = new Date();
        Calendar datePickerCal = Calendar.getInstance();
        datePickerCal.setTime(today);

        DatePickerDialog dpd = new DatePickerDialog(getContext(), R.style.DatePicker, dateListener,
                datePickerCal.get(Calendar.YEAR),
                datePickerCal.get(Calendar.MONTH),
                datePickerCal.get(Calendar.DAY_OF_MONTH));

        dpd.show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any non-empty text is wiped and the dialog opened instead; the wipe re-enters this
        // method with empty text, which stops there.
        if (!Objects.equals(s.toString(), "")) {
            editText.setText("");
            showChooseDateDialog();
        }
    }
}
