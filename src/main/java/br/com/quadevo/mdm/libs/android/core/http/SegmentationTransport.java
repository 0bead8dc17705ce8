/*
 * Sends stored segmentation attributes and fixed identity attributes to the segmentation endpoint,
 * then stores the user id and audiences that come back and passes them to a listener. run first
 * asks the backend for permission. When it is granted, run loads the MDMDataStore, builds a body
 * from the user's ids and every stored attribute, and posts it. getResponseAndStoreInformation
 * writes the returned puid and audiences into the user, saves the user and replaces the data store
 * with an empty one. The user field is assigned inside run's callback and read by
 * getResponseAndStoreInformation, so that method depends on run having set it first.
 */
package br.com.quadevo.mdm.libs.android.core.http;

import android.content.Context;
import android.util.Log;

import br.com.quadevo.mdm.libs.android.core.Constants;
import br.com.quadevo.mdm.libs.android.core.MDMCore;
import br.com.quadevo.mdm.libs.android.core.MDMRunnable;
import br.com.quadevo.mdm.libs.android.core.database.Database;
import br.com.quadevo.mdm.libs.android.core.models.MDMAudience;
import br.com.quadevo.mdm.libs.android.core.models.MDMData;
import br.com.quadevo.mdm.libs.android.core.models.MDMDataStore;
import br.com.quadevo.mdm.libs.android.core.models.MDMUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for interacting with the backend for every Segmentation process item.
 */
public class SegmentationTransport extends MDMRunnable {

    //The specific class used to handle this transport
    private Transportable transportable;

    //The used context
    private Context context;

    //The user instance
    private MDMUser user;

    /**
     * SegmentationTransport constructor
     *
     * @param transportable The transportable component
     * @param context Application Context
     */
    public SegmentationTransport(Transportable transportable, Context context, String moduleName) {
        // moduleName is handed to MDMRunnable.
        super(moduleName);
        // May be null; every place that notifies it checks first.
        this.transportable = transportable;
        this.context = context;
    }

    /**
     * Converts the response string into json and stores the resulting information.
     *
     * @param in The data to be stored
     */
    private void getResponseAndStoreInformation(String in) {
        if (in != null) {
            try {
                JSONObject responseJson = new JSONObject(in);
                // The stored puid is replaced only when the response carries one.
                if (responseJson.has("puid")) {
                    user.setPuid(responseJson.getString("puid"));
                }

                if (responseJson.has("audiences") && responseJson.getJSONObject("audiences") != null) {
                    // Existing audiences are cleared first, so the response's set replaces them
                    // entirely rather than being merged.
                    user.setAudiences(null);
                    JSONObject jo = responseJson.getJSONObject("audiences");
                    Iterator<String> it = jo.keys();
                    while (it.hasNext()) {
                        String audienceName = it.next();
                        // Each value must be a JSON integer. Example: {"sports": 3} yields an
                        // audience named "sports" with value 3, dated now. A non-integer value
                        // throws ClassCastException, which the JSONException handler below does
                        // not catch.
                        MDMAudience audience = new MDMAudience((Integer) jo.get(audienceName), audienceName, new Date());
                        user.addAudience(audience);
                    }
                }

                // Saving is reached only after the whole response parsed. The data store is then
                // reset so attributes already sent are not sent again.
                Database.save(context, user, MDMUser.class);
                Database.save(context, new MDMDataStore(), MDMDataStore.class);

                if (MDMCore.isInDebugMode()) {
                    Log.d("MDM/" + "getResponseAndSto", String.format("Response: %s", responseJson));
                }
            } catch (JSONException e) {
                Log.e("MDM/" + "getResponseAndSto", "Error trying to decode json response", e);
            }
        }
    }

    @Override
    public void run() {

        MDMCore.askBackendPermissionToStartService(context, new PermissionResponse() {
            @Override
            public void onFinished(Boolean result) {
                // Without the backend's permission nothing is sent; the listener gets no audiences.
                if (!result) {
                    if (transportable != null) {
                        transportable.onFinished(new ArrayList<MDMAudience>());
                    }
                    // The listener still gets an empty list so it is always told the run ended.
                    return;
                }
                MDMDataStore data = Database.read(context, MDMDataStore.class);

                // A missing store, a null map or an empty map all lead to a request carrying only
                // the fixed attributes below.
                if (data == null || data.getData() == null || data.getData().size() <= 0) {
                    if (MDMCore.isInDebugMode()) {
                        Log.i("MDM/" + "SegmentationTran", "No data to send. Sending empty params (with IDFA).");
                    }
                    if (data == null) {
                        data = new MDMDataStore();
                    }

                    HashMap<String, MDMData> dataStoreMap = new HashMap<>();
                    // Giving the store an empty map lets the attribute loop below iterate without
                    // a null check.
                    data.setData(dataStoreMap);
                }

                user = MDMCore.getUser(context);

                // With no user, the listener is never notified.
                if (user == null) {
                    Log.e("MDM/" + "SegmentationTran", "User is not initialized correctly.");
                } else {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("puid", user.getPuid());
                        json.put("clientId", user.getClientId());
                        json.put("publisherId", user.getPublisherId());
                        json.put("apid", user.getAppId());


                        JSONArray attrs = new JSONArray();

                        // Each stored MDMData becomes one attribute, in the map's iteration order.
                        for (String key : data.getData().keySet()) {
                            MDMData d = data.getData().get(key);
                            JSONObject j = d.toJson();
                            attrs.put(j);
                        }

                        // Four fixed attributes follow the stored ones, each with key, value and
                        // encrypted set to false.
                        JSONObject extid = new JSONObject();
                        extid.put("key", "exid");
                        extid.put("value", MDMCore.getUser(context).getExternalId());
                        extid.put("encrypted", false);
                        attrs.put(extid);

                        JSONObject aaid = new JSONObject();
                        aaid.put("key", "idfa");
                        aaid.put("value", MDMCore.getAndroidAdvertisingId(context));
                        aaid.put("encrypted", false);
                        attrs.put(aaid);

                        JSONObject deviceModelId = new JSONObject();
                        deviceModelId.put("key", "device_model_id");
                        deviceModelId.put("value", user.getPhoneModel());
                        deviceModelId.put("encrypted", false);
                        attrs.put(deviceModelId);

                        JSONObject mobileOs = new JSONObject();
                        mobileOs.put("key", Constants.OS_MOBILE_KEY);
                        mobileOs.put("value", Constants.OS);
                        mobileOs.put("encrypted", false);
                        attrs.put(mobileOs);

                        json.put("attributes", attrs);


                        if (MDMCore.isInDebugMode()) {
                            Log.d("MDM/" + "SegmentationTran", String.format("Sending data %s", json.toString()));
                        }
                        // The context overload retries the configured number of times and adds
                        // identification headers.
                        String response = HttpRequest.send(json.toString(), Constants.HANDS_ENDPOINT, "POST", context);
                        // A null response (every attempt failed) or an empty one leaves the stored
                        // user and data store untouched.
                        if (response != null && !response.isEmpty()) {
                            getResponseAndStoreInformation(response);
                        }
                    } catch (JSONException e) {
                        Log.e("MDM/" + "SegmentationTran", "Error during JSON data convertion", e);
                    }

                    // Reached even after a JSONException. The listener gets the updated audiences
                    // if the response was stored, otherwise the ones the user already held.
                    if (transportable != null) {
                        if (user != null) {
                            transportable.onFinished(user.getAudiences());
                        } else {
                            transportable.onFinished(new ArrayList<MDMAudience>());
                        }
                    }
                }
            }
        });

    }
}
