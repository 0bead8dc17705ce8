/*
 * Finds which packages from a server-supplied list are installed on the device and queues that
 * list for upload, gated by a consent flag kept in SharedPreferences. askPermission or
 * askPermissionCustom shows a dialog whose positive button saves consent and calls start. start
 * does nothing without saved consent; otherwise it asks the backend through MDMCore, and on a true
 * answer refreshes the cached package list when it is missing or older than the configured number
 * of days. Each refresh then checks the listed packages with PackageManager, and the static
 * currentApps field carries the fetched list into that check.
 */
package br.com.quadevo.mdm.libs.android.appbehavior;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import br.com.quadevo.mdm.libs.android.appbehavior.models.MDMUserApp;
import br.com.quadevo.mdm.libs.android.appbehavior.models.MDMUserApps;
import br.com.quadevo.mdm.libs.android.core.Constants;
import br.com.quadevo.mdm.libs.android.core.LogHandler;
import br.com.quadevo.mdm.libs.android.core.MDMConfig;
import br.com.quadevo.mdm.libs.android.core.MDMCore;
import br.com.quadevo.mdm.libs.android.core.Queue;
import br.com.quadevo.mdm.libs.android.core.Util;
import br.com.quadevo.mdm.libs.android.core.database.Database;
import br.com.quadevo.mdm.libs.android.core.http.HttpRequest;
import br.com.quadevo.mdm.libs.android.core.http.PermissionResponse;
import br.com.quadevo.mdm.libs.android.core.models.MDMAudience;
import br.com.quadevo.mdm.libs.android.core.receivers.QueueReceiver;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MDMAppBehavior {

    public static final String MODULE_NAME = "mdm-appbehavior";

    private static List<MDMAudience> audiences;
    /**
     * List from the latest fetch, or from the database when the check finds it empty; shared
     * between getLastApps and checkForInstalledApps.
     */
    private static MDMUserApps currentApps;


    private MDMAppBehavior() { }

    public static void start(final Context applicationContext) {

        // The dialog's positive button calls start again right after saving consent, so this check
        // passes on that path.
        if(MDMAppBehavior.hasPermissionToRun(applicationContext)){
            MDMAppBehavior.audiences = new ArrayList<>();

            MDMCore.askBackendPermissionToStartService(applicationContext, new PermissionResponse() {
                @Override
                public void onFinished(Boolean canRun) {
                    // Only a true answer from the backend leads to the package refresh.
                    if(canRun) {
                        initializeSegmentatedAudience(applicationContext);
                    }
                }
            });
        }
    }

    public static void askPermission(final Activity activity){
        askPermissionCustom(activity, MDMConfig.getTitlePermissionAppBehavior(activity),
                                        MDMConfig.getMessagePermissionAppBehavior(activity),
                                        MDMConfig.getPositivePermissionAppBehavior(activity),
                                        MDMConfig.getNegativePermissionAppBehavior(activity));
    }

    public static void askPermissionCustom(final Activity activity, String title, String message, String positiveButtonLabel, String negativeButtonLabel){

        try {
            // Neither back nor a touch outside closes the dialog, so the user must pick a button;
            // the negative one saves a refusal and does not start the module.
            final android.support.v7.app.AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(positiveButtonLabel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MDMAppBehavior.setPermission(activity.getApplicationContext(), true);
                            MDMAppBehavior.start(activity.getApplicationContext());
                        }
                    })
                    .setNegativeButton(negativeButtonLabel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MDMAppBehavior.setPermission(activity.getApplicationContext(), false);
                        }
                    })
                    .setCancelable(false)
                    .create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnShowListener( new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    // getButton returns the button only once the dialog is shown, hence setting
                    // the grey negative label in the show listener.
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
                }
            });
            dialog.show();
        }catch (Exception e){
            LogHandler.logException(e, MODULE_NAME, Log.INFO);
        }
    }

    /**
     * Checks if has permission
     * @param context
     * @return boolean
     */
    public static boolean hasPermissionToRun(Context context){
        // Defaults to false when the key was never written or reading preferences throws, so start
        // stays idle until consent is saved.
        boolean hasPermission = false;
        try {
            // This file and key must match the ones in setPermission.
            SharedPreferences sp = context.getSharedPreferences("MDMAppBehaviorPrefs", Context.MODE_PRIVATE);
            hasPermission = sp.getBoolean("MDMAppBehaviorPermission", false);

        }catch (Exception e){
            LogHandler.logException(e, MODULE_NAME, Log.INFO);
        }

        return hasPermission;
    }


    /**
     * Saves the permission
     * @param context
     * @param hasPermission
     */
    private static void setPermission(Context context, boolean hasPermission){
        try{
            SharedPreferences sp = context.getSharedPreferences("MDMAppBehaviorPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("MDMAppBehaviorPermission", hasPermission);
            // apply updates the in-memory preferences at once and writes to disk later, so the
            // start call that follows in the positive-button handler already reads true.
            editor.apply();
        }catch (Exception e){
            LogHandler.logException(e, MODULE_NAME, Log.INFO);
        }
    }


    private static void initializeSegmentatedAudience(Context applicationContext) {


        updateAppNamespaces(applicationContext);


    }

    private static void updateAppNamespaces(Context applicationContext) {

        // A null result means no list was ever stored, which forces a fetch.
        MDMUserApps local_apps = MDMUserApps.class.cast(Database.read(applicationContext, MDMUserApps.class));

        if(local_apps == null){
            getLastApps(applicationContext);
        }else{

            Date now = new Date();
            long diff = now.getTime() - local_apps.getUpdateDate().getTime();

            // Converts the configured days to milliseconds at 86,400,000 per day; with 7 days the
            // limit is 604,800,000, so a list saved 8 days ago is refetched while one saved 6 days
            // ago is kept and no installed-app check runs. The long literal keeps the product in
            // long arithmetic.
            long days_to_add = MDMConfig.getDaysToSendAppbehavior(applicationContext) * 86400000L;

            if(diff > days_to_add){
                getLastApps(applicationContext);
            }

        }
    }

    private static void getLastApps(Context context) {

        JSONObject response_json = null;
        try {
            // A null body or invalid JSON leaves response_json null, which the next block turns
            // into a logged failure.
            String json_string_response = HttpRequest.send(Constants.HANDS_APPS_ENDPOINT, context);
            if (json_string_response != null){
                response_json = new JSONObject(json_string_response);
            }
        }
        catch(JSONException e){
            Log.e("HANDS/getLastApps","API invalid response",e);
        }
        try{

            if(response_json == null) throw new Exception("Error tryng to get apps from remote JSON");

            // Expects an "android" array whose objects carry "key" and "value" strings; a missing
            // field throws JSONException, which skips the save below.
            JSONArray apps = (JSONArray) response_json.get("android");

            // Replaced before the loop, so a failure partway through leaves currentApps holding
            // only the entries read so far.
            MDMAppBehavior.currentApps = new MDMUserApps();

            MDMAppBehavior.currentApps.setUpdateDate(new Date());

            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                String key = app.getString("key");
                String val = app.getString("value");

                if(key != null && val != null){
                    try {
                        MDMAppBehavior.currentApps.getApps().add(new MDMUserApp(key, val));
                    }catch(Exception e){
                        Log.e("HANDS/getLastApps","Error tryng to save an app",e);
                    }
                }

            }

            // Stored with a fresh update date, which restarts the age check in
            // updateAppNamespaces.
            Database.save(context,MDMAppBehavior.currentApps, MDMUserApps.class);

        }catch (Exception e){
            Log.e("HANDS/getLastApps","Error trying to decode JSON response from app appbehavior endpoint", e);
        }

        // Runs after both success and failure, so a failed fetch still checks packages against
        // whatever currentApps or the database holds.
        checkForInstalledApps(context);
    }

    private static void checkForInstalledApps(Context context){

        // A user with a puid is required because the puid goes into the upload payload.
        if(MDMCore.getUser(context) != null && MDMCore.getUser(context).getPuid() != null){

            List<String> installed_apps = new ArrayList<>();

            // Falls back to the stored list when this run produced nothing, such as a null
            // response that left currentApps unset.
            if(MDMAppBehavior.currentApps == null || MDMAppBehavior.currentApps.getApps().size() == 0){
                MDMAppBehavior.currentApps = Database.read(context, MDMUserApps.class);
            }

            if(MDMAppBehavior.currentApps != null && MDMAppBehavior.currentApps.getApps() != null && MDMAppBehavior.currentApps.getApps().size() > 0){
                for(MDMUserApp ua : MDMAppBehavior.currentApps.getApps()){
                    if(MDMAppBehavior.isAppInstalled(context, ua.getNameSpace())){
                        installed_apps.add(ua.getNameSpace());
                    }
                }
            }

            if(installed_apps.size() > 0){

                JSONObject data = new JSONObject();
                try {
                    // Installed package names are joined with commas by Util.listToString, for
                    // example "a.b,c.d".
                    data.put("installed_apps", Util.listToString(installed_apps,","));
                    data.put("os", "android");
                    data.put("puid", MDMCore.getUser(context).getPuid());
                }
                catch (JSONException e){
                    Log.e("HANDS/checkForInstalled", "MDM::checkForInstalledApps Error during encoding json for checkForInstalledApps.", e);
                    return;
                }

                Date now = new Date();

                // The payload is queued as a POST stamped with the current time, then a broadcast
                // to QueueReceiver is sent; nothing is queued when none of the listed packages is
                // installed.
                Queue.enqueue(Constants.HANDS_INSTALLED_APPS_ENDPOINT, data.toString() , "POST", now, false, context);

                Intent service_intent = new Intent(context, QueueReceiver.class);
                context.getApplicationContext().sendBroadcast(service_intent);
            }

        }else{
            Log.e("HANDS/checkForInstalled", "MDM::checkForInstalledApps Is not possible verify installed apps without a PUID");
        }

    }

    private static boolean isAppInstalled(Context context, String NS){

        boolean isInstalled = false;

        if(context != null){
            PackageManager pm = context.getPackageManager();

            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // which leaves isInstalled false; any successful return counts as installed.
                pm.getPackageInfo(NS, PackageManager.GET_ACTIVITIES);

                isInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {

            }
        }

        return isInstalled;
    }

}
