/*
 * Opens the details screen by clicking the first list row. It checks the fields shown, that delete
 * removes only that row, and that delete and close both return to ReminderActivity. openFirstRow
 * seeds two rows between two launches, then builds the details activity from the intent that the
 * click started.
 */
package com.ralbevia.policyreminder;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationRedirectActivityTest {

    /**
     * Issue and end dates for the seeded rows; END is later than NEXT.
     */
    private static final long NEXT = 1_900_000_000_000L, END = 2_000_000_000_000L;

    /** Clicks the list's first row and opens the details screen it asks for. */
    private static NotificationRedirectActivity openFirstRow() {
        App.launch();
        for (long key = 1; key <= 2; key++) {
            App.insert(key, "Life " + key, 900, NEXT, END, 6, "0");
        }
        AppCompatActivity list = App.launch();
        ListView listView = list.findViewById(R.id.list_reminder);
        // Position 0 is key 1, so the details show P-1 and Life 1.
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
        Intent details = shadowOf(list).getNextStartedActivity();
        // The click must start the details activity explicitly by class.
        assertEquals(NotificationRedirectActivity.class.getName(), details.getComponent().getClassName());
        return Robolectric.buildActivity(NotificationRedirectActivity.class, details).setup().get();
    }

    private static String text(NotificationRedirectActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void rowClickShowsDetailsAndDeleteRemovesThatRowOnly() {
        NotificationRedirectActivity activity = openFirstRow();
        // Dates render with this pattern in the default time zone, so formatting the same
        // constants gives the expected text.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        assertEquals("Policy Number : P-1", text(activity, R.id.txt_policyNumberDetail));
        assertEquals("Policy Name : Life 1", text(activity, R.id.txt_policyNameDetail));
        assertEquals("Amount : 900", text(activity, R.id.txt_amountDetail));
        assertEquals("next installment : " + format.format(NEXT), text(activity, R.id.txt_policyNextInstallmentDetail));
        assertEquals("End date : " + format.format(END), text(activity, R.id.txt_endDateDetail));
        assertEquals("Installment Span : 6", text(activity, R.id.txt_installmentSpanDetail));

        activity.findViewById(R.id.btn_deleteReminderDetail).performClick();
        // Only key 1, the row shown, is gone; key 2 remains.
        try (Cursor c = App.database().rawQuery("select ukey from ReminderDetails", null)) {
            c.moveToFirst();
            assertEquals(1, c.getCount());
            assertEquals(2, c.getLong(0));
        }
        assertEquals(ReminderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closeReturnsToTheListWithoutDeleting() {
        NotificationRedirectActivity activity = openFirstRow();
        activity.findViewById(R.id.dialog_close_btn_policy_details).performClick();
        assertEquals(2, App.rows());
        assertEquals(ReminderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
