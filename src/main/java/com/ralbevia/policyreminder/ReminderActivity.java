/*
 * Serves as the launcher screen: it initializes the ads SDK, asks for permissions and registers
 * the notification channel. It also creates the ReminderDetails table if needed, then shows the
 * DisplayList fragment. The columns are ukey, pnum, title, amount, issuedate, enddate,
 * installmentspan and category, the order that Form's positional inserts rely on. The table
 * therefore has to exist before any fragment reads or writes it.
 */
package com.ralbevia.policyreminder;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;

public class ReminderActivity extends AppCompatActivity {
    ArrayList<Pair<String,String>> reminderList;
    SQLiteDatabase database;
    CustomAdapter arrayAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        // The permission request is asynchronous; setup continues here without waiting for the
        // user's answer.
        askPermissions();

        ActionBar supActionBar = getSupportActionBar();

        supActionBar.setDisplayShowHomeEnabled(true);
        supActionBar.setIcon(R.drawable.ic_alarm_black_24dp);
        supActionBar.setTitle("   Policy Reminder");

        createNotificationChannel();
        database = openOrCreateDatabase("ReminderDB",MODE_PRIVATE,null);
        // "if not exists" leaves an existing table untouched, so editing these columns does not
        // change a database that was already created on a device.
        database.execSQL("create table if not exists ReminderDetails(ukey number, pnum varchar(255), title varchar(255), amount number, issuedate number, enddate number, installmentspan number, category varchar(1))");
        database.close();

       // replace swaps whatever sits in the container for a new DisplayList tagged "List View
       // Fragment"; this runs on every onCreate, including recreation.
       getSupportFragmentManager().beginTransaction().replace(R.id.replace_now,new DisplayList(),"List View Fragment").commit();


    }

    /**
     * A request is made only when both storage read and write are denied and the SDK is at least
     * M; RECEIVE_BOOT_COMPLETED is asked for alongside them, and request code 10 identifies the
     * result.
     */
    private void askPermissions() {
        if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECEIVE_BOOT_COMPLETED},10);
                }
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the menu has no entries.
        return true;
    }

    private void createNotificationChannel() {
        String description = "Reminder App Notification Channel Desc";
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = "Reminder App Notification Channel";

            // Notifications posted to this channel must use the same id, "MyChannelID".
            String CHANNEL_ID = "MyChannelID";
            // High importance lets notifications on this channel make sound and appear as heads-up
            // alerts.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel;
            mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(description);

            AudioAttributes audioAttributes = new AudioAttributes.Builder()

                    .build();
            // Uses the default notification sound, with audio attributes built without any fields
            // set.
            mChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),audioAttributes);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // This runs on every launch; registering an existing id updates that channel rather
            // than adding a second one.
            notificationManager.createNotificationChannel(mChannel);
        }
    }

}
