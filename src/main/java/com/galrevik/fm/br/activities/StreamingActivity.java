/*
 * Collects the menu's in-app page items into pages, which both the pager adapter and ShowPage
 * index by position. It then starts the service and polls until its singleton exists before
 * registering as its listener. The two public communicator fields stay null until something
 * outside this class assigns them, so every call through them is guarded. Service callbacks flow
 * down to the live page, live-page callbacks flow up to the service, and alarm notices cross
 * between the live page and the schedule through this activity. The profile observable pushes
 * change codes in through update().
 */
package com.galrevik.fm.br.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.galrevik.fm.CCFMApplication;
import com.galrevik.fm.br.R;
import com.galrevik.fm.br.fragments.HangoutsSmartphoneFragment;
import com.galrevik.fm.br.fragments.ProgramsFragment;
import com.galrevik.fm.br.fragments.SocialFeedFragment;
import com.galrevik.fm.br.fragments.StreamingFragment;
import com.galrevik.fm.br.fragments.VideosFragment;
import com.galrevik.fm.br.interfaces.OnAlarmActivattion;
import com.galrevik.fm.br.interfaces.OnDayPartingListener;
import com.galrevik.fm.br.interfaces.OnPostNewFeedListener;
import com.galrevik.fm.br.interfaces.ProgramsFragmentCommunicator;
import com.galrevik.fm.br.interfaces.StreamingFragmentCommunicator;
import com.galrevik.fm.br.services.StreamingService;
import com.galrevik.fm.br.utils.PreferencesManager;
import com.galrevik.fm.br.views.ServiceUnavailableDialog;
import com.galrevik.fm.br.views.SlidingMenu;
import com.galrevik.fm.businesslayer.MenuItem;
import com.galrevik.fm.businesslayer.Program;
import com.galrevik.fm.businesslayer.TrackContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The phone's main screen: a pager whose pages follow the menu items' positions (the live page,
 * StreamingFragment, first), beside the side menu (MenuFragment) that the header button opens. It
 * starts StreamingService and drives it from the live page's play/pause, feeds the live page from
 * the service and with the current program the schedule page finds, keeps alarms in step between
 * those two pages, and hands track changes to the service's notification.
 */
public class StreamingActivity extends AppCompatActivity implements StreamingFragment.OnStreamingFragmentInteractionListener,
        OnPostNewFeedListener, StreamingService.OnStreamingListener, Observer, OnDayPartingListener, OnAlarmActivattion {
    /**
     * Menu item IDs of the page kinds this pager can show; an item with any other ID gets no pager
     * slot here.
     */
    static final int LIVE = 1;
    static final int SCHEDULE = 2;
    static final int SOCIAL = 3;
    static final int VIDEOS = 4;
    static final int HANGOUT = 10;
    /**
     * Milliseconds between checks for the service instance after startService.
     */
    private static final long SERVICE_START_DELAY = 200;

    /**
     * Assigned from outside this class and possibly still null, so every use checks it first.
     */
    public StreamingFragmentCommunicator streamingFragmentCommunicator;
    public ProgramsFragmentCommunicator programsFragmentCommunicator;
    /**
     * Menu items that became pages, in menu order; pager position i shows pages.get(i).
     */
    private final List<MenuItem> pages = new ArrayList<>();
    private final Handler handler = new Handler();
    private ViewPager pager;
    private SlidingMenu slidingMenu;
    /**
     * Last track reported by the live page, replayed to the service once the service first exists.
     */
    private TrackContent nowPlaying;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_streaming);
        for (MenuItem item : CCFMApplication.getMenuItemList()) {
            int id = item.getID();
            // Web apps and external apps open elsewhere, and only the five page IDs get a slot;
            // e.g. menu IDs 1, 8, 2, 3 give pages [1, 2, 3] and skip 8.
            if (!item.isWebapp() && !item.isExternalApp()
                    && (id == LIVE || id == SCHEDULE || id == SOCIAL || id == VIDEOS || id == HANGOUT)) {
                pages.add(item);
            }
        }
        pager = (ViewPager) findViewById(R.id.vprPager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Picks the fragment by menu ID; since pages holds only the five page IDs, only
                // LIVE reaches the default branch.
                switch (pages.get(position).getID()) {
                    case SCHEDULE:
                        return new ProgramsFragment();
                    case SOCIAL:
                        return new SocialFeedFragment();
                    case VIDEOS:
                        return new VideosFragment();
                    case HANGOUT:
                        // Empty code and title make the hangout page fall back to the
                        // application's hangout and its own title string.
                        return HangoutsSmartphoneFragment.newInstance("", "");
                    default:
                        return new StreamingFragment();
                }
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        // every page stays alive: the live page keeps its player state and animations
        pager.setOffscreenPageLimit(pages.size());
        slidingMenu = (SlidingMenu) findViewById(R.id.sliding_pane_layout);
        // The header container toggles the sliding pane either way.
        findViewById(R.id.layoutMenuContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (slidingMenu.isOpen()) {
                    slidingMenu.closePane();
                } else {
                    slidingMenu.openPane();
                }
            }
        });
        // Removed again in onDestroy; update() receives the change codes.
        CCFMApplication.getProfileConfigurationObservable().addObserver(this);
        startStreamingService();
    }

    private void startStreamingService() {
        // Marks the app as started before the service starts; onDestroy clears the flag only when
        // the activity is finishing.
        PreferencesManager.getInstance().setApplicationStarted(this, true);
        startService(new Intent(getApplicationContext(), StreamingService.class));
        // startService returns before the service is created
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable re-posts itself every 200 ms until the singleton is non-null, then
                // registers this activity, prepares the buffer for the current country and pushes
                // any track already known. onDestroy drops it if the service never came up.
                StreamingService service = StreamingService.getInstance();
                if (service == null) {
                    handler.postDelayed(this, SERVICE_START_DELAY);
                    return;
                }
                service.AddStreamingListener(StreamingActivity.this);
                service.InitializeMediaPlayerBuffer(CCFMApplication.getCurrentCountry());
                // OnTrackChange may have stored a track before the service existed; this hands it
                // over.
                if (nowPlaying != null) {
                    service.UpdateTrackInformation(nowPlaying);
                }
            }
        }, SERVICE_START_DELAY);
    }

    @Override
    public void OnFindCurrentProgram(Program newCurrentProgram) {
        // Passes the schedule's current program on to the live page when that page is registered.
        if (streamingFragmentCommunicator != null) {
            streamingFragmentCommunicator.ShowCurrentProgram(newCurrentProgram);
        }
    }

    /** Shows the page at a menu item's position (the pages come first, in menu order). */
    public void ShowPage(int position) {
        // The pane closes in every case; a position at or past pages.size() leaves the pager where
        // it is.
        slidingMenu.closePane();
        if (position < pages.size()) {
            pager.setCurrentItem(position);
        }
    }

    /** Another screen closed with result (position + 1) * 100: that page is shown. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only positive multiples of 100 count: result 300 shows position 2, while RESULT_OK (-1),
        // RESULT_CANCELED (0) and other codes are ignored.
        if (resultCode >= 100 && resultCode % 100 == 0) {
            ShowPage(resultCode / 100 - 1);
        }
    }

    /**
     * Returns the pager position holding a menu ID; if no page has it, the current position comes
     * back, so the caller's setCurrentItem leaves the pager unchanged.
     */
    private int pageOf(int menuId) {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getID() == menuId) {
                return i;
            }
        }
        return pager.getCurrentItem();
    }

    @Override
    protected void onDestroy() {
        // Stops observing, drops the pending service poll and unregisters from the service before
        // any shutdown.
        CCFMApplication.getProfileConfigurationObservable().deleteObserver(this);
        handler.removeCallbacksAndMessages(null);
        if (StreamingService.getInstance() != null) {
            StreamingService.getInstance().RemoveStreamingListener(this);
        }
        // Only a real finish, not a configuration change, clears the started flag and stops the
        // service; a recreated activity finds the service again through the poll in onCreate.
        if (isFinishing()) {
            PreferencesManager.getInstance().setApplicationStarted(this, false);
            stopService(new Intent(getApplicationContext(), StreamingService.class));
        }
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object change) {
        // Change "L" refreshes the schedule page's views; "PD" passes the profile's deleted
        // program to both pages as an alarm removal.
        if ("L".equals(change) && programsFragmentCommunicator != null) {
            programsFragmentCommunicator.RefreshViewsValues();
        }
        if ("PD".equals(change)) {
            NotifyAlarmDisableFromProfile(CCFMApplication.getProfileConfigurationObservable().getProgramDeleted());
        }
    }

    // the live page

    @Override
    public void OnTitleChange(String strNewTitle) {
        setTitle(strNewTitle);
    }

    @Override
    public void OnTrackChange(TrackContent trcNewContent) {
        // Kept so the service poll can hand it over if the service is not up yet.
        nowPlaying = trcNewContent;
        if (StreamingService.getInstance() != null) {
            StreamingService.getInstance().UpdateTrackInformation(trcNewContent);
        }
    }

    @Override
    public void OnPauseProgramFromStreamingFragment() {
        // Play and pause from the live page are dropped while no service instance exists.
        if (StreamingService.getInstance() != null) {
            StreamingService.getInstance().PauseStreaming();
        }
    }

    @Override
    public void OnResumeProgramFromStreamingFragment() {
        if (StreamingService.getInstance() != null) {
            StreamingService.getInstance().PlayStreaming();
        }
    }

    @Override
    public void OnAlarmActivationFromStreaming(Program prgCurrentProgram) {
        // Live-page alarm events take the same Notify path toward the schedule as every other
        // sender.
        NotifyAlarmActivationFromStreaming(prgCurrentProgram);
    }

    @Override
    public void OnAlarmEliminationFromStreaming(Program prgAlarm) {
        NotifyAlarmDisableFromStreaming(prgAlarm);
    }

    // alarms kept in step between the live page and the schedule

    @Override
    public void NotifyAlarmActivationFromStreaming(Program program) {
        // An alarm set from the live side is marked as added on the schedule.
        if (programsFragmentCommunicator != null) {
            programsFragmentCommunicator.UpdateAlarmsAdded(program);
        }
    }

    @Override
    public void NotifyAlarmDisableFromStreaming(Program program) {
        // An alarm removed from the live side reaches the schedule through UpdateAlarmsActivated.
        if (programsFragmentCommunicator != null) {
            programsFragmentCommunicator.UpdateAlarmsActivated(program);
        }
    }

    @Override
    public void NotifyAlarmActivationFromDayParting(Program program) {
        // Alarm changes coming from the schedule go to the live page.
        if (streamingFragmentCommunicator != null) {
            streamingFragmentCommunicator.UpdateAlarmsActivated(program);
        }
    }

    @Override
    public void NotifyAlarmDisableFromDayParting(Program program) {
        if (streamingFragmentCommunicator != null) {
            streamingFragmentCommunicator.DisableProgram(program);
        }
    }

    @Override
    public void NotifyAlarmDisableFromProfile(Program program) {
        // A profile deletion reaches both pages: the live page through the day-parting path, the
        // schedule through the streaming path.
        NotifyAlarmDisableFromDayParting(program);
        NotifyAlarmDisableFromStreaming(program);
    }

    @Override
    public void OnClickSocialStreamingPanel() {
        // When no social page exists, pageOf returns the current page and the tap changes nothing.
        pager.setCurrentItem(pageOf(SOCIAL));
    }

    @Override
    public void OnClickProgramDetail() {
        pager.setCurrentItem(pageOf(SCHEDULE));
    }

    @Override
    public void ShowServiceUnavailableMessage() {
        ServiceUnavailableDialog dialog = new ServiceUnavailableDialog();
        dialog.setCancelable(true);
        dialog.show(getFragmentManager(), "");
    }

    // comments

    @Override
    public void OnCommentsAppear() {
    }

    @Override
    public void OnCommentsDissapear() {
    }

    @Override
    public void OnPostCompleted() {
    }

    @Override
    public void OnPostCanceled() {
    }

    @Override
    public void OnPostStarted(int backgroundResource, int patternResource) {
        // Starting a post jumps to the social page; the other comment and post callbacks do
        // nothing here.
        pager.setCurrentItem(pageOf(SOCIAL));
    }

    // the service

    @Override
    public void onStopStreamingService() {
        // The service stopping closes this screen; onDestroy then sees isFinishing, clears the
        // started flag and stops the service.
        finish();
    }

    @Override
    public void onServiceUnavailable() {
        // Marks the live page as without service before the dialog shows.
        if (streamingFragmentCommunicator != null) {
            streamingFragmentCommunicator.setStreamingServiceAvailable(false);
        }
        ShowServiceUnavailableMessage();
    }

    @Override
    public void onPlayStreaming() {
        if (streamingFragmentCommunicator != null) {
            // Called by the service once playback starts; the live page gets the animation
            // allowance first, then its playing state.
            streamingFragmentCommunicator.allowStartPlayingAnimation(true);
            streamingFragmentCommunicator.ResumePlayer();
        }
    }

    @Override
    public void onPauseStreaming() {
        if (streamingFragmentCommunicator != null) {
            streamingFragmentCommunicator.PausePlayer();
        }
    }
}
