/*
 * Dialog fragment that collects a title, a date, a time and two switches for reminders 15 and 30
 * days ahead. When OK is pressed it parses the date and time into epoch milliseconds and reports
 * each reminder to the host activity. Each report is a sendInput call followed at once by
 * sendMillis. There are up to three reports: the 15-day one, the 30-day one, then the main
 * reminder. The host activity is taken as the OnInputListener in onAttach, so it must implement
 * that interface for the callbacks to arrive.
 */
package com.ralbevia.policyreminder;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CustomDialog extends DialogFragment {
    
    private SQLiteDatabase database;

    /**
     * Receivers pair each sendInput with the sendMillis call right after it. The details string is
     * the due date and time, while millis is when that reminder should fire.
     */
    public interface OnInputListener {
        void sendInput(String title, String details);

        void sendMillis(long millis);
    }

    /**
     * Set in onAttach and left null if the host activity does not implement the interface.
     */
    public OnInputListener onInputListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.activity_reminder_selection, null);
        final EditText mEditTextDate = view.findViewById(R.id.date_reminder_select);
        final EditText mEditTextTime = view.findViewById(R.id.time_reminder_select);
        final EditText mEditTextTitle = view.findViewById(R.id.title_reminder_select);
        final Switch mSwitch15 = view.findViewById(R.id.switch_15_reminder_selection);
        final Switch mSwitch30 = view.findViewById(R.id.switch_30_reminder_selection);
        mButtonSelectDate = view.findViewById(R.id.date_button_reminder_select);
        mButtonSelectTime = view.findViewById(R.id.time_button_reminder_select);

        mButtonSelectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext());
                datePickerDialog.show();
                datePickerDialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // DatePicker months start at 0, so adding 1 makes January 1. Padding to
                        // two digits makes the text match the "yyyy.MM.dd" parse pattern below;
                        // for example, year 2024, month 2 and day 5 give "2024.03.05".
                        month = month + 1;
                        mYear = year;
                        mMonth = month;
                        mDay = dayOfMonth;
                        String sYear = String.valueOf(year);
                        String sMonth = String.valueOf(month);
                        String sDay = String.valueOf(dayOfMonth);
                        if (month < 10) {
                            sMonth = "0" + sMonth;
                        }
                        if (dayOfMonth < 10) {
                            sDay = "0" + sDay;
                        }
                        mEditTextDate.setText(sYear + "." + sMonth + "." + sDay);
                    }
                });
            }
        });

        mButtonSelectTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at 00:00 in 12-hour mode, but onTimeSet receives the hour from
                // 0 to 23, which suits the HH pattern. For example, 2 pm with 7 minutes becomes
                // "14:07".
                TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        String sHour = String.valueOf(hour);
                        String sMinute = String.valueOf(minute);
                        mHour = hour;
                        mMinute = minute;
                        if (hour < 10) {
                            sHour = "0" + sHour;
                        }
                        if (minute < 10) {
                            sMinute = "0" + sMinute;
                        }
                        mEditTextTime.setText(sHour + ":" + sMinute);
                    }
                }, 0, 0, false);
                timePickerDialog.show();
            }
        });

        builder.setView(view)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // With an empty title nothing is sent and the dialog simply closes.
                        if (!mEditTextTitle.getText().toString().equals("")) {
                            String title = mEditTextTitle.getText().toString();
                            String date = mEditTextDate.getText().toString();
                            // If the date or time was never picked, the text cannot be parsed.
                            // parse then throws, and the catch below suppresses every callback.
                            String dateTime = date + " " + mEditTextTime.getText().toString();
                            try {
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
                                Date dueDate = simpleDateFormat.parse(dateTime);
                                long millis = dueDate.getTime();
                                // A due time in the past only shows a toast; no reminder is sent,
                                // including the advance ones.
                                if (System.currentTimeMillis() > millis) {
                                    Toast.makeText(getContext(), "Invalid Date", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (mSwitch15.isChecked()) {
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.setTime(dueDate);
                                        // For example, a due time of 2024.03.20 10:00 gives
                                        // 2024.03.05 10:00. If that moment has already passed,
                                        // only this advance reminder is skipped.
                                        calendar.add(Calendar.DATE, -15);
                                        long stamp = calendar.getTime().getTime();
                                        if (System.currentTimeMillis() > stamp) {
                                            Toast.makeText(getContext(), "Cannot remind 15 days in advance", Toast.LENGTH_LONG).show();
                                        } else {
                                            // The title is prefixed, but the details string stays
                                            // the original due date and time.
                                            onInputListener.sendInput("15 day advance reminder for " + title, dateTime);
                                            onInputListener.sendMillis(calendar.getTime().getTime());
                                        }
                                    }
                                    if (mSwitch30.isChecked()) {
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.setTime(dueDate);
                                        calendar.add(Calendar.DATE, -30);
                                        long stamp = calendar.getTime().getTime();
                                        if (System.currentTimeMillis() > stamp) {
                                            Toast.makeText(getContext(), "Cannot remind 30 days in advance", Toast.LENGTH_LONG).show();
                                        } else {
                                            onInputListener.sendInput("30 day advanced reminder for " + title, dateTime);
                                            onInputListener.sendMillis(calendar.getTime().getTime());
                                        }
                                    }
                                    // The main reminder is sent whatever happened with the
                                    // switches.
                                    onInputListener.sendInput(title, dateTime);
                                    onInputListener.sendMillis(millis);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                })
                .setNegativeButton("no", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .setTitle("Set Timer");
        return builder.create();
    }

    private int mHour, mMinute, mYear, mMonth, mDay;
    private Button mButtonSelectDate, mButtonSelectTime;

    @Override
    public void onAttach(@NonNull Context context) {
        // The ClassCastException is caught, so a host that does not implement the interface leaves
        // onInputListener null instead of failing here.
        super.onAttach(context);
        try {
            onInputListener = (OnInputListener) getActivity();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

}
