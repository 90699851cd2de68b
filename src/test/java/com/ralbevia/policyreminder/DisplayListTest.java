/*
 * Exercises the reminder list screen: which rows it shows and how it formats them, the sort dialog
 * and its chips, the expanding button menu and the history button's long press. Rows are written
 * into the database after a first launch, and the app is launched again so the list is built from
 * them. The titles helper reads the list by asking the adapter for every row view.
 */
package com.ralbevia.policyreminder;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.chip.Chip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DisplayListTest {

    /**
     * End date greater than every issue date used in this file.
     */
    private static final long END = 4_000_000_000_000L;

    private static List<String> titles(AppCompatActivity activity) {
        ListView list = activity.findViewById(R.id.list_reminder);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Inflates each row through the adapter instead of relying on laid-out children.
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title_custom_list)).getText().toString());
        }
        return titles;
    }

    @Test
    public void listShowsOnlyMainRowsWithDateAndAmount() {
        // The first launch creates the table, and the list starts empty.
        assertEquals(0, ((ListView) App.launch().findViewById(R.id.list_reminder)).getAdapter().getCount());
        // 15/01/2030 at noon, in the default time zone's day whatever it is.
        long issueDate = java.sql.Timestamp.valueOf("2030-01-15 12:00:00").getTime();
        // Three rows with the same title under categories "0", "1" and "2"; only one list entry
        // results.
        App.insert(1, "Car", 1200, issueDate, END, 1, "0");
        App.insert(2, "Car", 1200, issueDate, END, 1, "1");
        App.insert(3, "Car", 1200, issueDate, END, 1, "2");

        AppCompatActivity activity = App.launch();
        ListView list = activity.findViewById(R.id.list_reminder);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Car", ((TextView) row.findViewById(R.id.title_custom_list)).getText().toString());
        // The issue date shows as dd/MM/yyyy in the default time zone, and the amount as a plain
        // integer.
        assertEquals("15/01/2030", ((TextView) row.findViewById(R.id.duration_custom_list)).getText().toString());
        assertEquals("1200", ((TextView) row.findViewById(R.id.amount_custom_list)).getText().toString());
    }

    @Test
    public void sortDialogOrdersTheListByTheCheckedChip() {
        App.launch();
        App.insert(1, "B", 300, 2_000_000_000_000L, END, 1, "0");
        App.insert(2, "A", 100, 3_000_000_000_000L, END, 1, "0");
        // Inserted in the order B, A, C; by issue date the order is C, B, A; the amounts are A
        // 100, C 200, B 300.
        App.insert(3, "C", 200, 1_000_000_000_000L, END, 1, "0");
        AppCompatActivity activity = App.launch();

        int[] chips = {R.id.chip1, R.id.chip2, R.id.chip3, R.id.chip4};
        // Expected order per chip: chip1 puts the earliest issue date first, chip2 gives A, B, C,
        // chip3 puts the highest amount first and chip4 the lowest amount first.
        List<List<String>> orders = Arrays.asList(Arrays.asList("C", "B", "A"), Arrays.asList("A", "B", "C"),
                Arrays.asList("B", "C", "A"), Arrays.asList("A", "C", "B"));
        for (int i = 0; i < chips.length; i++) {
            activity.findViewById(R.id.fab_sort).performClick();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            Chip chip = dialog.findViewById(chips[i]);
            chip.performClick();
            // A checked chip takes the highlight color; Apply then closes the dialog and reorders
            // the list.
            assertEquals(Color.parseColor("#CEF39E1C"), chip.getChipBackgroundColor().getDefaultColor());
            dialog.findViewById(R.id.applybtn_dialog).performClick();
            // Idle lets the dismissal finish before isShowing is checked.
            App.idle();
            assertFalse(dialog.isShowing());
            assertEquals(orders.get(i), titles(activity));
        }

        // Unchecking turns the chip grey again; Apply with none checked gives the table's order.
        activity.findViewById(R.id.fab_sort).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        Chip chip = dialog.findViewById(R.id.chip1);
        chip.performClick();
        chip.performClick();
        assertEquals(Color.parseColor("#e5e5e5"), chip.getChipBackgroundColor().getDefaultColor());
        dialog.findViewById(R.id.applybtn_dialog).performClick();
        assertEquals(Arrays.asList("B", "A", "C"), titles(activity));

        // The close button only closes: the order stays as it was.
        activity.findViewById(R.id.fab_sort).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((Chip) dialog.findViewById(R.id.chip2)).performClick();
        dialog.findViewById(R.id.dialog_close_btn).performClick();
        assertFalse(dialog.isShowing());
        // Still the insertion order from the previous Apply, even though chip2 was checked before
        // closing.
        assertEquals(Arrays.asList("B", "A", "C"), titles(activity));
    }

    @Test
    public void expandButtonSpreadsAndCollapsesTheMenu() {
        AppCompatActivity activity = App.launch();
        View opener = activity.findViewById(R.id.fab_expand);
        View add = activity.findViewById(R.id.fab_rem);
        View history = activity.findViewById(R.id.fab_hist);
        View sort = activity.findViewById(R.id.fab_sort);

        opener.performClick();
        // Advancing the paused main looper by one second lets the menu animations reach their end
        // values.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(opener.getAnimation());
        // Each button rises by its own dimension resource; the 0.1 tolerance absorbs float
        // rounding.
        assertEquals(-activity.getResources().getDimension(R.dimen.standard_55), add.getTranslationY(), 0.1);
        assertEquals(-activity.getResources().getDimension(R.dimen.standard_105), history.getTranslationY(), 0.1);
        assertEquals(-activity.getResources().getDimension(R.dimen.standard_155), sort.getTranslationY(), 0.1);

        opener.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, add.getTranslationY(), 0.1);
        assertEquals(0, sort.getTranslationY(), 0.1);
        // Collapsing also makes the menu buttons unclickable.
        assertFalse(add.isClickable());
        assertFalse(history.isClickable());
    }

    @Test
    public void longPressOnHistorySaysComingSoon() {
        App.launch().findViewById(R.id.fab_hist).performLongClick();
        assertEquals("Feature Comming soon", ShadowToast.getTextOfLatestToast());
    }
}
