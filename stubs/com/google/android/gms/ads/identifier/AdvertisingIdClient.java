/*
 * Stand-in for Google Play services' advertising id client (a service app on a real device, which
 * Robolectric lacks). The id is a random UUID made once per app install and kept in its preferences.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("advertising_id_stand_in", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).commit();
        }
        return new Info(id, false);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        /** Also made by Flurry itself. */
        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        /** Asked by Flurry; the stand-in's own answer is that the user never limited ad tracking. */
        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
