/*
 * Lets the user pick a date and a time through dialogs and writes them into two text fields as
 * year.month.day and hour:minute. Nothing is stored or scheduled here; the fields only hold the
 * formatted strings.
 */
package com.ralbevia.policyreminder;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

public class ReminderSelectionActivity extends AppCompatActivity {

    Button date,time;
    EditText mDate,mTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_selection);

        date = findViewById(R.id.date_button_reminder_select);
        time = findViewById(R.id.time_button_reminder_select);
        mDate = findViewById(R.id.date_reminder_select);
        mTime = findViewById(R.id.time_reminder_select);


        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on today's date; the listener is attached after show(), which
                // still works because it is only called when the user confirms a date.
                DatePickerDialog  datePickerDialog = new DatePickerDialog(ReminderSelectionActivity.this);

                datePickerDialog.show();
                datePickerDialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        StringBuilder dateS = new StringBuilder();
                        // The month is 0-based, so one is added: March 5 is written as "<year>.3.5".
                        dateS.append(String.valueOf(year)).append(".").append(String.valueOf(month + 1)).append(".").append(String.valueOf(dayOfMonth));
                        mDate.setText(dateS.toString());
                    }
                });
                datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog marks the date field with an error message, which
                        // prompts for a date without changing its text.
                        mDate.setError("Select a date");

                    }
                });
            }
        });


        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 12-hour dialog is preset to 1:00 AM, but the text takes the 24-hour value
                // without zero padding, so 2:05 PM is written "14:5".
                TimePickerDialog timePickerDialog = new TimePickerDialog(ReminderSelectionActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        StringBuilder time = new StringBuilder();
                        time.append(String.valueOf(hourOfDay)).append(":").append(String.valueOf(minute));
                        mTime.setText(time.toString());
                    }
                },1,0,false);

                timePickerDialog.show();
            }
        });

    }
}
