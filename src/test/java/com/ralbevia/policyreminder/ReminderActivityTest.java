/*
 * Launches the app once and checks what the launcher screen sets up: the notification channel, the
 * ReminderDetails table, the action bar title, the list fragment and a storage permission request.
 */
package com.ralbevia.policyreminder;

import android.Manifest;
import android.app.NotificationManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderActivityTest {

    @Test
    public void launcherCreatesChannelAndTableAndShowsTheList() {
        AppCompatActivity activity = App.launch();

        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("MyChannelID"));
        SQLiteDatabase db = App.database();
        // sqlite_master lists the database's tables, so exactly one match means launch created
        // ReminderDetails.
        try (Cursor c = db.rawQuery("select name from sqlite_master where type = 'table' and name = 'ReminderDetails'", null)) {
            assertEquals(1, c.getCount());
        }
        // The title keeps its three leading spaces.
        assertEquals("   Policy Reminder", activity.getSupportActionBar().getTitle());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.replace_now) instanceof DisplayList);
        // Robolectric records the last permission request, whose array must include write access
        // to external storage.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }
}
