/*
 * Produces a hex digest of the start of the current quarter hour, so calls within the same
 * 15-minute window of the local clock get the same string. timeSlotHash rounds the time down
 * through currentSlotMillis, writes the milliseconds as decimal text and hashes that text with
 * digestHex. digestHex takes its algorithm and charset names from decodeString and hex-encodes the
 * result. Any exception on this path makes timeSlotHash return null instead of throwing.
 */
package com.lordatra.smi.discovery;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;

public final class TimeSlotToken {

    private static final int MILLISECOND_FIELD = Calendar.MILLISECOND;
    private static final int SECOND_FIELD = Calendar.SECOND;
    private static final int MINUTE_FIELD = Calendar.MINUTE;
    private static final int FIRST_SLOT = 0;
    private static final int SECOND_SLOT = 15;
    private static final int THIRD_SLOT = 30;
    private static final int FOURTH_SLOT = 45;

    private static final String SERVICE_TOKEN_KEY = "ServiceToken";

    private static final byte[] encodedBytes = {
            29, -31, 22, -117, -4, 13, -35, -13, -9, -18, -19,
            68, -7, 6, 1, -9, -3, -44, -28, 8,
            -6, -68, 9, -2, -5, 2, -14, 2, 16,
            11, 2, -15, -8, 0, -19, 25, -6, -8,
            7, -13, -9, -22, 2,
    };

    private static int key = 216;

    public static String timeSlotHash() {
        // Stays null if any step below throws, and that null is what the caller receives.
        String timeSlotToken = null;
        try {
            final StringBuilder token = new StringBuilder();
            long timeSlot = currentSlotMillis();
            // The epoch milliseconds of the slot start become decimal digits, which are the only
            // input to the digest.
            token.append(timeSlot);
            timeSlotToken = digestHex(token.toString());
        } catch (Exception e) {
            decodeString(-encodedBytes[4], encodedBytes[29], encodedBytes[29]);
            decodeString(encodedBytes[33], -encodedBytes[6], encodedBytes[14]);
        }

        return timeSlotToken;
    }

    // Current time rounded down to the start of its quarter hour.
    private static long currentSlotMillis() {
        long currentTime = System.currentTimeMillis();
        Date startTime = new Date(currentTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startTime);

        // Milliseconds and seconds are zeroed first so the result lands exactly on a slot
        // boundary.
        calendar.set(MILLISECOND_FIELD, 0);
        calendar.set(SECOND_FIELD, 0);
        // Each branch maps the minute to the lower bound of its 15-minute range. For example,
        // 10:37:52.120 has minute 37, which is in [30, 45), so it becomes 10:30:00.000. The final
        // else covers minutes 45 to 59.
        if (calendar.get(MINUTE_FIELD) >= FIRST_SLOT && calendar.get(MINUTE_FIELD) < SECOND_SLOT) {
            calendar.set(MINUTE_FIELD, FIRST_SLOT);
        } else if (calendar.get(MINUTE_FIELD) >= SECOND_SLOT && calendar.get(MINUTE_FIELD)
                < THIRD_SLOT) {
            calendar.set(MINUTE_FIELD, SECOND_SLOT);
        } else if (calendar.get(MINUTE_FIELD) >= THIRD_SLOT && calendar.get(MINUTE_FIELD)
                < FOURTH_SLOT) {
            calendar.set(MINUTE_FIELD, THIRD_SLOT);
        } else {
            calendar.set(MINUTE_FIELD, FOURTH_SLOT);
        }

        // Converted back to epoch milliseconds in the calendar's default time zone.
        return calendar.getTimeInMillis();
    }
    private static String digestHex(final String message) throws UnsupportedEncodingException,
            NoSuchAlgorithmException {
        // An algorithm name the platform does not offer throws NoSuchAlgorithmException, and an
        // unsupported charset name below throws UnsupportedEncodingException. timeSlotHash catches
        // both.
        MessageDigest md = MessageDigest.getInstance(decodeString(encodedBytes[29], encodedBytes[33], encodedBytes[29]));
        md.update(message.getBytes(decodeString(encodedBytes[13], 20, encodedBytes[33])), 0, message.length());
        byte[] digest = md.digest();
        return toHex(digest);
    }
    /**
     * Writes each byte as two lowercase hex digits, high nibble first, so the output is twice the
     * digest length.
     */
    private static String toHex(final byte[] bytes) {
        final StringBuilder sb = new StringBuilder();
        for (byte aByte : bytes) {
            // The byte is sign-extended before the shift, so the mask is needed. For -90 (0xA6),
            // >>>4 gives 0x0FFFFFFA, the mask leaves 0xA and the digit is 'a'. The low nibble 6
            // then completes "a6".
            int b = (aByte >>> 4) & 0xf;
            int counter = 0;
            do {
                char c;
                if (b >= 0 && b <= 9) {
                    c = (char) (b + '0');
                } else {
                    c = (char) ((b - 10) + 'a');
                }
                sb.append(c);
                b = aByte & 0xf;
            }
            while (counter++ <= 0);
        }

        return sb.toString();
    }

    // Builds a string from the encoded table, each byte derived from the previous one.
    private static String decodeString(int n, int usedBytes, int offset)
    {
        // The output has 16 - n bytes. The first byte is 105 - 2*offset, and each later byte adds
        // the next table entry plus 2, reading from index 39 - usedBytes onward.
        int counter = 38 - usedBytes;
        int length = 16 - n;
        int seedValue = 105 - offset * 2;
        byte[] table = encodedBytes;
        byte returnBytes[] = new byte[length];
        int last = length - 1;
        int pos;
        if (table == null) {
            pos = -1;
            seedValue = last + seedValue + 2;
        } else {
            pos = -1;
        }
        while (true) {
            counter++;
            pos++;
            returnBytes[pos] = (byte) seedValue;
            if (pos == last) {
                return new String(returnBytes, 0);
            }
            seedValue = table[counter] + seedValue + 2;
        }
    }
 }
