/*
 * Private helpers whose only work is reading an exception's message.
 */
package com.lordatra.smi.tasks;

public final class ErrorLogger {
    private static void flushPending() {
    }

    private static void clearPending() {
    }

    private static void logException(Exception e) {
        e.getMessage();
    }
}
