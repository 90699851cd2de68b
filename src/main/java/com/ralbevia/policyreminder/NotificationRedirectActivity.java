/*
 * Shows the details of one reminder passed in through intent extras and lets the user delete its
 * row or go back. The next-installment and end timestamps arrive as millisecond strings and are
 * formatted as day/month/year hours:minutes. The "uid" extra is kept in uniqueKey so the delete
 * button can remove the matching ReminderDetails row. Both buttons start ReminderActivity and then
 * call finishAffinity.
 */
package com.ralbevia.policyreminder;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;

public class NotificationRedirectActivity extends AppCompatActivity {
    TextView  eNumber,eTitle,eAmount,eDuration,eEndDate,eInstallmentSpan;
    Button delete,closeButton;
    String uniqueKey;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_redirect);
        ActionBar supActionBar = getSupportActionBar();
        supActionBar.hide();
        eNumber = findViewById(R.id.txt_policyNumberDetail);
        eTitle = findViewById(R.id.txt_policyNameDetail);
        eAmount = findViewById(R.id.txt_amountDetail);
        eDuration = findViewById(R.id.txt_policyNextInstallmentDetail);
        eEndDate = findViewById(R.id.txt_endDateDetail);
        eInstallmentSpan = findViewById(R.id.txt_installmentSpanDetail);

        delete = findViewById(R.id.btn_deleteReminderDetail);
        closeButton = findViewById(R.id.dialog_close_btn_policy_details);

        // Without extras the labels keep their layout text and uniqueKey stays null.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            String number = extras.getString("number");
            String name = extras.getString("name");
            String amount = extras.getString("amount");
            String nextInstallment = extras.getString("next installment");
            String endDate = extras.getString("end date");
            String installmentSpan = extras.getString("installment span");
             uniqueKey = extras.getString("uid");

             // Formats in the device's default time zone; Long.valueOf throws if either timestamp
             // extra is missing or not numeric.
             SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");

             String nextInstallmentText = sdf.format(Long.valueOf(nextInstallment));
             String endDateText = sdf.format(Long.valueOf(endDate));


            eNumber.setText("Policy Number : " + number);
            eTitle.setText("Policy Name : " + name);
            eAmount.setText("Amount : " + amount);
            eDuration.setText("next installment : " + nextInstallmentText);
            eEndDate.setText("End date : " + endDateText);
            eInstallmentSpan.setText("Installment Span : "+installmentSpan);
        }
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase database = openOrCreateDatabase("ReminderDB",MODE_PRIVATE,null);

                // uniqueKey is parsed to a long and written into the statement; every row with
                // that ukey is deleted, while early-reminder rows of the same policy have their
                // own keys and remain.
                database.execSQL("delete from ReminderDetails where ukey = "+Long.valueOf(uniqueKey)+";");
                database.close();

                Intent intent = new Intent(getApplicationContext(),ReminderActivity.class);
                startActivity(intent);
                // finishAffinity closes this activity and those below it in the task, while the
                // ReminderActivity just started above it stays.
                finishAffinity();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),ReminderActivity.class);
                startActivity(intent);
                finishAffinity();
            }
        });
    }
}
