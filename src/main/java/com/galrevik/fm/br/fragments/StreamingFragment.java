/*
 * Runs the now-playing screen of a station streaming app. It shows the current track and program,
 * a spinning disk with the track text circling it, a rotating ticker of social comments, alarm and
 * share buttons, and banner and interstitial ads. onViewCreated starts a now-playing poll that
 * repeats every 20 s, starts the intro animations after 1 s, and requests the comment feed after 3
 * s. The intro pulses a ring around the disk until the activity allows playback or reports the
 * stream unavailable; bufferingFinished then switches it to the disk and text rotations. Calls
 * through StreamingFragmentCommunicator update the views, and user actions go out through
 * OnStreamingFragmentInteractionListener; onAttach wires both to the activity.
 */
package com.galrevik.fm.br.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.quadevo.mdm.libs.android.ad.MDMAd;

import com.galrevik.fm.CCFMApplication;
import com.galrevik.fm.CCFMServices;
import com.galrevik.fm.CocaFMRestClient;
import com.galrevik.fm.br.R;
import com.galrevik.fm.br.activities.AppRater;
import com.galrevik.fm.br.activities.StreamingActivity;
import com.galrevik.fm.br.interfaces.OnPostNewFeedListener;
import com.galrevik.fm.br.interfaces.StreamingFragmentCommunicator;
import com.galrevik.fm.br.utils.AlarmasManager;
import com.galrevik.fm.br.utils.DialogsSponsor;
import com.galrevik.fm.br.utils.Foreground;
import com.galrevik.fm.br.utils.NetworkUtil;
import com.galrevik.fm.br.utils.PreferencesManager;
import com.galrevik.fm.br.views.AlarmDialog;
import com.galrevik.fm.br.views.AlertaEliminadaDialog;
import com.galrevik.fm.br.views.CircularImageView;
import com.galrevik.fm.br.views.CircularTextView;
import com.galrevik.fm.br.views.NativeAdLayoutBanner;
import com.galrevik.fm.br.views.NoInternetConnectionDialog;
import com.galrevik.fm.br.views.RotacionAnimacion;
import com.galrevik.fm.br.views.ShareIntentListAdapter;
import com.galrevik.fm.br.views.SquareView;
import com.galrevik.fm.businesslayer.Autor;
import com.galrevik.fm.businesslayer.Country;
import com.galrevik.fm.businesslayer.Feed;
import com.galrevik.fm.businesslayer.Program;
import com.galrevik.fm.businesslayer.ShareData;
import com.galrevik.fm.businesslayer.TrackContent;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class StreamingFragment extends Fragment implements StreamingFragmentCommunicator {
    private static StreamingFragment fragment;
    AlarmDialog activationDialog;
    Animation animationAlbumPicture;
    Animation animationBorderDisk;
    Animation animationBorderRedCircle;
    Animation animationFadeButtons;
    Animation animationFadeContenedorTop;
    Animation animationFadeDisco;
    Animation animationFadeFromTop;
    Animation animationFadeText;
    Animation animationProgramBar;
    Animation animationWaveMask;
    /**
     * Kept in a field so that DismisPopupInternetWarning, reached from FinishBufferAnimation, can
     * close the no-connection dialog when buffering ends.
     */
    NoInternetConnectionDialog dialog;
    AlertaEliminadaDialog eliminationDialog;
    Tracker googleAnalyticsTracker;
    ShareIntentListAdapter objShareIntentListAdapter;
    private CircularTextView circularText;
    private CircularImageView civAlbumPicture;
    private CircularImageView civFotoAutor;
    private Country cntCurrentCountry;
    private ShareData currentShareData;
    /**
     * Built in the first layout callback of each view, together with textRotation, so both are
     * null until the disk has been measured. PauseViews and ResumeViews call them inside a try
     * block for that reason.
     */
    private RotacionAnimacion diskRotation;
    private File filHostPictureFile;
    private Handler hndHandlerStatusTrack;
    private ImageView imbAlarm;
    private ImageButton imbNewComment;
    private ImageButton imbPlayPause;
    private ImageView imbShare;
    private ImageView imgBorderDisk;
    private ImageView imgBorderRedCircle;
    private ImageView imgDisco;
    private ImageView imgDiscoWhiteToFade;
    private ImageView imgFeedAuthorPicture;
    private ImageView imgFeedSocialIcon;
    private CircularImageView imgHostPicture;
    private ImageView imgRedCircle;
    private int intHeightDisco;
    private int intWidthDisco;
    private RelativeLayout layoutAlarm;
    private RelativeLayout layoutAuthorPicture;
    private RelativeLayout layoutCircularTextContainer;
    private RelativeLayout layoutContenidoTopAnimacion;
    private RelativeLayout layoutDiskContainer;
    private RelativeLayout layoutNewComment;
    private RelativeLayout.LayoutParams layoutParamsDefaultPlaceholder;
    private LinearLayout layoutProgramBar;
    private RelativeLayout layoutShare;
    private RelativeLayout layoutSocialFeeds;
    private RelativeLayout layoutWaveMask;
    /**
     * Null until the first comment download succeeds, then replaced by each successful download.
     * It holds the parsed comments in walk order, followed by one extra Feed made with the
     * no-argument constructor.
     */
    private List<Feed> lstFeeds;
    private NativeAdLayoutBanner mBanner;
    private SASAdView.AdResponseHandler interstitialResponseHandler;
    private RelativeLayout mLayoutBanner;
    private SASBannerView mBannerView;
    private SASInterstitialView mInterstitialView;
    private StreamingActivity mainActivity;
    private View mainView;
    private OnStreamingFragmentInteractionListener onStreamingFragmentInteractionListener;
    private OnPostNewFeedListener postListener;
    private RelativeLayout rltOverlay;
    private SquareView scuareView;
    private RotacionAnimacion textRotation;
    private TranslateAnimation translateFeed;
    private TranslateAnimation translateTextFeed;
    /**
     * The latest now-playing response. Share refuses to run while this is null, and its id_history
     * is sent to the share endpoint.
     */
    private TrackContent trcNowPlayingContent;
    private TextView txvFeedAuthorName;
    private TextView txvFeedMessage;
    private TextView txvProgramAndHost;
    private TextView txvSchedual;
    /**
     * The text last pushed to the circular view. Share compares it with the default string
     * resource to decide whether to describe the program or the track.
     */
    private String strTextoActual = "";
    /**
     * Polls the now-playing service every 20 000 ms (20 s). Each run reschedules itself on
     * hndHandlerStatusTrack until the fragment is destroyed. booIsRunning is set on the first run
     * so that UpdateViewsForNowPlaying starts the loop only once, even though every successful
     * poll calls it again.
     */
    Runnable CheckStatusTrack = new Runnable() {
        public void run() {
            booIsRunning = true;
            GetNowPlayingContent(cntCurrentCountry);
            int delay = 20000;
            hndHandlerStatusTrack.postDelayed(this, delay);
        }
    };
    /**
     * Holds the intro delays, the feed hide delay and the feed retry runnables, so that one
     * removeCallbacksAndMessages(null) call in onDestroy drops all of them.
     */
    private final Handler mHandler = new Handler();
    private boolean booIsRunning = false;
    /**
     * True when the current program has an alarm. The icon alpha follows it, 1.0 when set and 0.5
     * when not, and ActivateOrEliminateAlarmForCurrentProgram uses it to choose between adding and
     * removing.
     */
    private boolean booAlarmaActivada = false;
    /**
     * The play/pause toggle state. The click handler reads it, and PauseViews, ResumeViews,
     * PausePlayer and ResumePlayer write it, so the icon and the flag change together.
     */
    private boolean booIsPlaying = true;
    /**
     * Index into lstFeeds of the comment on screen. UpdateFeedsData wraps it to 0 past index 14 or
     * past the list end, so at most the first 15 entries are shown.
     */
    private int currentFeed = 0;
    /**
     * Formats comment times as year / month / day followed by five spaces and a 12-hour hh:mm,
     * with no AM/PM marker.
     */
    private SimpleDateFormat sdfFormat = new SimpleDateFormat("yyyy / MM / dd     hh:mm");
    /**
     * Null until ShowCurrentProgram runs. The alarm add and remove actions do nothing while it is
     * null.
     */
    private Program prgCurrentProgram = null;
    private boolean VideoStarted = false;
    private String strProgramName = "";
    private String strHostName = "";
    private String strArtistName = "";
    private String strTrackTitle = "";
    private String defaultTitle = "";
    private boolean streamingWasPlaying = false;
    /**
     * False during the buffering intro. FinishBufferAnimation sets it, which stops the ring
     * ping-pong and unlocks FadeAlbumPicture, setRotateTextAnimation and HideWhiteDisk.
     */
    boolean bufferingFinished = false;
    boolean isDownloadingFeeds = false;
    /**
     * Set by the activity through allowStartPlayingAnimation. It is read only at the end of each
     * border-disk pass to decide whether buffering is over.
     */
    private boolean allowStartAnimation = false;
    /**
     * When false, FinishBufferAnimation skips ResumeViews, so the disk stops spinning without the
     * play state being restored.
     */
    private boolean streamingAvailable = true;
    /**
     * Makes the program text chain animate only for the first program of each view. It is reset in
     * onCreateView so that a re-created view animates again.
     */
    boolean firstTimeProgram = true;

    /**
     * Fragments need a public no-argument constructor, because the framework re-creates them by
     * reflection.
     */
    public StreamingFragment() {
    }

    public static StreamingFragment newInstance() {
        fragment = new StreamingFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes. onCreate is not repeated, but onCreateView
        // is, so fields such as layoutParamsDefaultPlaceholder keep their values across a
        // re-created view; onCreateView takes the new activity and starts the program animation
        // and the feed download again for the new view.
        setRetainInstance(true);

        // The tracker serves the screen view hit in setUserVisibleHint and the hit sent when an
        // alarm is accepted.
        googleAnalyticsTracker = ((CCFMApplication) getActivity().getApplication()).getTracker(
                CCFMApplication.TrackerName.APP_TRACKER);
        mainActivity = (StreamingActivity) getActivity();

        AppRater.app_launched(getActivity(), getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity = (StreamingActivity) getActivity();
        firstTimeProgram = true;
        isDownloadingFeeds = false;
        // Inflate the layout for this fragment
        mainView = getActivity().getLayoutInflater().inflate(R.layout.streaming_fragment_view_v21, container, false);

        RelativeLayout mainLayout = (RelativeLayout) mainView.findViewById(R.id.mainLayout);

        // View.setBackground exists only from API 16, so older devices keep the layout's
        // background.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            mainLayout.setBackground(null);
        }

        layoutDiskContainer = (RelativeLayout) mainView.findViewById(R.id.layoutDiskContainer);
        imgDisco = (ImageView) mainView.findViewById(R.id.imgAlbumPlaceholder);
        civAlbumPicture = (CircularImageView) mainView.findViewById(R.id.civAlbumPicture);
        imbPlayPause = (ImageButton) mainView.findViewById(R.id.imbPlayPause);
        txvProgramAndHost = (TextView) mainView.findViewById(R.id.txvProgramAndHost);
        txvSchedual = (TextView) mainView.findViewById(R.id.txvSchedual);
        imbAlarm = (ImageView) mainView.findViewById(R.id.imbAlarm);
        layoutAlarm = (RelativeLayout) mainView.findViewById(R.id.layoutAlarm);
        layoutShare = (RelativeLayout) mainView.findViewById(R.id.layoutShare);
        imgHostPicture = (CircularImageView) mainView.findViewById(R.id.civHostPicture);
        rltOverlay = (RelativeLayout) mainView.findViewById(R.id.layoutOverlay);

        imgFeedAuthorPicture = (ImageView) mainView.findViewById(R.id.imgFeedAuthorPicture);
        civFotoAutor = (CircularImageView) mainView.findViewById(R.id.civFeedAuthorPicture);
        civFotoAutor.setImageResource(R.drawable.no_avatar_default);
        layoutAuthorPicture = (RelativeLayout) mainView.findViewById(R.id.layoutAuthorPicture);
        imbNewComment = (ImageButton) mainView.findViewById(R.id.imbNewComment);
        txvFeedAuthorName = (TextView) mainView.findViewById(R.id.txvFeedAuthorName);
        txvFeedMessage = (TextView) mainView.findViewById(R.id.txvFeedMessage);
        layoutSocialFeeds = (RelativeLayout) mainView.findViewById(R.id.layoutSocialFeeds);
        imgFeedSocialIcon = (ImageView) mainView.findViewById(R.id.imgFeedSocialIcon);

        mBannerView = (SASBannerView) mainView.findViewById(R.id.banner);

        layoutCircularTextContainer = (RelativeLayout) mainView.findViewById(R.id.layoutCircularTextContainer);

        scuareView = (SquareView) mainView.findViewById(R.id.scuareView);

        imbShare = (ImageView) mainView.findViewById(R.id.imbShare);
        // The icon and the layout around it both call Share, so a tap anywhere in the share area
        // works.
        imbShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Share();
            }
        });

        layoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Share();
            }
        });

        layoutWaveMask = (RelativeLayout) mainView.findViewById(R.id.layoutWaveMask);
        layoutContenidoTopAnimacion = (RelativeLayout) mainView.findViewById(R.id.layoutContenidoTopAnimacion);
        layoutContenidoTopAnimacion.setVisibility(View.VISIBLE);
        layoutWaveMask.setVisibility(View.VISIBLE);
        layoutNewComment = (RelativeLayout) mainView.findViewById(R.id.relativeLayout7);
        ViewTreeObserver vtoImgDisco = imgDisco.getViewTreeObserver();
        // Sizes that depend on the measured disk can only be read after layout, so the circular
        // text, both rotations, the play/pause size and the placeholder params are all built here.
        // Code that touches circularText, textRotation or diskRotation depends on this callback
        // having run.
        vtoImgDisco.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    layoutDiskContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    layoutDiskContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // Measured sizes in pixels. For example, a 400 x 400 disk gives a 100 x 100
                // play/pause button below.
                intWidthDisco = imgDisco.getMeasuredWidth();
                intHeightDisco = imgDisco.getMeasuredHeight();


                int intWidthContenedorDisco = scuareView.getMeasuredWidth();
                int intHeightContenedorDisco = scuareView.getMeasuredHeight();
                // The text circles the centre of scuareView at a radius 10 px larger than half the
                // disk height. For example, a 600 x 600 square with a 400 px tall disk puts the
                // centre at (300, 300) with a radius of 210.
                circularText = new CircularTextView(getActivity(), intWidthContenedorDisco / 2, intHeightContenedorDisco / 2, (intHeightDisco / 2 + 10));
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(intWidthContenedorDisco, intHeightContenedorDisco);
                circularText.setLayoutParams(layoutParams);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                layoutCircularTextContainer.addView(circularText);
                circularText.setVisibility(View.INVISIBLE);
                civAlbumPicture.setVisibility(View.INVISIBLE);

                // Both rotations pivot on the view centre and take 10 000 ms per turn forever. The
                // text turns from 0 to -360 and the disk from 0 to 360, so they spin in opposite
                // directions at the same speed.
                textRotation = new RotacionAnimacion(0, -360, RotacionAnimacion.RELATIVE_TO_SELF, 0.5f, RotacionAnimacion.RELATIVE_TO_SELF, 0.5f);
                textRotation.setRepeatCount(Animation.INFINITE);
                textRotation.setDuration(10000);
                textRotation.setInterpolator(new LinearInterpolator());

                diskRotation = new RotacionAnimacion(0, 360, RotacionAnimacion.RELATIVE_TO_SELF, 0.5f, RotacionAnimacion.RELATIVE_TO_SELF, 0.5f);
                diskRotation.setRepeatCount(Animation.INFINITE);
                diskRotation.setDuration(10000);
                diskRotation.setInterpolator(new LinearInterpolator());

                //Seteo las dimensiones del Boton Play/Pause a un cuarto del ancho y alto del disco
                RelativeLayout.LayoutParams layoutImgPlayPause = new RelativeLayout.LayoutParams(intWidthDisco / 4, intHeightDisco / 4);
                layoutImgPlayPause.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                imbPlayPause.setLayoutParams(layoutImgPlayPause);

                // The placeholder params are built once, or again when built before the disk was
                // measured, and reused. Because of setRetainInstance, they survive a re-created
                // view, and the square side is the smaller of the disk's width and height.
                if (layoutParamsDefaultPlaceholder == null || layoutParamsDefaultPlaceholder.width == 0) {
                    int lado = Math.min(intWidthDisco, intHeightDisco);
                    layoutParamsDefaultPlaceholder = new RelativeLayout.LayoutParams(lado, lado);
                    layoutParamsDefaultPlaceholder.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                    layoutParamsDefaultPlaceholder.addRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParamsDefaultPlaceholder.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParamsDefaultPlaceholder.addRule(RelativeLayout.ALIGN_TOP, layoutDiskContainer.getId());
                    layoutParamsDefaultPlaceholder.addRule(RelativeLayout.ALIGN_BOTTOM, layoutDiskContainer.getId());
                    layoutParamsDefaultPlaceholder.addRule(RelativeLayout.ALIGN_LEFT, layoutDiskContainer.getId());
                    layoutParamsDefaultPlaceholder.addRule(RelativeLayout.ALIGN_RIGHT, layoutDiskContainer.getId());
                }
                civAlbumPicture.setImageResource(R.drawable.disco_placeholder);
                civAlbumPicture.setLayoutParams(layoutParamsDefaultPlaceholder);
                civAlbumPicture.setVisibility(View.INVISIBLE);
            }
        });

        // The entering animations start at the display width, off the right edge, and end at the X
        // and Y read from the views at this point. The hiding ones leave toward minus the display
        // width. For a 1080 px display the picture enters from x 1080 in 750 ms and the text from
        // 1180 in 900 ms, so the text trails the picture.
        int intWidthDisplay = getDisplayWidth(getActivity());
        translateFeed = new TranslateAnimation(intWidthDisplay, imgFeedAuthorPicture.getX(), imgFeedAuthorPicture.getY(),
                imgFeedAuthorPicture.getY());

        translateFeed.setDuration(750);

        translateTextFeed = new TranslateAnimation(intWidthDisplay + 100, txvFeedAuthorName.getX(), txvFeedAuthorName.getY(),
                txvFeedAuthorName.getY());
        translateTextFeed.setDuration(900);

        final TranslateAnimation hideTranslateFeed = new TranslateAnimation(imgFeedAuthorPicture.getX(), -intWidthDisplay, imgFeedAuthorPicture.getY(),
                imgFeedAuthorPicture.getY());
        hideTranslateFeed.setDuration(750);
        final TranslateAnimation hideTranslateTextFeed = new TranslateAnimation(txvFeedAuthorName.getX(), -intWidthDisplay, txvFeedAuthorName.getY(),
                txvFeedAuthorName.getY());
        hideTranslateTextFeed.setDuration(1000);
        // Only the picture animations drive the ticker. When the entry ends, the comment stays for
        // 2000 ms and then the hide starts, so each comment cycles in about 3.5 s (750 + 2000 +
        // 750 ms).
        translateFeed.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        layoutAuthorPicture.startAnimation(hideTranslateFeed);
                        txvFeedAuthorName.startAnimation(hideTranslateTextFeed);
                        txvFeedMessage.startAnimation(hideTranslateTextFeed);
                    }
                }, 2000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The next comment is loaded when the picture's 750 ms hide ends. The text hide lasts 1000
        // ms, so the text changes 250 ms before its own slide-out finishes.
        hideTranslateFeed.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // UpdateFeedsData wraps the index, so incrementing past the end here is expected.
                currentFeed++;
                UpdateFeedsData();

                layoutAuthorPicture.startAnimation(translateFeed);
                txvFeedAuthorName.startAnimation(translateTextFeed);
                txvFeedMessage.startAnimation(translateTextFeed);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The icon and the surrounding layout toggle the alarm, and both show the confirmation
        // dialog.
        imbAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivateOrEliminateAlarmForCurrentProgram(true);
            }
        });

        layoutAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivateOrEliminateAlarmForCurrentProgram(true);
            }
        });

        imbNewComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (postListener != null) {
                    // Sends the activity the comment bar's top and bottom, in the bar's parent
                    // coordinates. Nothing happens when the activity does not implement
                    // OnPostNewFeedListener.
                    postListener.OnPostStarted(layoutNewComment.getTop(), layoutNewComment.getBottom());
                }
            }
        });

        layoutSocialFeeds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing false opens the comments panel even without a connection; only writing
                // requires one.
                ShowActivityFeeds(false);
            }
        });

        imgHostPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStreamingFragmentInteractionListener.OnClickProgramDetail();
            }
        });

        // These views stay hidden until FadeButtons and the program text chain reveal them.
        imbShare.setVisibility(View.INVISIBLE);
        imbNewComment.setVisibility(View.INVISIBLE);
        imgBorderDisk = (ImageView) mainView.findViewById(R.id.imgBorderDisk);
        imgRedCircle = (ImageView) mainView.findViewById(R.id.imgRedCircle);
        imgBorderRedCircle = (ImageView) mainView.findViewById(R.id.imgBorderRedCircle);

        layoutProgramBar = (LinearLayout) mainView.findViewById(R.id.layoutProgramBar);
        txvProgramAndHost.setVisibility(View.INVISIBLE);
        txvSchedual.setVisibility(View.INVISIBLE);
        imbAlarm.setVisibility(View.INVISIBLE);
        imgHostPicture.setVisibility(View.INVISIBLE);

        imgDiscoWhiteToFade = (ImageView) mainView.findViewById(R.id.imgDiscoWhiteToFade);

        ///Evitar que se apague la pantalla mientras se reproduce
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Read here so that UpdateRotateText can fall back to it when there is no artist or when
        // updating the circular text fails.
        defaultTitle = getActivity().getResources().getString(R.string.estas_escuchando_default);

        mLayoutBanner = (RelativeLayout) mainView.findViewById(R.id.layoutBannerSmall);

        // Requests an interstitial each time a view is created, but only when a connection exists.
        createAddNativeInterstitial();

        return mainView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The hint can arrive before onCreate has set googleAnalyticsTracker, hence the null
        // check. Flurry still logs the screen as a timed event, because its second argument is
        // true.
        super.setUserVisibleHint(isVisibleToUser);

        //Analytics
        if (isVisibleToUser) {
            if (googleAnalyticsTracker != null) {
                googleAnalyticsTracker.setScreenName("Est\u00e1 no ar");
                googleAnalyticsTracker.send(new HitBuilders.AppViewBuilder().build());
            }

            //Flurry
            FlurryAgent.logEvent("Est\u00e1 no ar", true);
        }
    }

    public void ShowAnimationOnFragmentVisible() {
    }

    /**
     * Muestra la actividad de feeds
     *
     * @param goToWrite En true exige conexión a internet antes de abrir el panel
     */
    private void ShowActivityFeeds(boolean goToWrite) {
        // The toast blocks the panel only when there is no connection and goToWrite is true.
        if (NetworkUtil.getConnectivityStatus(getActivity()) == NetworkUtil.TYPE_NOT_CONNECTED && goToWrite) {
            Toast.makeText(getActivity(), getString(R.string.es_necesario_tener_conexion_a_internet_para_poder_disfrutar_de_la_app), Toast.LENGTH_SHORT).show();
        } else {
            if (onStreamingFragmentInteractionListener != null) {
                onStreamingFragmentInteractionListener.OnClickSocialStreamingPanel();
            }
        }
    }

    /**
     * Fetched once per view. A failure leaves currentShareData unchanged, so until one request
     * succeeds Share only shows the no-content toast.
     */
    private void GetShareData() {
        CCFMServices.getInformationShare(getActivity(), new CCFMServices.IShareInformation() {
            @Override
            public void Success(ShareData main) {
                currentShareData = main;
            }

            @Override
            public void Failed(String reason) {

            }
        });
    }

    private void Share() {

        // Both the share settings and a now-playing response must have arrived, or the user only
        // gets the no-content toast.
        if (currentShareData != null && trcNowPlayingContent != null) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            String strShareText = "";
            // When the circular text shows the default title, the message names the program, and
            // the host too when strHostName is not empty. Otherwise it names artist and track, as
            // in "escuchando_a A / B en CCFM link" for artist A and track B, with each word taken
            // from string resources.
            if (strTextoActual.equals(getResources().getString(R.string.estas_escuchando_default))) {
                if (!strHostName.equals("")) {
                    strShareText = getResources().getString(R.string.escuchando_a) + " " + strProgramName + " " + getResources().getString(R.string.con) + " " + strHostName + " "
                            + getResources().getString(R.string.en) + " " + getResources().getString(R.string.CCFM) + " " + currentShareData.getTwitter_link();
                } else {
                    strShareText = getResources().getString(R.string.escuchando_a) + " " + strProgramName + " " + getResources().getString(R.string.en) + " " + getResources().getString(R.string.CCFM) + " " + currentShareData.getTwitter_link();
                }
            } else {
                strShareText = getResources().getString(R.string.escuchando_a) + " " +
                        strArtistName + " / " + strTrackTitle
                        + " " + getResources().getString(R.string.en) + " " + getResources().getString(R.string.CCFM) + " " + currentShareData.getTwitter_link();
            }
            // The hashtag goes in as the subject, and id_history identifies the played item for
            // the share endpoint.
            CustomShare(currentShareData.getHashtag(), strShareText, trcNowPlayingContent.getId_history());
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.sin_contenido), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Shows a custom chooser of every activity that accepts ACTION_SEND with text/plain. The
     * picked entry gets an explicit intent, so no system chooser appears.
     */
    private void CustomShare(final String hashtag, final String shareText, final String idHistory) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        // With flags 0 the query returns matching activities without filtering to default ones. An
        // empty list gives an empty dialog.
        final List<ResolveInfo> activityList = getActivity().getPackageManager().queryIntentActivities(sharingIntent, 0);

        objShareIntentListAdapter = new ShareIntentListAdapter(getActivity(), activityList.toArray());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.completar_accion);

        builder.setAdapter(objShareIntentListAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                ResolveInfo info = (ResolveInfo) objShareIntentListAdapter.getItem(item);
                Intent intent = new Intent(Intent.ACTION_SEND);
                // Naming the package and class sends the intent straight to the chosen app.
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, hashtag);
                intent.putExtra(Intent.EXTRA_TEXT, shareText);

                // Notifies the share endpoint for this id_history. The response is not used, and
                // startActivity below does not wait for it.
                String strURLNowPlaying = "http://api.stationfeed.example/now_playing_history_api/share_embed/id/" + idHistory;

                AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                asyncHttpClient.get(strURLNowPlaying, null, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                    }

                });


                // The event name includes the title and artist, so each track logs under its own
                // event name.
                FlurryAgent.logEvent("Compartilhou can\u00e7\u00e3o" + strTrackTitle + " / " + strArtistName, true);
                startActivity(intent);
            }
        });

        AlertDialog alert = builder.create();

        alert.show();
    }


    private int getDisplayWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        int width;

        // Display.getSize exists only from API 13; older devices use the deprecated getWidth.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();
        }

        return width;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Issues the first now-playing request. Its success starts the 20 s polling loop through
        // UpdateViewsForNowPlaying.
        InvokeRequestCountry();
        // A fresh handler for each view. CheckStatusTrack reads this field each time it
        // reschedules itself.
        hndHandlerStatusTrack = new Handler();

        booIsPlaying = true;

        imbPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a connection the tap always pauses, whatever the current state.
                if (NetworkUtil.getConnectivityStatus(getActivity()) == NetworkUtil.TYPE_NOT_CONNECTED) {
                    Toast.makeText(getActivity(), getString(R.string.es_necesario_tener_conexion_a_internet_para_poder_disfrutar_de_la_app), Toast.LENGTH_SHORT).show();
                    PauseViews();
                    PauseStreamingService();
                } else {
                    if (booIsPlaying) {
                        PauseViews();
                        PauseStreamingService();
                    } else {
                        //disable button pause/play
                        imbPlayPause.setEnabled(false);
                        ResumeViews();
                        ResumeStreamingService();

                    }
                }
            }
        });

        // The intro animations start 1 s after the view is created, and the comment feed is
        // requested 3 s after, unless the fragment is destroyed first.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                StartAnimations();
            }
        }, 1000);

        mHandler.postDelayed(new Runnable() {
            public void run() {
                GetCollectionID();
            }
        }, 3000);

        GetShareData();
    }

    private void HideFirstLayoutAnimations() {
        layoutProgramBar.setVisibility(View.VISIBLE);
        txvProgramAndHost.setVisibility(View.VISIBLE);
        txvSchedual.setVisibility(View.VISIBLE);
        imbAlarm.setVisibility(View.VISIBLE);
        imbPlayPause.setEnabled(true);
        imbShare.setVisibility(View.VISIBLE);
        imbNewComment.setVisibility(View.VISIBLE);
        layoutContenidoTopAnimacion.setVisibility(View.INVISIBLE);
        layoutWaveMask.setVisibility(View.INVISIBLE);
        imgBorderRedCircle.setVisibility(View.INVISIBLE);
        imgBorderDisk.setVisibility(View.INVISIBLE);
        imgDiscoWhiteToFade.setVisibility(View.INVISIBLE);
        civAlbumPicture.setVisibility(View.INVISIBLE);
        imbPlayPause.setBackgroundResource(R.drawable.pause_disco_5);

        booIsPlaying = true;

        layoutCircularTextContainer.setVisibility(View.VISIBLE);
        imgDiscoWhiteToFade.setVisibility(View.INVISIBLE);
        imgDiscoWhiteToFade.clearAnimation();
        imbPlayPause.setVisibility(View.INVISIBLE);
        imbPlayPause.clearAnimation();
        imgRedCircle.setVisibility(View.INVISIBLE);
        imgRedCircle.clearAnimation();
        civAlbumPicture.setVisibility(View.INVISIBLE);
        civAlbumPicture.clearAnimation();
        civAlbumPicture.setVisibility(View.INVISIBLE);
        civAlbumPicture.clearAnimation();
    }

    /**
     * Loads the wave mask slide once and reuses it. When it ends, the mask hides and five
     * animations start together: background fade, disk fade, red disk fade, the buffering ring,
     * and the play/pause fade.
     */
    private void StartAnimations() {
        if (layoutWaveMask != null) {
            if (animationWaveMask == null) {

                animationWaveMask = AnimationUtils.loadAnimation(getActivity(), R.anim.parrilla_hide_from_right);
                animationWaveMask.setDuration(700);
                animationWaveMask.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        layoutWaveMask.setVisibility(View.INVISIBLE);
                        FadeBackground();
                        FadeDisco();
                        FadeDiscoRojo();
                        AnimateBorderDisk();
                        FadePlayPauseButton();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            layoutWaveMask.startAnimation(animationWaveMask);
        }
    }

    /**
     * Loaded once. When the 500 ms fade of the top block ends, it hides the block and chains into
     * FadeButtons.
     */
    private void FadeBackground() {
        if (animationFadeContenedorTop == null) {
            animationFadeContenedorTop = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            animationFadeContenedorTop.setDuration(500);
            animationFadeContenedorTop.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    layoutContenidoTopAnimacion.setVisibility(View.INVISIBLE);
                    FadeButtons();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        layoutContenidoTopAnimacion.startAnimation(animationFadeContenedorTop);
    }

    /**
     * The same scale-and-fade as the disk, delayed 350 ms so the button appears after the disk. It
     * replaces the object in animationFadeDisco, which FadeDisco and FadeDiscoRojo also overwrite,
     * so the field holds whichever ran last.
     */
    private void FadePlayPauseButton() {
        animationFadeDisco = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_with_fade_animation);
        animationFadeDisco.setDuration(700);
        animationFadeDisco.setStartOffset(350);
        animationFadeDisco.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imbPlayPause.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imbPlayPause.startAnimation(animationFadeDisco);
    }

    /**
     * One 300 ms animation instance is started on both buttons. Its end shows them and requests
     * the top banner.
     */
    private void FadeButtons() {
        if (animationFadeButtons == null) {
            animationFadeButtons = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_video);
            animationFadeButtons.setDuration(300);
            animationFadeButtons.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    imbShare.setVisibility(View.VISIBLE);
                    imbNewComment.setVisibility(View.VISIBLE);

                    /*Mobile Rich Media*/
                    MDMAd.loadAd(getActivity(),mBannerView, true, "TOP", "ROS", new SASAdView.AdResponseHandler() {
                        @Override
                        public void adLoadingCompleted(SASAdElement adElement) {
                            Log.d("BANNER", "Success!");
                        }

                        @Override
                        public void adLoadingFailed(Exception e) {
                            Log.e("BANNER", "Failure!");
                            e.printStackTrace();
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        imbNewComment.startAnimation(animationFadeButtons);
        imbShare.startAnimation(animationFadeButtons);
    }

    /**
     * Each call loads a new animation, so the disk and red circle fades run independently even
     * though they share the animationFadeDisco field.
     */
    private void FadeDisco() {
        animationFadeDisco = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_with_fade_animation);
        animationFadeDisco.setDuration(700);
        animationFadeDisco.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imgDisco.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imgDisco.startAnimation(animationFadeDisco);
    }

    private void HideWhiteDisk() {
        if (bufferingFinished) {
            Animation animationHideDisk = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            animationHideDisk.setDuration(700);
            animationHideDisk.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    imgDiscoWhiteToFade.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            imgDiscoWhiteToFade.startAnimation(animationHideDisk);
        }
    }

    private void FadeDiscoRojo() {
        animationFadeDisco = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_with_fade_animation);
        animationFadeDisco.setDuration(700);
        animationFadeDisco.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imgRedCircle.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imgRedCircle.startAnimation(animationFadeDisco);
    }

    /**
     * Empieza la animación de texto en círculo
     */
    private void setRotateTextAnimation() {
        if (bufferingFinished) {
            animationFadeText = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_with_fade_animation);
            animationFadeText.setDuration(1000);
            layoutCircularTextContainer.setVisibility(View.VISIBLE);
            animationFadeText.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    circularText.invalidate();
                    circularText.setVisibility(View.VISIBLE);
                    circularText.startAnimation(textRotation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            circularText.startAnimation(animationFadeText);
        }
    }

    /**
     * Does nothing until buffering has finished. It hides the static disk image and starts the 10
     * s rotation on the album view.
     */
    private void FadeAlbumPicture() {
        if (bufferingFinished) {
            animationAlbumPicture = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            animationAlbumPicture.setDuration(1500);
            animationAlbumPicture.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            imgDisco.setVisibility(View.INVISIBLE);
            civAlbumPicture.startAnimation(diskRotation);
        }
    }

    /**
     * Ring ping-pong during buffering: a 700 ms disk-border pass, then a 700 ms red-circle pass,
     * then back, so allowStartAnimation is checked every 1400 ms. If it is set 0.2 s into a disk
     * pass, buffering ends at 0.7 s. If it is set 0.8 s in, during the red pass, buffering ends at
     * 2.1 s.
     */
    private void AnimateBorderDisk() {
        if (!bufferingFinished) {
            if (animationBorderDisk == null) {
                animationBorderDisk = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_fade_in_animation);
                animationBorderDisk.setDuration(700);
                animationBorderDisk.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                        imgBorderDisk.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (!allowStartAnimation) {
                            AnimateBorderRedCircle();
                            imgBorderDisk.setVisibility(View.INVISIBLE);
                        } else {
                            // FinishBufferAnimation must come first. It sets bufferingFinished,
                            // and the two calls after it do nothing while that flag is false.
                            FinishBufferAnimation();
                            FadeAlbumPicture();

                            setRotateTextAnimation();

                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            imgBorderDisk.startAnimation(animationBorderDisk);
        }
    }

    /**
     * Mirror of AnimateBorderDisk. Its end starts the next disk pass, which is where
     * allowStartAnimation is checked.
     */
    private void AnimateBorderRedCircle() {
        if (!bufferingFinished) {
            if (animationBorderRedCircle == null) {

                animationBorderRedCircle = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_fade_in_animation);
                animationBorderRedCircle.setDuration(700);
                animationBorderRedCircle.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                        imgBorderRedCircle.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        AnimateBorderDisk();
                        imgBorderRedCircle.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            imgBorderRedCircle.startAnimation(animationBorderRedCircle);
        }
    }

    private void ShowProgramBar() {
        if (animationProgramBar == null) {
            animationProgramBar = AnimationUtils.loadAnimation(getActivity(), R.anim.parrilla_show_from_left);
            animationProgramBar.setDuration(1000);
            animationProgramBar.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    layoutProgramBar.setVisibility(View.VISIBLE);
                    AnimateProgramDaysAndSchedule();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        layoutProgramBar.startAnimation(animationProgramBar);
    }

    /**
     * Ends the buffering state. It lets the screen turn off, re-enables play/pause, resumes the
     * views when the stream is available, closes any no-connection dialog and stops the ring
     * animations.
     */
    private void FinishBufferAnimation() {

        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        imbPlayPause.setEnabled(true);
        if (streamingAvailable)
            ResumeViews();

        DismisPopupInternetWarning();
        // The flag is set before the ring is cleared and cancelled, so no border pass ends by
        // starting another one: both AnimateBorder methods return at once when it is true.
        bufferingFinished = true;
        imgBorderDisk.clearAnimation();
        imgBorderRedCircle.clearAnimation();
        imgBorderRedCircle.setVisibility(View.INVISIBLE);
        imgBorderDisk.setVisibility(View.INVISIBLE);

        if (animationBorderRedCircle != null) {
            animationBorderRedCircle.cancel();
        }

        if (animationBorderDisk != null)
            animationBorderDisk.cancel();
    }


    /**
     * Start of the program text chain: schedule, then program and host, then host picture, then
     * alarm icon, each starting when the previous one ends. Each step loads a new animation into
     * the shared animationFadeFromTop field before starting it.
     */
    private void AnimateProgramDaysAndSchedule() {
        animationFadeFromTop = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_translate_from_top);
        animationFadeFromTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                txvSchedual.setVisibility(View.VISIBLE);
                AnimateProgramHost();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        txvSchedual.startAnimation(animationFadeFromTop);
    }

    private void AnimateProgramHost() {
        animationFadeFromTop = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_translate_from_top);
        animationFadeFromTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                txvProgramAndHost.setVisibility(View.VISIBLE);
                AnimateProgramHostPicture();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        txvProgramAndHost.startAnimation(animationFadeFromTop);
    }

    /**
     * The host picture uses the scale-and-fade animation instead of the slide from the top used by
     * the texts.
     */
    private void AnimateProgramHostPicture() {
        animationFadeFromTop = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_with_fade_animation);
        animationFadeFromTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imgHostPicture.setVisibility(View.VISIBLE);
                AnimateAlarmIcon();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imgHostPicture.startAnimation(animationFadeFromTop);
    }

    /**
     * Last step of the chain, which only reveals the alarm icon.
     */
    private void AnimateAlarmIcon() {
        animationFadeFromTop = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_translate_from_top);
        animationFadeFromTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imbAlarm.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imbAlarm.startAnimation(animationFadeFromTop);
    }

    /*
       Resetea las animaciones del disco y del texto circular
        */
    public void ResetAnimations() {
        // Null checks are needed because PauseAnimations can call this before the view exists or
        // before the layout callback has built circularText. setRotateTextAnimation makes the
        // container visible again.
        if (civAlbumPicture != null) {
            civAlbumPicture.setVisibility(View.INVISIBLE);
            civAlbumPicture.clearAnimation();
        }

        if (circularText != null) {
            circularText.clearAnimation();
            layoutCircularTextContainer.setVisibility(View.INVISIBLE);
        }
    }

    ////////////////////////PANEL FEEDS////////////////////////////////
    private void UpdateFeedsData() {
        try {
            // Wraps before reading. With 20 comments, an index of 15 becomes 0; with 5 comments,
            // an index of 5 becomes 0.
            if (currentFeed > 14 || currentFeed >= lstFeeds.size()) {
                currentFeed = 0;
            }
            // An empty list leaves the texts as they were. Any exception in this method, including
            // one from a null lstFeeds, is swallowed and leaves the previous texts on screen.
            if (lstFeeds.size() != 0) {
                // When a feed has no author, the author name, picture and icon are left as they
                // were, and only the message below changes.
                if (lstFeeds.get(currentFeed).getAuthor() != null) {
                    if (lstFeeds.get(currentFeed).getAuthor().getDisplayName() != null) {
                        txvFeedAuthorName.setText(lstFeeds.get(currentFeed).getAuthor().getDisplayName());
                    } else {
                        txvFeedAuthorName.setText("");
                    }

                    if (!lstFeeds.get(currentFeed).getAuthor().getAvatar().isEmpty()) {
                        //Google Plus
                        if (lstFeeds.get(currentFeed).getAuthor().getSocialNetworkType() != "GP") {
                            Picasso.with(getActivity()).load(lstFeeds.get(currentFeed).getAuthor().getAvatar()).placeholder(R.drawable.no_picture_default).error(R.drawable.no_picture_default).into(civFotoAutor);
                        } else {
                            // A googleapis address is the people lookup built by GetAuthorForId
                            // and not yet an image. The lookup runs asynchronously, so this load
                            // still uses the old URL, and the resolved avatar is used the next
                            // time the ticker reaches this feed.
                            if (lstFeeds.get(currentFeed).getAuthor().getAvatar().startsWith("https://www.googleapis.com")) {

                                GetUrlForGooglePlusAccount(lstFeeds.get(currentFeed));
                                Picasso.with(getActivity()).load(lstFeeds.get(currentFeed).getAuthor().getAvatar()).placeholder(R.drawable.no_picture_default).error(R.drawable.no_picture_default).into(civFotoAutor);
                            } else {
                                Picasso.with(getActivity()).load(lstFeeds.get(currentFeed).getAuthor().getAvatar()).placeholder(R.drawable.no_picture_default).error(R.drawable.no_picture_default).into(civFotoAutor);
                            }
                        }

                    } else {
                        // An empty avatar loads the default picture through Picasso as well, so a
                        // pending load for the previous author does not land on this view later.
                        Picasso.with(getActivity()).load(R.drawable.no_picture_default).placeholder(R.drawable.no_picture_default).error(R.drawable.no_picture_default).into(civFotoAutor);
                    }

                    //redes sociales
                    imgFeedSocialIcon.setVisibility(View.VISIBLE);
                    if (lstFeeds.get(currentFeed).getAuthor().getSocialNetworkType() == "FB") {
                        imgFeedSocialIcon.setImageResource(R.drawable.t_fb_feed);
                    } else if (lstFeeds.get(currentFeed).getAuthor().getSocialNetworkType() == "TW") {
                        imgFeedSocialIcon.setImageResource(R.drawable.t_tw_feed);
                    } else if (lstFeeds.get(currentFeed).getAuthor().getSocialNetworkType() == "GP") {
                        imgFeedSocialIcon.setImageResource(R.drawable.t_google_feed);
                    } else {
                        imgFeedSocialIcon.setVisibility(View.INVISIBLE);
                    }
                }

                // GetRecurringComments has already stripped the HTML, so this only turns entities
                // and any markup left into styled text.
                txvFeedMessage.setText(Html.fromHtml(lstFeeds.get(currentFeed).getMessage()));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Fetches the JSON at the author's current avatar URL and, when it has an image object,
     * replaces the avatar with image.url. A failure, or a response without a url, leaves the
     * avatar unchanged.
     */
    private void GetUrlForGooglePlusAccount(final Feed listItem) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(listItem.getAuthor().getAvatar(), null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.has("image")) {
                        listItem.getAuthor().setAvatar(response.getJSONObject("image").getString("url"));
                    }
                } catch (Exception ex) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Obtiene el collection ID de la aplicación, necesario para obtener los comentarios.
     */
    private void GetCollectionID() {
        // isDownloadingFeeds is cleared for a re-created view and when the download fails, which
        // asks again 3 s later while the fragment has its activity, so the feeds load once per view.
        if (!isDownloadingFeeds) {
            isDownloadingFeeds = true;
            AsyncHttpClient ahcClient = new AsyncHttpClient();
            // The bootstrap path uses a base64 code derived from the current country, so each
            // country has its own comment collection.
            String strBase64Code = CCFMServices.GetBase64BootstrapUrl(CCFMApplication.getCurrentCountry());
            String strURL = String.format("http://cocacolatv.bootstrap.fyre.co/bs3/cocacolatv.fyre.co/364322/%s/init", strBase64Code);

            ahcClient.get(strURL, null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    try {
                        JSONObject jsoCollectionSettings = response.getJSONObject("collectionSettings");
                        String strCollectionID = jsoCollectionSettings.getString("collectionId");
                        String strLastEventId = jsoCollectionSettings.getString("event");
                        // The collection id and last event id are stored globally for use
                        // elsewhere. They are stored before the comments are parsed, so they
                        // persist even if parsing fails.
                        CCFMApplication.setCollectionId(strCollectionID);
                        CCFMApplication.setLastEventId(strLastEventId);

                        JSONObject jsoHeadDocument = response.getJSONObject("headDocument");
                        JSONArray jsaContent = jsoHeadDocument.getJSONArray("content");
                        // A new list replaces the old one, so a later successful download replaces
                        // every comment and does not add to them.
                        lstFeeds = new ArrayList<Feed>();

                        GetRecurringComments(jsaContent, lstFeeds, jsoHeadDocument.getJSONObject("authors"));

                        // An extra entry from the no-argument constructor follows the parsed
                        // comments. UpdateFeedsData skips the author fields for it when it has no
                        // author.
                        lstFeeds.add(new Feed());
                        UpdateFeedsData();
                        civFotoAutor.setVisibility(View.VISIBLE);
                        layoutAuthorPicture.setVisibility(View.VISIBLE);
                        txvFeedAuthorName.setVisibility(View.VISIBLE);
                        txvFeedMessage.setVisibility(View.VISIBLE);

                        // The ticker is started here only when that view has no animation. After
                        // that, the animation listeners keep it cycling.
                        if (imgFeedAuthorPicture.getAnimation() == null) {
                            layoutAuthorPicture.startAnimation(translateFeed);
                            txvFeedAuthorName.startAnimation(translateTextFeed);
                            txvFeedMessage.startAnimation(translateTextFeed);
                        }


                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // Clearing the flag lets the retry below get past the guard.
                    isDownloadingFeeds = false;
                    // A fragment without an activity is destroyed, or asks again from its new view.
                    if (getActivity() != null) {
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                GetCollectionID();
                            }
                        }, 3000);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // String error bodies go to the JSON failure path, so every failure takes the
                    // same retry.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });

        }
    }

    /**
     * Walks comments depth-first: each kept comment is followed by its replies, recursively. An
     * item is kept only when it has authorId and bodyHtml and its author resolves with a non-empty
     * display name. Replies under a dropped item are dropped too. One try surrounds the loop, so
     * the first exception ends the whole walk and keeps the items added so far.
     */
    public void GetRecurringComments(JSONArray jsaArrayComments, List<Feed> lstFeeds, JSONObject jsoAutors) {
        try {
            for (int i = 0; i < jsaArrayComments.length(); i++) {
                JSONObject jsoContent = jsaArrayComments.getJSONObject(i).getJSONObject("content");
                if (jsoContent.has("authorId") && jsoContent.has("bodyHtml")) {
                    Autor author = GetAuthorForId(jsoContent.getString("authorId"), jsoAutors);
                    if (author != null) {
                        //El autor debe tener name
                        if (author.getDisplayName() != null && !author.getDisplayName().isEmpty()) {
                            Feed feed = new Feed();
                            feed.setId(jsoContent.getString("id"));
                            feed.setAuthor(author);
                            // HTML is flattened to plain text here, and the date is formatted only
                            // when createdAt is present.
                            feed.setMessage(jsoContent.has("bodyHtml") ? Html.fromHtml(jsoContent.getString("bodyHtml")).toString() : "");
                            feed.setDate(jsoContent.has("createdAt") ? convertTimestampToDate(jsoContent.getString("createdAt")) : "");
                            lstFeeds.add(feed);

                            if (jsaArrayComments.getJSONObject(i).has("childContent")) {
                                JSONArray jsaChildComments = jsaArrayComments.getJSONObject(i).getJSONArray("childContent");
                                if (jsaChildComments != null && jsaChildComments.length() > 0) {
                                    GetRecurringComments(jsaChildComments, lstFeeds, jsoAutors);
                                }
                            }
                        }

                    }
                }

            }
        } catch (Exception ex) {
        }
    }

    private String convertTimestampToDate(String strTimestamp) {
        // The timestamp is taken as seconds and scaled to milliseconds; for example, 90 becomes 90
        // 000 ms. A non-numeric value throws NumberFormatException, which ends the caller's walk.
        return sdfFormat.format(new Date(Long.parseLong(strTimestamp) * 1000));
    }

    /**
     * Returns null when the author id is missing from the authors object, because getJSONObject
     * throws before an Autor is created.
     */
    private Autor GetAuthorForId(String strID, JSONObject jsoAutors) {
        Autor author = null;
        try {
            JSONObject jsoAutor = jsoAutors.getJSONObject(strID);
            if (jsoAutor != null) {
                author = new Autor();
                author.setId(jsoAutor.getString("id"));
                author.setDisplayName(jsoAutor.getString("displayName"));
                //Buscando @ donde termina el strID
                int ccfmAt = strID.indexOf("@");

                if (strID.startsWith("FB-")) {
                    author.setSocialNetworkType("FB");
                    String strSocialID = strID.substring(3, ccfmAt);
                    String strSocialPictureUrl = String.format("https://graph.facebook.com/%s/picture?type=large", strSocialID);
                    author.setAvatar(strSocialPictureUrl);
                } else if (strID.startsWith("TW-")) {
                    author.setSocialNetworkType("TW");
                    String strSocialID = strID.substring(3, ccfmAt);
                    String strSocialPictureUrl = String.format("http://avatars.io/twitter/%s?size=large", strSocialID);
                    author.setAvatar(strSocialPictureUrl);
                } else if (strID.startsWith("GP-")) {
                    author.setSocialNetworkType("GP");

                    String strSocialID = strID.substring(3, ccfmAt);
                    String strSocialPictureUrl = String.format("https://www.googleapis.com/plus/v1/people/%s?fields=image&key=YOUR_GOOGLE_API_KEY", strSocialID);
                    author.setAvatar(strSocialPictureUrl);
                } else {
                    // Ids without one of the three prefixes use the avatar field from the author's
                    // JSON, and no social type is set.
                    author.setAvatar(jsoAutor.getString("avatar"));
                }
            }
        } catch (Exception e) {
        }
        return author;
    }
    //////////////////////////END PANEL FEEDS////////////////////////////////

    /////////////////////////////ALARMAS////////////////////////////////////
    public void ActivateOrEliminateAlarmForCurrentProgram(boolean dialog) {
        // Toggles from the state flag. Adding happens only after the user accepts the dialog,
        // while removing takes effect at once, and the dialog then only informs.
        if (booAlarmaActivada) {
            RemoveProgramAdded(dialog);
        } else {
            AddProgramToAlarms(dialog);
        }
    }

    private void AddProgramToAlarms(boolean dialog) {
        // Both a current program and dialog being true are needed, so calls with false never add
        // an alarm. An open activation dialog is dismissed before a new one is shown.
        if (prgCurrentProgram != null && dialog) {
            if (activationDialog != null) {
                activationDialog.dismiss();
            }

            activationDialog = new AlarmDialog();
            // filHostPictureFile is set only when the host picture download in
            // UpdateViewsForProgram has succeeded, so it can be null here.
            activationDialog.SetParameters(prgCurrentProgram, filHostPictureFile);
            activationDialog.show(getActivity().getFragmentManager(), "");
            activationDialog.addAlarmDialogListener(new AlarmDialog.AlarmDialogListener() {
                @Override
                public void onAccept() {
                    imbAlarm.setAlpha(1.0f);
                    booAlarmaActivada = true;
                    AlarmasManager.addAlarm(getActivity().getApplicationContext(), prgCurrentProgram);
                    //Flurry
                    FlurryAgent.logEvent("Alarma agendada", true);
                    //Analytics
                    googleAnalyticsTracker.setScreenName("Alarma agendada");
                    googleAnalyticsTracker.send(new HitBuilders.AppViewBuilder().build());
                    if (onStreamingFragmentInteractionListener != null) {
                        onStreamingFragmentInteractionListener.OnAlarmActivationFromStreaming(prgCurrentProgram);
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    @Override
    public void UpdateAlarmsActivated(Program program) {
        //Si la actualizacion esta relacionada con el programa actual
        if (prgCurrentProgram != null) {
            // Only changes from elsewhere that concern the program on screen update the icon.
            // Updates for other programs are ignored.
            if (prgCurrentProgram.getId() == program.getId()) {
                imbAlarm.setAlpha(1.0f);
                booAlarmaActivada = true;
            }
        }
    }

    /**
     * Removes the alarm right away: the icon dims to 0.5, the flag clears, the alarm is deleted
     * and the activity is told. The dialog, when requested, only informs the user afterwards.
     */
    private void RemoveProgramAdded(boolean dialog) {
        if (prgCurrentProgram != null) {
            imbAlarm.setAlpha(0.5f);
            booAlarmaActivada = false;

            if (dialog) {
                if (eliminationDialog != null) {
                    eliminationDialog.dismiss();
                }
                eliminationDialog = new AlertaEliminadaDialog();
                eliminationDialog.SetParameters(prgCurrentProgram);
                eliminationDialog.show(getActivity().getFragmentManager(), "");
            }

            AlarmasManager.DeleteProgramAlarm(getActivity(), prgCurrentProgram);

            if (onStreamingFragmentInteractionListener != null) {
                onStreamingFragmentInteractionListener.OnAlarmEliminationFromStreaming(prgCurrentProgram);
            }
        }
    }

    @Override
    public void DisableProgram(Program program) {
        // The activity calls this when an alarm for the shown program is removed elsewhere. The
        // icon dims without deleting anything here.
        if (prgCurrentProgram != null && prgCurrentProgram.getId() == program.getId()) {
            imbAlarm.setAlpha(0.5f);
            booAlarmaActivada = false;
        }
    }
    /////////////////////////////FIN ALARMAS//////////////////////////

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Both listeners must be implemented by the activity. A failed cast leaves these
            // listeners null, and the methods that call them without a null check rely on the cast
            // having succeeded.
            onStreamingFragmentInteractionListener = (OnStreamingFragmentInteractionListener) activity;
            postListener = (OnPostNewFeedListener) activity;
            ((StreamingActivity) getActivity()).streamingFragmentCommunicator = this;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void VideoStarted() {
        VideoStarted = true;
    }

    @Override
    public void PausePlayer() {
        // Called by the activity when playback stops elsewhere. It updates the views and the
        // global playing flag without telling the streaming service.
        PauseViews();
        booIsPlaying = false;
        CCFMApplication.setPlaying(false);
    }

    @Override
    public void ResumePlayer() {
        // Clears VideoStarted and re-enables play/pause 2 s later, which ends the lock set when
        // the user tapped resume.
        ResumeViews();
        booIsPlaying = true;
        VideoStarted = false;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                imbPlayPause.setEnabled(true);
            }
        }, 2000);
    }

    /**
     * Forwards to the activity, which owns the streaming service.
     */
    private void PauseStreamingService() {
        onStreamingFragmentInteractionListener.OnPauseProgramFromStreamingFragment();
    }

    private void ResumeStreamingService() {
        onStreamingFragmentInteractionListener.OnResumeProgramFromStreamingFragment();
    }

    @Override
    public void PauseAnimations() {
        // imbPlayPause is non-null only once a view exists. The reset runs 500 ms later.
        if (imbPlayPause != null) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ResetAnimations();
                }
            }, 500);
        }
    }

    @Override
    public void ResumeAnimations() {
        if (imbPlayPause != null) {
            ShowAnimationOnFragmentVisible();
        }
    }

    private void PauseViews() {
        // PauseViews and ResumeViews change the icon, the rotations and booIsPlaying together. The
        // try block covers the time before the layout callback has built the rotations.
        try {
            imbPlayPause.setBackgroundResource(R.drawable.play_disco_5);
            textRotation.pause();
            diskRotation.pause();
            booIsPlaying = false;
        } catch (Exception ex) {
        }
    }

    private void ResumeViews() {
        try {
            imbPlayPause.setBackgroundResource(R.drawable.pause_disco_5);
            textRotation.resume();
            diskRotation.resume();
            booIsPlaying = true;
            // Only resuming sets the global playing flag here; pausing from the UI leaves it to
            // PausePlayer.
            CCFMApplication.setPlaying(true);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    void GetNowPlayingContent(Country cntCountry) {
        // The country id selects the station, and the trailing '?' leaves the query string to
        // CCFMServices.processURLGetNowPlayingContent.
        String strURLNowPlaying = "http://api.stationfeed.example/now_playing_api/now_playing/id_station/" + cntCountry.getCountry_id() + "?";
        strURLNowPlaying = CCFMServices.processURLGetNowPlayingContent(getActivity(), strURLNowPlaying);

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(strURLNowPlaying, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {

                    // Each poll builds a new TrackContent. Every key is read with getString, so a
                    // missing key throws, and the catch skips the view update and the track change
                    // notice.
                    trcNowPlayingContent = new TrackContent();
                    trcNowPlayingContent.setId_station(response.getString("id_station"));
                    trcNowPlayingContent.setId_history(response.getString("id_history"));
                    trcNowPlayingContent.setTrack_title(response.getString("track_title"));
                    trcNowPlayingContent.setArtist_name(response.getString("artist_name"));
                    trcNowPlayingContent.setAlbum_title(response.getString("album_title"));
                    trcNowPlayingContent.setImage_url(response.getString("image_url"));
                    trcNowPlayingContent.setImage_url_md(response.getString("image_url_md"));
                    trcNowPlayingContent.setImage_url_hd(response.getString("image_url_hd"));
                    trcNowPlayingContent.setShort_share_text(response.getString("short_share_text"));
                    trcNowPlayingContent.setLong_share_text(response.getString("long_share_text"));
                    trcNowPlayingContent.setShare_url(response.getString("share_url"));

                    UpdateViewsForNowPlaying(trcNowPlayingContent);
                    //Notificar cambio de pista
                    onStreamingFragmentInteractionListener.OnTrackChange(trcNowPlayingContent);
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * The circular text shows "artist / title", for example "A / B", or the default title when the
     * artist is empty. If any step throws, for instance while circularText has not been built yet,
     * strTextoActual falls back to the default title, and Share then describes the program.
     */
    private void UpdateRotateText() {
        try {

            if (!strArtistName.isEmpty()) {
                strTextoActual = String.format("%s / %s", strArtistName, strTrackTitle);
            } else {
                strTextoActual = defaultTitle;
            }
            circularText.UpdateText(strTextoActual);
            onStreamingFragmentInteractionListener.OnTitleChange(strTextoActual);
            CCFMApplication.setCurrentTitle(strTextoActual);
        } catch (Exception ex) {
            strTextoActual = defaultTitle;
        }
    }

    /**
     * Runs on every successful poll. It updates the track text, chooses between the placeholder
     * and a downloaded album picture, and starts the polling loop on the first call.
     */
    private void UpdateViewsForNowPlaying(TrackContent trcCurrentContent) {
        strArtistName = trcCurrentContent.getArtist_name();
        strTrackTitle = trcCurrentContent.getTrack_title();
        UpdateRotateText();

        // This runs if a now-playing response arrives before the layout callback has built the
        // params. intHeightDisco is still 0 at that point, so the square is 0 x 0 px until the
        // layout callback builds them again.
        if (layoutParamsDefaultPlaceholder == null) {

            layoutParamsDefaultPlaceholder = new RelativeLayout.LayoutParams(intHeightDisco, intHeightDisco);
            layoutParamsDefaultPlaceholder.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        }

        civAlbumPicture.setVisibility(View.INVISIBLE);

        //Verificando URL
        if (trcCurrentContent.getImage_url_hd().equals("http://api.stationfeeds.example/now_playing_api/new_image/md5_xml/6e5af2fee7db335c1a12bb6da8096c78/quality/hd") ||
                trcCurrentContent.getImage_url_hd().equals("http://api.stationfeeds.example/api/content/get_album_image/689/quality/hd") ||
                trcCurrentContent.getImage_url().isEmpty()) {
            civAlbumPicture.setImageResource(R.drawable.disco_placeholder);
            civAlbumPicture.setLayoutParams(layoutParamsDefaultPlaceholder);
        } else {
            try {

                AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                // The hd image is downloaded to a file and shown from that file's URI. A failure
                // shows the placeholder and the static disk image instead. Any Exception or
                // AssertionError thrown while starting the request is swallowed, leaving the
                // current picture.
                asyncHttpClient.get(trcCurrentContent.getImage_url_hd(), new FileAsyncHttpResponseHandler(getActivity()) {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        civAlbumPicture.setImageResource(R.drawable.disco_placeholder);
                        civAlbumPicture.setLayoutParams(layoutParamsDefaultPlaceholder);
                        civAlbumPicture.setVisibility(View.INVISIBLE);
                        imgDisco.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        //Cargar la imagen
                        Uri uri = Uri.parse(file.getPath());
                        civAlbumPicture.setImageURI(uri);
                    }
                });
            } catch (Exception | AssertionError ex) {

            }
        }


        // The first success starts the loop. Because CheckStatusTrack.run requests at once, the
        // first poll is followed by a second one immediately, then one every 20 s.
        if (!booIsRunning) {
            CheckStatusTrack.run();
        }

        civAlbumPicture.setVisibility(View.INVISIBLE);
    }

    private void UpdateViewsForProgram(Program prgProgram) {

        // The program and host names are stored for Share's program wording. UpdateRotateText also
        // runs, but it shows only artist and track or the default title.
        strProgramName = prgProgram.getProgram_name();
        strHostName = prgProgram.getHost_name();
        UpdateRotateText();

        //Cargar imagen del Host
        try {
            if (getActivity() != null) {
                // Downloads the large program picture to a file. Only a successful download sets
                // the host image and the file passed to the alarm dialog; a failure keeps the
                // previous ones.
                CocaFMRestClient.getKokoService(prgProgram.getProgram_picture_big(), new FileAsyncHttpResponseHandler(getActivity().getApplicationContext()) {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {

                        Uri uri = Uri.parse(file.getPath());
                        imgHostPicture.setImageURI(uri);
                        filHostPictureFile = file;
                    }
                });
            }
        } catch (Exception | AssertionError ex) {
        }

        // Produces "Program - Host" and "days start - end", built from the program's fields.
        txvProgramAndHost.setText(prgProgram.getProgram_name() + " - " + prgProgram.getHost_name());
        txvSchedual.setText(prgProgram.getProgram_days() + " " + prgProgram.getProgram_hour_start() + " - " + prgProgram.getProgram_hour_end());

        // A TextView set to marquee ellipsizing scrolls only while selected, so these calls let
        // long texts scroll.
        txvProgramAndHost.setSelected(true);
        txvSchedual.setSelected(true);

        //Activar el icono de la campana
        if (AlarmasManager.isProgramAdded(getActivity(), prgProgram)) {
            imbAlarm.setAlpha(1.0f);
            booAlarmaActivada = true;
        } else {
            imbAlarm.setAlpha(0.5f);
            booAlarmaActivada = false;
        }
    }

    private void ShowPopupInternetWarning() {
        if (Foreground.get().isForeground()) {
            dialog = new NoInternetConnectionDialog();
            dialog.setCancelable(false);
            if (!getActivity().isFinishing())
                try {
                    dialog.show(getActivity().getFragmentManager(), "");
                } catch (Exception ex) {
                }
        } else {

            Toast.makeText(getActivity(),
                    getString(R.string.es_necesario_tener_conexion_a_internet_para_poder_disfrutar_de_la_app),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void DismisPopupInternetWarning() {
        // Only acts while the app is in the foreground, a dialog has been shown and the activity
        // is not finishing. Errors from dismiss are swallowed.
        if (Foreground.get().isForeground()) {
            if (dialog != null) {
                if (!getActivity().isFinishing()) {
                    try {
                        dialog.dismiss();
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    /**
     * Pide el país e invoca el servicio.
     */
    private void InvokeRequestCountry() {
        // The country is stored so that CheckStatusTrack polls the same country later.
        cntCurrentCountry = CCFMApplication.getCurrentCountry();
        GetNowPlayingContent(CCFMApplication.getCurrentCountry());
    }

    @Override
    public void allowStartPlayingAnimation(boolean allow) {
        // Only read at the end of a border-disk pass, so buffering ends up to 1400 ms after this
        // is set.
        allowStartAnimation = allow;
    }

    @Override
    public void setStreamingServiceAvailable(boolean avaiable) {
        streamingAvailable = avaiable;
        // When the stream is unavailable, buffering ends at once without waiting for the ring.
        // streamingAvailable is already false, so FinishBufferAnimation does not resume the views.
        if (!avaiable) {
            //quitar animacion.
            FinishBufferAnimation();
            FadeAlbumPicture();
            setRotateTextAnimation();
        }
    }

    @Override
    public void ShowCurrentProgram(Program program) {
        // Every program updates the texts, picture and alarm icon. The text animation chain runs
        // only for the first program of each view.
        this.prgCurrentProgram = program;
        UpdateViewsForProgram(prgCurrentProgram);

        if (firstTimeProgram) {
            firstTimeProgram = false;
            AnimateProgramDaysAndSchedule();
        }
    }

    private void createAddNativeInterstitial() {
        if (NetworkUtil.getConnectivityStatus(getActivity()) != NetworkUtil.TYPE_NOT_CONNECTED) {
            SASAdView.enableLogging();
            /*Initialize Interstitial ads*/
            initInterstitialView();
            // The placement strings are INTERSTITIAL and ROS. A failed load resumes streaming
            // through the activity on the UI thread.
            MDMAd.loadAd(mainActivity, mInterstitialView, true, "INTERSTITIAL", "ROS", new SASAdView.AdResponseHandler() {
                @Override
                public void adLoadingCompleted(SASAdElement adElement) {
                    Log.d("BANNER", "Success INTERSTITIAL!");
                }

                @Override
                public void adLoadingFailed(Exception e) {
                    Log.e("BANNER", "Failure INTERSTITIAL!");
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ResumeStreamingService();
                        }
                    });
                    e.printStackTrace();
                }
            });
        }
    }

    private void initInterstitialView() {
        // Builds the interstitial with a rotating loader on a white background. Its state listener
        // resumes streaming when the event type is 2, which the log labels HIDDEN.
        mInterstitialView = new SASInterstitialView(getActivity());

        //Set the loading view
        View loader = new SASRotatingImageLoader(getActivity());
        loader.setBackgroundColor(Color.WHITE);
        mInterstitialView.setLoaderView(loader);

        //Register a listener to be notified when the Ad enter and exit expanded/mraid-interstitial states
        mInterstitialView.addStateChangeListener(new SASAdView.OnStateChangeListener() {
            public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {
                switch (stateChangeEvent.getType()) {
                    case 0:
                        Log.i("Sample", "Interstitial MRAID state : EXPANDED");
                        break;
                    case 1:
                        Log.i("Sample", "Interstitial MRAID state : DEFAULT");
                        break;
                    case 2:
                        ResumeStreamingService();
                        Log.i("Sample", "Interstitial MRAID state : HIDDEN");
                        break;
                    default:
                        break;
                }
            }
        });

        // Resumes streaming on the UI thread when loading fails. The handler is kept in
        // interstitialResponseHandler.
        interstitialResponseHandler = new SASAdView.AdResponseHandler() {
            public void adLoadingCompleted(SASAdElement adElement) {
                Log.i("Sample", "Interstitial loading completed");
            }

            public void adLoadingFailed(Exception e) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResumeStreamingService();
                    }
                });
                Log.i("Sample", "Interstitial loading failed: " + e.getMessage());
            }
        };
    }

    private void checkSponsored() {
        if (!NetworkUtil.getConnectivityStatusString(getActivity()).equals("WiFi")) {
            if (PreferencesManager.getInstance().getSponsoredData(getActivity())) {
                DialogsSponsor.showSponsoredDialog(getActivity());
            } else {
                DialogsSponsor.showNoSponsoredDialog(getActivity());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the now-playing loop and every delayed runnable on mHandler, then releases the ad
        // views. Exceptions while releasing the ads are swallowed.
        if (hndHandlerStatusTrack != null) {
            hndHandlerStatusTrack.removeCallbacks(CheckStatusTrack);
        }
        mHandler.removeCallbacksAndMessages(null);
        try {
            if (mBannerView != null) {
                mBannerView.onDestroy();
            }
            if (mInterstitialView != null) {
                mInterstitialView.onDestroy();
            }
            mBanner.onDestroyBanner();
        } catch (Exception e) {

        }
    }

    /**
     * Callbacks that the hosting activity must implement, since onAttach casts it to this
     * interface. Through them the fragment reports title and track changes, asks to pause or
     * resume the stream, reports alarm changes, and opens the comments panel or the program
     * detail.
     */
    public interface OnStreamingFragmentInteractionListener {
        void OnTitleChange(String strNewTitle);

        void OnTrackChange(TrackContent trcNewContent);

        void OnPauseProgramFromStreamingFragment();

        void OnResumeProgramFromStreamingFragment();

        void OnAlarmActivationFromStreaming(Program prgCurrentProgram);

        void OnAlarmEliminationFromStreaming(Program prgAlarm);

        void OnClickSocialStreamingPanel();

        void OnClickProgramDetail();

        void ShowServiceUnavailableMessage();
    }
}
