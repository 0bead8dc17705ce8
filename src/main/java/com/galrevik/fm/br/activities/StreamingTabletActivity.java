/*
 * Runs the tablet streaming screen: a tab pager of social, programs, optional hangouts and videos,
 * and profile pages, beside fixed disk, current-program and post-writing fragments, kept in step
 * with a separately running StreamingService. onCreate builds the page list, wires tab clicks and
 * share buttons, subscribes to the app's streaming-state and profile observables, and starts a
 * 5-second connectivity poller. It then starts or attaches to the service and launches background
 * fetches for an external-apps list and privacy and terms links. Fragments and the service call
 * back through the interfaces this class implements, and the activity passes those events on to
 * other fragments through the public communicator fields or to the service singleton. Pausing
 * paths record streamingWasPlaying so recovery paths resume only what was playing, and onDestroy
 * releases the registrations and, unless back was pressed, stops the service.
 */
package com.galrevik.fm.br.activities;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galrevik.fm.CCFMApplication;
import com.galrevik.fm.CCFMServices;
import com.galrevik.fm.br.R;
import com.galrevik.fm.br.fragments.CurrentProgramFragment;
import com.galrevik.fm.br.fragments.DiskFragment;
import com.galrevik.fm.br.fragments.HangoutsSmartphoneFragment;
import com.galrevik.fm.br.fragments.MenuFragment;
import com.galrevik.fm.br.fragments.NewFeedFragmentTablet;
import com.galrevik.fm.br.fragments.PerfilFragment;
import com.galrevik.fm.br.fragments.ProgramsFragment;
import com.galrevik.fm.br.fragments.SocialFeedFragment;
import com.galrevik.fm.br.fragments.VideosFragment;
import com.galrevik.fm.br.interfaces.CurrentProgramCommunicator;
import com.galrevik.fm.br.interfaces.CurrentProgramListener;
import com.galrevik.fm.br.interfaces.DiskFragmentCommunicator;
import com.galrevik.fm.br.interfaces.HangoutsFragmentCommunicator;
import com.galrevik.fm.br.interfaces.OnAlarmActivattion;
import com.galrevik.fm.br.interfaces.OnChangeBackgroundListener;
import com.galrevik.fm.br.interfaces.OnDayPartingListener;
import com.galrevik.fm.br.interfaces.OnPostNewFeedListener;
import com.galrevik.fm.br.interfaces.ProfileFragmentCommunicator;
import com.galrevik.fm.br.interfaces.ProgramsFragmentCommunicator;
import com.galrevik.fm.br.interfaces.SocialFeedFragmentCommunicator;
import com.galrevik.fm.br.receivers.NetworkChangeReceiver;
import com.galrevik.fm.br.services.StreamingService;
import com.galrevik.fm.br.utils.CCFMUtils;
import com.galrevik.fm.br.utils.DialogsSponsor;
import com.galrevik.fm.br.utils.Foreground;
import com.galrevik.fm.br.utils.NetworkUtil;
import com.galrevik.fm.br.utils.PreferencesManager;
import com.galrevik.fm.br.utils.ProfileConfigurationObservable;
import com.galrevik.fm.br.utils.StreamingStatesObservable;
import com.galrevik.fm.br.views.NoInternetConnectionDialog;
import com.galrevik.fm.br.views.ServiceUnavailableDialog;
import com.galrevik.fm.br.views.ShareIntentListAdapter;
import com.galrevik.fm.br.views.SlidingTabLayout;
import com.galrevik.fm.businesslayer.MenuItem;
import com.galrevik.fm.businesslayer.Program;
import com.galrevik.fm.businesslayer.ShareData;
import com.galrevik.fm.businesslayer.TrackContent;
import com.galrevik.fm.lazylist.ImageLoader;
import com.galrevik.fm.tagmanager.TagManagerUtils;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.plattysoft.leonids.ParticleSystem;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.Header;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StreamingTabletActivity extends AppCompatActivity implements VideosFragment.OnSelectedVideoListener, Observer, OnPostNewFeedListener, MenuFragment.NotifyHangoutAvailability, OnAlarmActivattion, OnDayPartingListener, NetworkChangeReceiver.NetworkStateReceiverListener, DiskFragment.OnDiskFragmentInteractionListener, StreamingService.OnStreamingListener, OnChangeBackgroundListener, CurrentProgramListener {
    private SlidingTabLayout slidingTabLayout;
    private ViewPager mPager;
    /**
     * Pages of the pager in display order. The adapter, onProgramClick and the stored page
     * positions all index into it, so its order is fixed once onCreate has filled it.
     */
    private List<Fragment> fragmentsList;
    private VideosFragment videosFragment;
    private SocialFeedFragment socialFragment;
    private HangoutsSmartphoneFragment hangoutFragment;
    private ProgramsFragment programsFragment;
    private PerfilFragment profileFragment;
    private NewFeedFragmentTablet newFeedFragment;
    /**
     * Pager indices of the optional videos and hangouts pages, used by onActivityResult. They stay
     * 0 when that page is absent, so its result code then shows the first page.
     */
    private int videosPosition = 0;
    private int hangoutPosition = 0;

    ShareIntentListAdapter objShareIntentListAdapter;
    ShareData currentShareData;
    /**
     * Built on first use and then reused, so each animation's listener is attached only once.
     */
    Animation animationFadeContenedorTop;
    Animation animationFadeButtons;
    private ImageView secondaryBackground;
    private ImageView mainBackground;
    private ImageView imgShare;
    /**
     * Cleared only by onBackPressed. While it is true, onDestroy stops StreamingService; once it
     * is cleared, the service is left running after the activity goes away.
     */
    private boolean stopService = true;
    Tracker googleAnalyticsTracker;
    private CurrentProgramFragment frgCurretProgramFragment;
    private RelativeLayout mainMaskLayout;
    private RelativeLayout layoutShare;
    private LinearLayout otherAppsLayout;
    private LinearLayout otherAppsContainer;
    private ParticleSystem particleSystem;

    /**
     * Filled by GetTermsOfUse and GetPrivacy. Until those tasks finish, the terms and privacy menu
     * items pass an empty URL to WebappActivity.
     */
    private String TERMS_URL = "";
    private String PRIVACY_URL = "";
    /**
     * Set by GetExternalApps once at least one usable line has added an icon. AnimateButtonShare
     * reads it to decide whether to fade in and show the other-apps row.
     */
    private boolean externalAppsAvailable = false;

    private Handler handlerInternetConnectionStatus;
    /**
     * Set on the verifier's first run; onCreate starts the verifier only while this is still
     * false.
     */
    private boolean isInternetConectionHandlerRunning = false;
    /**
     * True from the moment a no-connection warning is raised until it is dismissed, whether it
     * appeared as a dialog or as a toast. The verifier uses it to act only when the connection
     * state changes.
     */
    private boolean messageVisible = false;
    /**
     * Polls connectivity on the main thread every 5000 ms until the activity is destroyed.
     * messageVisible makes the pause and warning happen once per outage and the dismiss and resume
     * once per recovery, not on every tick.
     */
    private Runnable InternetConnectionVerifier = new Runnable() {
        @Override
        public void run() {
            isInternetConectionHandlerRunning = true;
            if (NetworkUtil.getConnectivityStatus(StreamingTabletActivity.this) == NetworkUtil.TYPE_NOT_CONNECTED) {
                if (!messageVisible) {
                    // Record whether audio was playing before the pause, so that recovery resumes
                    // playback only in that case.
                    streamingWasPlaying = diskFragmentCommunicator.MediaPlayerIsPlaying();
                    PauseStreamingService();
                    ShowPopupInternetWarning();
                    if (StreamingService.getInstance() != null) {
                        StreamingService.getInstance().setInternetConnectionAvailable(false);
                    }
                }
            } else {
                if (messageVisible) {
                    DismisPopupInternetWarning();
                    // Marks the stream as loading again; networkAvailable sets the same flag.
                    if (!streamingAlreadyLoading) {
                        streamingAlreadyLoading = true;
                    }
                    if (streamingWasPlaying) {
                        PlayStreamingService();
                    }
                    if (StreamingService.getInstance() != null) {
                        StreamingService.getInstance().setInternetConnectionAvailable(true);
                    }
                }
            }
            // Reschedules itself on the same handler, giving a 5-second cycle. onDestroy removes
            // the pending callback, and that is what ends the loop.
            handlerInternetConnectionStatus.postDelayed(this, 5000);
        }
    };
    /**
     * streamingFirstLoad becomes true once the disk fragment first resumes, and networkAvailable
     * does nothing before that. streamingAlreadyLoading is reset at that resume and set again by
     * networkAvailable or by the verifier on recovery.
     */
    boolean streamingFirstLoad = false;
    boolean streamingAlreadyLoading = false;
    /**
     * The single no-connection dialog. It is created lazily and reused, so a dismissal acts on the
     * same instance that was shown.
     */
    NoInternetConnectionDialog dialog = null;
    /**
     * Whether audio was playing when a video or an outage interrupted it. The verifier reads it on
     * recovery, and RestorePlayerState reads it as well.
     */
    boolean streamingWasPlaying = false;
    /**
     * True while the post-writing layout is shown. It decides whether back hides that layout or
     * goes to the home screen, and whether a tab click closes the layout first.
     */
    boolean isNewFeedVisible = false;
    private RelativeLayout newFeedLayout;
    private ImageView imgWriteButtonReference;
    /**
     * Top and bottom bounds given to OnPostStarted. The hide reveal reuses them, so a show reveal
     * must have stored them before the layout is hidden with animation.
     */
    private int[] layoutNewCommentStreamingPosition;
    /**
     * Hangout code and time strings as last passed to Notify.
     */
    private String HangoutCode = "";
    private String HangoutStarts = "";
    private String HangoutEnds = "";
    NetworkChangeReceiver networkChangeReceiver;
    /**
     * Host and program name of the current program, taken from OnFindCurrentProgram. Share uses
     * them when no track is known, and they stay empty until the first report.
     */
    String strHostName = "";
    String strProgramName = "";

    private Animation animationShowNewFeedLayout;
    private Animation animationHideNewFeedLayout;
    /**
     * Handles through which the activity drives its fragments. They are public and never assigned
     * in this class, so they stay null until they are set from outside.
     */
    public SocialFeedFragmentCommunicator socialFeedFragmentCommunicator;
    public HangoutsFragmentCommunicator hangoutsFragmentCommunicator;
    public DiskFragmentCommunicator diskFragmentCommunicator;
    public CurrentProgramCommunicator currentProgramCommunicator;
    public ProfileFragmentCommunicator profileFragmentCommunicator;
    public ProgramsFragmentCommunicator programsFragmentCommunicator;
    private DiskFragment diskFragment;
    /**
     * Loads the external-app icons in GetExternalApps.onPostExecute.
     */
    private ImageLoader imageLoader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance first puts back the menu items that onSaveInstanceState saved as
        // JSON under _MENU_JSON. This has to happen first because the tab layout below reads them
        // through CCFMApplication.getMenuItemList.
        if (savedInstanceState != null) {
            //Restore the menu items.
            String strMenuItemListJson = savedInstanceState.getString("_MENU_JSON");
            Gson gson = new Gson();
            Type listType = new TypeToken<List<MenuItem>>(){}.getType();
            List<MenuItem> menuItemList = gson.fromJson(strMenuItemListJson, listType);
            CCFMApplication.setMenuItemList(menuItemList);
        }
        setContentView(R.layout.streaming_tablet_activity_21);
        System.gc();
        // The disk, current-program and post fragments come from the layout through the framework
        // fragment manager, while the pager pages below use the support manager.
        newFeedFragment = (NewFeedFragmentTablet) getFragmentManager().findFragmentById(R.id.frgNewFeedTablet);
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.tabs);
        otherAppsLayout = (LinearLayout) findViewById(R.id.otherAppsLayout);
        otherAppsContainer = (LinearLayout) findViewById(R.id.otherAppsContainer);
        otherAppsContainer.setVisibility(View.INVISIBLE);
        imgWriteButtonReference = (ImageView) findViewById(R.id.imageView5);
        imageLoader = new ImageLoader(this);
        // Pages are added in a fixed order: social at 0, programs at 1, hangouts at 2 if
        // available, videos next if available, and profile last. With hangouts but no videos the
        // list is social, programs, hangouts, profile, and videosPosition stays 0. With both,
        // videos sits at 3 and profile at 4.
        fragmentsList = new ArrayList<Fragment>();
        socialFragment = new SocialFeedFragment();
        fragmentsList.add(socialFragment);
        programsFragment = new ProgramsFragment();
        fragmentsList.add(programsFragment);

        if(CCFMApplication.isHangoutAvailable())
        {
            hangoutFragment = HangoutsSmartphoneFragment.newInstance("", "");
            // When hangouts is present it always follows programs directly, so its index is 2.
            fragmentsList.add(hangoutFragment);
            hangoutPosition = 2;
        }

        if(CCFMApplication.isVideosAvailability())
        {
            videosFragment = new VideosFragment();
            fragmentsList.add(videosFragment);
            videosPosition = fragmentsList.size() - 1;
        }

        profileFragment = PerfilFragment.newInstance();
        fragmentsList.add(profileFragment);
        newFeedLayout = (RelativeLayout) findViewById(R.id.rltNewFeedContainer);
        mainBackground = (ImageView) findViewById(R.id.mainBackground);
        secondaryBackground = (ImageView) findViewById(R.id.secondaryBackground);
        mainMaskLayout = (RelativeLayout) findViewById(R.id.layoutMainMask);
        SetupToolbar();
        diskFragment = (DiskFragment) getFragmentManager().findFragmentById(R.id.frgDiskFragment);
        frgCurretProgramFragment = (CurrentProgramFragment) getFragmentManager().findFragmentById(R.id.frgCurrentProgram);
        mPager = (ViewPager) findViewById(R.id.vprPagerTablet);
        ViewPagerAdapterTablet adapterTablet = new ViewPagerAdapterTablet(getSupportFragmentManager());
        mPager.setAdapter(adapterTablet);
        // There are at most five pages, and a limit of 4 keeps every page within range of any
        // selected page. The prebuilt fragment instances are therefore kept while the user swipes.
        mPager.setOffscreenPageLimit(4);
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setBackgroundColor(getResources().getColor(R.color.rojo));
        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.no_seleccion));
        slidingTabLayout.setViewPager(mPager);
        slidingTabLayout.setMenuItems(CCFMApplication.getMenuItemList());
        // A tab click first closes the post layout without animation if it is open. It then either
        // opens the item's web app in WebappActivity and reports that screen to Google Analytics
        // and Flurry, or moves the pager to the item's position.
        slidingTabLayout.setOnTabClickListener(new SlidingTabLayout.OnTabClickListener() {
            @Override
            public void onClick(MenuItem menuItem) {
                if (isNewFeedVisible) {
                    isNewFeedVisible = false;
                    HideNewFeed(false, false);
                }

                if (menuItem.isWebapp()) {
                    Intent intent = new Intent(StreamingTabletActivity.this, WebappActivity.class);
                    intent.putExtra("WEBAPP_URL", menuItem.getWebappUrl());
                    startActivityForResult(intent, 1234);

                    //Send the event to Google Analytics for track.
                    googleAnalyticsTracker = ((CCFMApplication) getApplication()).getTracker(CCFMApplication.TrackerName.APP_TRACKER);
                    googleAnalyticsTracker.setScreenName("Webapp " + menuItem.getWebappUrl());
                    googleAnalyticsTracker.send(new HitBuilders.AppViewBuilder().build());

                    //Send the event to Flurry for track.
                    FlurryAgent.logEvent("Webapp " + menuItem.getWebappUrl(), true);
                }
                else {
                    if (isNewFeedVisible) {
                        isNewFeedVisible = false;
                        newFeedLayout.setVisibility(View.INVISIBLE);
                    }

                    // getPosition must be a valid index into fragmentsList, yet it comes from the
                    // menu item rather than from the list built above.
                    mPager.setCurrentItem(menuItem.getPosition());
                }
            }
        });

        imgShare = (ImageView) findViewById(R.id.imgShare);
        layoutShare = (RelativeLayout) findViewById(R.id.layoutShare);
        imgShare.setVisibility(View.INVISIBLE);
        // Both the icon and the surrounding layout start a share. The icon starts invisible and
        // appears when AnimateButtonShare ends.
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HandleShare();
            }
        });

        layoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandleShare();
            }
        });

        //Register to the notifications of StreamingStatesObservables.
        CCFMApplication.getStreamingState().addObserver(this);
        //Register to the notifications of ProfileConfiguration.
        CCFMApplication.getProfileConfigurationObservable().addObserver(this);
        LoadSelectedBackground();
        googleAnalyticsTracker = ((CCFMApplication) getApplication()).getTracker(CCFMApplication.TrackerName.APP_TRACKER);

        // The mask stays for 2000 ms before the fade chain in AnimateFadeBackground starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimateFadeBackground();
            }
        }, 2000);

        handlerInternetConnectionStatus = new Handler();
        // The first check runs at once on the main thread, and run() then reschedules itself.
        if (!isInternetConectionHandlerRunning) {
            InternetConnectionVerifier.run();
        }

        // The receiver's callbacks reach networkAvailable and networkUnavailable, and onDestroy
        // unregisters it.
        networkChangeReceiver = new NetworkChangeReceiver();
        networkChangeReceiver.addListener(this);
        this.registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        GetShareData();

        // onDestroy clears this flag again.
        PreferencesManager.getInstance().setApplicationStarted(this, true);

        // The three AsyncTasks read in the background and store their results on the main thread.
        // The share fade reads externalAppsAvailable, so the other-apps row only becomes visible
        // if the list arrived before that fade ends.
        StartStreamingService();
        new GetExternalApps().execute();
        new GetPrivacy().execute();
        new GetTermsOfUse().execute();

        // An interstitial is requested only when a connection exists at this moment.
        createAddNativeInterstitial();
    }

    /**
     * Without the disk fragment's communicator no track is known, and Share(null) shows the
     * no-content toast.
     */
    private void HandleShare() {
        if (diskFragmentCommunicator != null) {
            Share(diskFragmentCommunicator.getNowPlayingContent());
        } else {
            Share(null);
        }
    }

    /**
     * The toolbar is optional in the layout; when it is missing, no action bar is set up here.
     */
    private void SetupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * If the service already exists, the activity only re-registers as its listener. Otherwise
     * startService returns before the service is created, so initialization waits 200 ms, again
     * and again until the service exists.
     */
    private void StartStreamingService() {
        if (StreamingService.getInstance() != null) {
            AddStreamingServiceListener();
        } else {
            Intent streamingServiceIntent = new Intent(getApplicationContext(), StreamingService.class);
            startService(streamingServiceIntent);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (StreamingService.getInstance() == null) {
                        new Handler().postDelayed(this, 200);
                        return;
                    }
                    // Buffer initialization happens only on this path, when this activity starts
                    // the service; attaching to a service that is already running skips it.
                    StreamingService.getInstance().InitializeMediaPlayerBuffer(CCFMApplication.getCurrentCountry());
                    AddStreamingServiceListener();
                }
            }, 200);
        }
    }

    /**
     * Removes any earlier registration of this activity before adding it, because the start paths
     * and PlayStreamingService can reach this more than once.
     */
    private void AddStreamingServiceListener() {
        if (StreamingService.getInstance() != null) {
            StreamingService.getInstance().RemoveStreamingListener(StreamingTabletActivity.this);
            StreamingService.getInstance().AddStreamingListener(StreamingTabletActivity.this);
        }
    }

    /**
     * Does nothing when the service is not running.
     */
    private void PauseStreamingService() {
        if (StreamingService.getInstance() != null) {
            StreamingService.getInstance().PauseStreaming();
        }
    }

    /**
     * When the service is missing, it is started. The immediate track update runs only if an
     * instance already exists by then; otherwise StartStreamingService's delayed callback does the
     * setup.
     */
    private void PlayStreamingService() {
        if (StreamingService.getInstance() != null) {
            StreamingService.getInstance().PlayStreaming();
        } else {
            StartStreamingService();
            if (StreamingService.getInstance() != null) {
                StreamingService.getInstance().UpdateTrackInformation(diskFragmentCommunicator.getNowPlayingContent());
            }
        }
    }

    //region NetworkStatusListener
    @Override
    public void networkAvailable() {
        // A regained network marks the stream as loading only after the disk fragment has resumed
        // at least once.
        if (streamingFirstLoad) {
            if (!streamingAlreadyLoading) {
                streamingAlreadyLoading= true;

            }

        }
    }

    @Override
    public void networkUnavailable() {
    }
    //endregion

    private void ShowPopupInternetWarning() {
        // Set before any other check, so an outage seen in the background also counts as shown.
        // The verifier then does not toast again every 5 seconds.
        messageVisible = true;
        // In the foreground a non-cancelable dialog is shown; in the background there is only a
        // long toast.
        if (Foreground.get().isForeground()) {
            if (dialog == null) {
                dialog = new NoInternetConnectionDialog();
                dialog.setCancelable(false);
            }
            if (!isFinishing()) {
                // Exceptions from show are swallowed, and messageVisible stays true, so dismissal
                // still runs when the connection returns.
                try {
                    dialog.show(getFragmentManager(), "");
                } catch (Exception e) {

                }
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.es_necesario_tener_conexion_a_internet_para_poder_disfrutar_de_la_app), Toast.LENGTH_LONG).show();
        }
    }

    private void DismisPopupInternetWarning() {
        // Cleared first, so the next outage shows a warning again even if the dismissal below is
        // skipped or fails.
        messageVisible = false;
        if (Foreground.get().isForeground()) {
            if (dialog != null) {

                if (Foreground.get().isForeground() && dialog != null) {

                    if (!isFinishing()) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {

                        }
                    }

                }
            }
        } else if (dialog != null) {
            // In the background the warning is dismissed without saving state, so it is gone
            // when the user comes back.
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Start the fade background aniamtion transaction
     */
    private void AnimateFadeBackground() {
        // The mask fades over 1500 ms. When that ends, the mask is hidden and AnimateButtonShare
        // starts its 600 ms fade, which then reveals the share icon. Adding the 2000 ms delay from
        // onCreate, the icon becomes visible about 4100 ms after creation.
        if (animationFadeContenedorTop == null) {
            animationFadeContenedorTop = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            animationFadeContenedorTop.setDuration(1500);
            animationFadeContenedorTop.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    mainMaskLayout.setVisibility(View.INVISIBLE);
                    AnimateButtonShare();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        mainMaskLayout.startAnimation(animationFadeContenedorTop);
    }

    private void AnimateButtonShare() {
        // A single animation object, built once with its listener, is started on both the
        // other-apps row and the share icon.
        if (animationFadeButtons == null) {
            animationFadeButtons = AnimationUtils.loadAnimation(this, R.anim.fade_video);
            animationFadeButtons.setDuration(600);
            animationFadeButtons.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    imgShare.setVisibility(View.VISIBLE);
                    if (externalAppsAvailable) {
                        otherAppsContainer.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        if (externalAppsAvailable) {
            otherAppsContainer.startAnimation(animationFadeButtons);
        }
        imgShare.startAnimation(animationFadeButtons);
    }

    /**
     * Loads the background selected by user.
     */
    public void LoadSelectedBackground() {
        // Posted to the UI thread so that the profile observer and NotifyChangeBackground can call
        // this from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                SharedPreferences settings = getSharedPreferences("PROFILE_SETTINGS", MODE_PRIVATE);

                // When no path is stored, both images get the default drawable. A stored path
                // whose file no longer exists leaves both images unchanged.
                final String strBackLocation = settings.getString("BACKGROUND_LOCATION", "");
                File skinFile = new File(strBackLocation);

                if (strBackLocation != "") {
                    if (skinFile.exists()) {
                        // Both views load the same file, and each falls back to the default
                        // drawable if loading fails.
                        Picasso.with(StreamingTabletActivity.this).load(Uri.fromFile(skinFile)).error(R.drawable.back).into(mainBackground, new Callback.EmptyCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                            }
                        });

                        Picasso.with(StreamingTabletActivity.this).load(Uri.fromFile(skinFile)).error(R.drawable.back).into(secondaryBackground, new Callback.EmptyCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                            }
                        });
                    }
                } else {
                    mainBackground.setImageResource(R.drawable.back);
                    secondaryBackground.setImageResource(R.drawable.back);
                }
            }
        });
    }

    private void GetShareData() {
        // A failure leaves currentShareData null; since this fetch runs only in onCreate, every
        // later share then shows the no-content toast.
        CCFMServices.getInformationShare(this, new CCFMServices.IShareInformation() {
            @Override
            public void Success(ShareData shareData) {
                currentShareData = shareData;
            }

            @Override
            public void Failed(String errorMessage) {

            }
        });
    }

    /**
     * Process the data shared to user via social networks.
     */
    private void Share(TrackContent nowPlayingContent) {
        // A share needs both the fetched share settings and a now-playing track.
        if (currentShareData != null && nowPlayingContent != null) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);

            String strShareText = "";
            // Builds "artist / title", for example "A / B", or the default string resource when there
            // is no artist. Then no real track is known, so the program name is shared instead.
            String strTextoActual = nowPlayingContent.getArtist_name().isEmpty() ? getResources().getString(R.string.estas_escuchando_default)
                    : String.format("%s / %s", nowPlayingContent.getArtist_name(), nowPlayingContent.getTrack_title());

            // There are three message forms. With no known track, the message names the program
            // and host, or the program alone when no host name is known; otherwise it names artist
            // and title. For program P and host H, the parts are escuchando_a, P, con, H, en, CCFM
            // and the Twitter link, joined with spaces.
            if (strTextoActual.equals(getResources().getString(R.string.estas_escuchando_default))) {
                if (!strHostName.equals("")) {
                    strShareText = getResources().getString(R.string.escuchando_a) + " " + strProgramName + " " + getResources().getString(R.string.con) + " " + strHostName + " " + getResources().getString(R.string.en) + " " + getResources().getString(R.string.CCFM) + " " + currentShareData.getTwitter_link();
                } else {
                    strShareText = getResources().getString(R.string.escuchando_a) + " " + strProgramName + " " + getResources().getString(R.string.en) + " " + getResources().getString(R.string.CCFM) + " " + currentShareData.getTwitter_link();
                }
            } else {
                strShareText = getResources().getString(R.string.escuchando_a) + " " + nowPlayingContent.getArtist_name() + " / " + nowPlayingContent.getTrack_title() + " " + getResources().getString(R.string.en) + " " + getResources().getString(R.string.CCFM) + " " + currentShareData.getTwitter_link();
            }

            // The hashtag goes out as the subject, and the text built here is the body.
            CustomShare(currentShareData.getHashtag(), strShareText, nowPlayingContent);
        } else {
            Toast.makeText(this, getResources().getString(R.string.sin_contenido), Toast.LENGTH_SHORT).show();
        }
    }

    private void CustomShare(String hashtag, String shareText, TrackContent nowPlayingContent) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // Every activity that accepts a plain-text send is listed in this activity's own dialog
        // rather than in the system chooser.
        List<ResolveInfo> activityList = getPackageManager().queryIntentActivities(sharingIntent, 0);
        objShareIntentListAdapter = new ShareIntentListAdapter(StreamingTabletActivity.this, activityList.toArray());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Completar la acción mediante");
        final String finalShareText = shareText;
        builder.setAdapter(objShareIntentListAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                ResolveInfo info = (ResolveInfo) objShareIntentListAdapter.getItem(item);
                Intent share = new Intent(Intent.ACTION_SEND);
                // The explicit package and class send the text directly to the app the user
                // picked.
                share.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, hashtag);
                share.putExtra(Intent.EXTRA_TEXT, finalShareText);
                // Before the chosen app starts, the track's history id is reported to the share
                // endpoint. The response is only logged, and the share does not wait for it.
                String strURLNowPlaying = "http://api.radio-service.example/now_playing_history_api/share_embed/id/" + nowPlayingContent.getId_history();
                AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                asyncHttpClient.get(strURLNowPlaying, null, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Log.i("ID_HISTORY", response.toString());
                    }
                });

                //Send the event to Flurry for track.
                FlurryAgent.logEvent("Compartió canción " + nowPlayingContent.getTrack_title() + " / " + nowPlayingContent.getArtist_name(), true);
                startActivity(share);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The post fragment receives every result first, whatever the request code.
        if (newFeedFragment != null) {
            newFeedFragment.onActivityResult(requestCode, resultCode, data);
        }
        // The result code, not the request code, selects the action. 100 and 1300 show page 0, 200
        // shows page 1, 300 the videos page, 400 the hangouts page, and 687 restores the player
        // state.
        switch (resultCode) {
            case 100:
                mPager.setCurrentItem(0);
                break;
            case 200:
                mPager.setCurrentItem(1);
                break;
            case 300:
                mPager.setCurrentItem(videosPosition);
                break;
            case 400:
                mPager.setCurrentItem(hangoutPosition);
                break;
            case 687:
                RestorePlayerState();
                break;
            case 1300:
                mPager.setCurrentItem(0);
                break;
            default:
                break;
        }
    }

    private void RestorePlayerState() {
        // Resumes only when streamingWasPlaying is set and the disk fragment is reachable; the
        // disk controls and the service are then resumed together.
        if (streamingWasPlaying && diskFragmentCommunicator != null) {
            diskFragmentCommunicator.ResumePlayer();
            PlayStreamingService();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Screen open and close events go to Tag Manager in onStart and onStop.
        TagManagerUtils.pushOpenScreenEvent(this, "StreamingScreen");
    }

    /**
     * Starts the particle emitter.
     */
    private void StartEmitterParticles() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // At most 30 spark particles are alive at once, each for 20000 ms. They start with
                // speeds up to 0.1 at angles from 0 to 180 degrees, scale between half and full
                // size, and accelerate slightly at -90 degrees. The whole setup runs 400 ms after
                // onResume posts it.
                particleSystem = new ParticleSystem(StreamingTabletActivity.this, 30, R.drawable.spark, 20000);
                particleSystem.setSpeedModuleAndAngleRange(0f, 0.1f, 0, 180);
                particleSystem.setRotationSpeed(0);
                particleSystem.setAcceleration(0.000006f, -90);
                particleSystem.setScaleRange(0.5f, 1f);
                particleSystem.setParentViewGroup((ViewGroup) findViewById(R.id.particleEmiterContainer));

                // Emits 15 particles per second from the emitter view until StopParticles runs in
                // onPause.
                particleSystem.emit(findViewById(R.id.particleEmiter), 15);
            }
        }, 400);
    }

    /**
     * Stops the particle emitter.
     */
    private void StopParticles() {
        // Only the latest system is held, because each resume creates a new one.
        if (particleSystem != null) {
            particleSystem.cancel();
            particleSystem.stopEmitting();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StartEmitterParticles();
        //Send the App start event to Facebook tracker.
        AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StopParticles();
    }

    @Override
    protected void onStop() {
        super.onStop();
        TagManagerUtils.pushCloseScreenEvent(this, "StreamingScreen");
    }

    @Override
    protected void onDestroy() {
        // Teardown releases the service listener, the poller, both observers and the receiver
        // before the service may be stopped.
        if (StreamingService.getInstance() != null) {
            StreamingService.getInstance().RemoveStreamingListener(this);
        }
        handlerInternetConnectionStatus.removeCallbacks(InternetConnectionVerifier);
        CCFMApplication.getStreamingState().deleteObserver(this);
        CCFMApplication.getProfileConfigurationObservable().deleteObserver(this);
        unregisterReceiver(networkChangeReceiver);
        // stopService is false only after back has been pressed, which sends the user home and
        // leaves the service playing.
        if (stopService) {
            StopService();
        }
        PreferencesManager.getInstance().setApplicationStarted(this, false);
        super.onDestroy();
    }

    /**
     * Stops the streaming service class.
     */
    private void StopService() {
        Intent streamingServiceIntent = new Intent(getApplicationContext(), StreamingService.class);
        stopService(streamingServiceIntent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The menu list is saved as JSON so that onCreate can rebuild it when the activity is
        // recreated.
        Gson gson = new Gson();
        String jsonProgram = gson.toJson(CCFMApplication.getMenuItemList());
        //Save the menu items.
        outState.putString("_MENU_JSON", jsonProgram);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.streaming_tablet, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // About opens with request code 452. Privacy and terms open WebappActivity with the URL
        // fetched at start. Every branch then also falls through to super.
        switch (item.getItemId()) {
            case R.id.action_about: {
                Intent intent = new Intent(this, AboutActivity.class);
                startActivityForResult(intent, 452);
                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
            }
            break;
            case R.id.action_privacy:
                Intent intentPrivacy = new Intent(this, WebappActivity.class);
                intentPrivacy.putExtra("WEBAPP_URL", PRIVACY_URL);
                startActivityForResult(intentPrivacy, 1234);
                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                break;
            case R.id.action_terms:
                Intent intentTerms = new Intent(this, WebappActivity.class);
                intentTerms.putExtra("WEBAPP_URL", TERMS_URL);
                startActivityForResult(intentTerms, 1234);
                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                break;
            default:
                break;

        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed() {

        // Back never finishes the activity here. With no post layout open it goes to the home
        // screen and keeps the service running; otherwise it only closes the post layout with
        // animation.
        if (!isNewFeedVisible) {
            stopService = false;
            startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        } else {
            isNewFeedVisible = false;
            HideNewFeed(true, false);
        }
    }

    @Override
    public void PlayVideo() {
        // Pauses the radio when a video starts and records whether it was playing, so that
        // RestorePlayerState later resumes it only in that case.
        if (diskFragmentCommunicator != null) {
            diskFragmentCommunicator.VideoStarted();
        }

        if (diskFragmentCommunicator != null) {
            if (diskFragmentCommunicator.MediaPlayerIsPlaying()) {
                diskFragmentCommunicator.PausePlayer();
                PauseStreamingService();
                streamingWasPlaying = true;
            } else {
                streamingWasPlaying = false;
            }
        } else {
            streamingWasPlaying = false;
        }
    }

    //region Updating views when notified.
    @Override
    public void update(Observable observable, Object o) {
        // Any streaming-state notification toggles playback, whatever its argument. When playing,
        // the disk controls and the service are paused; otherwise both are resumed.
        if (observable instanceof StreamingStatesObservable) {
            if (diskFragmentCommunicator != null) {
                if (diskFragmentCommunicator.MediaPlayerIsPlaying()) {
                    diskFragmentCommunicator.PausePlayer();
                    PauseStreamingService();
                } else {
                    diskFragmentCommunicator.ResumePlayer();
                    PlayStreamingService();
                }
            }
        }
        // Profile notifications carry a code. B reloads the background. L refreshes the programs
        // and hangouts views. PD removes the deleted program's alarm from the programs and
        // current-program fragments.
        if (observable instanceof ProfileConfigurationObservable) {
            if (o.toString() == "B") {
                LoadSelectedBackground();
            }
            if (o.toString() == "L") {
                if (programsFragmentCommunicator != null) {
                    programsFragmentCommunicator.RefreshViewsValues();
                }
                if (hangoutsFragmentCommunicator != null) {
                    hangoutsFragmentCommunicator.RefreshViewValues();
                }
            }

            if (o.toString() == "PD") {
                if (programsFragmentCommunicator != null) {
                    programsFragmentCommunicator.UpdateAlarmsActivated(CCFMApplication.getProfileConfigurationObservable().getProgramDeleted());
                }
                if (currentProgramCommunicator != null) {
                    currentProgramCommunicator.RemoveAlarm(CCFMApplication.getProfileConfigurationObservable().getProgramDeleted());
                }
            }
        }
    }
    //endregion

    //region OnPostNotifyListener
    @Override
    public void OnPostCompleted() {
        // A finished post closes the layout with animation and refreshes the social feed.
        HideNewFeed(true, true);
    }

    @Override
    public void OnPostStarted(int top, int bottom) {
        if (newFeedFragment != null) {
            isNewFeedVisible = true;
            if (CCFMUtils.isLollipopOrAbove()) {
                showLayoutWithRevealAnimation(top, bottom);
            } else {
                showLayoutWithPreLollipopAnimation();
            }
        }
    }

    @Override
    public void OnCommentsAppear() {

    }

    @Override
    public void OnCommentsDissapear() {

    }

    @Override
    public void OnPostCanceled() {
        // A cancelled post closes the layout with animation but without refreshing the feed.
        HideNewFeed(true, false);
    }
    //endregion

    /**
     * Show the post view layout using a prior to Lollipop animation.
     */
    private void showLayoutWithPreLollipopAnimation() {
        // The layout is made visible before the slide-in starts, and the keyboard is raised if the
        // fragment is editing.
        newFeedLayout.setVisibility(View.VISIBLE);
        newFeedFragment.ShowKeyBoardIfEditing();
        if (animationShowNewFeedLayout == null) {
            animationShowNewFeedLayout = AnimationUtils.loadAnimation(this, R.anim.top_to_center);
        }
        newFeedLayout.startAnimation(animationShowNewFeedLayout);
    }

    /**
     * Shows the post view layout using a Lollipop transaction animation.
     */
    private void showLayoutWithRevealAnimation(int top, int bottom) {
        if (layoutNewCommentStreamingPosition == null) {
            layoutNewCommentStreamingPosition = new int[2];
        }
        layoutNewCommentStreamingPosition[0] = top;
        layoutNewCommentStreamingPosition[1] = bottom;

        // The circle is centred horizontally on the write button and vertically on the middle of
        // the post bounds, and grows to the layout's larger side. For a button spanning 100 to
        // 180, bounds 400 and 480, and an 800 by 600 layout, the centre is (140, 440) and the
        // radius is 800.
        int cx = (imgWriteButtonReference.getLeft() + imgWriteButtonReference.getRight()) / 2;
        int cy = (layoutNewCommentStreamingPosition[0] + layoutNewCommentStreamingPosition[1]) / 2;
        int finalRadius = Math.max(newFeedLayout.getWidth(), newFeedLayout.getHeight());
        Animator anim = ViewAnimationUtils.createCircularReveal(newFeedLayout, cx, cy, 0, finalRadius);
        // The layout is made visible before start so that the reveal has a view to clip.
        newFeedLayout.setVisibility(View.VISIBLE);
        anim.start();
    }

    /**
     * Hide the post view layout, the post view is closed when the user click on the "Publicar" button or back button or selects another section of the application.
     */
    private void HideNewFeed(final boolean animated, final boolean refresh) {
        // The flag drops at once, and the keyboard is told to close immediately. The hide itself
        // runs 100 ms later on the main thread.
        isNewFeedVisible = false;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (animated) {
                    if (CCFMUtils.isLollipopOrAbove()) {
                        hideLayoutWithRevealAnimation();
                    } else {
                        hideLayoutWithPreLollipopAnimation();
                    }

                    // Only the animated path can refresh the feed; refresh has no effect when
                    // animated is false.
                    if (refresh) {
                        //Starts the refresh in the social network fragment.
                        if (socialFeedFragmentCommunicator != null) {
                            socialFeedFragmentCommunicator.RefreshListView();
                        }
                    }
                } else {
                
                    // Hides the layout at once without animation, as tab clicks request.
                    newFeedLayout.setVisibility(View.INVISIBLE);
                }
            }
        }, 100);
        newFeedFragment.ShowKeyboard(false);
    }

    /**
     * Hides the post view layout using a prior to Lollipop animation.
     */
    private void hideLayoutWithPreLollipopAnimation() {
        // The view is made invisible before the slide-out starts.
        newFeedLayout.setVisibility(View.INVISIBLE);
        if (animationHideNewFeedLayout == null) {
            animationHideNewFeedLayout = AnimationUtils.loadAnimation(this, R.anim.center_to_top);
        }
        newFeedLayout.startAnimation(animationHideNewFeedLayout);
    }

    /**
     * Hides the post view layout using a Lollipop transaction animation.
     */
    private void hideLayoutWithRevealAnimation() {
        // Reverses the show reveal: the same centre, shrinking from the layout width to 0, with
        // the layout hidden only when the shrink ends. It reads the bounds stored by
        // showLayoutWithRevealAnimation.
        int cx = (imgWriteButtonReference.getLeft() + imgWriteButtonReference.getRight()) / 2;
        int cy = (layoutNewCommentStreamingPosition[0] + layoutNewCommentStreamingPosition[1]) / 2;
        int initialRadius = newFeedLayout.getWidth();
        Animator anim = ViewAnimationUtils.createCircularReveal(newFeedLayout, cx, cy, initialRadius, 0);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                newFeedLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    //region HangoutNotifier
    @Override
    public void Notify(String strCode, String strStarts, String strEnds) {
        HangoutCode = strCode;
        HangoutStarts = strStarts;
        HangoutEnds = strEnds;
    }
    //endregion

    //region AlarmNotifier
    @Override
    public void NotifyAlarmActivationFromStreaming(Program program) {
        // Alarm changes from the streaming screen go to the programs and profile pages.
        // Day-parting changes and profile removals go to the current-program fragment.
        if (programsFragmentCommunicator != null) {
            programsFragmentCommunicator.UpdateAlarmsAdded(program);
        }

        if (profileFragmentCommunicator != null) {
            profileFragmentCommunicator.UpdateAlarmsActivated();
        }
    }

    @Override
    public void NotifyAlarmActivationFromDayParting(Program program) {
        if (currentProgramCommunicator != null) {
            currentProgramCommunicator.AddAlarm(program);
        }
    }

    @Override
    public void NotifyAlarmDisableFromStreaming(Program program) {
        if (programsFragmentCommunicator != null) {
            programsFragmentCommunicator.UpdateAlarmsActivated(program);
        }

        if (profileFragmentCommunicator != null) {
            profileFragmentCommunicator.UpdateAlarmsActivated();
        }
    }

    @Override
    public void NotifyAlarmDisableFromDayParting(Program program) {
        if (currentProgramCommunicator != null) {
            currentProgramCommunicator.RemoveAlarm(program);
        }
    }
    //endregion

    @Override
    public void NotifyAlarmDisableFromProfile(Program program) {
        if (currentProgramCommunicator != null) {
            currentProgramCommunicator.RemoveAlarm(program);
        }
    }

    @Override
    public void OnFindCurrentProgram(Program currentProgram) {
        // The names are stored for Share before the current-program fragment is updated.
        strHostName = currentProgram.getHost_name();
        strProgramName = currentProgram.getProgram_name();
        if (currentProgramCommunicator != null) {
            currentProgramCommunicator.UpdateCurrentProgram(currentProgram);
        }
    }

    @Override
    public void OnNowPlayingChange(TrackContent nowPlayingInformation) {
        // Track changes from the disk fragment are passed to the service only while it runs.
        if (StreamingService.getInstance() != null) {
            StreamingService.getInstance().UpdateTrackInformation(nowPlayingInformation);
        }
    }

    @Override
    public void OnPauseDiskFragment() {
        if (StreamingService.getInstance() != null) {
            StreamingService.getInstance().PauseStreaming();
        }
    }

    @Override
    public void OnResumeDiskFragment() {
        // Marks the first resume and clears the loading flag, so that networkAvailable can set it
        // again.
        streamingFirstLoad = true;
        streamingAlreadyLoading = false;
        if (StreamingService.getInstance() != null) {
            StreamingService.getInstance().PlayStreaming();
        } else {
            // When the service is missing, it is started and the track is pushed 1000 ms later.
            // This happens only if by then the service exists and the disk communicator is set;
            // otherwise the update is dropped.
            StartStreamingService();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (StreamingService.getInstance() != null && diskFragmentCommunicator != null) {
                        StreamingService.getInstance().UpdateTrackInformation(diskFragmentCommunicator.getNowPlayingContent());
                    }
                }
            }, 1000);
        }
    }

    //region StreamingServ
    @Override
    public void ShowServiceUnavailableMessage() {
        ShowServiceUnavailableDialog();
    }
    //endregion

    private void ShowServiceUnavailableDialog() {
    }

    //region StreamingListener
    @Override
    public void onPauseStreaming() {
        // Keeps the disk fragment's controls in step when the service reports a pause.
        if (diskFragmentCommunicator != null) {
            diskFragmentCommunicator.PausePlayer();
        }
    }

    @Override
    public void onPlayStreaming() {
        if (diskFragmentCommunicator != null) {
            // A reported play also re-enables the disk's playing animation.
            diskFragmentCommunicator.ResumePlayer();
            diskFragmentCommunicator.allowStartPlayingAnimation(true);
        }
    }

    @Override
    public void onStopStreamingService() {

    }

    @Override
    public void onServiceUnavailable() {
        // A new cancelable dialog is shown each time, and the disk fragment is marked as having no
        // service. Any exception, including one from show, is ignored and also skips that marking.
        try {
            ServiceUnavailableDialog dialog;
            dialog = new ServiceUnavailableDialog();
            dialog.setCancelable(true);
            dialog.show(getFragmentManager(), "");
            if (diskFragmentCommunicator != null) {
                diskFragmentCommunicator.setStreamingServiceAvailable(false);
            }
        } catch (Exception e) {

        }
    }
    //endregion

    //region ChangeBackgroundNotifier
    @Override
    public void NotifyChangeBackground() {
        LoadSelectedBackground();
    }
    //endregion

    @Override
    public void onProgramClick() {
        // Scans the whole list and moves to the last ProgramsFragment found; onCreate places
        // exactly one, at index 1.
        for (int i = 0; i < fragmentsList.size(); i++) {
            if (fragmentsList.get(i) instanceof ProgramsFragment) {
                mPager.setCurrentItem(i);
            }
        }
    }

    /**
     * Serves the prebuilt fragments in fragmentsList by index. The count follows the list, and
     * each title is "Tab" plus the index.
     */
    private class ViewPagerAdapterTablet extends FragmentStatePagerAdapter {

        public ViewPagerAdapterTablet(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentsList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentsList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "Tab " + position;
        }

    }

    private void HandleExternalAppClick(String packageName) {
        // Opens an installed app through its launch intent; otherwise sends the user to its store
        // page.
        if (packageExists(packageName)) {
            Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
            startActivity(LaunchIntent);
        } else {
            LaunchGooglePlay(packageName);
        }
    }

    public boolean packageExists(String targetPackage) {
        // Scans every installed application's package name for an exact, case-sensitive match.
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage)) return true;
        }
        return false;
    }

    private void LaunchGooglePlay(String targetPackage) {
        // First tries to view the package name itself as a URI. Only if no activity accepts that
        // does it open the web store details page for the package.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(targetPackage)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + targetPackage)));
        }
    }

    private class GetExternalApps extends AsyncTask<Void, Void, List<String>> {
        @Override
        protected List<String> doInBackground(Void... params) {
            // Each line of the remote apps.txt becomes one entry. A malformed URL or a read
            // failure returns whatever lines were read so far, possibly none.
            List<String> strs = new ArrayList<String>();
            try {
                URL url = new URL(CCFMApplication.getServerHost() + "/apps/apps.txt");
                try (BufferedReader in = new BufferedReader(
                        new InputStreamReader(url.openStream()))) {
                    String str;
                    while ((str = in.readLine()) != null) {
                        // str is one line of text; readLine() strips the newline character(s)
                        strs.add(str);

                    }
                }
                return strs;
            } catch (MalformedURLException e) {
            } catch (IOException e) {
            }
            return strs;
        }


        /**
         * Returns the text after the first identifier= up to the next separator or the end, or
         * empty when identifier= is absent. For ("a=1&b=2", "b", "&"), b= is found at 4 and the
         * value starts at 6; no & follows, so the result is "2". The match is by substring, so
         * ("ab=3", "b", "&") also gives "3".
         */
        private String getValueInString(String originalString, String identifier, String separator) {
            String strRet = "";

            int indexOfIdentifier = originalString.indexOf(identifier + "=");
            if (indexOfIdentifier == -1) {
                strRet = "";
            } else {
                indexOfIdentifier += (identifier + "=").length();
                String subString = originalString.substring(indexOfIdentifier);
                int indexOfSeparator = subString.indexOf(separator);
                if (indexOfSeparator == -1) {
                    indexOfSeparator = subString.length();
                }

                strRet = subString.substring(0, indexOfSeparator);
            }

            return strRet;
        }

        @Override
        protected void onPostExecute(List<String> s) {
            super.onPostExecute(s);
            // An empty list hides the other-apps row and clears the flag; otherwise each usable
            // line adds one clickable icon.
            if (s.size() > 0) {
                for (int i = 0; i < s.size(); i++) {
                    // A line needs at least six "&" fields, else it is skipped. Field 1 gives the
                    // icon file and field 5 the package, each after its "=". For example,
                    // "a=1&i=x.png&c=2&d=3&e=4&p=com.x" gives "x.png" and "com.x".
                    String[] strValues = s.get(i).split("&");
                    if (strValues.length < 6) {
                        continue;
                    }
                    strValues[0].split("=");
                    String appIcon[] = strValues[1].split("=");
                    strValues[2].split("=");
                    strValues[3].split("=");
                    String appPackage[] = strValues[5].split("=");

                    // Icons are added in file order, and negative side margins of 5 pull them
                    // together.
                    ImageView imgExternalAppIcon = new ImageView(getApplicationContext());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = -5;
                    params.rightMargin = -5;
                    imgExternalAppIcon.setLayoutParams(params);
                    // The icon is fetched from the apps folder on the server host, using the text
                    // after the first = in field 1.
                    imageLoader.DisplayImage(CCFMApplication.getServerHost() + "/apps/" + appIcon[1], imgExternalAppIcon);
                    imgExternalAppIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click handler captures this line's package, the value of field
                            // 5.
                            HandleExternalAppClick(appPackage[1]);
                        }
                    });
                    otherAppsLayout.addView(imgExternalAppIcon);
                    externalAppsAvailable = true;
                }
            } else  {
                otherAppsContainer.setVisibility(View.INVISIBLE);
                externalAppsAvailable = false;
            }
        }
    }

    private class GetPrivacy extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Only the last line of the file survives the loop; a failure before any read leaves
            // the empty string.
            String strContent = "";
            try {
                URL url = new URL(CCFMApplication.getServerHost() + "/privacidad/privacy.txt");
                try (BufferedReader in = new BufferedReader(
                        new InputStreamReader(url.openStream()))) {
                    String str;
                    while ((str = in.readLine()) != null) {
                        // Keep the last line read.
                        strContent = str;
                    }
                }
                return strContent;
            } catch (MalformedURLException e) {
            } catch (IOException e) {
            }
            return strContent;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Removes every url= occurrence and trims the rest, so " url=x " gives x.
            if (!s.isEmpty()) {
                if (s.contains("url=")) {
                    PRIVACY_URL = s.replace("url=", "").trim();
                }
            }
        }
    }

    private class GetTermsOfUse extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String strContent = "";
            try {
                URL url = new URL(CCFMApplication.getServerHost() + "/terminos/terms.txt");
                try (BufferedReader in = new BufferedReader(
                        new InputStreamReader(url.openStream()))) {
                    String str;
                    while ((str = in.readLine()) != null) {
                        // Keep the last line read.
                        strContent = str;
                    }
                }
                return strContent;
            } catch (MalformedURLException e) {
            } catch (IOException e) {
            }
            return strContent;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Same parsing as the privacy task, without the empty check; an empty string contains
            // no url= in any case.
            if (s.contains("url=")) {
                TERMS_URL = s.replace("url=", "").trim();
            }
        }
    }
    
    //region SmartAdServer
    private SASInterstitialView mInterstitialView;

    /**
     * The response handler is created inside initInterstitialView, so that call must come before
     * loadAd reads the field.
     */
    private void createAddNativeInterstitial(){
        if (NetworkUtil.getConnectivityStatus(this) != NetworkUtil.TYPE_NOT_CONNECTED) {
            SASAdView.enableLogging();

            initInterstitialView();
            mInterstitialView.loadAd(0, "YOUR_PAGE_ID", 0, true, "", interstitialResponseHandler);
        }
    }

    private SASAdView.AdResponseHandler interstitialResponseHandler;

    /**
     * Builds a fresh interstitial view with a rotating loader on white, plus a state listener and
     * a response handler that only log.
     */
    private void initInterstitialView() {
        mInterstitialView = new SASInterstitialView(this);

        // set a loader view that will be displayed while the interstitial is loading.
        SASRotatingImageLoader loader = new SASRotatingImageLoader(this);
        loader.setBackgroundColor(0xffffffff);
        mInterstitialView.setLoaderView(loader);

        // Set a state change listener
        mInterstitialView.addStateChangeListener(new SASAdView.OnStateChangeListener() {
            public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {
                // Logs the state type for the three handled values and ignores any other.
                switch (stateChangeEvent.getType()) {
                    case 0:
                        Log.i("Sample", "Interstitial MRAID state : EXPANDED");
                        break;

                    case 1:
                        Log.i("Sample", "Interstitial MRAID state : DEFAULT");
                        break;

                    case 2:
                        Log.i("Sample", "Interstitial MRAID state : HIDDEN");
                        break;

                    default:
                        break;
                }
            }
        });

        // need to set ad response handler
        interstitialResponseHandler = new SASAdView.AdResponseHandler() {
            public void adLoadingCompleted(SASAdElement adElement) {
                Log.i("Sample", "Interstitial loading completed");
            }

            public void adLoadingFailed(Exception e) {
                Log.i("Sample", "Interstitial loading failed: " + e.getMessage());
            }
        };
    }

    /**
     * When the connection string is anything other than exactly WiFi, shows the sponsored dialog
     * if the stored sponsored flag is set and the non-sponsored dialog otherwise. On WiFi nothing
     * is shown.
     */
    private void checkSponsored() {
        if (!NetworkUtil.getConnectivityStatusString(this).equals("WiFi")) {
            if (PreferencesManager.getInstance().getSponsoredData(this)) {


                DialogsSponsor.showSponsoredDialog(this);

            } else {
                DialogsSponsor.showNoSponsoredDialog(this);

            }


        }

    }


    //endregion


}
