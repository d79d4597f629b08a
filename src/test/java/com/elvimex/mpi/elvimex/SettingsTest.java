/*
 * Drives the settings screen of a signed-in MP2 user: the logging switch is turned on, read back
 * after leaving and returning, and then turned off, with the stored preference and the logger's
 * state checked at each step. In between, the logs screen is opened, the one log file written so
 * far is chosen and sent, and the chooser that starts is checked to carry exactly that file.
 */
package com.elvimex.mpi.elvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.aldario.a35logger.activities.LogsActivity;
import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.activities.HomeActivity;
import com.elvimex.mpi.elvimex.utils.APSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

/** The MP2 Settings screen, its logging switch and the log files sent by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Taps drawer position 3 and returns the logging switch of the screen it shows; called again
     * after leaving, it fetches the switch from the re-created screen.
     */
    private static SwitchCompat openSettings(HomeActivity home) {
        HomeTest.tapDrawerItem(home, 3);
        return home.findViewById(R.id.switchLogs);
    }

    private static LogsActivity writeLogs(HomeActivity home) {
        home.findViewById(R.id.btnWriteLogs).performClick();
        LogsActivity logs = AppDriver.next(LogsActivity.class);
        // The list loads asynchronously, so the wait ends when either the list or its empty view
        // has become visible.
        AppDriver.waitFor(() -> logs.findViewById(R.id.recyclerViewA35Log).getVisibility() == android.view.View.VISIBLE
                || logs.findViewById(R.id.txtEmptyView).getVisibility() == android.view.View.VISIBLE);
        HomeTest.frames(logs);
        return logs;
    }

    @Test
    public void loggingSwitchIsKeptAndWriteLogsMailsTheChosenLogFile() {
        HomeActivity home = AppDriver.signInMP2();
        SwitchCompat logging = openSettings(home);
        assertFalse(logging.isChecked());
        logging.performClick();
        // Read with default false, so only a stored true passes.
        assertTrue(APSharedPreference.getIsLoggingEnabled(home, false));

        // leaving the screen and coming back reads the saved switch; the app logs as it goes
        HomeTest.tapDrawerItem(home, 4);
        assertTrue(openSettings(home).isChecked());
        // The wait needs both a current file path and some bytes in that file, so the send step
        // has a non-empty file to attach.
        AppDriver.waitFor(() -> A35Log.getCurrentLogFilePath() != null && new File(A35Log.getCurrentLogFilePath()).length() > 0);
        File logFile = new File(A35Log.getCurrentLogFilePath());

        LogsActivity logs = writeLogs(home);
        RecyclerView rows = logs.findViewById(R.id.recyclerViewA35Log);
        assertEquals(1, rows.getAdapter().getItemCount());
        // Selecting the row first is what makes the file the one the send action uses.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(logs).clickMenuItem(R.id.action_a35log_send);

        // peekNext reads the started intent without consuming it; the mail intent arrives wrapped
        // in a chooser.
        Intent chooser = AppDriver.peekNext();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals(Collections.singletonList(Uri.fromFile(logFile)), mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // turning logging off again stops the log file
        logging = openSettings(home);
        logging.performClick();
        // Read with default true, so only a stored false passes.
        assertFalse(APSharedPreference.getIsLoggingEnabled(home, true));
        assertFalse(A35Log.getIsLogToFileEnabled());
    }
}
