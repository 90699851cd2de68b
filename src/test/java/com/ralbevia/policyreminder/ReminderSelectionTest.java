/*
 * Covers the two ways of picking a reminder moment: the selection activity's date and time fields,
 * and a dialog shown from a host that records each callback. setTimer fills a fresh host's dialog
 * and returns the host's log. In that log, each reminder handed over adds a title line from
 * sendInput followed by its millis from sendMillis.
 */
package com.ralbevia.policyreminder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReminderSelectionTest {

    /** Hosts CustomDialog as the README shows, and records what it hands over. */
    public static class Host extends AppCompatActivity implements CustomDialog.OnInputListener {
        /**
         * Entries in callback order: "title @ details" from sendInput, and the millis as text from
         * sendMillis.
         */
        final List<String> received = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The dialog opens as soon as the host is created, so setTimer finds it as the latest
            // dialog.
            new CustomDialog().show(getSupportFragmentManager(), "timer");
        }

        @Override
        public void sendInput(String title, String details) {
            received.add(title + " @ " + details);
        }

        @Override
        public void sendMillis(long millis) {
            received.add(String.valueOf(millis));
        }
    }

    @Test
    public void selectionScreenWritesThePickedDateAndTime() {
        ReminderSelectionActivity activity = Robolectric.buildActivity(ReminderSelectionActivity.class).setup().get();
        EditText date = activity.findViewById(R.id.date_reminder_select);
        activity.findViewById(R.id.date_button_reminder_select).performClick();
        Calendar day = Calendar.getInstance();
        day.set(2031, Calendar.MARCH, 5);
        App.pickDate(day);
        // Dates show as year.month.day and times as hour:minute, with a 1-based month and no zero
        // padding: March 5 gives 2031.3.5, and 9:05 gives 9:5.
        assertEquals("2031.3.5", date.getText().toString());

        activity.findViewById(R.id.time_button_reminder_select).performClick();
        App.pickTime(9, 5);
        assertEquals("9:5", ((EditText) activity.findViewById(R.id.time_reminder_select)).getText().toString());

        activity.findViewById(R.id.date_button_reminder_select).performClick();
        // Cancelling the date picker instead of confirming it marks the date field with an error.
        ShadowDialog.getLatestDialog().cancel();
        App.idle();
        assertEquals("Select a date", date.getError().toString());
    }

    /** Fills the "Set Timer" dialog of a new host and presses OK; returns what the host got. */
    private static List<String> setTimer(String title, Calendar when, boolean fifteen, boolean thirty) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Idle commits the dialog fragment shown in onCreate, so its dialog exists.
        App.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.title_reminder_select)).setText(title);
        ((Switch) dialog.findViewById(R.id.switch_15_reminder_selection)).setChecked(fifteen);
        ((Switch) dialog.findViewById(R.id.switch_30_reminder_selection)).setChecked(thirty);
        dialog.findViewById(R.id.date_button_reminder_select).performClick();
        App.pickDate(when);
        dialog.findViewById(R.id.time_button_reminder_select).performClick();
        App.pickTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        return host.received;
    }

    private static Calendar daysAhead(int days) {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DATE, days);
        // The pickers set only hour and minute, so clearing seconds and milliseconds lets the
        // expected millis match the moment built from them.
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        return when;
    }

    private static String millisDaysBefore(Calendar when, int days) {
        // Cloned so the caller's calendar keeps its value.
        Calendar early = (Calendar) when.clone();
        early.add(Calendar.DATE, -days);
        return String.valueOf(early.getTimeInMillis());
    }

    private static String text(Calendar when) {
        return new SimpleDateFormat("yyyy.MM.dd HH:mm").format(when.getTime());
    }

    @Test
    public void setTimerHandsEarlyRemindersFirstThenTheMainOne() {
        Calendar when = daysAhead(40);
        // At 40 days ahead both early reminders lie in the future: the 15-day one comes first, the
        // 30-day one second and the main one last, each followed by its millis.
        assertEquals(Arrays.asList(
                "15 day advance reminder for Tax @ " + text(when), millisDaysBefore(when, 15),
                "30 day advanced reminder for Tax @ " + text(when), millisDaysBefore(when, 30),
                "Tax @ " + text(when), String.valueOf(when.getTimeInMillis())),
                setTimer("Tax", when, true, true));
    }

    @Test
    public void setTimerRefusesEmptyTitlesAndPastMoments() {
        // An empty title hands over nothing.
        assertTrue(setTimer("", daysAhead(40), false, false).isEmpty());
        // Yesterday is in the past, so nothing is handed over, not even the 15-day reminder, and
        // the toast says why.
        assertTrue(setTimer("Tax", daysAhead(-1), true, false).isEmpty());
        assertEquals("Invalid Date", ShadowToast.getTextOfLatestToast());

        // At 20 days ahead, the 30-day reminder would fall 10 days ago, so it is skipped with a
        // toast while the main reminder still goes through.
        Calendar when = daysAhead(20);
        assertEquals(Arrays.asList("Tax @ " + text(when), String.valueOf(when.getTimeInMillis())),
                setTimer("Tax", when, false, true));
        assertEquals("Cannot remind 30 days in advance", ShadowToast.getTextOfLatestToast());
    }
}
