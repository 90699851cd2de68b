/*
 * Drives the app's alarm receiver and boot handling and checks their effect on ReminderDetails
 * rows, scheduled alarms and notifications. Rows are seeded through App.insert, and a receiver run
 * is triggered by an explicit broadcast carrying a uniqueKey extra. Issue dates and scheduled
 * alarms are both read back as maps keyed by that row key, so the two can be compared directly.
 */
package com.ralbevia.policyreminder;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BroadCastRecieverTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));

    private static long monthsFromNow(int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, months);
        return calendar.getTimeInMillis();
    }

    /**
     * Title, amount and a span of 2 follow from the key: key 3 gives "Policy 3" and amount 703,
     * which the notification assertions rely on.
     */
    private static void insert(long key, long issueDate, long endDate, String category) {
        App.insert(key, "Policy " + key, 700 + (int) key, issueDate, endDate, 2, category);
    }

    private static Map<Long, Long> issueDates() {
        Map<Long, Long> dates = new HashMap<>();
        try (Cursor c = App.database().rawQuery("select ukey, issuedate from ReminderDetails", null)) {
            while (c.moveToNext()) {
                dates.put(c.getLong(0), c.getLong(1));
            }
        }
        return dates;
    }

    /** The trigger time of each scheduled alarm, by the row key that it carries. */
    private Map<Long, Long> alarmsByKey() {
        Map<Long, Long> scheduled = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // A missing extra maps to -1; a second alarm for the same key replaces the first in
            // the map.
            scheduled.put(shadowOf(alarm.operation).getSavedIntent().getLongExtra("uniqueKey", -1), alarm.getTriggerAtMs());
        }
        return scheduled;
    }

    private void fire(long key) {
        // Explicit intent to the receiver, shaped like an alarm's; idle lets the receiver and any
        // work it posts finish.
        context.sendBroadcast(new Intent(context, BroadCastReciever.class).putExtra("uniqueKey", key));
        App.idle();
    }

    @Test
    public void dueReminderMovesOnBySpanSetsTheNextAlarmAndNotifies() {
        App.launch();
        long issue = System.currentTimeMillis();
        for (int category = 0; category <= 2; category++) {
            insert(category + 1, issue, monthsFromNow(12), String.valueOf(category));
        }
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(issue);
        next.add(Calendar.MONTH, 2);
        // Firing each due row moves its issue date forward by its 2-month span and schedules the
        // next alarm at that new date.
        for (long key = 1; key <= 3; key++) {
            fire(key);
            assertEquals(next.getTimeInMillis(), (long) issueDates().get(key));
            assertEquals(next.getTimeInMillis(), (long) alarmsByKey().get(key));
        }

        List<Notification> shown = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        // Three rows fired, yet only one notification is present, and it belongs to key 3, the
        // last one fired.
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("MyChannelID", notification.getChannelId());
        assertEquals("Policy 3", shadowOf(notification).getContentTitle());
        assertEquals("703", shadowOf(notification).getContentText());
        Intent details = shadowOf(notification.contentIntent).getSavedIntent();
        NotificationRedirectActivity activity = Robolectric.buildActivity(NotificationRedirectActivity.class, details).setup().get();
        assertEquals("next installment : " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(next.getTime()),
                ((TextView) activity.findViewById(R.id.txt_policyNextInstallmentDetail)).getText().toString());

        // The alarm it set fires the same path again.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        App.idle();
        next.add(Calendar.MONTH, 2);
        // Which key the first scheduled alarm belongs to is not fixed, but all three rows shared
        // one issue date, so whichever fired now sits at issue plus 4 months.
        assertTrue(issueDates().containsValue(next.getTimeInMillis()));
    }

    @Test
    public void expiredReminderIsDeletedWithoutNotice() {
        App.launch();
        insert(1, monthsFromNow(-3), monthsFromNow(-1), "0");
        fire(1);
        assertTrue(issueDates().isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void bootStartsTheServiceThatSetsAlarmsForUnexpiredRows() {
        App.launch();
        // Key 0 has already ended; keys 1 to 8 are issued 1 to 8 months ahead, spread over
        // categories 0 to 2 by key % 3.
        insert(0, monthsFromNow(-2), monthsFromNow(-1), "0");
        for (int key = 1; key <= 8; key++) {
            insert(key, monthsFromNow(key), monthsFromNow(12), String.valueOf(key % 3));
        }

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        App.idle();
        // The boot broadcast starts AlarmResetService; Robolectric records that start rather than
        // running it, so the service is built from the recorded intent and given one start
        // command.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AlarmResetService.class.getName(), started.getComponent().getClassName());
        AlarmResetService service = Robolectric.buildService(AlarmResetService.class, started).create().startCommand(0, 1).get();

        assertEquals("Reset Policies", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
        Map<Long, Long> expected = issueDates();
        // Removing key 0 holds whether or not the service deleted that row; every other row must
        // have an alarm at exactly its issue date.
        expected.remove(0L);
        assertEquals(expected, alarmsByKey());
    }
}
