/*
 * Holds the player's UI state (playing, service availability, animation allowance) and a
 * self-reposting poll of the now-playing service. LoadViews restarts the poll for a country, and
 * each new track, judged by its history ID, updates the label, the application's title and the art
 * before going to the activity. The play button flips the local state first and then tells the
 * activity; the service's answers return through the communicator methods. The disk starts turning
 * only when playing and allowed together; after that, pause and resume act on the running
 * animation.
 */
package com.galrevik.fm.br.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevik.fm.CCFMApplication;
import com.galrevik.fm.CCFMServices;
import com.galrevik.fm.br.R;
import com.galrevik.fm.br.activities.StreamingTabletActivity;
import com.galrevik.fm.br.interfaces.DiskFragmentCommunicator;
import com.galrevik.fm.br.views.RotacionAnimacion;
import com.galrevik.fm.businesslayer.Country;
import com.galrevik.fm.businesslayer.TrackContent;
import com.squareup.picasso.Picasso;

/**
 * The tablet's player disk: the track now playing (asked every 20 s) with its album art on a disk
 * that turns while the radio plays, and the play/pause button, which the activity turns into
 * service calls (OnDiskFragmentInteractionListener).
 */
public class DiskFragment extends Fragment implements DiskFragmentCommunicator {
    /**
     * Milliseconds between now-playing requests.
     */
    private static final int NOW_PLAYING_DELAY = 20000;

    public interface OnDiskFragmentInteractionListener {
        void OnNowPlayingChange(TrackContent trackContent);
        void OnPauseDiskFragment();
        void OnResumeDiskFragment();
        void ShowServiceUnavailableMessage();
    }

    private final Handler handler = new Handler();
    private OnDiskFragmentInteractionListener listener;
    private ImageView imgAlbum;
    private ImageView imgPlayPause;
    private TextView txvTrack;
    private RotacionAnimacion rotation;
    private TrackContent nowPlaying;
    private Country country;
    private boolean playing = false;
    /**
     * Cleared when the service is reported unavailable, which makes the play button show the
     * dialog instead of playing; ResetStreaming sets it back.
     */
    private boolean serviceAvailable = true;
    /**
     * Last allowance from the service; ResumePlayer reapplies it, so once allowed, later resumes
     * can start the disk at once.
     */
    private boolean allowAnimation = false;

    private final Runnable nowPlayingPoll = new Runnable() {
        @Override
        public void run() {
            // Each run sends one request and schedules the next 20 s later whatever the reply; a
            // failed reply is ignored and the next run tries again.
            CCFMServices.GetNowPlayingContent(country, new CCFMServices.NowPlayingResponseHandler() {
                @Override
                public void Success(TrackContent track) {
                    // A track with the history ID already shown is skipped, so repeated polls of
                    // one track do not reload the art or notify the activity again.
                    if (nowPlaying == null || !track.getId_history().equals(nowPlaying.getId_history())) {
                        ShowTrack(track);
                    }
                }

                @Override
                public void Failed(String strError) {
                }
            });
            handler.postDelayed(this, NOW_PLAYING_DELAY);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // the activity reads it in its onCreate, which inflates this fragment
        if (activity instanceof StreamingTabletActivity) {
            ((StreamingTabletActivity) activity).diskFragmentCommunicator = this;
        }
        // A host that does not implement the listener fails here with ClassCastException.
        listener = (OnDiskFragmentInteractionListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_disk, container, false);
        imgAlbum = (ImageView) view.findViewById(R.id.imgDiskAlbum);
        imgPlayPause = (ImageView) view.findViewById(R.id.imgDiskPlayPause);
        txvTrack = (TextView) view.findViewById(R.id.txvDiskTrack);
        // One full turn around the image's centre every 10 s, at constant speed, repeating without
        // end.
        rotation = new RotacionAnimacion(0, 360, RotacionAnimacion.RELATIVE_TO_SELF, 0.5f, RotacionAnimacion.RELATIVE_TO_SELF, 0.5f);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setDuration(10000);
        rotation.setInterpolator(new LinearInterpolator());
        imgPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Local state changes before the activity is told, so the button's look and the
                // request sent agree.
                if (!serviceAvailable) {
                    listener.ShowServiceUnavailableMessage();
                } else if (playing) {
                    PausePlayer();
                    listener.OnPauseDiskFragment();
                } else {
                    ResumePlayer();
                    listener.OnResumeDiskFragment();
                }
            }
        });
        // Runs the first poll at once for the current country; the views it writes to are already
        // bound above.
        LoadViews(CCFMApplication.getCurrentCountry());
        return view;
    }

    @Override
    public void onDestroy() {
        // Stops the poll so it does not keep running after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void ShowTrack(TrackContent track) {
        nowPlaying = track;
        // An empty artist name shows the default string; otherwise the text is "Artist / Title".
        // The same text is stored as the application's current title.
        String title = track.getArtist_name().isEmpty() ? getString(R.string.estas_escuchando_default)
                : String.format("%s / %s", track.getArtist_name(), track.getTrack_title());
        txvTrack.setText(title);
        CCFMApplication.setCurrentTitle(title);
        // Art loads only for a non-empty URL, with the placeholder shown while it loads.
        if (!track.getImage_url_md().isEmpty()) {
            Picasso.with(getActivity()).load(track.getImage_url_md()).placeholder(R.drawable.disco_placeholder).into(imgAlbum);
        }
        listener.OnNowPlayingChange(track);
    }

    /** Follows the country's now playing from now on. */
    @Override
    public void LoadViews(Country country) {
        this.country = country;
        // Removing first keeps a single poll chain: without it, a second LoadViews would leave two
        // runnables each posting every 20 s.
        handler.removeCallbacks(nowPlayingPoll);
        nowPlayingPoll.run();
    }

    @Override
    public void VideoStarted() {
        rotation.pause();
    }

    @Override
    public TrackContent getNowPlayingContent() {
        return nowPlaying;
    }

    @Override
    public void setStreamingServiceAvailable(boolean serviceAvailable) {
        this.serviceAvailable = serviceAvailable;
        // Losing the service forces the paused state and look.
        if (!serviceAvailable) {
            PausePlayer();
        }
    }

    @Override
    public boolean MediaPlayerIsPlaying() {
        return playing;
    }

    @Override
    public void PausePlayer() {
        playing = false;
        CCFMApplication.setPlaying(false);
        imgPlayPause.setImageResource(R.drawable.play_disco_5);
        rotation.pause();
    }

    /** The disk turns once the service has started playing (allowStartPlayingAnimation). */
    @Override
    public void allowStartPlayingAnimation(boolean allow) {
        allowAnimation = allow;
        // Starts only when no animation is attached yet, so repeated calls do not restart the
        // turn.
        if (allow && playing && imgAlbum.getAnimation() == null) {
            imgAlbum.startAnimation(rotation);
        }
    }

    /** Starts the now playing and the player over, as on a fresh start. */
    @Override
    public void ResetStreaming() {
        // With nowPlaying cleared, the next reply counts as new even when it is the same track.
        nowPlaying = null;
        serviceAvailable = true;
        LoadViews(country);
    }

    @Override
    public void StopStreaming() {
        PausePlayer();
        // Unlike PausePlayer, this also halts polling until LoadViews or ResetStreaming runs.
        handler.removeCallbacks(nowPlayingPoll);
    }

    @Override
    public void ResumePlayer() {
        playing = true;
        CCFMApplication.setPlaying(true);
        imgPlayPause.setImageResource(R.drawable.pause_disco_5);
        rotation.resume();
        // Reapplies the last allowance: the first play waits for the service to allow it, later
        // ones can start the disk here.
        allowStartPlayingAnimation(allowAnimation);
    }
}
