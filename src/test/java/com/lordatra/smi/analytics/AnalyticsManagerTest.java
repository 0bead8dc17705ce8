/*
 * Gives SmiSdk the Robolectric application as its static context. It then drives the
 * AnalyticsManager singleton through a refresh, a foreground change and a data change, and calls
 * the static reportToServer. The test passes when one log line under SmiSdk.TAG reads exactly
 * "Event analytics (6 values)".
 */
package com.lordatra.smi.analytics;

import static org.junit.Assert.assertTrue;

import com.lordatra.smi.SmiSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The usage trackers are refreshed and reported as the analytics event. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

    @Test
    public void usageIsReportedAsTheAnalyticsEvent() {
        SmiSdk.mContext = RuntimeEnvironment.getApplication();
        AnalyticsManager manager = AnalyticsManager.getInstance();
        manager.refresh();
        manager.onForegroundChanged(true);
        manager.onDataChanged(true);
        AnalyticsManager.reportToServer();

        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SmiSdk.TAG)) {
            // The |= lets the loop scan every line; a single exact match is enough to pass.
            reported |= item.msg.equals("Event analytics (6 values)");
        }
        assertTrue(reported);
    }
}
