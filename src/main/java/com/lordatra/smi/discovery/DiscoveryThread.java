/*
 * Runs a bounded retry loop that reads the SIM operator details, posts them as JSON to a discovery
 * endpoint and applies the server's reply to the shared SdkState. run() builds the request with
 * buildSimInfo and sends it through ResponseCodes.post. On HTTP 200 it parses the reply's nested
 * objects, replaces SdkState.serverConfig, sets the static enabled flag and passes the extracted
 * values to persistDiscoveryResponse, which encrypts them into shared preferences and may schedule
 * an expiry alarm. Any other parsable reply goes to saveResponse, whose server code decides
 * whether the loop tries again. Nearly every string the class uses is rebuilt at call time by
 * decode from the static delta table.
 */
package com.lordatra.smi.discovery;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lordatra.smi.NetworkChangeReceiver;
import com.lordatra.smi.SmiSdk;
import com.lordatra.smi.analytics.AlarmScheduler;
import com.lordatra.smi.events.DiscoveryStatus;
import com.lordatra.smi.events.EventType;
import com.lordatra.smi.events.Strings;
import com.lordatra.smi.net.ResponseCodes;
import com.lordatra.smi.tasks.AppLog;
import com.lordatra.smi.tasks.PrefsProvider;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps its own attempt counter and server code, while enabled is static and shared
 * by every instance.
 */
public final class DiscoveryThread extends Thread {

    private static final String discoveryTag = "GlobalDiscovery";
    /**
     * Table read by decode, where each byte is a step from the previous output byte; some entries
     * are also read directly as small integers to form decode arguments, so reordering or editing
     * any byte changes many strings at once.
     */
    private static final byte[] encodedStrings = { 23, -51, 73, 94, -1, -14, -1, 2, -4, 18, -13, 5, -21, -6, -4, 12, 0, -12, 75, -69, -6, -11, 15, -13, -8, 16, -14, -8, 88, -83, 12, -15, 2, 0, 0, -2, -5, 13, 68, -81, 14, -18, -2, 9, -6, 6, 70, -71, 4, -9, -4, 6, 0, 41, 25, 2, 67, -86, 4, 11, 2, -20, 14, 0, 2, -20, 18, -13, 3, 59, -71, 13, 1, -19, 2, 12, 55, -63, 5, -21, -3, 0, 2, 2, 67, -81, 14, -18, -2, 13, 68, -84, -3, 17, -1, -3, -15, -1, 12, -16, 8, 11, 4, 1, -7, -6, -4, 12, 0, -12, 75, -69, -6, -11, 15, -13, -8, 16, -14, -8, 88, -83, 12, -15, 2, 0, 0, -6, 13, 42, 25, 21, 13, -18, 13, -14, -5, 12, 5, -3, -15, 6, -6, 6, 7, -3, -3, -18, 10, -7, 0, -15, -16, -1, 38, -28, -1, -3, -11, 3, -20, -1, -20, 77, -79, 2, 67, -70, -14, -1, 2, -4, 55, 25, -6, -4, 12, 0, -12, 75, -69, -6, -11, 15, -13, -8, 16, -14, -8, 88, -86, 2, 5, 75, 4, -2, 3, -14, -1, 2, -4, 18, -15, -7, 11, 7, -13, 5, -21, -13, -1, 3, 47, -84, -2, 18, -20, -2, 1, 82, -36, -45, 10, -2, 68, -27, 25, 9, -1, -11, -2, 10, 66, -81, 14, -18, -2, 9, -6, 6, 70, -71, 4, -9, -4, 6, 0, 41, 25, -13, 2, -1, 6, 1, -18, 4, -4, 2, 67, -84, -2, 18, -20, -2, 1, 82, -80, 3, 7, -15, -1, 17, -7, 1, 5, -7, -8, -12, 11, -13, 1, -3, -6, -4, 12, 0, -12, 75, -69, -6, -11, 15, -13, -8, 16, -14, -8, 88, -69, 2, -20, 18, 64, -86, 4, 11, 2, -20, 14, 0, 67, -88, 13, -12, 11, 71, -70, -14, -1, 2, -4, 81, -83, 12, -15, 2, 0, 0, -6, 13, -9, -10, -3, 14, -8, -38, -4, 12, 0, -12, 39, -38, -11, 15, -13, -8, 16, -14, -8, 7, -8, 0, 8, 2, 67, -71, 4, -9, -4, 6, 0, -9, -10, 14, -3, -8, 2, 67, -84, -3, 17, -1, -3, -15, -1, 12, -16, 8, 6, -6, 6, -13, -1, 3, 53, 10, -1, -54, -6, -11, 15, -13, -8, 16, -14, -8, 74, -54, -10, -4, -7, 16, -10, 3, 58, -55, 2, -20, 18, -13, 3, 58, -54, -13, 1, 61, -72, 69, 18, -20, 18, -4, -12, 11, -13, 1, -3, -83, 12, -13, 80, -75, -10, 3, 0, 51, 25, 21, -6, -4, 12, 0, -12, 75, -69, -6, -11, 15, -13, -8, 16, -14, -8, 88, -74, -11, 82, -71, 4, -9, -4, 6, 0, 41, 25, 12, -8, 2, 7, -14, 10, -3, 2, 67, -84, -2, 18, -18, -3, 14, 0, -20, 70, -72, 9, -1, -11, -2, 10, -9, 10, -4, 0, 4, -7, -14, -1, 2, -4, 18, -13, 5, -21, 2, 16, -13, -13, 10, -2, 1, -21, 1, 13, -12, 10, -18, 4, -2, -14, 9, -15, 2, 5, 4, 4, -11, 4, 6, 10, 2, -6, -10, 0, 8 };
    /**
     * Masked with several constants to form decode arguments, so changing its value changes which
     * strings those calls produce.
     */
    private static int flagMask = 245;

	// retries
	private static int maxAttempts = 3; 
	/**
	 * Stays false until a 200 reply carrying the status object supplies a value; being static, it
	 * keeps the last value across instances and is exposed through isEnabled.
	 */
	private static boolean enabled = false;
	/**
	 * The loop runs while attempt <= maxAttempts, so with maxAttempts 3 there are at most four
	 * passes (attempt 0, 1, 2, 3).
	 */
	private int attempt = 0;
    // from server
	private int serverCode = -2;
	/**
	 * Used for preferences, the telephony and alarm services, the content resolver and the package
	 * name.
	 */
	private final Context context;

	public DiscoveryThread(Context context) {
		this.context = context;
	}

	/**
	 * Returns the last value set by a successful discovery, or false if none has run.
	 */
	protected static boolean isEnabled() {
		return enabled;
	}

	// ************************************
	// Discovery Thread Run()
	// ************************************

    @Override
    public final void run() {
        AppLog.ready = false;
        Log.i(com.lordatra.smi.SmiSdk.TAG, decode(encodedStrings[340], encodedStrings[315], encodedStrings[76]));

        // Start of the latency window; lastTime stays 0 unless a post returns, so the final report
        // is skipped when nothing was sent.
        long fromTime = System.currentTimeMillis();
		long lastTime = 0;

        while (attempt <= maxAttempts) {
            // Reset on each pass so the check after the try block only acts on this attempt's
            // reply.
            JSONObject response = null;

            try {
                JSONObject jsonRequest = buildSimInfo();
                // A null request means no telephony service or an operator code that fails the
                // check in buildSimInfo; breaking here ends discovery with no retry and no event.
                if (jsonRequest == null) {
                    // no usable SIM, nothing to discover
                    break;
                }
                // Default endpoint; when a ServerConfig exists from an earlier discovery it
                // resolves the URL and says whether to go through a proxy.
                String url = decode(encodedStrings[59], -encodedStrings[416], 146);
                boolean isProxy = false;
                if (SdkState.serverConfig != null) {
                    url = SdkState.serverConfig.resolveUrl(decode(encodedStrings[59], -encodedStrings[416], 146));
                    isProxy = SdkState.serverConfig.isProxy();
                }
                // throws if the url is malformed
                URL urlobj = new URL(url);

                decode(34, encodedStrings[340], flagMask & 0x3c0);
                StringBuilder requestLog = new StringBuilder().append(decode(-encodedStrings[155], encodedStrings[315], 353)).append(url)
                        .append(decode(flagMask & 0x2f, encodedStrings[16], encodedStrings[16] | 0x64))
                        .append(jsonRequest.toString());
                String strResult = ResponseCodes.post(context, url,
                        jsonRequest.toString(), false, isProxy);

                // Taken after each completed post, so the reported latency spans from the start of
                // run to the last reply, including earlier failed attempts.
                lastTime = System.currentTimeMillis();

                // ResponseCodes keeps the status of the most recent post, so this must be read
                // right after post and before any other request.
                int responseCode = ResponseCodes.getLastResponseCode();
                decode(34, encodedStrings[340], flagMask & 0x3c0);
                StringBuilder responseLog = new StringBuilder().append(decode(encodedStrings[131], encodedStrings[315], 422))
                        .append(strResult)
                        .append(decode(30, encodedStrings[53] - 1, (encodedStrings[53] - 1) | 0x116)).append(responseCode);

                // Throws JSONException when the body is not a JSON object; the outer catch then
                // logs an error and response stays null, so saveResponse is skipped and serverCode
                // keeps its previous value.
                response = new JSONObject(strResult);

                if (HttpURLConnection.HTTP_OK == responseCode) {

                    Log.i(com.lordatra.smi.SmiSdk.TAG, decode(flagMask & 0x2f, encodedStrings[315], 270));

                    // Refreshes SdkState from stored preferences before the new values are parsed
                    // and persisted.
                    SdkState.loadConfig(PrefsProvider.getPreferences(context));
                    // Null strings and a pttl of -1 mean the field was absent;
                    // persistDiscoveryResponse skips those values.
                    String pn = null;
                    String pp = null;
                    String up = null;
                    String ph = null;
                    String po = null;
                    JSONObject pu = null;
                    long pttl = -1;
                    try {
                        // Five optional string fields are read from one nested object; a missing
                        // object or field leaves its local null.
                        if (response.has(decode(encodedStrings[53], -encodedStrings[29], 393))) {
                            JSONObject unmetered = response.getJSONObject(decode(encodedStrings[53], -encodedStrings[29], 393));
                            if (unmetered.has(decode(encodedStrings[212] - 1, -encodedStrings[164], 424)))
                                pn = unmetered.getString(decode(encodedStrings[212] - 1, -encodedStrings[164], 424));
                            if (unmetered.has(decode(-encodedStrings[221], flagMask & 0x15f, encodedStrings[54] - 1)))
                                pp = unmetered.getString(decode(-encodedStrings[221], flagMask & 0x15f, encodedStrings[54] - 1));
                            if (unmetered.has(decode(44, flagMask & 0x143, (flagMask & 0x143) | 0x132)))
                                up = unmetered.getString(decode(44, flagMask & 0x143, (flagMask & 0x143) | 0x132));
                            if (unmetered.has(decode(-encodedStrings[221], encodedStrings[219], 447)))
                                ph = unmetered.getString(decode(-encodedStrings[221], encodedStrings[219], 447));
                            if (unmetered.has(decode(encodedStrings[53] - 1, encodedStrings[56], 278)))
                                po = unmetered.getString(decode(encodedStrings[53] - 1, encodedStrings[56], 278));
                        }

                        // serverConfig is always replaced: built from the nested object when
                        // present, otherwise a default instance.
                        if (response.has(decode(-encodedStrings[221], encodedStrings[163], encodedStrings[163] | 0xb0))) {
                            pu = response.getJSONObject(decode(-encodedStrings[221], encodedStrings[163], encodedStrings[163] | 0xb0));
                            SdkState.serverConfig = new ServerConfig(pu);
                        } else {
                            SdkState.serverConfig = new ServerConfig();
                        }

                        // The value is a count of minutes; persistDiscoveryResponse turns it into
                        // an absolute expiry time.
                        if (response.has(decode(-encodedStrings[221], encodedStrings[430], flagMask & 0x39f))) {
                            pttl = response.getLong(decode(-encodedStrings[221], encodedStrings[430], flagMask & 0x39f));
                        }

                        if (response.has(decode(encodedStrings[212], encodedStrings[38], 376))) {
                            JSONObject status = response.getJSONObject(decode(encodedStrings[212], encodedStrings[38], 376));
                            // getBoolean throws when the status object lacks the key, which lands
                            // in the catch below with the earlier fields already filled.
                            enabled = status.getBoolean(decode(-encodedStrings[221], flagMask & 0x15f, encodedStrings[54] - 1));
                        }

                        Log.i(com.lordatra.smi.SmiSdk.TAG, decode(30, encodedStrings[315], 444));

                    } catch (JSONException e) {
                        // The parse can fail partway through, so serverConfig is made non-null
                        // here for later URL resolution, and whatever fields were read before the
                        // failure are still persisted below.
                        if (SdkState.serverConfig == null)
                            SdkState.serverConfig = new ServerConfig();
                        Properties properties = new Properties();
                        properties.put(decode(encodedStrings[129], encodedStrings[163], 259), e.getMessage() != null ? e.getMessage() : e.getClass());
                        properties.put(decode(encodedStrings[212] - 1, -encodedStrings[29], 395), Strings.nameOf(DiscoveryStatus.ERROR));
                        AppLog.trackEvent(Strings.nameOf(EventType.DISCOVERY), properties);

                        decode(34, encodedStrings[340], flagMask & 0x3c0);
                        decode(encodedStrings[45], encodedStrings[315], 514);
                    }
                    // Runs whether or not parsing failed, so a partial reply still overwrites the
                    // stored config.
                    persistDiscoveryResponse(pn, pp, up, ph, po, pttl, pu);
                    SdkState.state = 1;
                    Properties properties = new Properties();
                    properties.put(decode(encodedStrings[212] - 1, -encodedStrings[29], 395), Strings.nameOf(DiscoveryStatus.SUCCESS));
                    AppLog.trackEvent(Strings.nameOf(EventType.DISCOVERY), properties);

                    Log.i(com.lordatra.smi.SmiSdk.TAG, decode(-encodedStrings[220], encodedStrings[315], flagMask & 0x3ab));
                    // Leaving here also skips saveResponse and the failure event below, so a 200
                    // reply never stores an error code or updates serverCode.
                    break;

                } else {
                    // A non-200 status does not end the loop by itself; the server code read by
                    // saveResponse decides that.
                    SdkState.state = 0;
                    Log.i(com.lordatra.smi.SmiSdk.TAG, decode(encodedStrings[53] - 1, encodedStrings[315], 174));
                }
            } catch (Exception e) {
                SdkState.state = 0;
                Properties properties = new Properties();
                properties.put(decode(encodedStrings[129], encodedStrings[163], 259), e.getMessage() != null ? e.getMessage() : e.getClass());
                properties.put(decode(encodedStrings[212] - 1, -encodedStrings[29], 395), Strings.nameOf(DiscoveryStatus.ERROR));
                AppLog.trackEvent(Strings.nameOf(EventType.DISCOVERY), properties);
            
                decode(34, encodedStrings[340], flagMask & 0x3c0);
                decode(encodedStrings[131], encodedStrings[315], encodedStrings[28] + 1);
            }
                         
            // Only reached with a parsed non-200 body; the whole body becomes the failure event's
            // detail.
            if (response != null) {
                saveResponse(response);
                Properties properties = new Properties();
                properties.put(decode(encodedStrings[129], encodedStrings[163], 259), response.toString());
                properties.put(decode(encodedStrings[212] - 1, -encodedStrings[29], 395), Strings.nameOf(DiscoveryStatus.FAILURE));
                AppLog.trackEvent(Strings.nameOf(EventType.DISCOVERY), properties);
            }

            // Retries on server codes 999, 1000 and -1, and on -2, which is the initial value
            // meaning no code was ever read. For example, a reply whose code is 500 sets
            // serverCode to 500 and stops after one attempt. Because serverCode is a field, a code
            // from an earlier reply persists when a later reply lacks one.
            if (999 == serverCode
                    || 1000 == serverCode
                    || -1 == serverCode
                    || -2 == serverCode) {
                attempt++;
                continue;
            } else {
                break;
            }
        } // while attempt

		// Reports only when a post completed; with lastTime still 0 the difference is negative and
		// nothing is reported.
		if ((lastTime - fromTime) > 0)
			AlarmScheduler.getInstance().reportLatency(lastTime - fromTime);
	}

    /**
     * Reads the server code and message from a reply, then stores the HTTP status, the server code
     * and the message in preferences when the last HTTP status was not 200.
     */
    @SuppressLint("NewApi")
    private void saveResponse(JSONObject response)
    {

        String message = null;
        try {
            if (response.has(decode(-encodedStrings[221], encodedStrings[56], encodedStrings[131]))) {
                // Updating the field here is what feeds the retry test in run.
                serverCode = response.getInt(decode(-encodedStrings[221], encodedStrings[56], encodedStrings[131]));
                Log.i(com.lordatra.smi.SmiSdk.TAG, decode(encodedStrings[340], encodedStrings[315], 362) + serverCode);
            }
            if (response.has(decode(44, encodedStrings[56], encodedStrings[9])))
                message = response.getString(decode(44, encodedStrings[56], encodedStrings[9]));
        } catch (JSONException e) {
            decode(34, encodedStrings[340], flagMask & 0x3c0);
            decode(encodedStrings[45], encodedStrings[315], 514);
        }

        SharedPreferences prefs = PrefsProvider.getPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();

        int responseCode = ResponseCodes.getLastResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
            edit.putInt(decode(encodedStrings[53] - 1, encodedStrings[417], 522), responseCode);

            // -2 is the unset marker, so no server code is written until a reply has carried one.
            if (-2 != serverCode)
                edit.putInt(decode(34, encodedStrings[417], encodedStrings[154]), serverCode);
            if (null != message)
                edit.putString(decode(-encodedStrings[220], encodedStrings[417], 330), message);

            // Loads config from preferences before the editor is applied, so it sees the values as
            // they were before this call.
            SdkState.loadConfig(prefs);
            edit.apply();
            // apply queues an asynchronous write; commit writes synchronously, so the values are
            // on disk when the method returns.
            edit.commit();

            decode(34, encodedStrings[340], flagMask & 0x3c0);
            decode(encodedStrings[16], encodedStrings[315], flagMask);
        }
    }

    /**
     * Stores the same error keys as saveResponse, but takes the message from the caller and uses
     * serverCode as already set.
     */
    private void saveMessage(String message) {

        SharedPreferences prefs = PrefsProvider
                .getPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();

        int responseCode = ResponseCodes.getLastResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
            edit.putInt(decode(encodedStrings[53] - 1, encodedStrings[417], 522), responseCode);

            if (-2 != serverCode)
                edit.putInt(decode(34, encodedStrings[417], encodedStrings[154]), serverCode);
            if (null != message)
                edit.putString(decode(-encodedStrings[220], encodedStrings[417], 330), message);

            SdkState.loadConfig(prefs);
            edit.apply();
            edit.commit();

            decode(34, encodedStrings[340], flagMask & 0x3c0);
            decode(encodedStrings[16], encodedStrings[315], flagMask);
        }
    }

    /**
     * Parses a discovery reply and persists it exactly as run does on HTTP 200, but sets neither
     * SdkState.state nor a success event.
     */
    @SuppressLint("NewApi")
    private void handleResponse(JSONObject response) {

        String pn = null, pp = null, up = null, ph = null, po = null;
        JSONObject pu = null;
        long pttl = -1;
        try {
            if (response.has(decode(encodedStrings[53], -encodedStrings[29], 393))) {
                JSONObject unmetered = response.getJSONObject(decode(encodedStrings[53], -encodedStrings[29], 393));
                if (unmetered.has(decode(encodedStrings[212] - 1, -encodedStrings[164], 424)))
                    pn = unmetered.getString(decode(encodedStrings[212] - 1, -encodedStrings[164], 424));
                if (unmetered.has(decode(-encodedStrings[221], flagMask & 0x15f, encodedStrings[54] - 1)))
                    pp = unmetered.getString(decode(-encodedStrings[221], flagMask & 0x15f, encodedStrings[54] - 1));
                if (unmetered.has(decode(44, flagMask & 0x143, (flagMask & 0x143) | 0x132)))
                    up = unmetered.getString(decode(44, flagMask & 0x143, (flagMask & 0x143) | 0x132));
                if (unmetered.has(decode(-encodedStrings[221], encodedStrings[219], 447)))
                    ph = unmetered.getString(decode(-encodedStrings[221], encodedStrings[219], 447));
                if (unmetered.has(decode(encodedStrings[53] - 1, encodedStrings[56], 278)))
                    po = unmetered.getString(decode(encodedStrings[53] - 1, encodedStrings[56], 278));
            }

            if (response.has(decode(-encodedStrings[221], encodedStrings[163], encodedStrings[163] | 0xb0))) {
                pu = response.getJSONObject(decode(-encodedStrings[221], encodedStrings[163], encodedStrings[163] | 0xb0));
                SdkState.serverConfig = new ServerConfig(pu);
            } else {
                SdkState.serverConfig = new ServerConfig();
            }

            if (response.has(decode(-encodedStrings[221], encodedStrings[430], flagMask & 0x39f))) {
                pttl = response.getLong(decode(-encodedStrings[221], encodedStrings[430], flagMask & 0x39f));
            }

            if (response.has(decode(encodedStrings[212], encodedStrings[38], 376))) {
                JSONObject status = response.getJSONObject(decode(encodedStrings[212], encodedStrings[38], 376));
                enabled = status.getBoolean(decode(-encodedStrings[221], flagMask & 0x15f, encodedStrings[54] - 1));
            }
            Log.i(com.lordatra.smi.SmiSdk.TAG, decode(30, encodedStrings[315], 444));

        } catch (JSONException e) {
            if (SdkState.serverConfig == null)
                SdkState.serverConfig = new ServerConfig();
            Properties properties = new Properties();
            properties.put(decode(encodedStrings[129], encodedStrings[163], 259), e.getMessage() != null ? e.getMessage() : e.getClass());
            properties.put(decode(encodedStrings[212] - 1, -encodedStrings[29], 395), Strings.nameOf(DiscoveryStatus.ERROR));
            AppLog.trackEvent(Strings.nameOf(EventType.DISCOVERY), properties);

            decode(34, encodedStrings[340], flagMask & 0x3c0);
            decode(encodedStrings[45], encodedStrings[315], 514);
        }
        persistDiscoveryResponse(pn, pp, up, ph, po, pttl, pu);
    }

    // ************************************
    // Private Methods
    // ************************************

    private void persistDiscoveryResponse(String pn, String pp, String up, String ph,
                                  String po, long pttl, JSONObject pu) {

        SharedPreferences prefs = PrefsProvider.getPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();

        SdkState.savedConfig = null;
        SdkState.savedConfig = new SavedConfig(pn, pp, up, ph, po, pttl);

        try {
            // One Crypter, built from a fixed decoded key, encrypts every string field; the
            // trimmed value is encrypted, but the length test uses the untrimmed length.
            Crypter crypt = new Crypter(decode(flagMask & 0x28, encodedStrings[38], encodedStrings[38] | 0x18b));
            // A string is stored only when it is longer than 8 characters; shorter or null values
            // leave any earlier stored value in place.
            if (pn != null && pn.length() > 8)
                edit.putString(decode(encodedStrings[212] - 1, -encodedStrings[164], 424), crypt.encrypt(pn.trim()));
            if (pp != null && pp.length() > 8)
                edit.putString(decode(-encodedStrings[221], flagMask & 0x15f, encodedStrings[54] - 1), crypt.encrypt(pp.trim()));
            if (up != null && up.length() > 8)
                edit.putString(decode(44, flagMask & 0x143, (flagMask & 0x143) | 0x132), crypt.encrypt(up.trim()));
            if (ph != null && ph.length() > 8)
                edit.putString(decode(-encodedStrings[221], encodedStrings[219], 447), crypt.encrypt(ph.trim()));
            if (po != null && po.length() > 8)
                edit.putString(decode(encodedStrings[53] - 1, encodedStrings[56], 278), crypt.encrypt(po.trim()));
            // pttl -1 writes nothing; 0 is stored as 0 with no alarm. A positive count of minutes
            // becomes an epoch time: pttl 60 at now = 1,000,000 ms gives 1,000,000 + 3,600,000 =
            // 4,600,000, which is stored and passed to scheduleAlarm. Very large values wrap,
            // since long arithmetic is not checked.
            if (pttl != -1) {
                if (0 == pttl)
                    edit.putLong(decode(-encodedStrings[221], encodedStrings[430], flagMask & 0x39f), pttl);
                else {
                    pttl = System.currentTimeMillis() + pttl * 60 * 1000;
                    edit.putLong(decode(-encodedStrings[221], encodedStrings[430], flagMask & 0x39f), pttl);
                    scheduleAlarm(pttl);
                }

            }
            if(pu != null)
                edit.putString(decode(-encodedStrings[221], encodedStrings[163], encodedStrings[163] | 0xb0), pu.toString());
        } catch (Exception e) {
            decode(34, encodedStrings[340], flagMask & 0x3c0);
            e.getMessage();
        }
        // Removes the HTTP status and server code keys that saveResponse writes; the message key
        // is left as it is.
        if (prefs.contains(decode(encodedStrings[53] - 1, encodedStrings[417], 522)))
            edit.remove(decode(encodedStrings[53] - 1, encodedStrings[417], 522));
        if (prefs.contains(decode(34, encodedStrings[417], encodedStrings[154])))
            edit.remove(decode(34, encodedStrings[417], encodedStrings[154]));
        edit.apply();
        edit.commit();

        Log.i(com.lordatra.smi.SmiSdk.TAG, decode(encodedStrings[340], encodedStrings[315], 472));
    }

	/**
	 * Returns null unless a telephony service exists and the operator code passes the same test as
	 * isValidOperator; otherwise returns an object with the normalized operator name, the
	 * reformatted operator code, the package name and the Android ID.
	 */
	private JSONObject buildSimInfo() throws JSONException {

        TelephonyManager telephony = (TelephonyManager) context.getSystemService(decode(44, encodedStrings[430], 178));
        String service = null;
        String sim = null;
        if (telephony != null) {
            service = telephony.getSimOperatorName();
            sim = telephony.getSimOperator();
        }
        JSONObject jsonSimInfo = null;

        // The operator code must be longer than 4 characters, and the part after its first three
        // characters must not equal a fixed decoded value.
        if (!(sim == null || sim.length() <= 4 || sim.substring(3).equals(decode(encodedStrings[212], encodedStrings[25], 523)))) {
            try {
                // The part after the first three characters is parsed as an integer, so leading
                // zeros drop: for "310026", the prefix "310", a decoded separator and 26 form the
                // new value. If parsing fails, sim keeps its raw value.
                int mnc = Integer.parseInt(sim.substring(3));
                sim = sim.substring(0, 3) + decode(flagMask & 0x38, encodedStrings[37], 444) + mnc;
            } catch (NumberFormatException e) {
                decode(34, encodedStrings[340], flagMask & 0x3c0);
                decode(encodedStrings[54] + 1, encodedStrings[163], 300);
            }
            // The name is lowercased before matching, so the substrings in normalizeOperator are
            // matched against lowercase text.
            String network = normalizeOperator(service.toLowerCase());
            jsonSimInfo = new JSONObject();

            jsonSimInfo.put(decode(encodedStrings[212], -encodedStrings[164], encodedStrings[148]), network);
            jsonSimInfo.put(decode(encodedStrings[129] + 1, encodedStrings[163], encodedStrings[129] + 1), sim);
            jsonSimInfo.put(decode(44, flagMask & 0x143, (flagMask & 0x143) | 0x136), context.getPackageName());

            String androidId = Settings.Secure.getString(context.getContentResolver(), decode(encodedStrings[340], flagMask & 0x143, encodedStrings[43]));
            jsonSimInfo.put(decode(encodedStrings[212] - 1, flagMask & 0x15f, 426), androidId);
        }
		return jsonSimInfo;
	}

    /**
     * Maps a name to a canonical value from the first branch whose substring it contains; branch
     * order matters when a name contains several. Null becomes empty, and a name matching no
     * branch is returned unchanged. The sixth branch tests one substring but returns a different
     * decoded value.
     */
    private static String normalizeOperator(String network) {
        if (network == null)
            network = "";
        else if (network.contains(decode(encodedStrings[129] + 1, flagMask & 0x143, (flagMask & 0x143) | 0x84)))
            network = decode(encodedStrings[129] + 1, flagMask & 0x143, (flagMask & 0x143) | 0x84);
        else if (network.contains(decode(encodedStrings[53], -encodedStrings[57], encodedStrings[16])))
            network = decode(encodedStrings[53], -encodedStrings[57], encodedStrings[16]);
        else if (network.contains(decode(-encodedStrings[221], encodedStrings[2], encodedStrings[2] | 0x104)))
            network = decode(-encodedStrings[221], encodedStrings[2], encodedStrings[2] | 0x104);
        else if (network.contains(decode(encodedStrings[53], encodedStrings[219], encodedStrings[415] + 1)))
            network = decode(encodedStrings[53], encodedStrings[219], encodedStrings[415] + 1);
        else if (network.contains(decode(encodedStrings[129] + 1, flagMask & 0x143, 166)))
            network = decode(encodedStrings[129] + 1, flagMask & 0x143, 166);
        else if (network.contains(decode(encodedStrings[129] + 1, encodedStrings[38], flagMask + 5)))
            network = decode(encodedStrings[340], -encodedStrings[91], 109);
        else if (network.contains(decode(encodedStrings[212] - 1, flagMask & 0x143, (flagMask & 0x143) | 0x12e))
                || network.contains(decode(-encodedStrings[221], flagMask & 0x143, (flagMask & 0x143) | 0x12c))
                || network.contains(decode(-encodedStrings[221], flagMask & 0x143, encodedStrings[212] - 1)))
            network = decode(encodedStrings[212] - 1, flagMask & 0x143, (flagMask & 0x143) | 0x12e);
        return network;
    }

    /**
     * The same test buildSimInfo applies inline: not null, longer than 4 characters, and a suffix
     * after three characters that differs from the fixed decoded value.
     */
    private static boolean isValidOperator(String sim) {
        return !(sim == null || sim.length() <= 4 || sim.substring(3).equals(decode(encodedStrings[212], encodedStrings[25], 523)));
    }

    // Schedule alarm for when the discovery ttl expires
    private void scheduleAlarm(long timeToTrigger) {

        // Each field is copied from updateTime into a calendar in the same default time zone, so
        // the trigger time matches timeToTrigger.
        Calendar updateTime = new GregorianCalendar();
        updateTime.setTimeInMillis(timeToTrigger);

        Calendar alarmStartTime = new GregorianCalendar();
        alarmStartTime.set(Calendar.YEAR, updateTime.get(Calendar.YEAR));
        alarmStartTime.set(Calendar.HOUR_OF_DAY, updateTime.get(Calendar.HOUR_OF_DAY));
        alarmStartTime.set(Calendar.MINUTE, updateTime.get(Calendar.MINUTE));
        alarmStartTime.set(Calendar.SECOND, updateTime.get(Calendar.SECOND));
        alarmStartTime.set(Calendar.MILLISECOND, updateTime.get(Calendar.MILLISECOND));
        alarmStartTime.set(Calendar.DAY_OF_MONTH, updateTime.get(Calendar.DAY_OF_MONTH));
        alarmStartTime.set(Calendar.MONTH, updateTime.get(Calendar.MONTH));

        Intent intent = new Intent(context, NetworkChangeReceiver.class);
        intent.setAction(decode(encodedStrings[154], encodedStrings[430], 386));
        // The fixed request code with FLAG_CANCEL_CURRENT cancels any pending intent matching this
        // one, so only the latest expiry alarm remains.
        PendingIntent sender = PendingIntent.getBroadcast(
                context, 12345, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Get the AlarmManager service
        AlarmManager am = (AlarmManager) context.getSystemService(decode(44, flagMask & 0x143, encodedStrings[40]));
        // RTC fires at wall-clock time but does not wake a sleeping device; the broadcast reaches
        // NetworkChangeReceiver with the decoded action.
        am.set(AlarmManager.RTC, alarmStartTime.getTimeInMillis(), sender);
    }

    // Rebuilds a string from the delta-encoded table
    private static String decode(int lengthOffset, int seed, int indexOffset) {
        int length = 49 - lengthOffset;
        byte[] table = DiscoveryThread.encodedStrings;
        int current = seed + 32;
        int start = 527 - indexOffset;
        byte[] out = new byte[length];
        int pos;
        int count;
        if (table == null) {
            pos = start;
            pos++;
            current = -length + start - 1;
            count = 0;
        } else {
            pos = start;
            count = 0;
        }
        while (true) {
            int next = count + 1;
            // The byte is written before the length test, so a length of 1 returns after the seed
            // byte without reading the table.
            out[count] = (byte) current;
            if (next == length) {
                // The hibyte constructor puts each byte into the low half of a char with a zero
                // high half.
                return new String(out, 0);
            }
            byte delta = table[pos];
            pos++;
            current = -delta + current - 1;
            count = next;
        }
    }
}
