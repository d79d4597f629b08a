package com.elvimex.mpi.elvimex;

import static org.junit.Assert.assertEquals;

import com.elvimex.mpi.elvimex.activities.HomeActivity;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;

/** The Legal screen's two tabs load their PDF from the app's assets into the PDF view. */
@RunWith(RobolectricTestRunner.class)
public class LegalTest {

    /** PDFView copies the asset it is asked for into the cache before it opens it. */
    private static File requested(HomeActivity home, String asset) {
        return new File(home.getCacheDir(), asset + "-pdfview.pdf");
    }

    private static long results() {
        return ShadowLog.getLogsForTag("PDFView").stream().filter(item -> item.msg.contains("load pdf error")).count();
    }

    private static void assertLoaded(HomeActivity home, String asset, long resultsBefore) throws Exception {
        // the page renderer is a native library this host may not load: then the view reports
        // the error itself, as it does with no error listener set
        PDFView pdf = home.findViewById(R.id.pdfLegal);
        AppDriver.waitFor(() -> requested(home, asset).exists() && (results() > resultsBefore || pdf.getPageCount() > 0));
        try (InputStream in = home.getAssets().open(asset)) {
            assertEquals(in.readAllBytes().length, requested(home, asset).length());
        }
    }

    @Test
    public void legalTabsLoadTheDisclosureAndThePrivacyPolicy() throws Exception {
        HomeActivity home = AppDriver.signInMP1();
        HomeTest.tapDrawerItem(home, 3);
        TabLayout tabs = home.findViewById(R.id.tabsLegal);
        assertEquals(2, tabs.getTabCount());
        assertLoaded(home, "open-source-disclosure.pdf", 0);

        long before = results();
        tabs.getTabAt(1).select();
        assertLoaded(home, "privacy-policy.pdf", before);
    }
}
