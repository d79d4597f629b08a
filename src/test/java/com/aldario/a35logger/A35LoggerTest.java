/*
 * Drives the logger's screens under Robolectric, with both tests starting from writeLog. writeLog
 * turns on debug-level file logging, writes one debug and one error line, and waits until the file
 * exists and is non-empty. One test opens LogsActivity and checks that its list names the current
 * log file and that the send menu passes only checked files to the listener registered with
 * A35Log. The other fires LogActivityLauncher's top-to-bottom swipe and checks that the started
 * LogConsoleActivity colours each line by its level. The writer and the list loaders run off the
 * main thread, so every list read goes through waitFor and laidOut.
 */
package com.aldario.a35logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldario.a35logger.activities.LogActivityLauncher;
import com.aldario.a35logger.activities.LogConsoleActivity;
import com.aldario.a35logger.activities.LogsActivity;
import com.aldario.a35logger.logging.A35Log;
import com.aldario.a35loggerproj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class A35LoggerTest {

    /** Runs the main looper until the condition holds; loaders and the log writer use other threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs up to 100 rounds of pending main-looper work, each followed by a 50 ms sleep, about
        // five seconds in all. The loop stops early once the condition is true. The final assert
        // turns a timeout into a test failure instead of returning silently.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("condition not reached", condition.call());
    }

    static RecyclerView laidOut(RecyclerView recyclerView) {
        // A RecyclerView adds row views only during layout. Callers therefore measure and lay it
        // out before each getChildCount or getChildAt, which also picks up rows the adapter has
        // received since the last pass.
        recyclerView.measure(1080, 1920);
        recyclerView.layout(0, 0, 1080, 1920);
        return recyclerView;
    }

    private static void writeLog() throws Exception {
        // Set before writing so the d() line is expected in the file. The swipe test looks for
        // both the D/TagD and the E/TagE forms.
        A35Log.setCurrentLogLevel(A35Log.DEBUG);
        A35Log.setIsLogToFileEnabled(true);
        A35Log.d("TagD", "debug line");
        A35Log.e("TagE", "error line");
        // The file is written on another thread, so this waits for three things before any
        // activity reads them: a path, a non-empty file and a non-null file listing.
        waitFor(() -> A35Log.getCurrentLogFilePath() != null
                && new File(A35Log.getCurrentLogFilePath()).length() > 0
                && A35Log.getAvailableLogFiles() != null);
    }

    @Test
    public void logsActivityListsLogFilesAndSendsTheCheckedOnes() throws Exception {
        writeLog();
        List<File> sent = new ArrayList<>();
        // Collects every file the listener receives, so sent grows only when the send action
        // passes files on.
        A35Log.setA35LogsListener((logPathList, logCrumbList) -> sent.addAll(logPathList));

        LogsActivity activity = Robolectric.buildActivity(LogsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerViewA35Log);
        // The file list loads asynchronously. Row 0 is expected to name the file just written.
        waitFor(() -> laidOut(list).getChildCount() > 0);
        TextView name = list.getChildAt(0).findViewById(R.id.txtA35LogRowName);
        assertEquals(new File(A35Log.getCurrentLogFilePath()).getName(), name.getText().toString());

        // Nothing checked: nothing is sent.
        shadowOf(activity).clickMenuItem(R.id.action_a35log_send);
        assertTrue(sent.isEmpty());

        ((CheckBox) list.getChildAt(0).findViewById(R.id.cbA35LogSelected)).performClick();
        // Ticking row 0's checkbox is what makes this second send pass the file, so sent.get(0) is
        // the current log path.
        shadowOf(activity).clickMenuItem(R.id.action_a35log_send);
        assertEquals(A35Log.getCurrentLogFilePath(), sent.get(0).getPath());
    }

    @Test
    public void swipeDownOpensTheConsoleWithLinesColouredByLevel() throws Exception {
        writeLog();
        LogsActivity logsActivity = Robolectric.buildActivity(LogsActivity.class).setup().get();
        LogActivityLauncher launcher = new LogActivityLauncher();
        // The launcher gets the file's path and name directly instead of from a tapped row.
        launcher.setCurrentLogFilePath(A35Log.getCurrentLogFilePath());
        launcher.setCurrentLogFileName(A35Log.getCurrentLogFileName());
        launcher.onSwipeTopToBottom(logsActivity);

        // The swipe only records an intent here. The console is then built from that intent, so
        // the launcher's extras reach it and its title is expected to equal the file name.
        Intent intent = shadowOf(logsActivity).getNextStartedActivity();
        assertNotNull(intent);
        LogConsoleActivity activity = Robolectric.buildActivity(LogConsoleActivity.class, intent).setup().get();
        assertEquals(A35Log.getCurrentLogFileName(), activity.getTitle().toString());
        RecyclerView list = activity.findViewById(R.id.recyclerViewA35Log);
        // Waits for at least two rows, matching the two lines writeLog wrote.
        waitFor(() -> laidOut(list).getChildCount() >= 2);

        int debugColour = activity.getResources().getColor(R.color.log_level_debug, null);
        int errorColour = activity.getResources().getColor(R.color.log_level_error, null);
        boolean sawDebug = false;
        boolean sawError = false;
        // Rows that match neither tag are skipped. A D/TagD row must carry the debug colour and an
        // E/TagE row the error colour, and each kind must appear at least once.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.txtA35LogConsoleRowName);
            String text = row.getText().toString();
            if (text.contains("D/TagD")) {
                assertEquals(debugColour, row.getCurrentTextColor());
                sawDebug = true;
            } else if (text.contains("E/TagE")) {
                assertEquals(errorColour, row.getCurrentTextColor());
                sawError = true;
            }
        }
        assertTrue(sawDebug && sawError);
    }
}
