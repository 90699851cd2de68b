/*
 * Collects one policy reminder in a form fragment, stores it in the ReminderDetails table of
 * ReminderDB and schedules exact alarms for it. Date pickers set the date of two shared Calendars,
 * cNextDate and cEndDate, and time buttons set their hour and minute, so either may be used first.
 * Until a time is picked, the calendars keep the clock time from when the view was created. Submit
 * validates the fields and inserts a category "0" row for the installment date. When toggled, it
 * also inserts category "1" and "2" rows for the one-month and fifteen-day early reminders, then
 * calls setAlarms once per row.
 */
package com.ralbevia.policyreminder;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Calendar;

public class Form extends Fragment {
    /**
     * Both calendars are created in onCreateView and mutated in place by the pickers and time
     * buttons; submit reads their millisecond values for the comparison, the stored columns and
     * the alarm times.
     */
    Calendar cNextDate,cEndDate;
    private  AdView mAdView;
    TextInputEditText pName,pNum,pAmount,pStart,pEnd,pTerm;
    Button btnSubmit;
    NumberPicker installmentSpan;
    Button btn1m,btn15d,btn9a,btn3p,btn6p,btn9p,formCloseButton;


    String mName,mNumber,mAmount,mInstallmentDuration;
    /**
     * isTimeSelected tells a time button that another may already be highlighted; the two date
     * flags decide on submit whether the early-reminder rows and their alarms are created.
     */
    boolean isTimeSelected = false, isDate1MSelected = false, isDate15dSelected = false;

    public Form() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View viewM = inflater.inflate(R.layout.fragment_form, container, false);
        // The cast expects the hosting activity to be an AppCompatActivity with a support action
        // bar, which the form hides.
        ActionBar supActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        supActionBar.hide();

        btnSubmit = viewM.findViewById(R.id.btnSubmit);
        pStart = viewM.findViewById(R.id.start_text);
        pEnd = viewM.findViewById(R.id.end_text);
        pNum = viewM.findViewById(R.id.pnum_text);
        pName = viewM.findViewById(R.id.pname_text);
        pAmount = viewM.findViewById(R.id.amount_text);
        mAdView = viewM.findViewById(R.id.banner_form);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        installmentSpan = viewM.findViewById(R.id.nopick_policyInstallmentDuration);
        btn1m = viewM.findViewById(R.id.btn_1month);
        btn15d = viewM.findViewById(R.id.btn_15days);
        btn9a = viewM.findViewById(R.id.btn_morning9);
        btn3p = viewM.findViewById(R.id.btn_morning3);
        btn6p = viewM.findViewById(R.id.btn_night6);
        btn9p = viewM.findViewById(R.id.btn_night9);
        formCloseButton = viewM.findViewById(R.id.form_close_btn);

        // Fresh calendars hold the current date and time; later only the fields the user picks are
        // overwritten, the rest keep these values.
        cNextDate = Calendar.getInstance();
        cEndDate = Calendar.getInstance();

        // The 9 PM button highlights itself and sets isTimeSelected right away, then opens a
        // 12-hour time picker preset to 21:00; the calendars change only if a time is confirmed in
        // that dialog.
        btn9p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first pick nothing is highlighted yet, so no reset is needed; after that
                // the other three time buttons are returned to the default color.
                if(isTimeSelected){
                    btn3p.setBackgroundColor(Color.parseColor("#262A30"));
                    btn6p.setBackgroundColor(Color.parseColor("#262A30"));
                    btn9a.setBackgroundColor(Color.parseColor("#262A30"));
                }
                btn9p.setBackgroundColor(Color.parseColor("#F39E1C"));
                isTimeSelected = true;
                TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        cNextDate.set(Calendar.HOUR_OF_DAY,hourOfDay);
                        cNextDate.set(Calendar.MINUTE, minute);
                        cNextDate.set(Calendar.SECOND,0);
                        // The end date gets the same hour and minute, so the submit comparison and
                        // the stored end timestamp both use the chosen reminder time.
                        cEndDate.set(Calendar.HOUR_OF_DAY,cNextDate.get(Calendar.HOUR_OF_DAY));
                        cEndDate.set(Calendar.MINUTE, cNextDate.get(Calendar.MINUTE));
                        cEndDate.set(Calendar.SECOND,0);
                    }
                },21,0,false);

                timePickerDialog.show();
            }
        });
        // Fixed preset: 18:00:00 goes into both calendars without a dialog; the 3 PM and 9 AM
        // buttons below do the same with hours 15 and 9.
        btn6p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isTimeSelected){
                    btn3p.setBackgroundColor(Color.parseColor("#262A30"));
                    btn9p.setBackgroundColor(Color.parseColor("#262A30"));
                    btn9a.setBackgroundColor(Color.parseColor("#262A30"));
                }
                btn6p.setBackgroundColor(Color.parseColor("#F39E1C"));
                isTimeSelected = true;
                cNextDate.set(Calendar.HOUR_OF_DAY,18);
                cNextDate.set(Calendar.MINUTE,0);
                cNextDate.set(Calendar.SECOND,0);
                cEndDate.set(Calendar.HOUR_OF_DAY,cNextDate.get(Calendar.HOUR_OF_DAY));
                cEndDate.set(Calendar.MINUTE, cNextDate.get(Calendar.MINUTE));
                cEndDate.set(Calendar.SECOND,0);


            }
        });
        btn3p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTimeSelected){
                    btn9p.setBackgroundColor(Color.parseColor("#262A30"));
                    btn6p.setBackgroundColor(Color.parseColor("#262A30"));
                    btn9a.setBackgroundColor(Color.parseColor("#262A30"));
                }
                btn3p.setBackgroundColor(Color.parseColor("#F39E1C"));
                isTimeSelected = true;
                cNextDate.set(Calendar.HOUR_OF_DAY,15);
                cNextDate.set(Calendar.MINUTE,0);
                cNextDate.set(Calendar.SECOND,0);
                cEndDate.set(Calendar.HOUR_OF_DAY,cNextDate.get(Calendar.HOUR_OF_DAY));
                cEndDate.set(Calendar.MINUTE, cNextDate.get(Calendar.MINUTE));
                cEndDate.set(Calendar.SECOND,0);
            }
        });
        btn9a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isTimeSelected){
                    btn3p.setBackgroundColor(Color.parseColor("#262A30"));
                    btn6p.setBackgroundColor(Color.parseColor("#262A30"));
                    btn9p.setBackgroundColor(Color.parseColor("#262A30"));
                }
                btn9a.setBackgroundColor(Color.parseColor("#F39E1C"));
                isTimeSelected = true;
                cNextDate.set(Calendar.HOUR_OF_DAY,9);
                cNextDate.set(Calendar.MINUTE,0);
                cNextDate.set(Calendar.SECOND,0);
                cEndDate.set(Calendar.HOUR_OF_DAY,cNextDate.get(Calendar.HOUR_OF_DAY));
                cEndDate.set(Calendar.MINUTE, cNextDate.get(Calendar.MINUTE));
                cEndDate.set(Calendar.SECOND,0);
            }
        });
        // Each click flips both the highlight and isDate1MSelected, so the one-month early
        // reminder can be switched on and off before submit.
        btn1m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDate1MSelected){
                    btn1m.setBackgroundColor(Color.parseColor("#262A30"));
                    isDate1MSelected = false;
                }else {
                    btn1m.setBackgroundColor(Color.parseColor("#F39E1C"));
                    isDate1MSelected = true;
                }
            }
        });
        // Same toggle for the fifteen-day early reminder, tracked in isDate15dSelected.
        btn15d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDate15dSelected){
                    btn15d.setBackgroundColor(Color.parseColor("#262A30"));
                    isDate15dSelected = false;
                }else {
                    btn15d.setBackgroundColor(Color.parseColor("#F39E1C"));
                    isDate15dSelected = true;
                }
            }
        });

        // The span is a count of months from 1 to 12; on submit it is stored with every row and
        // added to any early-reminder date that has already passed.
        installmentSpan.setMaxValue(12);
        installmentSpan.setMinValue(1);

        // The focus listener opens the date picker when the field gains focus and the click
        // listener when it is tapped; both lead to the same dialog.
        pStart.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){

                    openDateTimePickerForStart();

                }
            }
        });
        pStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openDateTimePickerForStart();



            }
        });
        pEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openDateTimePickerForEnd();
            }
        });
        pEnd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){


                    openDateTimePickerForEnd();

                }
            }
        });

        // Empty fields, or start and end texts still equal to "next installment date" or "End
        // date", count as unfilled and stop the submit with a toast.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((pName.getText().toString().equals("") || pNum.getText().toString().equals("") || pAmount.getText().toString().equals("") || pStart.getText().toString().equals("next installment date") || pEnd.getText().toString().equals("End date"))|| (pEnd.getText().toString().equals("")||pStart.getText().toString().equals(""))) {
                    Toast.makeText(getActivity().getApplicationContext(), "please fill all value", Toast.LENGTH_LONG).show();
                    return;
                }
                // Full timestamps are compared, time of day included, and equal values are
                // rejected too: a next date of 10 March 09:00 needs an end after that exact
                // moment.
                if(cNextDate.getTime().getTime() >= cEndDate.getTime().getTime()){
                    Toast.makeText(getContext(), "Next installment date must be less than end date",Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    mName = pName.getText().toString();
                    mNumber = pNum.getText().toString();
                    mAmount = pAmount.getText().toString();
                    // A picker value of 3 is stored as the string "3" and parsed back with
                    // Integer.parseInt when an early reminder has to be shifted.
                    mInstallmentDuration = String.valueOf(installmentSpan.getValue());

                    // Opens the same private database in which ReminderActivity creates the table;
                    // it is closed once all inserts are done.
                    SQLiteDatabase database = getActivity().getApplicationContext().openOrCreateDatabase("ReminderDB", Context.MODE_PRIVATE, null);


                    // consecutive keys for the main row and the optional early-reminder rows
                    long initialTime = System.currentTimeMillis();
                    long time1M = initialTime + 1;
                    long time15D = time1M +1;

                    // Values are bound positionally in the column order ukey, pnum, title, amount,
                    // issuedate, enddate, installmentspan, category that ReminderActivity's create
                    // statement defines.
                    database.execSQL("insert into ReminderDetails values(?, ?, ?, ?, ?, ?, ?, ?);", new Object[]{initialTime, mNumber, mName, mAmount, cNextDate.getTime().getTime(), cEndDate.getTime().getTime(), mInstallmentDuration, "0"});
                    if(isDate1MSelected){
                        Calendar cTime1M = Calendar.getInstance();
                        cTime1M.setTime(cNextDate.getTime());
                        // One month before the next installment: a next date of 10 March 09:00
                        // gives 10 February 09:00.
                        cTime1M.add(Calendar.MONTH,-1);
                        // An early date at or before now is moved forward by the installment span:
                        // with span 3 and today 1 March, 10 February becomes 10 May.
                        if (cTime1M.getTime().getTime() <= System.currentTimeMillis()){
                            cTime1M.add(Calendar.MONTH,Integer.parseInt(mInstallmentDuration));
                            database.execSQL("insert into ReminderDetails values(?, ?, ?, ?, ?, ?, ?, ?);", new Object[]{time1M, mNumber, mName, mAmount, cTime1M.getTime().getTime(), cEndDate.getTime().getTime(), mInstallmentDuration, "1"});

                        }else {
                            database.execSQL("insert into ReminderDetails values(?, ?, ?, ?, ?, ?, ?, ?);", new Object[]{time1M, mNumber, mName, mAmount, cTime1M.getTime().getTime(), cEndDate.getTime().getTime(), mInstallmentDuration, "1"});

                        }
                        // The alarm fires at the possibly shifted time and carries this row's key,
                        // time1M.
                        setAlarms(cTime1M.getTime().getTime(), time1M);
                    }
                    if (isDate15dSelected){
                        Calendar cTime15D = Calendar.getInstance();
                        cTime15D.setTime(cNextDate.getTime());
                        // Fifteen days before: a next date of 10 March gives 23 February in a
                        // non-leap year, and if that has passed, span 3 moves it to 23 May.
                        cTime15D.add(Calendar.DATE,-15);
                        if (cTime15D.getTime().getTime() <= System.currentTimeMillis()){
                            cTime15D.add(Calendar.MONTH,Integer.parseInt(mInstallmentDuration));
                            database.execSQL("insert into ReminderDetails values(?, ?, ?, ?, ?, ?, ?, ?);", new Object[]{time15D, mNumber, mName, mAmount, cTime15D.getTime().getTime(), cEndDate.getTime().getTime(), mInstallmentDuration, "2"});

                        }else {
                            database.execSQL("insert into ReminderDetails values(?, ?, ?, ?, ?, ?, ?, ?);", new Object[]{time15D, mNumber, mName, mAmount, cTime15D.getTime().getTime(), cEndDate.getTime().getTime(), mInstallmentDuration, "2"});

                        }
                        setAlarms(cTime15D.getTime().getTime(), time15D);
                    }

                    database.close();
                    Toast.makeText(getActivity().getApplicationContext(), "Data saved", Toast.LENGTH_LONG).show();

                    // The main alarm is scheduled after the early ones and after the database is
                    // closed, so an exception in any earlier step means it is never set.
                    setAlarms(cNextDate.getTime().getTime(), initialTime);



                } catch (Exception e) {
                    // Any exception in the try block, such as a parse or database error, ends here
                    // with a failure toast; rows inserted before the failure remain in the table.
                    e.printStackTrace();
                    Toast.makeText(getActivity().getApplicationContext(), "Failed to add to database", Toast.LENGTH_LONG).show();
                }
            }
        });

        formCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing delegates to the activity's back-press handling.
                getActivity().onBackPressed();
            }
        });

        return viewM;
    }

    /**
     * DatePickerDialog opens on today's date, not on the date picked earlier. Its month is
     * 0-based: the text shows it plus one, so January 15 reads "<year>-1-15", while the Calendar
     * gets the 0-based month it expects.
     */
    private void openDateTimePickerForEnd() {

        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext());
        datePickerDialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                pEnd.setText(year+"-"+(month+1)+"-"+dayOfMonth);
                // Only year, month and day change; the hour and minute set by a time button stay
                // in place.
                cEndDate.set(Calendar.YEAR,year);
                cEndDate.set(Calendar.MONTH,month);
                cEndDate.set(Calendar.DATE,dayOfMonth);
            }
        });
        datePickerDialog.show();
    }

    /**
     * Works like the end-date picker but writes pStart and cNextDate; it too opens on today's
     * date.
     */
    private void openDateTimePickerForStart() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext());
        datePickerDialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                pStart.setText(year+"-"+(month+1)+"-"+dayOfMonth);
                cNextDate.set(Calendar.YEAR,year);
                cNextDate.set(Calendar.MONTH,month);
                cNextDate.set(Calendar.DATE,dayOfMonth);
            }
        });
        datePickerDialog.show();
    }

    /**
     * uniqueKey is the row key, passed as the "uniqueKey" extra and as the action string.
     * PendingIntents all use request code 0, so the rows' keys keep the intents of one submit
     * separate instead of being merged by FLAG_UPDATE_CURRENT.
     */
    private void setAlarms(long timeInMillis, long uniqueKey) {
        Bundle extras = new Bundle();
        extras.putLong("uniqueKey",uniqueKey);
        Intent broadCastIntent = new Intent(getActivity().getApplicationContext(),BroadCastReciever.class);
        broadCastIntent.setAction(uniqueKey+"");
        broadCastIntent.putExtras(extras);
        PendingIntent sender = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 0, broadCastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmM = (AlarmManager) getActivity().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // If the alarm service lookup returns null, no alarm is set and nothing reports it.
        if(alarmM != null){
            // RTC_WAKEUP takes wall-clock milliseconds and wakes the device;
            // setExactAndAllowWhileIdle lets the alarm fire at that time even while the device is
            // idle.
            alarmM.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,timeInMillis,sender);
        }
    }
}
