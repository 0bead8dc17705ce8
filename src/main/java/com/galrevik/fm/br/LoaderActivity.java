/*
 * Splash screen that controls startup: it checks Play services and location permission, sets a
 * Brazilian Portuguese locale, fetches the country, then builds the menu list by chaining
 * AsyncTasks before opening the streaming screen. Each task reads a text file from the server host
 * on a background thread, then in onPostExecute adds MenuItems to lstMenuItems and starts the next
 * step, so the list and menuIndexInViewPager change only on the UI thread and in a fixed order.
 * Phones run videos, hangout, web apps, profile, external apps and about; tablets run hangout,
 * videos, profile and web apps. The finished list is stored in CCFMApplication for the next
 * screen.
 */
package com.galrevik.fm.br;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;

import bolts.AppLinks;

import com.galrevik.fm.CCFMApplication;
import com.galrevik.fm.CCFMServices;
import com.galrevik.fm.br.activities.LanguagesActivity;
import com.galrevik.fm.br.activities.StreamingActivity;
import com.galrevik.fm.br.activities.StreamingTabletActivity;
import com.galrevik.fm.br.utils.NetworkUtil;
import com.galrevik.fm.br.views.NoInternetConnectionDialog;
import com.galrevik.fm.br.views.OopsDialog;
import com.galrevik.fm.businesslayer.Country;
import com.galrevik.fm.businesslayer.Hangout;
import com.galrevik.fm.businesslayer.MenuItem;
import com.galrevik.fm.businesslayer.Webapp;
import com.galrevik.fm.tagmanager.ContainerHolderSingleton;
import com.crashlytics.android.Crashlytics;
import com.facebook.AppEventsLogger;
import com.facebook.AppLinkData;
import com.facebook.Settings;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoaderActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback
{

    /**
     * Set from the isTablet resource in callAppConfiguration; every later step branches on it, so
     * it must be set before GetMenuItems runs.
     */
    private boolean IS_TABLET = false;
    private Intent intentNextActivity;
    private Country cntCountry;
    private List<MenuItem> lstMenuItems;
    /**
     * Next ViewPager position to hand out; each positioned item takes the current value and then
     * increments it. External apps and the about item are given no position.
     */
    private int menuIndexInViewPager = 0;
    private static final String CONTAINER_ID = "GTM-XXXXXXX";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Crash reporting starts before the rest of setup, so failures in the later steps are
        // reported.
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_loader);

        // The permission path is the only route to callAppConfiguration and the menu chain; the
        // tag manager load below runs separately through its own callback.
        requestGeoTrackingPermissions();
        SetupTagManager();
        try {
            //clean cache file
            File cacheFile = new File(getPackageManager()
                    .getPackageInfo(getPackageName(), 0).applicationInfo.dataDir + "/app_webview");
            // The WebView data directory is deleted with a shell rm; any failure, whether in the
            // package lookup or in the process, is ignored and startup goes on.
            if (cacheFile.exists()) {
                String deleteCacheDir = "rm -r " + cacheFile.getAbsolutePath();
                Runtime run = Runtime.getRuntime();
                try {
                    run.exec(deleteCacheDir);
                } catch (IOException e) {

                }
            }
        } catch (Exception e){

        }

        Settings.sdkInitialize(this);
        // Fetches deferred app link data; the callback only logs, and the data it receives is not
        // kept.
        AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                Log.i("BR-FACEBOOK_DEEPLINK",  "onDeferredAppLinkDataFetched");
            }
        });
        // The returned target URL is not stored.
        AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
    }

    protected void callAppConfiguration()
    {   //tablet
        // On a tablet, configuration only starts once the screen is landscape.
        IS_TABLET = getResources().getBoolean(R.bool.isTablet);
        if(IS_TABLET)
        {
            // On a tablet, setup continues once the screen is landscape: at once when it already is,
            // else in the activity recreated by the orientation change.
            if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                SetupConfiguration();
        }
        else{
            SetupConfiguration();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // Stores the new intent so later getIntent calls see the latest launch; a null intent
        // keeps the old one.
        if (intent !=null){
            setIntent(intent);
        }
        super.onNewIntent(intent);
    }

    protected void requestGeoTrackingPermissions() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(getApplicationContext());
        // When Play services are missing, a resolvable error shows the system dialog with request
        // code 9000 and an unresolvable one shows nothing; in both cases configuration is not
        // started from here.
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                    9000).show();
            }
        }else{
            // The request is made only when neither fine nor coarse location is granted; having
            // either one goes straight to configuration.
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION},
                    200);
            }else{
                callAppConfiguration();
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Configuration continues only for request 200 when the first result, coarse location in
        // the requested order, is granted; a denial leaves the loader with no next step.
        if (200 == requestCode) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                callAppConfiguration();
        }
    }
    private void SetupConfiguration()
    {
        // With no connection, a dialog that cannot be cancelled is shown and the country is never
        // requested.
        if (NetworkUtil.getConnectivityStatus(this) == NetworkUtil.TYPE_NOT_CONNECTED)
        {
            NoInternetConnectionDialog noInternetConnectionDialog = new NoInternetConnectionDialog();
            noInternetConnectionDialog.setCancelable(false);
            noInternetConnectionDialog.show(getFragmentManager(), "");
        }
        else
        {
            GetCountry();
        }
    }
    private void setDefaultLanguage()
    {
        String LANGUAGE = "pt";
        String COUNTRY_LANGUAGE = "BR";
        Locale locale = new Locale(LANGUAGE, COUNTRY_LANGUAGE);
        Configuration config = new Configuration();
        config.locale = locale;
        // Applies pt-BR to this activity's resources, and the same codes are stored in
        // CCFMApplication for later screens.
        getResources().updateConfiguration(config, null);
        CCFMApplication.setCurrentLanguage(LANGUAGE);
        CCFMApplication.setCurrentCountryLanguage(COUNTRY_LANGUAGE);
    }
    private void ValidateCountry(Country cnt)
    {
        // Codes in the eight listed values go straight to streaming; any other code, including one
        // in different letter case, opens the language screen.
        if (!cnt.getCountry_code().equals("AR") && !cnt.getCountry_code().equals("CL") && !cnt.getCountry_code().equals("CO") && !cnt.getCountry_code().equals("CR") && !cnt.getCountry_code().equals("EC") && !cnt.getCountry_code().equals("MX") && !cnt.getCountry_code().equals("PE") && !cnt.getCountry_code().equals("VE"))
        {
            ShowLanguagesActivity();
        }
        else
        {
            ShowStreamingActivity();
        }
    }
    private void ShowStreamingActivity()
    {
        // Tablets get StreamingTabletActivity and phones get StreamingActivity, based on
        // IS_TABLET.
        intentNextActivity = new Intent(this, IS_TABLET ? StreamingTabletActivity.class : StreamingActivity.class);
        startActivity(intentNextActivity);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Finishing removes the loader from the back stack, so Back does not return to it.
        finish();
    }
    private void ShowLanguagesActivity()
    {
        intentNextActivity = new Intent(this, LanguagesActivity.class);
        startActivity(intentNextActivity);
        finish();
    }
    private void GetCountry()
    {
        // The locale is forced before the request, so strings read while the menu is built come
        // from the pt-BR resources.
        setDefaultLanguage();
        CCFMServices.GetCountry(this, new CCFMServices.IGetCountry() {
            @Override
            public void Success(Country country) {
                cntCountry = country;
                // A country id that parses to zero or less shows the error dialog; a non-numeric
                // id throws NumberFormatException inside this callback.
                if (Integer.parseInt(cntCountry.getCountry_id()) > 0) {
                    CCFMApplication.setCurrentCountry(cntCountry);
                    GetMenuItems(cntCountry);
                } else {
                    ShowOopsMessage();
                }
            }
            // A failure is ignored, so the loader stays on screen with no dialog.
            @Override
            public void Failed(String errorMessage) {

            }
        });
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }
    private void ShowOopsMessage()
    {
        OopsDialog oopsDialog = new OopsDialog();
        oopsDialog.setCancelable(false);
        oopsDialog.show(getFragmentManager(), "");
    }
    /**
     * Adds the fixed first items: on a phone, id 1 at position 0, id 2 at 1 and id 3 at 2; a
     * tablet skips id 3. It then starts the task chain, with videos first on phones and hangouts
     * first on tablets.
     */
    public void GetMenuItems(Country cntCountry) {
        lstMenuItems = new ArrayList<MenuItem>();
        MenuItem mi = new MenuItem(1, R.drawable.play, getString(R.string.al_aire));
        mi.setPosition(menuIndexInViewPager);
        lstMenuItems.add(mi);
        menuIndexInViewPager++;
        mi = new MenuItem(2, R.drawable.parrilla, getString(R.string.parrilla_de_programacion));
        mi.setPosition(menuIndexInViewPager);
        lstMenuItems.add(mi);
        menuIndexInViewPager++;
        if(!IS_TABLET){
            mi = new MenuItem(3, R.drawable.social, getString(R.string.unete_a_la_conversacion));
            mi.setPosition(menuIndexInViewPager);
            lstMenuItems.add(mi);
            menuIndexInViewPager++;
        }
        if (IS_TABLET)
        {
            GetHangouts gh = new GetHangouts();
            gh.execute();
        }
        else//phone
        {
            new GetVideos().execute();
        }
    }
    /**
     * The profile item, id 8, takes the next position; the chain then goes on to web apps on a
     * tablet or external apps on a phone.
     */
    private void addProfileMenuItem() {

        MenuItem menu = new MenuItem();
        menu.setID(8);
        menu.setDrawableId(R.drawable.user);
        menu.setText(getString(R.string.perfil));
        menu.setWebapp(false);
        menu.setPosition(menuIndexInViewPager);
        menuIndexInViewPager++;
        lstMenuItems.add(menu);
        if(IS_TABLET){
            GetWebApps v = new GetWebApps();
            v.execute();
        }else{
            new GetExternalApps().execute();
        }
    }
    /**
     * Returns true only when the current time is strictly between the two instants; unparsable or
     * null input returns false. Parsing uses the device time zone and default locale and is
     * lenient, so out-of-range fields roll over into the next unit.
     */
    public boolean IsValidDate(String strStartDate, String strEndDate)
    {
        boolean bEsValida = false;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
        try {
            Date dStartDate = dateFormat.parse(strStartDate);
            Date dEndDate = dateFormat.parse(strEndDate);
            Date dToday = new Date();
            if (dToday.after(dStartDate) && dToday.before(dEndDate))
            {
                bEsValida = true;
            }
        }catch(Exception ex){

        }
        return bEsValida;
    }
    /**
     * The about item, id 278, gets no position. Only the phone chain adds it, just before the list
     * is handed off.
     */
    private void addAboutMenuItem() {
        MenuItem menu = new MenuItem();
        menu.setID(278);
        menu.setDrawableId(R.drawable.acerca);
        menu.setText(getString(R.string.AcercaDeMenu));
        menu.setWebapp(false);
        lstMenuItems.add(menu);
    }
    private void FinishMenuItems()
    {

        // The list is stored for other screens before the streaming activity is opened.
        CCFMApplication.setMenuItemList(lstMenuItems);
        if (lstMenuItems != null)
        {
            ShowStreamingActivity();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.loader, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings)
            return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase){
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }
    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
    }

    //region CUSTOM LOAD AND SETTING CONTAINER/TAGS
    private void SetupTagManager() {
        //load tag container
        TagManager tagManager = TagManager.getInstance(this);
        // Turns on verbose tag manager logging.
        tagManager.setVerboseLoggingEnabled(true);
        // Prefers a saved or fetched container over the bundled default in res/raw.
        PendingResult<ContainerHolder> pending = tagManager.loadContainerPreferNonDefault(
            CONTAINER_ID,
            R.raw.gtm_default_container
        );

        //when container is loaded
        pending.setResultCallback(new ResultCallback<ContainerHolder>() {
            @Override
            public void onResult(ContainerHolder cH) {
                //global singleton to reach the container from every activity
                ContainerHolderSingleton.setContainerHolder(cH);
                Container container = cH.getContainer();
                // The holder was already stored above, so even a failed load can be read through
                // the singleton; only a successful load gets the callbacks and the refresh
                // listener.
                if (!cH.getStatus().isSuccess()) {
                    return;
                } else {
                    ContainerHolderSingleton.setContainerHolder(cH);
                    ContainerLoadedCallBack.registerCallbacksForContainer(container);
                    // Each later container refresh registers the callbacks again on the new
                    // container.
                    cH.setContainerAvailableListener(new ContainerLoadedCallBack());
                }
            }
        }, 2, TimeUnit.SECONDS);
    }

    /**
     * Registers the custom macros and tag on each container it is given.
     */
    private static class ContainerLoadedCallBack implements ContainerHolder.ContainerAvailableListener {
        @Override
        public void onContainerAvailable(ContainerHolder containerHolder, String containerVersion) {
            // We load each container when it becomes available.
            Container container = containerHolder.getContainer();
            registerCallbacksForContainer(container);
        }
        public static void registerCallbacksForContainer(Container container) {
            // Register two custom function call macros to the container.
            container.registerFunctionCallMacroCallback("increment", new CustomMacroCallback());
            container.registerFunctionCallMacroCallback("mod", new CustomMacroCallback());
            // Register a custom function call tag to the container.
            container.registerFunctionCallTagCallback("custom_tag", new CustomTagCallback());
        }
    }

    /**
     * Custom macro callback that returns two different values, one for "mod" function
     * and one for "increment" function.
     */
    private static class CustomMacroCallback implements Container.FunctionCallMacroCallback {
        /**
         * Counter kept per instance; increment and mod each get their own instance, so only the
         * increment instance counts calls.
         */
        private int numCalls;
        @Override
        public Object getValue(String name, Map<String, Object> parameters) {
            if ("increment".equals(name)) {
                // Pre-increment, so the first call returns 1.
                return ++numCalls;
            } else if ("mod".equals(name)) {
                // key1 must be a Long and key2 a numeric string; for key1 7 and key2 "3" the
                // result is 1. Other types throw ClassCastException or NumberFormatException, and
                // a key2 of "0" throws ArithmeticException.
                return (Long) parameters.get("key1") % Integer.valueOf((String) parameters.get("key2"));
            } else {
                throw new IllegalArgumentException("Custom macro name: " + name + " is not supported.");
            }
        }
    }

    /**
     * Custom tag callback for a custom tag; currently does nothing when the
     * container executes the tag.
     */
    private static class CustomTagCallback implements Container.FunctionCallTagCallback {
        @Override
        public void execute(String tagName, Map<String, Object> parameters) {
        }
    }
    //endregion

    private class GetWebApps extends AsyncTask<Void, Void, List<String>> {
        /**
         * Reads every line of the web app list; a bad URL or an I/O error returns only the lines
         * read so far, which may be none.
         */
        protected List<String> doInBackground(Void... voids) {

            List<String> data = new ArrayList<String>();
            try {
                URL oracle = new URL(CCFMApplication.getServerHost() + "/webapp/webapp.txt");
                try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(oracle.openStream()))) {

                    String inputLine;
                    while ((inputLine = in.readLine()) != null ) {
                        data.add(inputLine);
                    }
                }

            } catch (MalformedURLException e) {
            } catch (IOException re) {
            }
            return data;
        }

        @Override
        protected void onPostExecute(List<String> s) {
            super.onPostExecute(s);
            int numberOfWebApps = 0;
            if(s.size() > 0) {
                // A malformed line throws out of the loop, so the lines after it are skipped while
                // web apps already added stay in the list.
                try {
                    for (int i = 0; i < s.size(); i++) {
                        Webapp wa = new Webapp();
                        // Each line holds key=value pairs separated by "&", in the order url,
                        // start, end, title, icon; index 1 of each split is the value, cut at any
                        // further "=".
                        String[] lines = s.get(i).split("&");
                        String[] url = lines[0].split("=");
                        String[] date_start = lines[1].split("=");
                        String[] date_end = lines[2].split("=");
                        String[] title = lines[3].split("=");
                        String[] icon = lines[4].split("=");
                        // Only web apps whose start and end window contains the current time
                        // become menu items.
                        if (IsValidDate(date_start[1], date_end[1])) {
                            wa.setUrl(url[1]);
                            wa.setTitle(title[1]);
                            MenuItem webapp = new MenuItem();
                            webapp.setDrawableId(R.drawable.star);
                            webapp.setWebapp(true);
                            webapp.setWebappUrl(url[1]);
                            webapp.setID(lstMenuItems.size()+(i+1));
                            webapp.setText(title[1]);
                            // Only phones give web apps a ViewPager position.
                            if(!IS_TABLET)
                            {
                                webapp.setPosition(menuIndexInViewPager);
                                menuIndexInViewPager++;
                            }
                            lstMenuItems.add(webapp);
                            numberOfWebApps++;
                        }
                    }
                }catch(Exception ex){

                }
            }
            // Records only the web apps that passed the date check.
            CCFMApplication.setNumberOfWebapps(numberOfWebApps);
            // On a tablet the profile item was already added before this task, so the list is
            // finished here; on a phone, profile comes next.
            if(IS_TABLET){
                FinishMenuItems();
            }else {
                addProfileMenuItem();
            }
        }
    }
    private class GetHangouts extends AsyncTask<Void, Void, String> {
        protected String doInBackground(Void... voids) {
            // Only the last line of the file is kept; an error or an empty file leaves the empty
            // string.
            String data = "";

            try {
                URL oracle = new URL(CCFMApplication.getServerHost() + "/hangout/hangout.txt");
                try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(oracle.openStream()))) {

                    String inputLine;
                    while ((inputLine = in.readLine()) != null ) {
                        data = inputLine;
                    }
                }

            } catch (MalformedURLException e) {
            } catch (IOException re) {
            }
            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(!s.isEmpty()) {
                try{
                    // The fields are hangout id, start, end and time zone as "&"-separated
                    // key=value pairs; a missing field throws and marks the hangout unavailable.
                    String[] aStuff = s.split("&");
                        String[] hangout_id = aStuff[0].split("=");
                        String[] date_start = aStuff[1].split("=");
                        String[] date_end = aStuff[2].split("=");
                        String[] hangout_timezone = aStuff[3].split("=");
                    Hangout hangout = new Hangout(hangout_id[1], date_start[1], date_end[1], hangout_timezone[1]);
                    if (IsValidDate(hangout.getStartDate(), hangout.getEndDate())) {
                        // The hangout item, id 10, is added and stored in CCFMApplication only
                        // while its date window is open.
                        MenuItem hangMenuItem = new MenuItem(10, R.drawable.hangouts, getString(R.string.hangout));
                        hangMenuItem.setPosition(menuIndexInViewPager);
                        lstMenuItems.add(hangMenuItem);
                        CCFMApplication.setHangoutAvailable(true);
                        CCFMApplication.setHangoutInformation(hangout);
                        menuIndexInViewPager++;
                    }else{
                        CCFMApplication.setHangoutAvailable(false);
                    }
                }catch(Exception ex){
                    CCFMApplication.setHangoutAvailable(false);
                }
            }else{
                CCFMApplication.setHangoutAvailable(false);
            }
            // Tablets go on to videos and phones to web apps, which keeps each platform's order of
            // steps.
            if (IS_TABLET){
                new GetVideos().execute();
            }else{
                GetWebApps v = new GetWebApps();
                v.execute();
            }
        }
    }
    private class GetExternalApps extends AsyncTask<Void, Void, List<String>>
    {
        protected List<String> doInBackground(Void... voids) {

            List<String> data = new ArrayList<String>();
            try {
                URL oracle = new URL(CCFMApplication.getServerHost() + "/apps/apps.txt");
                try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(oracle.openStream()))) {

                    String inputLine;
                    while ((inputLine = in.readLine()) != null ) {
                        data.add(inputLine);
                    }
                }

            } catch (MalformedURLException e) {
            } catch (IOException re) {
            }
            return data;
        }

        /**
         * Returns the text after value= up to the separator or the end of the string, or "" when
         * value= is absent; for "a=1&b=2" with b and "&" the result is "2".
         */
        private String getValueInString(String original, String value, String separator){
            String result = "";

            final String identifier = value + "=";
            final int startIndex = original.indexOf(identifier);
            if (startIndex == -1)
            {
                return result;
            }
            final String tail = original.substring(startIndex + identifier.length());
            int endIndex = tail.indexOf(separator);
            if (endIndex == -1)
            {
                endIndex = tail.length();
            }
            result = tail.substring(0, endIndex);


            return result;
        }

        @Override
        protected void onPostExecute(List<String> s) {
            super.onPostExecute(s);
            if(s.size() > 0) {
                try {
                    for (int i = 0; i < s.size(); i++) {
                        // Values are taken from the fields at indexes 0 (label), 1 (icon), 3 (web
                        // URL) and 5 (package URL); a line with fewer than six fields throws and
                        // ends the loop.
                        String[] aStuff = s.get(i).split("&");
                        String[] id = aStuff[0].split("=");
                        String[] icon = aStuff[1].split("=");
                        String[] webapp = aStuff[2].split("=");
                        String[] webapp_url = aStuff[3].split("=");
                        String[] android_url = aStuff[5].split("=");
                        MenuItem menu = new MenuItem();
                        // No drawable resource is set; the icon comes from the string passed to
                        // setIconExternalApp.
                        menu.setDrawableId(-1);
                        menu.setWebapp(false);
                        // The whole fourth field, key included, with its first 8 characters
                        // dropped becomes the web URL; a field shorter than 8 characters throws.
                        menu.setWebappUrl(aStuff[3].substring(8));
                        menu.setID(lstMenuItems.size()+(i+1));
                        menu.setText(id[1]);
                        menu.setExternalApp(true);
                        menu.setPackageUrl(android_url[1] );
                        menu.setIconExternalApp(icon[1]);

                        lstMenuItems.add(menu);
                    }
                }catch(Exception ex){

                }
            }
            // The about item and the hand-off always run, even when the request failed or a line
            // was malformed.
            addAboutMenuItem();
            FinishMenuItems();
        }
    }
    private class GetVideos extends AsyncTask<Void, Void, List<String>> {
        protected List<String> doInBackground(Void... voids) {

            List<String> data = new ArrayList<String>();
            try {

                URL oracle = new URL(CCFMApplication.getServerHost()+ "/videos/videos.txt");

                try (BufferedReader in = new BufferedReader(
                        new InputStreamReader(oracle.openStream()))) {

                    String inputLine;
                    while ((inputLine = in.readLine()) != null ) {
                        data.add(inputLine);
                    }
                }

            } catch (MalformedURLException e) {
            } catch (IOException re) {
            }
            return data;
        }

        @Override
        protected void onPostExecute(List<String> s) {
            super.onPostExecute(s);
            // A videos item, id 4, is added when the file has at least one line; an empty or
            // failed read adds nothing and leaves the availability flag unchanged.
            if(s.size() > 0){
                MenuItem menu = new MenuItem(4, R.drawable.videos, getString(R.string.videos));
                menu.setPosition(menuIndexInViewPager);
                lstMenuItems.add(menu);
                menuIndexInViewPager++;
                CCFMApplication.setVideosAvailability(true);
            }
            // Tablets go on to profile and phones to hangouts, which keeps each platform's order
            // of steps.
            if(IS_TABLET){
                addProfileMenuItem();
            }else {
                GetHangouts gh = new GetHangouts();
                gh.execute();
            }
        }
    }
}
