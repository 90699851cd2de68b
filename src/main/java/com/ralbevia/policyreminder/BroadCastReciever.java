/*
 * Receives both the boot broadcast and the reminder alarms. On boot it only starts
 * AlarmResetService. For an alarm it reads the row named by the uniqueKey extra. It deletes the
 * row if its end date has passed. Otherwise it adds the installment span in months to the stored
 * issue date, writes that back as the new issuedate, schedules the next alarm and posts a
 * notification that opens NotificationRedirectActivity with the row's details. setAlarm uses the
 * mContext field, which onReceive sets first.
 */
package com.ralbevia.policyreminder;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.Date;

public class BroadCastReciever extends BroadcastReceiver {

    /**
     * Assigned at the start of each onReceive so that setAlarm, which takes no context argument,
     * can reach the system services.
     */
    Context mContext;

    @Override
    public void onReceive(Context context, Intent mIntent) {
        mContext = context;
        // After a reboot the alarms are gone: the service sets them again.
        if (Intent.ACTION_BOOT_COMPLETED.equals(mIntent.getAction())) {
            ContextCompat.startForegroundService(context, new Intent(context, AlarmResetService.class));
            return;
        }
        Bundle bundle = mIntent.getExtras();
        // The key set as an extra by setAlarm here or in AlarmResetService.
        long uniqueKey = bundle.getLong("uniqueKey");
        // Columns are read by index: 1 number, 2 name, 3 amount, 4 issue date, 5 end date, 6 span
        // in months, 7 category.
        String query = "select * from ReminderDetails where ukey = " + uniqueKey + ";";
        SQLiteDatabase database = context.openOrCreateDatabase("ReminderDB", Context.MODE_PRIVATE, null);
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToNext()) {
            String name = cursor.getString(2);
            String number = cursor.getString(1);
            String amount = String.valueOf(cursor.getInt(3));
            long endDate = cursor.getLong(5);
            String category = cursor.getString(7);
            int span = cursor.getInt(6);
            long issueDate = cursor.getLong(4);
            // An alarm that fires after the end date deletes the row and posts nothing, which ends
            // the chain of alarms for that reminder.
            if (System.currentTimeMillis() > endDate) {
                database.execSQL("delete from ReminderDetails where ukey = " + uniqueKey + ";");
            } else {
                Intent newIntent = new Intent(context, NotificationRedirectActivity.class);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Bundle detailsBundle = new Bundle();
                // All three categories compute the next date the same way; "2" also adds a "title"
                // extra. Any other category gets an empty bundle, no update and no new alarm, but
                // a notification is still posted.
                if (category.equals("0")) {
                    Date date = new Date();
                    date.setTime(issueDate);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // Calendar keeps the day of month when it can and clamps it otherwise. For
                    // example, span 1 turns 15 Jan into 15 Feb, and 31 Jan into the last day of
                    // February.
                    calendar.add(Calendar.MONTH, span);
                    detailsBundle.putString("number", number);
                    detailsBundle.putString("name", name);
                    detailsBundle.putString("amount", amount);
                    detailsBundle.putString("next installment", "" + calendar.getTime().getTime());
                    detailsBundle.putString("end date", "" + endDate);
                    detailsBundle.putString("installment span", "" + span);
                    detailsBundle.putString("uid", "" + uniqueKey);
                    // Storing the next due time as issuedate means the next alarm, or
                    // AlarmResetService after a reboot, works from the updated date.
                    database.execSQL("update  ReminderDetails set issuedate = " + calendar.getTime().getTime() + " where ukey = " + uniqueKey + ";");
                    setAlarm(calendar.getTime().getTime(), uniqueKey);
                } else if (category.equals("1")) {
                    Date date = new Date();
                    date.setTime(issueDate);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.add(Calendar.MONTH, span);
                    detailsBundle.putString("number", number);
                    detailsBundle.putString("name", name);
                    detailsBundle.putString("amount", amount);
                    detailsBundle.putString("next installment", "" + calendar.getTime().getTime());
                    detailsBundle.putString("end date", "" + endDate);
                    detailsBundle.putString("installment span", "" + span);
                    detailsBundle.putString("uid", "" + uniqueKey);
                    database.execSQL("update  ReminderDetails set issuedate = " + calendar.getTime().getTime() + " where ukey = " + uniqueKey + ";");
                    setAlarm(calendar.getTime().getTime(), uniqueKey);

                } else if (category.equals("2")) {
                    detailsBundle.putString("title", name + "after 15 days");
                    detailsBundle.putString("amount", amount);

                    Date date = new Date();
                    date.setTime(issueDate);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.add(Calendar.MONTH, span);
                    detailsBundle.putString("number", number);
                    detailsBundle.putString("name", name);
                    detailsBundle.putString("amount", amount);
                    detailsBundle.putString("next installment", "" + calendar.getTime().getTime());
                    detailsBundle.putString("end date", "" + endDate);
                    detailsBundle.putString("installment span", "" + span);
                    detailsBundle.putString("uid", "" + uniqueKey);
                    database.execSQL("update ReminderDetails set issuedate = " + calendar.getTime().getTime() + " where ukey = " + uniqueKey + ";");
                    setAlarm(calendar.getTime().getTime(), uniqueKey);
                }
                newIntent.putExtras(detailsBundle);

                // This is the tap action for the reminder notification, and it carries the details
                // bundle.
                PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "MyChannelID")
                        .setSmallIcon(R.drawable.ic_launcher_background)
                        .setContentTitle(name)
                        .setContentText(amount)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(mPendingIntent)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setAutoCancel(true);

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                // With the fixed id 0, a new reminder replaces any reminder notification still
                // showing.
                notificationManager.notify(0, mBuilder.build());
            }
        }
        cursor.close();
        database.close();
    }

    private void setAlarm(long time, long uniqueKey) {
        Bundle bundle = new Bundle();
        bundle.putLong("uniqueKey", uniqueKey);
        Intent mIntent = new Intent(mContext, BroadCastReciever.class);
        // Here the action is the current time, not the key as in AlarmResetService, so this
        // PendingIntent does not match and replace an alarm set with a different action.
        mIntent.setAction("" + System.currentTimeMillis());
        mIntent.putExtras(bundle);
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(mContext, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, mPendingIntent);
        }
    }

}
