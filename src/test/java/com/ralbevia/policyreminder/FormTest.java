/*
 * Fills the add-reminder form through its widgets and pickers, submits it and checks what it
 * writes or refuses. openForm reaches the form from the list's add button, and fill supplies the
 * name, number, amount and the two dates that every submit needs. Rows are read back from
 * ReminderDetails and matched to scheduled alarms through the uniqueKey extra.
 */
package com.ralbevia.policyreminder;

import android.app.AlarmManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FormTest {

    private AppCompatActivity openForm() {
        AppCompatActivity activity = App.launch();
        // The add button swaps the Form fragment into replace_now; idle lets that transaction
        // commit before the check.
        activity.findViewById(R.id.fab_rem).performClick();
        App.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.replace_now) instanceof Form);
        return activity;
    }

    private static void fill(AppCompatActivity activity, Calendar next, Calendar end) {
        ((EditText) activity.findViewById(R.id.pname_text)).setText("Home");
        ((EditText) activity.findViewById(R.id.pnum_text)).setText("P-7");
        ((EditText) activity.findViewById(R.id.amount_text)).setText("2500");
        activity.findViewById(R.id.start_text).performClick();
        App.pickDate(next);
        activity.findViewById(R.id.end_text).performClick();
        App.pickDate(end);
    }

    @Test
    public void submitWritesTheRowsAndAlarmsAndTheListShowsThePolicy() {
        AppCompatActivity activity = openForm();
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 3);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 2);
        fill(activity, next, end);
        // The start field shows year-month-day with a 1-based month and no zero padding, e.g.
        // 2031-3-5.
        assertEquals(next.get(Calendar.YEAR) + "-" + (next.get(Calendar.MONTH) + 1) + "-" + next.get(Calendar.DATE),
                ((EditText) activity.findViewById(R.id.start_text)).getText().toString());

        // The night preset opens a time picker, and the picked 21:30 is what the main row stores.
        activity.findViewById(R.id.btn_night9).performClick();
        App.pickTime(21, 30);
        ((NumberPicker) activity.findViewById(R.id.nopick_policyInstallmentDuration)).setValue(3);
        // With span 3, the 1-month and 15-day buttons add early reminders, so three rows are
        // expected.
        activity.findViewById(R.id.btn_1month).performClick();
        activity.findViewById(R.id.btn_15days).performClick();
        activity.findViewById(R.id.btnSubmit).performClick();

        Map<String, Long> keyByCategory = new HashMap<>();
        Map<Long, Long> dateByKey = new HashMap<>();
        try (Cursor c = App.database().rawQuery("select ukey, category, issuedate, title, amount, installmentspan from ReminderDetails", null)) {
            while (c.moveToNext()) {
                // Every row shares title, amount and span but differs in category, so three
                // distinct categories prove three rows.
                keyByCategory.put(c.getString(1), c.getLong(0));
                dateByKey.put(c.getLong(0), c.getLong(2));
                assertEquals("Home", c.getString(3));
                assertEquals(2500, c.getInt(4));
                assertEquals(3, c.getInt(5));
            }
        }
        assertEquals(3, keyByCategory.size());
        Calendar main = Calendar.getInstance();
        // Category "0" is the main row: it keeps the chosen day at 21:30.
        main.setTimeInMillis(dateByKey.get(keyByCategory.get("0")));
        assertEquals(next.get(Calendar.DAY_OF_YEAR), main.get(Calendar.DAY_OF_YEAR));
        assertEquals(21, main.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, main.get(Calendar.MINUTE));

        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        assertEquals(3, alarms.getScheduledAlarms().size());
        // Each alarm is found by its uniqueKey extra and must fire at that row's issue date.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            long key = shadowOf(alarm.operation).getSavedIntent().getLongExtra("uniqueKey", -1);
            assertEquals((long) dateByKey.get(key), alarm.getTriggerAtMs());
        }

        activity.findViewById(R.id.form_close_btn).performClick();
        App.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.replace_now) instanceof DisplayList);
        // Back on the list, a single entry stands for the three rows written.
        assertEquals(1, ((ListView) activity.findViewById(R.id.list_reminder)).getAdapter().getCount());
    }

    @Test
    public void submitRefusesMissingFieldsAndANextDateNotBeforeTheEnd() {
        AppCompatActivity activity = openForm();
        // An empty form is refused first.
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals("please fill all value", ShadowToast.getTextOfLatestToast());

        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, 2);
        // Next date equals the end date; equal does not count as less, so the form is refused and
        // no row is written.
        fill(activity, day, day);
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Next installment date must be less than end date", ShadowToast.getTextOfLatestToast());
        assertEquals(0, App.rows());
    }

    @Test
    public void earlyReminderAlreadyPastMovesOnBySpan() {
        AppCompatActivity activity = openForm();
        Calendar next = Calendar.getInstance();
        // Next date is 10 days ahead, so its 15-day early reminder falls 5 days in the past.
        next.add(Calendar.DATE, 10);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 1);
        fill(activity, next, end);
        activity.findViewById(R.id.btn_morning9).performClick();
        ((NumberPicker) activity.findViewById(R.id.nopick_policyInstallmentDuration)).setValue(2);
        activity.findViewById(R.id.btn_15days).performClick();
        activity.findViewById(R.id.btn_1month).performClick();
        // Clicking 1 month twice deselects it, leaving only the 15-day reminder, which the colors
        // below confirm.
        activity.findViewById(R.id.btn_1month).performClick(); // deselected again
        assertEquals(Color.parseColor("#262A30"), ((ColorDrawable) activity.findViewById(R.id.btn_1month).getBackground()).getColor());
        assertEquals(Color.parseColor("#F39E1C"), ((ColorDrawable) activity.findViewById(R.id.btn_15days).getBackground()).getColor());
        activity.findViewById(R.id.btnSubmit).performClick();

        // Two rows: the main one first, under the lowest category, then the 15-day reminder under
        // category "2".
        try (Cursor c = App.database().rawQuery("select category, issuedate from ReminderDetails order by category", null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            long main = c.getLong(1);
            c.moveToNext();
            assertEquals("2", c.getString(0));
            Calendar expected = Calendar.getInstance();
            expected.setTimeInMillis(main);
            expected.add(Calendar.DATE, -15);
            // The early date, main minus 15 days, is already past, so it moves on by the 2-month
            // span: day -5 becomes day -5 plus 2 months.
            expected.add(Calendar.MONTH, 2);
            assertEquals(expected.getTimeInMillis(), c.getLong(1));
        }
    }
}
