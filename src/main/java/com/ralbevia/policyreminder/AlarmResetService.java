/*
 * Foreground service that sets the alarm again for every ReminderDetails row whose end date is
 * still ahead, then stops itself. It shows a notification through startForeground and reads
 * ReminderDB. For each matching row it calls setAlarm with column 4 as the trigger time and column
 * 0 as the key. The boot branch of BroadCastReciever starts it. The receiver stores each row's
 * next due time in column 4, so these alarms fire at the next installment.
 */
package com.ralbevia.policyreminder;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

public class AlarmResetService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Intent mIntent = new Intent(getApplicationContext(), ReminderActivity.class);
        // Tapping the service notification opens ReminderActivity; request code 1 keeps this
        // PendingIntent apart from the receiver's request code 0.
        PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 1, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(getApplicationContext(), "MyChannelID")
                .setSmallIcon(R.drawable.ic_launcher_background)
                .setContentTitle("Reset Policies")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(mPendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .build();

        // A service started with startForegroundService must call startForeground promptly. Id
        // 1901 differs from the id 0 that the receiver uses for reminder notifications.
        startForeground(1901, notification);

        SQLiteDatabase database = getApplicationContext().openOrCreateDatabase("ReminderDB", Context.MODE_PRIVATE, null);

        // Rows whose enddate is at or before the current epoch milliseconds are skipped, so
        // expired reminders get no alarm.
        String query = "Select * from ReminderDetails where enddate > "+ System.currentTimeMillis();
        Cursor cursor = database.rawQuery(query, null);
        // An empty result skips the loop, and the service still stops below.
        if (cursor.moveToNext()) {
            do {
                setAlarm(cursor.getLong(4), cursor.getLong(0), getApplicationContext());
            } while (cursor.moveToNext());
        }

        cursor.close();
        database.close();
        stopService(mIntent);
        stopSelf();

        // START_NOT_STICKY means the system does not restart the service if it is killed after
        // returning.
        return START_NOT_STICKY;
    }

    /**
     * Each call uses the row's key as its action, so PendingIntents with the same request code 0
     * do not overwrite one another and every reminder keeps its own alarm.
     */
    public void setAlarm(long time, long uniqueKey, Context context) {

        Bundle bundle = new Bundle();
        bundle.putLong("uniqueKey", uniqueKey);

        Intent mIntent = new Intent(context, BroadCastReciever.class);
        mIntent.setAction("" + uniqueKey);
        mIntent.putExtras(bundle);
        // FLAG_UPDATE_CURRENT together with the per-key action means that setting a key again
        // replaces that key's earlier alarm instead of adding a second one.
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // RTC_WAKEUP treats time as wall-clock epoch milliseconds and wakes the device.
            // setExactAndAllowWhileIdle fires even in idle mode.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, mPendingIntent);
        }

    }

}
