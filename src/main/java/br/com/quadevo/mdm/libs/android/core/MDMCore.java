/*
 * Drives the library's startup and data collection. It builds and persists the device user record
 * from an assets properties file, then registers the advertising id with the backend (start). It
 * next asks whether the app is active (callAct), fetches a puid (callApp) and finally launches
 * device behavior collection. askBackendPermissionToStartService runs that sequence on
 * MDMExecutorService and coalesces concurrent requests through the shared responses list,
 * answering every queued callback with one result. The remaining public methods store key/value
 * data, optionally encrypted with an asset key, set an external id, or start segmentation
 * tracking. Each helper reloads the user from Database rather than trusting the static mdmUser
 * field.
 */
package br.com.quadevo.mdm.libs.android.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import br.com.quadevo.mdm.libs.android.core.database.Database;
import br.com.quadevo.mdm.libs.android.core.http.HttpRequest;
import br.com.quadevo.mdm.libs.android.core.http.PermissionResponse;
import br.com.quadevo.mdm.libs.android.core.http.RunOnTrackFinishes;
import br.com.quadevo.mdm.libs.android.core.http.SegmentationTransport;
import br.com.quadevo.mdm.libs.android.core.http.Transportable;
import br.com.quadevo.mdm.libs.android.core.models.MDMAudience;
import br.com.quadevo.mdm.libs.android.core.models.MDMData;
import br.com.quadevo.mdm.libs.android.core.models.MDMDataStore;
import br.com.quadevo.mdm.libs.android.core.models.MDMUser;
import br.com.quadevo.mdm.libs.android.core.receivers.ConfigUpdateReceiver;
import br.com.quadevo.mdm.libs.android.core.security.Locker;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

/**
 * The type MDMCore. This class manages MDM calls.
 */
public final class MDMCore {
    public static final String MODULE_NAME = "mdm-core";
    /**
     * Gates the extra Log output in askBackendPermissionToStartService and callAct.
     */
    private static Boolean debugMode = false;
    public static void setDebugMode(Boolean debugMode) {
        MDMCore.debugMode = debugMode;
    }
    public static Boolean isInDebugMode() { return MDMCore.debugMode; }

    /**
     * Overwritten on every getUser call, so it only mirrors the last read. The value returned by
     * getUser is what callers should use.
     */
    private static MDMUser mdmUser = null;
    /**
     * Callbacks waiting for the current permission run. The first entry triggers the work, and
     * later ones wait to be answered by that run.
     */
    private static List<PermissionResponse> responses = new ArrayList<>();

    private MDMCore() {
    }

    /**
     * Gets the global user preferences or prepares it if it is not yet created.
     *
     * @param context the app context
     * @return the the global user preferences
     */
    @SuppressLint("HardwareIds")
    public static MDMUser getUser(Context context) {
        // Each call rereads the stored user, which picks up changes saved by start, callAct and
        // callApp.
        MDMCore.mdmUser = Database.read(context, MDMUser.class);
        try {
            // This is the first-run path: a user record is built from MDMConfig.properties in the
            // app assets and saved.
            if (MDMCore.mdmUser == null) {
                MDMCore.mdmUser = new MDMUser();
                Properties mdmProperties = new Properties();
                try {
                    try (InputStream in = context.getAssets().open("MDMConfig.properties")) {
                        mdmProperties.load(in);
                    }
                } catch (Exception e) {
                    LogHandler.logException(
                            new Throwable(String.format("Configuration file %s does not exists in assets path or is not filled correctly", "MDMConfig.properties"), e)
                            , MDMCore.MODULE_NAME
                            , Log.INFO
                    );
                    // Returning null without saving means the next call tries the properties file
                    // again. Callers treat null as "cannot start".
                    return null;
                }
                MDMCore.mdmUser.setPhoneModel(Util.getDeviceMarketName(context));
                MDMCore.mdmUser.setClientId(Constants.HANDS_SYSTEM_ID);
                MDMCore.mdmUser.setAudiences(null);
                // Properties.getProperty returns null for a missing key, so an incomplete file
                // leaves publisherId or appId null instead of failing.
                MDMCore.mdmUser.setPublisherId(mdmProperties.getProperty("MDM_PUBLISHER"));
                MDMCore.mdmUser.setAppId(mdmProperties.getProperty("MDM_APP_BUNDLE"));
                // With started false and no started date, the first start() call sends a
                // registration request.
                MDMCore.mdmUser.setStarted(false);
                Database.save(context, MDMCore.mdmUser, MDMUser.class);
            }
        } catch (Exception e) {
            LogHandler.logException(e, MDMCore.MODULE_NAME, Log.INFO);
        }
        return MDMCore.mdmUser;
    }

    /**
     * Returns at once; the work runs on the executor and the callback receives true only when
     * registration and the activation check both succeed.
     */
    public static void askBackendPermissionToStartService(final Context applicationContext, final PermissionResponse response) {

        MDMExecutorService.getInstance().execute(new MDMRunnable(MODULE_NAME) {
            @Override
            public void run() {
                if (!DebugInfo.isStarted()) {
                    DebugInfo.start(applicationContext);
                }

                // Coalescing step: while a run is in progress the list already holds its callback,
                // so a second request only adds its own and returns. For example, with requests A
                // and B, A does the work and B returns here, and both are then answered by the
                // loop at the end of A's run.
                MDMCore.responses.add(response);
                if (MDMCore.responses.size() > 1) {
                    return;
                }
                Boolean act;
                MDMUser thisUser = MDMCore.getUser(applicationContext);
                // Every exit path below swaps out the list before answering, so a later request
                // always starts a fresh run.
                if (thisUser == null) {
                    // Without a user, every queued callback gets false.
                    List<PermissionResponse> waiting = MDMCore.responses;
                    MDMCore.responses = new ArrayList<>();
                    for (PermissionResponse _response : waiting) {
                        if (_response != null) {
                            _response.onFinished(false);
                        }

                    }
                    return;
                }

                Boolean started;
                // start global application id and app id
                try {
                    // An exception from start is treated like a failed start, so all waiting
                    // callbacks get false.
                    started = MDMCore.start(applicationContext);
                } catch (Exception e) {
                    List<PermissionResponse> waiting = MDMCore.responses;
                    MDMCore.responses = new ArrayList<>();
                    for (PermissionResponse _response : waiting) {
                        if (_response != null) {
                            _response.onFinished(false);
                        }
                    }
                    return;
                }
                // The activation check is only asked for a registered device. An exception there
                // counts as not active.
                if (started) {
                    try {
                        act = MDMCore.callAct(applicationContext);
                    } catch (Exception e) {
                        act = false;
                    }
                } else {
                    act = false;
                }


                if(MDMCore.isInDebugMode()){
                    Log.d("HANDS/askPermissionToSt", String.format("ACT response %s", act));
                }

                // sync properties for the first time
                if (MDMConfig.getLastUpdateDate(applicationContext) == null) {
                    final Intent intent = new Intent(applicationContext, ConfigUpdateReceiver.class);
                    applicationContext.sendBroadcast(intent);
                }

                // callApp depends only on registration, not on the activation result.
                if (started) {
                    // call app
                    MDMCore.callApp(applicationContext);

                }

                //if success on both requests to api
                if (started && act) {
                    //start services
                    MDMDeviceBehavior.start(applicationContext);
                }
                //let's warn up caller that request has finished

                // Resetting the list first lets the next request do the work again, even when a
                // callback throws.
                List<PermissionResponse> waiting = MDMCore.responses;
                MDMCore.responses = new ArrayList<>();
                for (PermissionResponse _response : waiting) {
                    // Every callback is answered: true only when start and act both succeeded.
                    if (_response != null) {
                        _response.onFinished(started && act);
                    }
                }
            }
        });
    }

    /**
     * Registers the advertising id with the backend and returns whether the user counts as
     * started. When the device currently reports no id, the stored one is reused.
     */
    private static Boolean start(final Context applicationContext) {
        MDMUser thisUser = MDMCore.getUser(applicationContext);
        String thisAdvertisingId = MDMCore.getAndroidAdvertisingId(applicationContext);
        if (thisUser == null || (TextUtils.isEmpty(thisUser.getAdvertisingId()) && TextUtils.isEmpty(thisAdvertisingId))) {
            return false;
        }

        if (TextUtils.isEmpty(thisAdvertisingId)) {
            thisAdvertisingId = thisUser.getAdvertisingId();
        }

        try {
            // A new request is needed when no attempt was ever made. After a failed attempt, one
            // is needed only once a full day has passed since it; for example, with a failure at
            // 10:00, a call at 09:00 the next day returns false and a call after 10:00 retries. A
            // started user needs a new request only when the advertising id or the recorded SDK
            // version differs.
            boolean needUpdate = thisUser.getStartedDate() == null;
            if (!needUpdate) {
                if (!thisUser.isStarted()) {
                    Calendar tryToStartExpireTime = Calendar.getInstance();
                    tryToStartExpireTime.setTime(thisUser.getStartedDate());
                    tryToStartExpireTime.add(Calendar.DATE, 1);
                    needUpdate = tryToStartExpireTime.getTimeInMillis() < (new Date()).getTime();
                } else {
                    needUpdate = (!TextUtils.equals(thisUser.getAdvertisingId(), thisAdvertisingId) || !TextUtils.equals(thisUser.getStartedSdkVersion(), "3.2.5"));
                }
            }


            if (!needUpdate) {
                return thisUser.isStarted();
            }

            // The attempt time is set before the request, so a failed or thrown request also
            // starts the one-day wait, because the user is still saved below.
            thisUser.setStarted(false);
            thisUser.setStartedDate(new Date());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("advertisingId", thisAdvertisingId);
            jsonObject.put("appId", thisUser.getAppId());
            jsonObject.put("platform", "ANDROID");
            jsonObject.put("sdkVersion", "3.2.5");
            String response = HttpRequest.send(jsonObject.toString(), Constants.START_API_ENDPOINT, "POST", applicationContext);
            if (response != null) {
                JSONObject responseJson = new JSONObject(response);
                // Only a non-empty euid marks success. A null response or a response without euid
                // leaves the user not started.
                if (responseJson.has("euid") && responseJson.getString("euid") != null && !responseJson.getString("euid").isEmpty()) {
                    thisUser.setStarted(true);
                    thisUser.setStartedSdkVersion("3.2.5");
                    thisUser.setEuid(responseJson.getString("euid"));
                    thisUser.setAdvertisingId(thisAdvertisingId);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The save runs after the catch block too, so state from a failed attempt persists.
        Database.save(applicationContext, thisUser, MDMUser.class);
        return thisUser.isStarted();
    }

    /**
     * Returns whether the backend considers this app active, caching a definite answer for 24
     * hours.
     */
    private static Boolean callAct(Context context) {
        MDMUser user = MDMCore.getUser(context);
        if (user == null) return false;

        // Math.abs keeps the cache valid when the device clock moves backwards within a day. A
        // null actDate always forces a new request.
        if (user.getAct() != null && user.getActDate() != null && Math.abs((new Date()).getTime() - user.getActDate().getTime()) <= 24 * 60 * 60 * 1000) {
            if(MDMCore.isInDebugMode()){
                Log.v("HANDS/callAct", String.format("CACHED ACT %s", user.getAct()));
            }
            return user.getAct();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cuid", user.getPublisherId());
            jsonObject.put("apid", user.getAppId());
            String response = HttpRequest.send(jsonObject.toString(), Constants.ACT_API_ENDPOINT, "POST", context);

            if (response != null) {
                JSONObject responseJson = new JSONObject(response);
                String apid = responseJson.has("apid") ? responseJson.getString("apid") : "";
                if (responseJson.has("euid") && responseJson.getString("euid") != null && !responseJson.getString("euid").isEmpty()) {
                    user.setEuid(responseJson.getString("euid"));
                }
                // Without an "act" key the stored act and date stay as they were.
                if (responseJson.has("act")) {
                    // Active when the backend says act is false, or when the returned apid equals
                    // this app's id. For example, act=true with a matching apid gives true,
                    // act=true with a different apid gives false, and act=false gives true.
                    user.setAct(!responseJson.getBoolean("act") || apid.equals(user.getAppId()));
                    user.setActDate(new Date());
                }
            } else {
                // With no response or on an error the app is treated as active but without a date,
                // so the next call asks the backend again.
                user.setAct(true);
                user.setActDate(null);
            }
        } catch (Exception e) {
            user.setAct(true);
            user.setActDate(null);
            Log.e("HANDS/callAct", "Error encoding JSON", e);
        }
        Database.save(context, user, MDMUser.class);
        // A never-set act also counts as active.
        return user.getAct() == null || user.getAct();
    }

    /**
     * Fetches the puid once; once one is stored this returns immediately.
     */
    private static void callApp(Context context) {
        MDMUser user = MDMCore.getUser(context);
        if (user == null || user.getPuid() != null) {
            return;
        }
        final JSONObject json = new JSONObject();
        try {
            // puid is always null at this point, and JSONObject.put with a null value leaves the
            // key out of the request.
            json.put("puid", user.getPuid());
            json.put("clientId", user.getClientId());
            json.put("publisherId", user.getPublisherId());
            json.put("apid", user.getAppId());
        } catch (Exception e) {
            Log.e("HANDS/getUser", "Error during JSON creation", e);
            return;
        }
        // Without a response nothing is saved, so the next run of the permission flow retries.
        String response = HttpRequest.send(json.toString(), Constants.HANDS_ENDPOINT, "POST", context);
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("puid")) {
                    user.setPuid(jsonObject.getString("puid"));
                    Database.save(context, user, MDMUser.class);
                }
            } catch (Exception e) {
                Log.e("HANDS/getUser", "Error decoding JSON response.", e);
            }
        }
    }

    /**
     * Sets standard data.
     *
     * @param key       the data key
     * @param value     the data value
     * @param encripted define if data should be encripted
     * @param context   the context
     */
    public static void setData(String key, String value, Boolean encripted, Context context) {
        // Encryption is used only when the flag is true and both key and value are present.
        // Otherwise the data goes to registerData as plain text, which silently drops a null key
        // or value.
        try {
            if (encripted != null && encripted && key != null && value != null) {
                MDMCore.setEncryptedData(key, value, context);
            } else {
                MDMCore.registerData(key, value, false, context);
            }
        } catch (Exception e) {
            LogHandler.logException(e, MDMCore.MODULE_NAME, Log.INFO);
        }
    }

    private static void registerData(final String key, final String value, final Boolean encripted, final Context context) {
        if (key == null || key.isEmpty() || value == null || encripted == null) {
            return;
        }

        // The key is lowercased and every character other than digits, a-z, underscore and hyphen
        // is removed; for example "User Name!" becomes "username".
        final String finalKey = key.toLowerCase().replaceAll("[^0-9a-z_-]", "");
        // The read-modify-save of the data store runs on the executor, not on the caller's thread.
        MDMExecutorService.getInstance().execute(new MDMRunnable(MODULE_NAME) {

            @Override
            public void run() {
                MDMDataStore mdmData = Database.read(context, MDMDataStore.class);
                if (mdmData == null) {
                    mdmData = new MDMDataStore();
                }
                mdmData.add(new MDMData(finalKey, value, encripted, new Date()));
                Database.save(context, mdmData, MDMDataStore.class);
            }
        });
    }

    /**
     * Sets encrypted data.
     *
     * @param field   the data field
     * @param value   the value
     * @param context the context
     */
    private static void setEncryptedData(String field, String value, Context context) {
        try {
            // Encrypts with the key shipped as the hands.key asset. On any failure the value is
            // logged and dropped, not stored in plain text.
            String encryptedValue = Locker.lockMobile(context.getAssets().open("hands.key"), value);
            MDMCore.registerData(field, encryptedValue, true, context);
        } catch (Exception e) {
            Log.e("HANDS/setEncryptedData", "MDM::setEncryptedData: Error during data encryption.", e);
        }
    }

    /**
     * Sets encrypted CPF/CNPJ.
     *
     * @param cpf     the data
     * @param context the context
     */
    public static void setPUC(String cpf, Context context) {
        // Keeps digits only, for example "123.456.789-09" becomes "12345678909".
        cpf = cpf.replaceAll("[^0-9]", "");
        MDMCore.setData("cpf", cpf, true, context);
    }

    /**
     * Sets encrypted Email
     *
     * @param email   the email
     * @param context the context
     */
    public static void setPUE(String email, Context context) {
        // An address that fails Util.isValidEmail is logged and not stored.
        if (Util.isValidEmail(email)) {
            MDMCore.setData("email", email, true, context);
        } else {
            Log.e("HANDS/setPUE", "Invalid e-mail");
        }
    }

    /**
     * Sets encrypted Phone
     *
     * @param phone   the phone
     * @param context the context
     */
    public static void setPUT(String phone, Context context) {
        // Keeps digits, parentheses, hyphens and plus signs; for example "+55 (11) 9999-0000"
        // becomes "+55(11)9999-0000".
        phone = phone.replaceAll("[^0-9\\(\\)\\-\\+]", "");
        MDMCore.setData("phone", phone, true, context);
    }

    /**
     * Does nothing when no user can be built, for example when the assets properties file is
     * missing.
     */
    public static void setExternalId(final String externalId, Context context) {
        try {
            MDMUser user = MDMCore.getUser(context);
            if (user != null) {
                user.setExternalId(externalId);
                Database.save(context, user, MDMUser.class);
            }
        } catch (Exception e) {
            LogHandler.logException(e, MDMCore.MODULE_NAME, Log.INFO);
        }
    }

    /**
     * Starts Segmentation to track user
     *
     * @param result  the response interface
     * @param context the context
     */
    public static void track(final RunOnTrackFinishes result, Context context) {
        // SegmentationTransport runs on the executor and reports audiences through the wrapper
        // below, which tolerates a null result callback.
        MDMExecutorService.getInstance().execute(
                new SegmentationTransport(
                        new Transportable() {
                            @Override
                            public void onFinished(List<MDMAudience> mdmAudience) {
                                if (result != null) {
                                    result.onFinished(mdmAudience);
                                }
                            }
                        }, context, MDMCore.MODULE_NAME
                )
        );
    }


    /**
     * Gets android advertising id.
     *
     * @param context the context
     * @return the android advertising id
     */
    public static String getAndroidAdvertisingId(Context context) {
        // Returns the empty string when the id cannot be read. start() uses TextUtils.isEmpty,
        // which also covers a null id, and then falls back to the stored id.
        String advertisingIdStr = "";
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            advertisingIdStr = adInfo.getId();
        } catch (Exception e) {
            LogHandler.logException(e, MDMCore.MODULE_NAME, Log.INFO);
        }

        return advertisingIdStr;
    }
}
