/*
 * Helpers that the Robolectric tests share. launch starts the activity that the manifest's
 * launcher intent names, and database opens the app's ReminderDB so tests can seed and read rows
 * directly. The picker helpers answer whichever date or time dialog the app showed last. Each
 * helper that triggers UI work ends with idle, so queued main-looper tasks finish before the
 * caller asserts.
 */
package com.ralbevia.policyreminder;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: starts the app through its launcher intent, reaches its database, answers pickers. */
final class App {

    /** Starts the activity that the manifest's launcher intent names. */
    static AppCompatActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends AppCompatActivity> launcher;
        try {
            // asSubclass throws ClassCastException if the launcher is not an AppCompatActivity; a
            // missing class becomes an AssertionError, so the test fails without declaring a
            // checked exception.
            launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(AppCompatActivity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // setup drives create, start and resume; the idle after it runs work that those steps
        // posted, such as fragment transactions.
        AppCompatActivity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SQLiteDatabase database() {
        // Opened in private storage and created if absent; tests call launch first so that the app
        // has created ReminderDetails.
        return RuntimeEnvironment.getApplication().openOrCreateDatabase("ReminderDB", Context.MODE_PRIVATE, null);
    }

    /**
     * Positional insert, so the arguments must follow the table's column order; the policy number
     * is derived from the key, e.g. key 1 is stored as "P-1".
     */
    static void insert(long key, String title, int amount, long issueDate, long endDate, int span, String category) {
        database().execSQL("insert into ReminderDetails values(?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{key, "P-" + key, title, amount, issueDate, endDate, span, category});
    }

    static int rows() {
        try (Cursor c = database().rawQuery("select * from ReminderDetails", null)) {
            return c.getCount();
        }
    }

    /** Sets the date picker dialog that shows to the date and confirms it. */
    static void pickDate(Calendar date) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as updateDate expects, so it passes through unchanged; the
        // cast fails if the latest dialog is not a date picker.
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void pickTime(int hour, int minute) {
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
