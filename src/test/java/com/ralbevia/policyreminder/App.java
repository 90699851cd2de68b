package com.ralbevia.policyreminder;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: starts the app through its launcher intent and reaches its database. */
final class App {

    static AppCompatActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        AppCompatActivity activity = Robolectric.buildActivity(ReminderActivity.class, launch).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SQLiteDatabase database() {
        return RuntimeEnvironment.getApplication().openOrCreateDatabase("ReminderDB", Context.MODE_PRIVATE, null);
    }
}
