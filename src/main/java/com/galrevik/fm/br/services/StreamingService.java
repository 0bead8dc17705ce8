/*
 * Plays an internet audio stream through the aacdecoder MultiPlayer inside a started, unbound
 * service, keeps an ongoing foreground notification with play, pause and close buttons, and
 * reports play or pause state to registered OnStreamingListener objects. Other components reach it
 * through the static instance, which is set in onCreate and cleared when streaming stops or the
 * service is destroyed. InitializeMediaPlayerBuffer fetches the stream URLs through CCFMServices,
 * and on success InitializeMediaPlayer builds a new player and starts it on the first URL. Play
 * and Pause then toggle playback through the flags firstTime, bufferFinished and
 * playPressedBeforePrepared. The notification appears only after UpdateTrackInformation has
 * supplied track content.
 */
package com.galrevik.fm.br.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.galrevik.fm.CCFMServices;
import com.galrevik.fm.br.R;
import com.galrevik.fm.br.activities.StreamingActivity;
import com.galrevik.fm.br.activities.StreamingTabletActivity;
import com.galrevik.fm.br.utils.CCFMUtils;
import com.galrevik.fm.br.utils.PreferencesManager;
import com.galrevik.fm.businesslayer.Country;
import com.galrevik.fm.businesslayer.StreamingURL;
import com.galrevik.fm.businesslayer.TrackContent;
import com.spoledge.aacdecoder.IcyURLStreamHandler;
import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class StreamingService extends Service implements PlayerCallback {

	/**
	 * onPlayStreaming or onPauseStreaming is sent to every listener on each state change, and once
	 * to a listener as soon as it registers.
	 */
	public interface OnStreamingListener {
		void onStopStreamingService();

		void onServiceUnavailable();

		void onPlayStreaming();

		void onPauseStreaming();
	}

	/**
	 * Null until the first successful URL fetch, replaced on every later fetch, and set back to
	 * null by stopStreaming and onDestroy.
	 */
	private MultiPlayer multiPlayer;
	private List<OnStreamingListener> listeners = new ArrayList<OnStreamingListener>();
	private Country currentCountry;
	private boolean bufferFinished = false;
	/**
	 * Set by Play while firstTime is still true, and read by playerStarted to decide whether
	 * bufferFinished stays set.
	 */
	private boolean playPressedBeforePrepared = false;
	/**
	 * Cleared by the first playerStarted callback; after that, Play goes straight to
	 * StartMediaPlayer.
	 */
	private boolean firstTime = true;
	private boolean isPlaying = false;
	/**
	 * Becomes true after the first successful URL fetch, which stops Play from fetching again
	 * while firstTime is still set.
	 */
	private boolean bufferStartedOnce = false;
	private static StreamingService instance = null;
	/**
	 * A fixed id, so each startForeground call replaces the same notification instead of adding
	 * another one.
	 */
	private static final int ONGOING_NOTIFICATION = 1337;
	private TrackContent trackInformation;
	private boolean isTablet = false;
	/**
	 * Stays empty until the first fetch succeeds, and only the first returned URL is ever stored
	 * here.
	 */
	private String streamingURL = "";

	/**
	 * When false, PauseOrPlayStreaming ignores the toggle entirely.
	 */
	private boolean internetConnectionAvailable = true;

	/**
	 * Computed once in onCreate; it decides whether the expanded layout is attached and filled in.
	 */
	private static boolean currentVersionSupportBigNotification = false;

	/**
	 * These action strings back the notification buttons built in setListeners, and
	 * NotificationPlayerReceiver matches them.
	 */
	public static final String PLAY = "com.galrevik.fm.br.play";
	public static final String PAUSE = "com.galrevik.fm.br.pause";
	public static final String ADD_ALARM = "com.galrevik.fm.br.alarm";
	public static final String CLOSE_NOTIFICATION = "com.galrevik.fm.br.delete";

	private Handler mApplicationRunningHandler;

	// Checks every 10 seconds whether the application is still running and stops the streaming otherwise.
	private Runnable mApplicationRunningRunable = new Runnable() {
		@Override
		public void run() {

			if (!isApplicationRunning()) {
				// This private stop ends the player and the service but does not tell listeners or
				// remove the notification.
				stopStreaming();
			}

			// Reposts itself every 10000 ms whatever the check returns, until onDestroy removes it.
			mApplicationRunningHandler.postDelayed(this, 10000);

		}
	};

	@Override
	public void onCreate() {

		super.onCreate();
		// Published first, so receivers can reach the service as soon as it exists.
		instance = this;

		isTablet = getResources().getBoolean(R.bool.isTablet);
		currentVersionSupportBigNotification = CCFMUtils.currentVersionSupportBigNotification();

		try {
			if (mApplicationRunningHandler == null) {
				mApplicationRunningHandler = new Handler();
				// Calling run directly performs the first check at once; the runnable then
				// reschedules itself on the new Handler.
				mApplicationRunningRunable.run();
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onDestroy() {

		if (mApplicationRunningHandler != null) {
			// Without this, the runnable would keep reposting and checking after the service is
			// gone.
			mApplicationRunningHandler.removeCallbacks(mApplicationRunningRunable);
		}
		if (multiPlayer != null) {

			multiPlayer.stop();
			multiPlayer = null;

		}

		instance = null;
		super.onDestroy();

	}

	@Override
	public IBinder onBind(Intent intent) {

		// Binding is not supported, so clients use getInstance instead.
		return null;

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The service asks to be restarted if the system kills it, and the intent it receives is
		// not read.
		return START_STICKY;

	}

	public void InitializeMediaPlayerBuffer(final Country country) {

		// Only the first country is remembered; later calls fetch for the new country, but Play
		// still retries with the first one.
		if (currentCountry == null) {

			currentCountry = country;

		}
		CCFMServices.GetStreamingURL(getApplicationContext(), country, "", new CCFMServices.IStreamingURLResult() {

			@Override
			public void Success(List<StreamingURL> streamingURLs) {
				bufferStartedOnce = true;
				InitializeMediaPlayer(streamingURLs);
			}

			@Override
			public void Failed(String errorMessage) {
				// Only the SERVICE_UNAVAILABLE constant, compared by reference, reaches listeners;
				// any other failure leaves the state unchanged.
				if (errorMessage == CCFMServices.SERVICE_UNAVAILABLE) {
					NotifyServiceUnavailable();
				}
			}
		});
	}

	private void InitializeMediaPlayer(List<StreamingURL> urls) {

		try {

			// Java allows the URL stream handler factory to be set once per process, and a second
			// call throws an Error, so the Throwable catch keeps the first factory. Protocols
			// other than icy get null and fall back to the default handlers.
			URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
				@Override
				public URLStreamHandler createURLStreamHandler(String protocol) {
					return "icy".equals(protocol) ? new IcyURLStreamHandler() : null;
				}
			});

		} catch (Throwable t) {
		}

		// The old player is stopped before it is replaced, so two streams never overlap.
		if (multiPlayer != null) {
			multiPlayer.stop();
		}
		multiPlayer = new MultiPlayer(this);
		// An empty list throws IndexOutOfBoundsException here, before any player is started.
		streamingURL = urls.get(0).getUrl();
		// Playback starts as soon as the fetch succeeds, even if Play was never pressed.
		StartMediaPlayer();

	}

	public void Play() {

		// Example: a first Play before any fetch has succeeded leaves bufferStartedOnce false, so
		// it refetches, and a successful fetch then starts playback. A Play after a successful
		// fetch but before playerStarted only records playPressedBeforePrepared.
		if (firstTime) {

			playPressedBeforePrepared = true;

			if (bufferFinished) {

				StartMediaPlayer();

			} else {

				// Restart stream.
				if (!bufferStartedOnce) {
					InitializeMediaPlayerBuffer(currentCountry);
				}

			}

		} else {

			// After the first playerStarted, every Play restarts the stream directly.
			StartMediaPlayer();

		}

	}

	public void StartMediaPlayer() {

		try {
			// isPlaying is set once the call returns, not when playerStarted arrives. If
			// multiPlayer is still null, the exception is swallowed below and the state stays
			// unchanged.
			multiPlayer.playAsync(streamingURL);
			isPlaying = true;
			ShowNotification(trackInformation);
			NotifyStreamingStateToAll();
		} catch (IllegalStateException e) {

		} catch (Exception e) {

		} catch (Throwable e) {

		}

	}

	/**
	 * Stopping discards the player's stream, so the next Play calls playAsync again on the same
	 * URL.
	 */
	private void Pause() {
		try {
			multiPlayer.stop();
			isPlaying = false;
			ShowNotification(trackInformation);
			NotifyStreamingStateToAll();
		} catch (IllegalStateException e) {

		} catch (Exception e) {

		} catch (Throwable e) {

		}

	}

	public void AddStreamingListener(OnStreamingListener newListener) {

		listeners.add(newListener);
		// A new listener is synced straight away and does not wait for the next state change.
		NotifyCurrentState(newListener);

	}

	public void RemoveStreamingListener(OnStreamingListener listenerToRemove) {

		listeners.remove(listenerToRemove);

	}

	private void NotifyServiceUnavailable() {
		for (OnStreamingListener listener : listeners) {
			listener.onServiceUnavailable();
		}
	}

	private void NotifyStreamingStateToAll() {

		for (OnStreamingListener listener : listeners) {
			NotifyCurrentState(listener);
		}

	}

	/**
	 * Only two states are reported, so after a stop, or when nothing has played yet, listeners see
	 * onPauseStreaming.
	 */
	private void NotifyCurrentState(OnStreamingListener listener) {

		if (isPlaying) {
			listener.onPlayStreaming();
		} else {
			listener.onPauseStreaming();
		}

	}

	public void PauseStreaming() {
		Pause();
	}

	public void PlayStreaming() {
		Play();
	}

	public void StopStreaming() {

		// Pause runs before RemoveNotification because Pause refreshes the notification; in the
		// reverse order, the foreground notification would be posted again.
		Pause();
		RemoveNotification();

		// A listener that throws cannot stop the teardown that follows.
		try {
			for (OnStreamingListener listener : listeners) {
				listener.onStopStreamingService();
			}
		} catch (Exception e) {
		}
		stopStreaming();

	}

	public void PauseOrPlayStreaming() {

		if (internetConnectionAvailable) {

			if (isPlaying) {
				Pause();
			} else {
				Play();
			}

		}

	}

	public boolean isPlaying() {

		return isPlaying;

	}

	/**
	 * Returns null before onCreate and after either stop path, so callers must check for null.
	 */
	public static StreamingService getInstance() {

		return instance;

	}

	private void ShowNotification(TrackContent trackContent) {

		// With no track content, no notification is shown and the service is not made foreground.
		if (trackContent != null) {

			startForeground(ONGOING_NOTIFICATION, getNotification(trackContent));

		}

	}

	public void RemoveNotification() {

		stopForeground(true);

	}

	@SuppressWarnings("deprecation")
	private Notification getNotification(TrackContent trackContent) {

		Intent intent = new Intent(this, isTablet ? StreamingTabletActivity.class : StreamingActivity.class);
		// These flags bring an existing activity instance to the front instead of stacking a new
		// one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		RemoteViews simpleContentView = new RemoteViews(getApplicationContext().getPackageName(),
				R.layout.custom_notification);
		RemoteViews expandedView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.big_notification);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setContentTitle(trackContent.getTrack_title())
				.setSmallIcon(getNotificationIcon())
				.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

		builder.setAutoCancel(false);

		// Agregar botones de accion.
		builder.addAction(R.drawable.alarma_off, "", null) // Agregar icono de
															// Alarma Off
				.addAction(R.drawable.pause_player, "", null); // Agregar icono
																// de Pause

		Notification notification = builder.build();
		// The assignment replaces every flag the builder set, leaving only the ongoing flag.
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		setListeners(simpleContentView);
		setListeners(expandedView);

		notification.contentView = simpleContentView;

		if (currentVersionSupportBigNotification) {
			notification.bigContentView = expandedView;
		}

		notification.contentView.setTextViewText(R.id.textSongName, trackContent.getTrack_title());
		notification.contentView.setTextViewText(R.id.textArtistName, trackContent.getArtist_name());

		if (currentVersionSupportBigNotification) {
			notification.bigContentView.setTextViewText(R.id.textSongName, trackContent.getTrack_title());
			notification.bigContentView.setTextViewText(R.id.textArtistName,
					trackContent.getArtist_name() != null ? trackContent.getArtist_name() : "");
			notification.bigContentView.setTextViewText(R.id.textAlbumName,
					trackContent.getAlbum_title() != null ? trackContent.getAlbum_title() : "");
		}

		// When the image cannot be loaded, the launcher icon is used instead.
		Bitmap albumArt = CCFMUtils.getBitmapFromURL(trackContent.getImage_url_hd());
		if (albumArt != null) {
			notification.contentView.setImageViewBitmap(R.id.imageViewAlbumArt, albumArt);
			if (currentVersionSupportBigNotification) {
				notification.bigContentView.setImageViewBitmap(R.id.imageViewAlbumArt, albumArt);
			}
		} else {
			notification.contentView.setImageViewResource(R.id.imageViewAlbumArt, R.drawable.ic_launcher);
			if (currentVersionSupportBigNotification) {
				notification.bigContentView.setImageViewResource(R.id.imageViewAlbumArt, R.drawable.ic_launcher);
			}
		}

		// Exactly one of the play and pause buttons is visible, and it matches the current
		// isPlaying value.
		if (isPlaying) {

			notification.contentView.setViewVisibility(R.id.imbPause, View.VISIBLE);
			notification.contentView.setViewVisibility(R.id.imbPlay, View.GONE);
			if (currentVersionSupportBigNotification) {
				notification.bigContentView.setViewVisibility(R.id.imbPause, View.VISIBLE);
				notification.bigContentView.setViewVisibility(R.id.imbPlay, View.GONE);
			}

		} else {

			notification.contentView.setViewVisibility(R.id.imbPause, View.GONE);
			notification.contentView.setViewVisibility(R.id.imbPlay, View.VISIBLE);
			if (currentVersionSupportBigNotification) {
				notification.bigContentView.setViewVisibility(R.id.imbPause, View.GONE);
				notification.bigContentView.setViewVisibility(R.id.imbPlay, View.VISIBLE);
			}
		}

		return notification;
	}

	private int getNotificationIcon() {
		// Lollipop and later get a separate notification icon.
		boolean whiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
		return whiteIcon ? R.drawable.ic_launch_notification : R.drawable.ic_launcher;
	}

	/** Funcion para agregar listeners a los iconos/botones de la notificacion. */
	private void setListeners(RemoteViews view) {

		// Declaracion de Intent
		Intent playIntent = new Intent(PLAY);
		// All three PendingIntents use request code 0, but their actions differ, so Android treats
		// them as distinct and none overwrites another.
		Intent pauseIntent = new Intent(PAUSE);
		Intent closeIntent = new Intent(CLOSE_NOTIFICATION);

		// Listener PLAY
		PendingIntent pendingPlayIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, playIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		view.setOnClickPendingIntent(R.id.imbPlay, pendingPlayIntent);

		// Listener PAUSE
		PendingIntent pendingPauseIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, pauseIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		view.setOnClickPendingIntent(R.id.imbPause, pendingPauseIntent);

		// Listener CLOSE
		PendingIntent pendingCloseIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, closeIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		view.setOnClickPendingIntent(R.id.imbClose, pendingCloseIntent);

	}

	public void UpdateTrackInformation(TrackContent currentInformation) {

		// The stored track is reused by every later play or pause refresh of the notification.
		trackInformation = currentInformation;
		ShowNotification(currentInformation);

	}

	public void setInternetConnectionAvailable(boolean internetConnectionAvailable) {
		this.internetConnectionAvailable = internetConnectionAvailable;
	}

	private void stopStreaming() {

		if (multiPlayer != null) {
			multiPlayer.stop();
			multiPlayer = null;
		}

		instance = null;
		stopSelf();

	}

	private boolean isApplicationRunning() {

		// The running state is read from a stored preference, not from any live component.
		return PreferencesManager.getInstance().getApplicationStarted(this);

	}

	/* PlayerCallbacks */

	@Override
	public void playerStarted() {

		// Example: if Play was pressed while the first stream was buffering, bufferFinished goes
		// true and then back to false; in every case firstTime becomes false, so later Play calls
		// restart the stream directly.
		bufferFinished = true;
		if (playPressedBeforePrepared) {

			bufferFinished = false;

		}
		firstTime = false;

	}

	@Override
	public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs) {

	}

	@Override
	public void playerStopped(int perf) {

	}

	@Override
	public void playerException(Throwable t) {

	}

	@Override
	public void playerMetadata(String key, String value) {

	}

	@Override
	public void playerAudioTrackCreated(AudioTrack atrack) {

	}

}
