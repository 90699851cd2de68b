/*
 * Runs either as a command-line program or as a JUnit test under Robolectric with native graphics,
 * so views draw real pixels. main hands the one test to JUnitCore. The test takes the activity
 * from App.launch, reads the list through its adapter, then renders the decor view to a file.
 */
package com.ralbevia.policyreminder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command of the README: opens the launcher activity under Robolectric, prints what the
 * screen shows and saves a screenshot of it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Prints each failure's stack trace, then exits with 0 only when the test passed and 1
     * otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        AppCompatActivity activity = App.launch();

        System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
        ListView list = activity.findViewById(R.id.list_reminder);
        System.out.println("Policies: " + list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row for each position, rather
            // than reading the list's on-screen children.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.title_custom_list)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.duration_custom_list)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.amount_custom_list)).getText());
        }

        View screen = activity.getWindow().getDecorView();
        // Takes the decor view's current size; createBitmap throws if either dimension is zero, as
        // it is before layout.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, which must already hold a
        // target folder or the stream throws.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
