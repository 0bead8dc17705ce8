package com.galrevik.fm.br.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.galrevik.fm.businesslayer.Country;

import java.io.InputStream;
import java.net.URL;

/**
 * Small helpers of the radio: its default country, platform checks and image downloads.
 */
public class CCFMUtils {
    static final String DEFAULT_COUNTRY_ID = "1";
    static final String DEFAULT_COUNTRY_CODE = "BR";

    public static Country getDefaultCountry() {
        Country country = new Country();
        country.setCountry_id(DEFAULT_COUNTRY_ID);
        country.setCountry_code(DEFAULT_COUNTRY_CODE);
        return country;
    }

    public static boolean currentVersionSupportBigNotification() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** The image at a URL, or null when it cannot be fetched. */
    public static Bitmap getBitmapFromURL(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e("CCFMUtils", "Image not loaded: " + url, e);
            return null;
        }
    }
}
