/*
 * Static helpers used by the library's modules: a readable device name, an email check, reading a
 * whole stream into one string and joining a list. No state is kept, and the private constructor
 * keeps the class from being instantiated.
 */
package br.com.quadevo.mdm.libs.android.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Small helpers shared by the library's modules
 */
public final class Util {

    private Util() {
    }

    /**
     * A readable device name, for example "samsung SM-G950F"
     */
    public static String getDeviceMarketName(Context context) {
        // Both build fields are null-guarded so the comparison below cannot throw; a missing part
        // becomes an empty string.
        String model = Build.MODEL == null ? "" : Build.MODEL;
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        // The manufacturer is left off when it is empty or already starts the model, case ignored:
        // manufacturer "abc" and model "ABC-1" give "ABC-1", while "abc" and "X1" give "abc X1".
        if (manufacturer.isEmpty() || model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return manufacturer + " " + model;
    }

    public static boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Reads the whole stream as UTF-8, lines joined without their line breaks
     */
    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        // readLine drops the line terminators, so the lines "a" and "b" come back as "ab".
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        StringBuilder result = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            result.append(line);
        }
        reader.close();
        return result.toString();
    }

    public static String listToString(List<String> list, String separator) {
        return TextUtils.join(separator, list);
    }
}
