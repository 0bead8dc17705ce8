package br.com.quadevo.mdm.libs.android.core.http;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import br.com.quadevo.mdm.libs.android.core.Constants;
import br.com.quadevo.mdm.libs.android.core.LogHandler;
import br.com.quadevo.mdm.libs.android.core.MDMConfig;
import br.com.quadevo.mdm.libs.android.core.MDMCore;
import br.com.quadevo.mdm.libs.android.core.Util;
import br.com.quadevo.mdm.libs.android.core.models.MDMUser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Handles sending data to the server.
 */
public final class HttpRequest {

    /**
     * Tries to send the provided data to the provided destination using the provided method.
     *
     * @param json            The data to be sent to the backend
     * @param destinationUrl The destination URL to send the data to
     * @param method         The method to send the data
     * @param context        Application context
     * @return Returns the response body, or null if every attempt fails.
     */
    public static String send(String json, String destinationUrl, String method, Context context) {
        // A configured attempt count of zero or less means no request is made and null is
        // returned.
        String response = null;
        String line;

        //Tries to send data a configured number of times.
        for (int cont = 0; cont < MDMConfig.getAttemptsToSendQueueItem(context); cont++) {
            if (MDMCore.isInDebugMode()) {
                Log.v("MDM/" + "send", String.format("Sending %s to %s using method %s",
                        json, destinationUrl, method));
            }
            try {
                URL u = new URL(destinationUrl);
                HttpURLConnection httpCon = (HttpURLConnection) u.openConnection();
                httpCon.setDoOutput(true);
                httpCon.setDoInput(true);
                httpCon.setUseCaches(false);
                httpCon.setRequestProperty("Content-Type", "application/json");
                httpCon.setRequestProperty("Accept", "application/json");
                // Called before any output is requested, because request properties and method can
                // no longer be changed once the connection is open.
                httpCon.setRequestMethod(method.toUpperCase(Locale.getDefault()));

                // These headers must be set before getOutputStream, which opens the connection.
                httpCon = setIdentificationHeaders(httpCon, context);
                OutputStream os = httpCon.getOutputStream();
                OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
                osw.write(json);
                osw.flush();
                osw.close();
                os.close();  //don't forget to close the OutputStream
                // For a 4xx or 5xx status getInputStream throws IOException, so those responses go
                // to the catch and the request is retried.
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(httpCon.getInputStream(), "UTF-8")
                );
                StringBuilder responseSB = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    responseSB.append(line);
                }
                br.close();

                if (MDMCore.isInDebugMode()) {
                    LogHandler.logHttpRequestToFile(String.format("%s %s\nCode:%s\neuid:%s\nRequest: %s\nResponse: %s",
                            method, destinationUrl, httpCon.getResponseCode(), httpCon.getRequestProperty("euid"), json, responseSB.toString()), context);
                }
                // The only success path is status 200 with the body read. Any other status is
                // logged and retried.
                if (httpCon.getResponseCode() != Constants.HTTP_STATUS_OK) {
                    Log.e("MDM/" + "send", "Error trying to send data:" +
                            String.format(" Response error code: %s.", httpCon.getResponseCode()) +
                            String.format(" Response: %s.", httpCon.getContent()));
                    throw new Exception("Error trying to send data");
                }
                if (MDMCore.isInDebugMode()) {
                    Log.v("MDM/" + "send", String.format("Response: %s", responseSB.toString()));
                }
                response = responseSB.toString();

                // Returning here stops the retries after the first success.
                return response;
            } catch (Exception e) {
                Log.e("MDM/" + "send", "Error requesting data to remote server: ", e);
            }

        }
        // Reached only after every attempt fails, so this is always null.
        return response;
    }

    /**
     * Tries to send the provided data to the provided destination using the provided method.
     *
     * @param json           The data to be sent to the backend
     * @param destinationUrl The destination URL to send the data to
     * @param method         The method to send the data
     * @return Returns the response body, or null if every attempt fails.
     */
    public static String send(String json, String destinationUrl, String method) {
        // Same as the context overload but without identification headers or file logging, and
        // with a fixed three attempts.
        String response = null;
        String line;

        //Tries to send data up to three times.
        for (int cont = 0; cont < Constants.MAX_TRIES_REQUEST_MAX_TIMES; cont++) {
            if (MDMCore.isInDebugMode()) {
                Log.v("MDM/" + "send", String.format("Sending %s to %s using method %s",
                        json, destinationUrl, method));
            }
            try {
                URL u = new URL(destinationUrl);
                HttpURLConnection httpCon = (HttpURLConnection) u.openConnection();
                httpCon.setDoOutput(true);
                httpCon.setDoInput(true);
                httpCon.setUseCaches(false);
                httpCon.setRequestProperty("Content-Type", "application/json");
                httpCon.setRequestProperty("Accept", "application/json");
                httpCon.setRequestMethod(method.toUpperCase(Locale.getDefault()));

                OutputStream os = httpCon.getOutputStream();
                OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
                osw.write(json);
                osw.flush();
                osw.close();
                os.close();  //don't forget to close the OutputStream
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(httpCon.getInputStream(), "UTF-8")
                );
                StringBuilder responseSB = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    responseSB.append(line);
                }
                br.close();


                if (httpCon.getResponseCode() != Constants.HTTP_STATUS_OK) {
                    Log.e("MDM/" + "send", "Error trying to send data:" +
                            String.format(" Response error code: %s.", httpCon.getResponseCode()) +
                            String.format(" Response: %s.", httpCon.getContent()));
                    throw new Exception("Error trying to send data");
                }
                if (MDMCore.isInDebugMode()) {
                    Log.v("MDM/" + "send", String.format("Response: %s", responseSB.toString()));
                }
                response = responseSB.toString();

                return response;
            } catch (Exception e) {
                Log.e("MDM/" + "send", "Error requesting data to remote server: ", e);
            }

        }
        return response;
    }

    /**
     * Tries to send the provided destination using get.
     *
     * @param destinationUrl The destination URL to send the data to
     * @param context        Application context
     * @return Returns the response body, or null on error.
     */
    public static String send(String destinationUrl, Context context) {
        // This is a plain GET with no retries. Only IOException is caught, and the connection is
        // always disconnected.
        HttpURLConnection urlConnection = null;
        String response = null;
        try {
            URL u = new URL(destinationUrl);
            urlConnection = (HttpURLConnection) u.openConnection();
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            response = Util.convertInputStreamToString(in);
        } catch (IOException e) {
            Log.e("MDM/" + "send", "Error requesting data to remote server: ", e);
        } finally {
            // Logged in finally, so a failed request is recorded with a null response.
            if (MDMCore.isInDebugMode()) {
                LogHandler.logHttpRequestToFile(String.format("GET %s\nResponse: %s", destinationUrl, response), context);
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return response;
    }

    /**
     * Set headers euid, puid, exid, apid, cuid, os, osv and dev parameters
     *
     * @param httpCon   The http connection
     * @param context   App context
     */
    private static HttpURLConnection setIdentificationHeaders(HttpURLConnection httpCon, Context context) {
        // With no stored user no headers are added. Any exception is logged and the unchanged
        // connection is returned, so sending still goes ahead.
        try {
            MDMUser mdmUser = MDMCore.getUser(context.getApplicationContext());
            if (mdmUser != null) {
                httpCon.setRequestProperty("euid", mdmUser.getEuid());
                httpCon.setRequestProperty("puid", mdmUser.getPuid());
                httpCon.setRequestProperty("exid", mdmUser.getExternalId());
                httpCon.setRequestProperty("apid", mdmUser.getAppId());
                httpCon.setRequestProperty("cuid", mdmUser.getPublisherId());
                httpCon.setRequestProperty("os", "android");
                httpCon.setRequestProperty("osv", Build.VERSION.RELEASE);
                httpCon.setRequestProperty("dev", mdmUser.getPhoneModel());
            }

        } catch (Exception e) {
            LogHandler.logException(new Throwable("Could not add identification headers to http request.",e), "mdm-core", Log.INFO);
        }
        return httpCon;
    }

}
