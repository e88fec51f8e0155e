/*
 * Shows a date-picker dialog for one named form field and hands the chosen date back to the host
 * activity. onCreate reads the field name, caption and a starting date string from the fragment
 * arguments. onCreateDialog parses that date, picks the starting year and builds the dialog
 * through openCalendarDialog. For birthdate and anniversary captions, openCalendarDialog hides the
 * year control unless the field name starts with "Custom". When the user confirms, onDateSet
 * passes a Calendar plus the caption and name to the listener captured in onAttach, so onAttach
 * must have run before any date is set.
 */
package com.valviria.bx.prasadiklib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("NewApi")
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    /**
     * Captured from the host activity in onAttach; onDateSet calls it without a null check.
     */
    private DatePickerDialogListener myListener;
    private boolean IsToDate = false;
    /**
     * Caption and name are compared with equalsIgnoreCase and startsWith, so the arguments must
     * supply non-null values for both. myDate must be non-null too, because onCreateDialog calls
     * isEmpty on it.
     */
    private String myFieldName = "", myFieldCaption = "", myDate = "";
    /**
     * Pattern for the incoming date argument, for example "25-12-1990"; the fixed locale keeps
     * parsing independent of device settings.
     */
    private SimpleDateFormat mySimpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    /**
     * Built by openCalendarDialog and returned from onCreateDialog; it stays null until
     * openCalendarDialog runs.
     */
    private DatePickerDialog myDatePickerDialog;

    public DatePickerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null, so the fragment has to be created with an arguments
        // bundle carrying these four keys.
        IsToDate = getArguments().getBoolean("selected_to_date");
        myFieldName = getArguments().getString("SelectdFieldName");
        myFieldCaption = getArguments().getString("SelectedFieldCaption");
        myDate = getArguments().getString("date");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar cal = Calendar.getInstance();
        // An empty string keeps the current date. Example: "25-12-1990" gives year 1990, month 11
        // (Calendar months start at 0) and day 25. If parsing fails, mySelectedDate keeps the new
        // Date() value, that is, now.
        if (!myDate.isEmpty()) {
            Date mySelectedDate = new Date();
            try {
                mySelectedDate = mySimpleDateFormat.parse(myDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            cal.setTime(mySelectedDate);
        }
        if (cal != null) {
            int mySelectedYear = 0;
            // For birthdate and anniversary captions the year is forced to 2000 and the year
            // control is hidden later, so the user picks only day and month. 2000 is a leap year,
            // so 29 February stays selectable. Field names starting with "Custom" keep the parsed
            // year and a visible year control.
            if (myFieldCaption.equalsIgnoreCase(getResources().getString(R.string.contact_birthdate)) || myFieldCaption.equalsIgnoreCase(getResources().getString(R.string.contact_anniversary))) {
                mySelectedYear = 2000;
                if (myFieldName.startsWith("Custom")) {
                    mySelectedYear = cal.get(Calendar.YEAR);
                }
            } else {
                mySelectedYear = cal.get(Calendar.YEAR);
            }
            // cal.get(MONTH) is zero-based, which is the month form DatePickerDialog takes.
            openCalendarDialog(mySelectedYear, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        }
        return myDatePickerDialog;
    }

    private void openCalendarDialog(int mYear, int mMonth, int mDay) {
        // Two ways to hide the year control. From API 21 the Holo-themed dialog looks up the
        // platform view id "android:id/year" once its views exist. Older versions reach private
        // fields by reflection right after construction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            myDatePickerDialog = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Dialog, this, mYear, mMonth, mDay) {
                @SuppressLint("NewApi")
                @TargetApi(Build.VERSION_CODES.KITKAT)
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    // getIdentifier returns 0 when the platform has no such id; the visibility
                    // change is then skipped and the year stays visible.
                    int resourceId = getContext().getResources().getIdentifier("android:id/year", null, null);
                    if (resourceId != 0) {
                        View yearPicker = findViewById(resourceId);
                        if (yearPicker != null) {
                            // Same caption and name rule as in onCreateDialog, so the year is
                            // hidden exactly when it was forced to 2000.
                            if (myFieldCaption.equalsIgnoreCase(getResources().getString(R.string.contact_birthdate)) || myFieldCaption.equalsIgnoreCase(getResources().getString(R.string.contact_anniversary))) {
                                if (myFieldName.startsWith("Custom")) {
                                    yearPicker.setVisibility(View.VISIBLE);
                                } else {
                                    yearPicker.setVisibility(View.GONE);
                                }
                            } else {
                                yearPicker.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                @Override
                public void onDateChanged(DatePicker view, int year, int month, int day) {
                    super.onDateChanged(view, year, month, day);
                    // Runs after super, so this title replaces whatever title the superclass
                    // applies on each date change.
                    setTitle(CommonUtils.AlertTitle);
                }
            };
        } else {
            myDatePickerDialog = new DatePickerDialog(getActivity(), this, mYear, mMonth, mDay) {
                @Override
                public void onDateChanged(DatePicker view, int year, int month, int day) {
                    super.onDateChanged(view, year, month, day);
                    setTitle(CommonUtils.AlertTitle);
                }
            };
            try {
                // Scans declared fields for the DatePicker named "mDatePicker", then for its
                // "mYearSpinner" and "mCalendarView" fields, and applies the year visibility rule
                // to each. If a field lookup or cast throws, the catch below ends the scan and the
                // dialog keeps every control visible.
                Field[] datePickerDialogFields = DatePickerDialog.class.getDeclaredFields();
                for (Field datePickerDialogField : datePickerDialogFields) {
                    if (datePickerDialogField.getName().equals("mDatePicker")) {
                        datePickerDialogField.setAccessible(true);
                        DatePicker datePicker = (DatePicker) datePickerDialogField.get(myDatePickerDialog);
                        Field[] datePickerFields = datePickerDialogField.getType().getDeclaredFields();
                        for (Field datePickerField : datePickerFields) {
                            if ("mYearSpinner".equals(datePickerField.getName()) || "mCalendarView".equals(datePickerField.getName())) {
                                datePickerField.setAccessible(true);
                                Object dayPicker = datePickerField.get(datePicker);
                                if (myFieldCaption.equalsIgnoreCase(getResources().getString(R.string.contact_birthdate)) || myFieldCaption.equalsIgnoreCase(getResources().getString(R.string.contact_anniversary))) {
                                    if (myFieldName.startsWith("Custom")) {
                                        ((View) dayPicker).setVisibility(View.VISIBLE);
                                    } else {
                                        ((View) dayPicker).setVisibility(View.GONE);
                                    }
                                } else {
                                    ((View) dayPicker).setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // getInstance starts from the current moment and set changes only year, month and day, so
        // time-of-day fields keep the moment of confirmation. month arrives zero-based, for
        // example 11 for December.
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);
        // Caption and name travel with the date so a single listener can tell which field the date
        // belongs to.
        myListener.onDatePicked(DatePickerFragment.this, cal, myFieldCaption, myFieldName);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement DatePickerDialogListener; otherwise the cast fails
            // and is rethrown with the activity in the message.
            myListener = (DatePickerDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }

    /**
     * Implemented by the host activity; receives this fragment, the chosen date, and the field's
     * caption and name.
     */
    public interface DatePickerDialogListener {
        public void onDatePicked(DialogFragment dialog, Calendar cal, String fieldCaption, String fieldName);
    }
}
