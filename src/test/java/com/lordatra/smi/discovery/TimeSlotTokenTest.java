/*
 * Sets the default time zone to UTC and moves Robolectric's SystemClock to chosen times. It checks
 * that TimeSlotToken.timeSlotHash stays the same within one 15-minute slot and is at least 32
 * lowercase hex characters. It also checks that the hash changes at the next slot. The previous
 * default zone is restored at the end.
 */
package com.lordatra.smi.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

/** The token is the same within a quarter hour and changes with the next one. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lordatra.smi.discovery")
public class TimeSlotTokenTest {

    @Test
    public void tokenChangesEveryQuarterHour() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Rounds down to a 15-minute boundary. 1_700_000_100_000 is already 1_888_889 × 900_000,
        // so slot equals it. The probes then fall at +1 min, +14 min 59 s (same slot) and +15 min
        // (next slot).
        long slot = 1_700_000_100_000L - 1_700_000_100_000L % (15 * 60000L);
        SystemClock.setCurrentTimeMillis(slot + 60000);
        String first = TimeSlotToken.timeSlotHash();
        SystemClock.setCurrentTimeMillis(slot + 14 * 60000 + 59000);
        assertEquals(first, TimeSlotToken.timeSlotHash());
        assertTrue(first.matches("[0-9a-f]{32,}"));
        SystemClock.setCurrentTimeMillis(slot + 15 * 60000);
        assertNotEquals(first, TimeSlotToken.timeSlotHash());
        TimeZone.setDefault(zone);
    }
}
