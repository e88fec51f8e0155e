/*
 * Shows a dialog with day, month and year NumberPickers plus an optional check box, and reports
 * the chosen values through a DatePickerDialog.OnDateSetListener. Callers build it with
 * newInstance. onCreate reads those arguments back into fields that default to -1 and keeps the
 * year range in order, then onCreateDialog builds the pickers from those fields. The month, year
 * and check-box listeners share daysOfMonth and reset the day picker's upper bound whenever
 * February is involved. The year picker has one extra slot below the minimum year, shown as "---",
 * which the OK button reports as 1904, and setListener must be called before OK is pressed.
 */
package com.valviria.bx.prasadiklib;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.NumberPicker;

import java.util.Calendar;

public class MonthYearPickerDialog extends DialogFragment {

    /**
     * Called only from the OK button, always with null as its DatePicker argument.
     */
    private DatePickerDialog.OnDateSetListener listener;
    private NumberPicker monthPicker, yearPicker, dayPicker;
    private CheckBox isEveryYearCheckBox;

    /**
     * Upper bound for the day picker; it starts at 31 and is rewritten by the listeners whenever
     * the month changes or February's year changes.
     */
    private int daysOfMonth = 31;
    /**
     * Captured once per instance; supplies today's month, day and year when no initial value was
     * passed.
     */
    private Calendar cal = Calendar.getInstance();

    public static final String MONTH_KEY = "monthValue";
    public static final String DAY_KEY = "dayValue";
    public static final String YEAR_KEY = "yearValue";
    public static final String MAX_YEAR_KEY = "maxyearValue";
    public static final String MIN_YEAR_KEY = "minyearValue";
    public static final String CHECK_BOX_TEXT = "checkBoxText";

    /**
     * Holds "<flag>|<label>"; when empty, the check box keeps its inflated text and visibility.
     */
    String myCheckBoxText = "";

    /**
     * -1 in any of these means "not supplied", and each later use falls back on today's date or a
     * default year.
     */
    int monthVal = -1, dayVal = -1, yearVal = -1, maxYearVal = -1, minYearVal = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every value stays at -1, so all the fallbacks below apply.
        Bundle bundle = getArguments();
        if (bundle != null) {
            monthVal = bundle.getInt(MONTH_KEY, -1);
            dayVal = bundle.getInt(DAY_KEY, -1);
            yearVal = bundle.getInt(YEAR_KEY, -1);
            maxYearVal = bundle.getInt(MAX_YEAR_KEY, -1);
            minYearVal = bundle.getInt(MIN_YEAR_KEY, -1);
            myCheckBoxText = bundle.getString(CHECK_BOX_TEXT, "");
        }

        // A missing upper bound falls back to ten years after today's, a missing lower one to 1925.
        maxYearVal = maxYearVal != -1 ? maxYearVal : cal.get(Calendar.YEAR) + 10;

        minYearVal = minYearVal != -1 ? minYearVal : 1925;

        // The swap keeps min <= max, so the year range below is never inverted and the
        // displayed-value array has at least two entries.
        if (minYearVal > maxYearVal) {
            int temp = maxYearVal;
            maxYearVal = minYearVal;
            minYearVal = temp;
        }
    }

    /**
     * Packs every value into the fragment arguments for onCreate to read; pass -1 to get today's
     * month or day, the "---" year or the default year bounds.
     */
    public static MonthYearPickerDialog newInstance(int monthVal, int dayVal, int yearVal, int maxYear, int minYear, String checkBoxText) {
        MonthYearPickerDialog dialog = new MonthYearPickerDialog();
        Bundle args = new Bundle();
        args.putInt(MONTH_KEY, monthVal);
        args.putInt(DAY_KEY, dayVal);
        args.putInt(YEAR_KEY, yearVal);
        args.putInt(MAX_YEAR_KEY, maxYear);
        args.putInt(MIN_YEAR_KEY, minYear);
        args.putString(CHECK_BOX_TEXT, checkBoxText);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        View dialog = inflater.inflate(R.layout.month_year_picker, null);

        monthPicker = (NumberPicker) dialog.findViewById(R.id.datepicker_month);
        yearPicker = (NumberPicker) dialog.findViewById(R.id.datepicker_year);
        dayPicker = (NumberPicker) dialog.findViewById(R.id.datepicker_day);
        isEveryYearCheckBox = (CheckBox) dialog.findViewById(R.id.datepicker_isyearcheckBox);

        // Text format is "<visible flag>|<label>"; a flag other than "1" hides the check box
        if (!myCheckBoxText.isEmpty()) {
            try {
                // If the flag is "1" but no "|" follows, str[1] throws, the exception is printed
                // and ignored, and the default label stays.
                String[] str = myCheckBoxText.split("\\|");
                if (str[0].equals("1")) {
                    isEveryYearCheckBox.setText(str[1]);
                } else {
                    isEveryYearCheckBox.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Checking parks the year picker on the "---" slot and disables it; unchecking re-enables
        // it at the initial year, or at the current year when none was given or it was 1904.
        isEveryYearCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    yearPicker.setEnabled(false);
                    yearPicker.setValue(minYearVal - 1);
                } else {
                    yearPicker.setEnabled(true);
                    if (yearVal == -1 || yearVal == 1904) {
                        yearPicker.setValue(cal.get(Calendar.YEAR));
                    } else {
                        yearPicker.setValue(yearVal);
                    }
                }

                // The year may just have changed, so February's length is recomputed here as well.
                if (monthPicker.getValue() == 2) {
                    daysOfMonth = 28;
                    int year = yearPicker.getValue();
                    if (MonthYearPickerDialog.isLeapYear(year)) {
                        daysOfMonth = 29;
                    }
                    dayPicker.setMaxValue(daysOfMonth);
                }
            }
        });

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Calendar.MONTH is zero-based, hence the +1 to fit the 1..12 range.
        if (monthVal != -1)
            monthPicker.setValue(monthVal);
        else
            monthPicker.setValue(cal.get(Calendar.MONTH) + 1);
        monthPicker.setDisplayedValues(new String[]{"Jan", "Feb", "Mar", "Apr", "May", "June", "July", "Aug", "Sep", "Oct", "Nov", "Dec"});

        dayPicker.setMinValue(1);
        // daysOfMonth is still 31 here, so any initial day up to 31 is taken before the February
        // check further down lowers the bound.
        dayPicker.setMaxValue(daysOfMonth);

        if (dayVal != -1)
            dayPicker.setValue(dayVal);
        else
            dayPicker.setValue(cal.get(Calendar.DAY_OF_MONTH));

        // Sets the day maximum to the new month's length; for February it reads the year picker
        // and uses 29 only in a leap year.
        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                switch (newVal) {
                    case 1:
                    case 3:
                    case 5:
                    case 7:
                    case 8:
                    case 10:
                    case 12:
                        daysOfMonth = 31;
                        dayPicker.setMaxValue(daysOfMonth);
                        break;
                    case 4:
                    case 6:
                    case 9:
                    case 11:
                        daysOfMonth = 30;
                        dayPicker.setMaxValue(daysOfMonth);
                        break;
                    case 2:
                        daysOfMonth = 28;
                        int year = yearPicker.getValue();
                        if (MonthYearPickerDialog.isLeapYear(year)) {
                            daysOfMonth = 29;
                        }
                        dayPicker.setMaxValue(daysOfMonth);
                        break;
                }
            }
        });

        // Worked example: with min 10 and max 12, passMax is 9 and length 4, giving "---", " 10",
        // " 11", " 12" for picker values 9 to 12, one label per value.
        int max = maxYearVal;
        int min = minYearVal;
        // The value just below the minimum year is shown as "---" and stands for "every year"
        int passMax = min - 1;
        int length = max - min + 2;
        String[] displayedValues = new String[length];
        displayedValues[0] = "---";
        int year = passMax;
        for (int i = 0; i < length; i++) {
            if (i != 0) {
                displayedValues[i] = " " + year;
            }
            year++;
        }
        Log.i("", "onCreateDialog: " + length);
        yearPicker.setMinValue(passMax);
        yearPicker.setMaxValue(max);
        yearPicker.setDisplayedValues(displayedValues);
        // A missing year or the 1904 marker starts on the "---" slot; setChecked also fires the
        // check-box listener set above, which repeats these steps and fixes the day bound for
        // February.
        if (yearVal == -1 || yearVal == 1904) {
            isEveryYearCheckBox.setChecked(true);
            yearPicker.setEnabled(false);
            yearPicker.setValue(passMax);
        } else {
            yearPicker.setValue(yearVal);
        }

        // Applies February's length for the starting month and year, since setValue does not fire
        // the change listeners.
        if (monthPicker.getValue() == 2) {
            daysOfMonth = 28;
            int yearValue = yearPicker.getValue();
            if (MonthYearPickerDialog.isLeapYear(yearValue)) {
                daysOfMonth = 29;
            }
            dayPicker.setMaxValue(daysOfMonth);
        }
        // Only February depends on the year, so other months keep their bound; any exception here
        // is printed and ignored.
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int year = 0;
                try {
                    if (monthPicker.getValue() == 2) {
                        daysOfMonth = 28;
                        year = picker.getValue();
                        if (MonthYearPickerDialog.isLeapYear(year)) {
                            daysOfMonth = 29;
                        }
                        dayPicker.setMaxValue(daysOfMonth);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setView(dialog)
                .setPositiveButton(R.string.button_txt_risk_cover_display_alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // min - 1 is the value of the "---" slot.
                        int year = min - 1;
                        int selectedYear = yearPicker.getValue();
                        // 1904 is reported when no specific year is chosen
                        selectedYear = selectedYear == year ? 1904 : selectedYear;
                        // The month goes out as 1..12, not zero-based as DatePickerDialog itself
                        // reports it, and the day is the picker's current value.
                        listener.onDateSet(null, selectedYear, monthPicker.getValue(), dayPicker.getValue());
                    }
                })
                .setNegativeButton(R.string.button_txt_risk_cover_display_alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Closes the dialog without calling the listener.
                        MonthYearPickerDialog.this.getDialog().cancel();
                    }
                });
        return builder.create();
    }

    /**
     * Sets only the year on a fresh default Calendar and checks whether that year has more than
     * 365 days, so leap-year rules come from that Calendar.
     */
    public static boolean isLeapYear(int year) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        return cal.getActualMaximum(Calendar.DAY_OF_YEAR) > 365;
    }

}
