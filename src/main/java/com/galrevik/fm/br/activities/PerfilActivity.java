/*
 * Shows the profile screen: skin thumbnails fetched from the server, the programs that have active
 * alarms, a language toggle and a mini player bar that follows the streaming state. onCreate wires
 * the views, starts the GetSkins task, loads the saved background and fills the alarm list, then
 * after 500 ms runs a chain of entrance animations: wave mask, two fades, staggered thumbnails and
 * finally the alarms view. A Runnable polls connectivity every 5 seconds, showing or hiding a
 * warning and pausing the player views; streaming callbacks update the same views. A picked skin
 * comes from the .ccfm folder on external storage or is downloaded and saved there, and its path
 * is kept under BACKGROUND_LOCATION in the PROFILE_SETTINGS preferences, which
 * GetCurrentBackground reads on the next start. onDestroy removes the listener, observer and
 * polling callback that onCreate registered.
 */
package com.galrevik.fm.br.activities;

import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrevik.fm.CCFMApplication;
import com.galrevik.fm.br.R;
import com.galrevik.fm.br.fragments.MenuFragment;
import com.galrevik.fm.br.interfaces.OnAlarmActivattion;
import com.galrevik.fm.br.interfaces.OnChangeBackgroundListener;
import com.galrevik.fm.br.services.StreamingService;
import com.galrevik.fm.br.utils.AlarmasManager;
import com.galrevik.fm.br.utils.Foreground;
import com.galrevik.fm.br.utils.NetworkUtil;
import com.galrevik.fm.br.views.CCFMTranslateAnimation;
import com.galrevik.fm.br.views.CircularImageView;
import com.galrevik.fm.br.views.HorizontalScrollViewProfile;
import com.galrevik.fm.br.views.NoInternetConnectionDialog;
import com.galrevik.fm.br.views.ServiceUnavailableDialog;
import com.galrevik.fm.br.views.SlidingMenu;
import com.galrevik.fm.businesslayer.Program;
import com.galrevik.fm.lazylist.ImageLoader;
import com.galrevik.fm.tagmanager.TagManagerUtils;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as the click listener for the tab and the language button, as an Observer of the
 * application's streaming state, and as a streaming listener so the play icon and title marquee
 * follow the service.
 */
public class PerfilActivity 
	extends Activity
	implements View.OnClickListener, Observer, StreamingService.OnStreamingListener
{
	/**
	 * Marquee animation for the title, rebuilt by the global layout listener in onCreate; it is
	 * null until the first layout pass, which is why ResumePlayerViews checks it.
	 */
	private CCFMTranslateAnimation trsAnim;

	private RelativeLayout layoutWaveMask;
	Animation animationWaveMask;

	private LinearLayout layoutFadePrincipal;
	Animation animationFadePrincipal;

	private RelativeLayout layoutFadeBackground;
	Animation animationFadeBackground;
	
	private ViewGroup mRrootLayout;
	
	private RelativeLayout layoutAlarms;
	Animation animationAlarmsView;
		
	private SlidingMenu _slidingLayout;
	private TextView txvTitulo;
	private TextView txvCambiaElSkin;
	private TextView txvAlertasActivasTexto;
	private TextView txvNoAlertas;
	private Button btnLenguage;
		
	private ProgressBar progressBarImage;
	
	/**
	 * Used only in onDestroy, as the root whose drawables are unbound.
	 */
	private RelativeLayout mDragAlarmLayout;
	
	/**
	 * Null until GetSkins finishes with a non-empty result; index 0 is the default background and
	 * index i+1 is the i-th server skin.
	 */
	private List<RoundedImageView> circularImageViewList;
	
	private ImageView imgPestanna;
	private ImageView imgStatus;	
	private ImageView imgNewProfileBackground;
		
	private RelativeLayout mainLayout;
	private RelativeLayout layoutTitlePlayer;
	/**
	 * Shared by every thumbnail: MATCH_PARENT in both directions with weight 1, so the thumbnails
	 * split the row equally.
	 */
	private LinearLayout.LayoutParams params;
	
	private MenuFragment mnfFragment;
	private ListView lsvAlarms;	
	/**
	 * Positions here match adapter rows; a delete removes by the position captured when the row
	 * was bound.
	 */
	List<Program> programsActivated;
	AlarmsActivatedAdapter alarmsListAdapter;
	
	private  HorizontalScrollView hsvScrollView;
	private HorizontalScrollViewProfile scrollViewThumbnails;
	
	/**
	 * Only called when non-null.
	 */
	private OnChangeBackgroundListener changeBackGroundListener;
	private OnAlarmActivattion alarmActivationListener;
	
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;	
	
	/**
	 * Fling limits in pixels and pixels per second: a swipe counts when it moves more than 5 px
	 * horizontally at over 200 px/s and drifts no more than 250 px vertically.
	 */
	private static final int SWIPE_MIN_DISTANCE = 5;	
	private static final int SWIPE_MAX_OFF_PATH = 250;	
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;	
	/**
	 * True while mainLayout is shifted left to expose the alarms panel; only ShowLayoutAlarms and
	 * HideLayoutAlarms change it.
	 */
	private boolean alarmsExpanded = false;	
	/**
	 * Mirrors the icon shown by imgStatus; the play/pause button reads it to choose between
	 * pausing and playing.
	 */
	private boolean booIsPlaying = true;	
	/**
	 * Makes the menu fragment's opening animation run once per slide; reset when the pane closes.
	 */
	private boolean isMenuOpening = false;
	/**
	 * Holds the list index of the thumbnail being built in GetSkins, that is the loop index plus
	 * one.
	 */
	private int imageThumbnabilPosition = 0;
	/**
	 * Set on the first run of the connectivity poll; onCreate checks it before starting the poll.
	 */
	private boolean isInternetConectionHandlerRunning = false;
	/**
	 * Whether the no-internet warning is considered shown, so the poll acts only when connectivity
	 * changes state.
	 */
	private boolean messageVisible = false;
	NoInternetConnectionDialog dialog;	
	private Handler handlerInternetConnectionStatus; 
	private Tracker googleAnalyticsTracker;
	
	/**
	 * The PROFILE_SETTINGS preferences; SetBackgroundRef reopens and reassigns them before
	 * writing.
	 */
	private SharedPreferences mAlarmsPreferences = null;
	
	private ImageLoader imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfil);
				
		_slidingLayout = (SlidingMenu)findViewById(R.id.sliding_pane_layout);
		mnfFragment = (MenuFragment) getFragmentManager().findFragmentById(R.id.frgMenuFragment);
				
		scrollViewThumbnails = (HorizontalScrollViewProfile)findViewById(R.id.scrollViewThumbnails);
				
		imgNewProfileBackground = (ImageView) findViewById(R.id.imgNewProfileBackground);
		imgPestanna = (ImageView)findViewById(R.id.imgPestanna);
		layoutAlarms = (RelativeLayout) findViewById(R.id.layoutAlarms);		
		btnLenguage = (Button)findViewById(R.id.btnLanguage);
		btnLenguage.setOnClickListener(this);
		progressBarImage = (ProgressBar)findViewById(R.id.progressBarImage);
		progressBarImage.setVisibility(View.GONE);
		
		lsvAlarms = (ListView)findViewById(R.id.lsvPrfAlarms);
		txvNoAlertas = (TextView)findViewById(R.id.txvMensajeNoAlertas);
		
		// Same preferences file that GetCurrentBackground reads and SetBackgroundRef writes.
		mAlarmsPreferences = getSharedPreferences("PROFILE_SETTINGS", Context.MODE_PRIVATE);
		
		File sdDir = null;
		String strPath = null;
		
		// Local skin cache folder; DownloadImage and the target build the same path for each skin
		// file.
		strPath = Environment.getExternalStorageDirectory().getPath()+"/.ccfm/";
		sdDir = new File(strPath);
		
		CreateDirectory(sdDir);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		// The header layout replaces the action bar's home icon and title, filling the bar and
		// centred.
		ActionBar.LayoutParams abLayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT);
		abLayoutParams.gravity = Gravity.CENTER;
		
		View customNav = getLayoutInflater().inflate(R.layout.header_layout, null);
		customNav.setLayoutParams(abLayoutParams);
		
		actionBar.setCustomView(customNav);
		actionBar.setDisplayShowCustomEnabled(true);
		
		LinearLayout layoutMenuContainer = (LinearLayout)customNav.findViewById(R.id.layoutMenuContainer);
		
		// Tapping the header menu area toggles the sliding menu pane.
		layoutMenuContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(_slidingLayout.isOpen())
				{
					_slidingLayout.closePane();	
				}
				else
				{
					_slidingLayout.openPane();
				}
				
			}
		});
		
		txvAlertasActivasTexto = (TextView)findViewById(R.id.txvAlertasActivasTexto);
		txvCambiaElSkin = (TextView)findViewById(R.id.txvCambiaElSkin);
				
		_slidingLayout.setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener()
		{

			@Override
			public void onPanelSlide(View panel, float slideOffset)
			{
				// The first positive offset of a slide starts the menu animation; later offsets
				// are ignored until onPanelClosed clears the flag.
				if (!isMenuOpening)
				{
					if(slideOffset > 0)
					{
						isMenuOpening = true;
						mnfFragment.ShowAnimation(true);
					}
				}
			}

			@Override
			public void onPanelOpened(View panel) {}

			@Override
			public void onPanelClosed(View panel)
			{
				isMenuOpening = false;
				mnfFragment.ShowAnimation(false);
			}
		});
		
		params = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.MATCH_PARENT,
		        LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = 1;

		imageLoader = new ImageLoader(this);
		
		// Fetches the skin list off the main thread; onPostExecute builds the thumbnails.
		new GetSkins().execute();
		
		gestureDetector = new GestureDetector(this, new MyGestureDetector());
		// Feeds raw touches on the tab into the gesture detector so a fling can open or close the
		// alarms panel.
		gestureListener = new View.OnTouchListener() 
		{			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				return gestureDetector.onTouchEvent(event);
			}
		};
		
		mRrootLayout = (ViewGroup)findViewById(R.id.layoutRoot);
		// The root stays hidden until the alarms view animation ends at the end of the entrance
		// chain.
		mRrootLayout.setVisibility(View.INVISIBLE);
		
		imgPestanna.setOnTouchListener(gestureListener);
		
		btnLenguage.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Gotham-Bold.ttf"));
		btnLenguage.setText(CCFMApplication.getCurrentLanguage().toUpperCase());
		
		mainLayout = (RelativeLayout)findViewById(R.id.layoutRoot);
		mDragAlarmLayout = (RelativeLayout)findViewById(R.id.dragAlarmLayout);
		// The tab also takes plain clicks, which toggle the panel the same way as a fling.
		imgPestanna.setOnClickListener(this);
		
		txvTitulo = (TextView)findViewById(R.id.txvPLYTitulo);
		imgStatus	 = (ImageView)findViewById(R.id.imgPLYStatus);
	
		hsvScrollView = (HorizontalScrollView)findViewById(R.id.hsvHScrollView1);
		// Returning true consumes every touch before the scroll view's own handling, so the user
		// cannot scroll it by hand.
		hsvScrollView.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) 
			{
				return true;
			}
		});
		
				
		layoutTitlePlayer = (RelativeLayout)findViewById(R.id.layoutTitle);

		// Loads the alarm list before the animations; AnimarFadePrincipal loads it again once the
		// fade ends.
		GetAlarmsActivated();
		GetCurrentBackground();
		imgStatus.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{				
				if(booIsPlaying)
				{
					PauseStreamingService();
				}
				else
				{
					PlayStreamingService();
				}				
			}
		});
		
		// Tapping the title bar closes this screen with result code 100 for the caller.
		layoutTitlePlayer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				setResult(100);
				finish();
			}
		});
		
		
		// The listener stays registered, so every global layout builds a new trsAnim from the
		// current widths. Example: display width 720 and text width 300 give the animation the
		// values 720 and -300, replayed every 15 seconds without end.
		txvTitulo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
            @Override
            public void onGlobalLayout()
            {
                int intTXTWidth = getTextViewWidth(txvTitulo);
                int intDPWidth = getDisplayWidth(PerfilActivity.this);

                trsAnim = new CCFMTranslateAnimation(intDPWidth, -intTXTWidth, 0, 0);
                trsAnim.setDuration(15000);
                trsAnim.setRepeatMode(Animation.RESTART);
                trsAnim.setRepeatCount(Animation.INFINITE);

            }
        });
		
		
		
 		// The title comes from the application state.
 		txvTitulo.setText(CCFMApplication.getCurrentTitle());
		
		
		CCFMApplication.getStreamingState().addObserver(this);
		// When the stream is already playing, the marquee starts 500 ms later using whatever
		// trsAnim the layout listener has set by then, and the icon shows pause.
		if(CCFMApplication.isPlaying())
		{	
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					txvTitulo.startAnimation(trsAnim);				
				}
			}, 500);
				
			imgStatus.setImageResource(R.drawable.pause_player);
			booIsPlaying = true;
								
		}
		else
		{
			imgStatus.setImageResource(R.drawable.play_player);
			booIsPlaying = false;
		}
		
		layoutWaveMask = (RelativeLayout)findViewById(R.id.layoutWaveMask);
		layoutFadePrincipal = (LinearLayout) findViewById(R.id.layoutFadePrincipal);
		layoutFadeBackground = (RelativeLayout) findViewById(R.id.layoutFadeBackground);
		imageViewWaveCocaTransp = (ImageView)findViewById(R.id.imageViewWaveCocaTransp); 
		
		// The entrance chain also starts 500 ms after creation.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				StartAnimations();
			}
		}, 500);
		
		// The first check runs synchronously here; later checks are posted by the Runnable itself.
		handlerInternetConnectionStatus = new Handler();
		if(!isInternetConectionHandlerRunning)
		{
			InternetConnectionVerifier.run();
		}
		
		// Registration is skipped when the service does not exist yet; StartStreamingService
		// registers later in that case.
		if(StreamingService.getInstance() != null)
			StreamingService.getInstance().AddStreamingListener(this);
	}
	
	 // Checks the connection every 5 seconds and shows or hides the warning
	 private Runnable InternetConnectionVerifier = new Runnable() 
	    {
			@Override
			public void run()
			{
				isInternetConectionHandlerRunning = true;
				// Only a change of state acts: a warning already shown is not shown again, and
				// none is dismissed unless one was shown.
				if(NetworkUtil.getConnectivityStatus(PerfilActivity.this) == NetworkUtil.TYPE_NOT_CONNECTED)
				{
					if (!messageVisible)
					{
						ShowPopupInternetWarning();
						PausePlayerViews();					
					}
				}
				else
				{
					if (messageVisible)
					{
						DismisPopupInternetWarning();
						ResumePlayerViews();	
					}	
				}
				// Reposts itself every 5 seconds until onDestroy removes the callback.
				handlerInternetConnectionStatus.postDelayed(this, 5*1000);
			}
		};
	
		/**
		 * The flag is set before anything is shown, so it is true even when only a toast appears
		 * in the background or when show throws and the exception is swallowed. The dialog
		 * instance is created once and reused.
		 */
		private void ShowPopupInternetWarning()
		{
			messageVisible = true;
			
			if(Foreground.get().isForeground())
			{
				if(dialog==null)
				{
					dialog = new NoInternetConnectionDialog();
					dialog.setCancelable(true);	
				}
				
				if(!isFinishing())
				{
					try {
						dialog.show(getFragmentManager(), "");
					} catch (Exception e) {
						
					}	
				}	
			}	
			else
			{
				Toast.makeText(PerfilActivity.this, getString(R.string.es_necesario_tener_conexion_a_internet_para_poder_disfrutar_de_la_app), Toast.LENGTH_LONG).show();
			}
		}
		
		/**
		 * Clears the flag first; in the foreground the dialog is dismissed only while the activity
		 * is not finishing.
		 */
		private void DismisPopupInternetWarning() 
		{
			messageVisible = false;
			
			if(Foreground.get().isForeground())
			{
				if(dialog!=null)
				{
					if(!isFinishing())
					{
						try {
							dialog.dismiss();
						} catch (Exception e) {
							
						}
						
					}
				}	
			}
			else if(dialog!=null)
			{
				// In the background the warning is dismissed without saving state, so it is gone
				// when the user comes back.
				dialog.dismissAllowingStateLoss();
			}
		}		
	
	/**
	 * First step of the entrance chain; its end hides the mask and starts both fades side by side.
	 * The animation is loaded once and reused.
	 */
	private void StartAnimations()
	{
		if (animationWaveMask == null)
		{
			animationWaveMask = AnimationUtils.loadAnimation(this, R.anim.parrilla_hide_from_right);
			animationWaveMask.setDuration(700);
			animationWaveMask.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					layoutWaveMask.setVisibility(View.INVISIBLE);
					AnimarFadePrincipal();
					AnimarFadeBackground();
				}
			});
		}
		layoutWaveMask.startAnimation(animationWaveMask);		
	}
	
	/**
	 * A 300 ms fade whose end starts the thumbnails, sets the row layout animation on the alarm
	 * list and then reloads the list with that animation in place.
	 */
	private void AnimarFadePrincipal()
	{
		if (animationFadePrincipal == null)
		{
			animationFadePrincipal = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			animationFadePrincipal.setDuration(300);
			animationFadePrincipal.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					layoutFadePrincipal.setVisibility(View.INVISIBLE);
					AnimarThumbnails();
					LayoutAnimationController animation2 = AnimationUtils.loadLayoutAnimation(PerfilActivity.this, R.anim.layout_animation_listview);
					lsvAlarms.setLayoutAnimation(animation2);
					GetAlarmsActivated();
					layoutWaveMask.setVisibility(View.INVISIBLE);
					imageViewWaveCocaTransp.setVisibility(View.INVISIBLE);

				}
			});
		}
		layoutFadePrincipal.startAnimation(animationFadePrincipal);		
	}
	
	/**
	 * A 600 ms fade that runs alongside the 300 ms principal fade and only hides its layout when
	 * done.
	 */
	private void AnimarFadeBackground()
	{
		if (animationFadeBackground == null)
		{
			animationFadeBackground = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			animationFadeBackground.setDuration(600);
			animationFadeBackground.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					layoutFadeBackground.setVisibility(View.INVISIBLE);

				}
			});
		}
		layoutFadeBackground.startAnimation(animationFadeBackground);		
	}
	
	/**
	 * Last step of the chain; the root becomes visible only when the animation ends.
	 */
	private void AnimateAlarmsView()
	{
		if (animationAlarmsView == null)
		{
			animationAlarmsView = AnimationUtils.loadAnimation(this, R.anim.parrilla_show_from_left);
			animationAlarmsView.setDuration(300);
			animationAlarmsView.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					mRrootLayout.setVisibility(View.VISIBLE);
				}
			});
		}
		mRrootLayout.startAnimation(animationAlarmsView);
	}
	
	/**
	 * Thumbnails start 200 ms apart. With 4 entries they start at 0, 200, 400 and 600 ms. The last
	 * one's end shows the alarms view. With a null list, for example when the skin request has not
	 * finished or failed, the alarms view is shown at once.
	 */
	private void AnimarThumbnails()
	{
		// When non-null the list always holds at least the default entry, so the last-index check
		// below fires exactly once.
		if (circularImageViewList!=null)		
		{
			for (int i=0; i<circularImageViewList.size(); i++)
			{
				final Animation animationThumbnails = AnimationUtils.loadAnimation(this, R.anim.scale_with_fade_animation);
				final int index = i;

				// Each thumbnail gets its own Animation instance, delayed i*200 ms, so one
				// listener cannot end another's animation.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						circularImageViewList.get(index).startAnimation(animationThumbnails);	
						
						animationThumbnails.setAnimationListener(new Animation.AnimationListener()
						{
							@Override
							public void onAnimationStart(Animation animation) {}

							@Override
							public void onAnimationRepeat(Animation animation) {}

							@Override
							public void onAnimationEnd(Animation animation)
							{
								circularImageViewList.get(index).setVisibility(View.VISIBLE);	
								// Only the last thumbnail's end starts the alarms view.
								if (index == circularImageViewList.size()-1)
								{
									AnimateAlarmsView();
								}
							}
						});
					}
				}, i*200);				
			}
		}
		else
		{
			AnimateAlarmsView();
		}
	}
	
	/**
	 * On API 13 and later the padding is the screen width minus the scroll view width, so the
	 * result is the scroll view width: 1080 px with a 1000 px view gives padding 80 and returns
	 * 1000. Older versions return the raw display width.
	 */
	private int getDisplayWidth(Context context) 
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        int intScreenWidth;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            Point size = new Point();
            display.getSize(size);
            intScreenWidth = size.x;
            
            int padding = intScreenWidth - hsvScrollView.getWidth();
            intScreenWidth = intScreenWidth - padding;
            
        }
        else
        {
            intScreenWidth = display.getWidth();
        }

        return intScreenWidth;
    }
	
	 /**
	  * Measuring with UNSPECIFIED in both directions gives the text's full unconstrained width,
	  * used as the distance the marquee must travel off screen.
	  */
	 private int getTextViewWidth(TextView textView)
     {
         int intMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
         textView.measure(intMeasureSpec, intMeasureSpec);
         return textView.getMeasuredWidth();
     }
	 
	 /**
	  * Updates only the views and the flag; PauseStreamingService is what also pauses the service.
	  */
	 private void PausePlayerViews()
	 {
		 booIsPlaying = false;
		imgStatus.setImageResource(R.drawable.play_player);
		txvTitulo.clearAnimation();
		 
	 }
	 
	 /**
	  * The null checks cover calls made before the first layout pass has built trsAnim.
	  */
	 private void ResumePlayerViews()
	 {
		 booIsPlaying = true;
			imgStatus.setImageResource(R.drawable.pause_player);
			
			if(txvTitulo!=null && trsAnim!= null)
			{
				txvTitulo.startAnimation(trsAnim);	
			}
			
	 }

	/**
	 * An empty stored path shows the default drawable. A stored path whose file is gone sets
	 * nothing, leaving the layout's own image; a failed load shows the default through Picasso's
	 * error image.
	 */
	private void GetCurrentBackground()
	{
		String strBackLocation = getSharedPreferences("PROFILE_SETTINGS", Context.MODE_PRIVATE).getString("BACKGROUND_LOCATION", "");
		
		if(!"".equals(strBackLocation))
		{
			File file = new File(strBackLocation);
			
			if(file.exists())
			{
				Uri uri = Uri.fromFile(file);
				
				Picasso.with(this) //
				.load(uri) //
				.error(R.drawable.back)
				.into(imgNewProfileBackground, new Callback.EmptyCallback() {
					
					@Override
					public void onSuccess() {
						
					}
					
					@Override
					public void onError() {
						
					}

				});
			}
		}
		else
		{
			imgNewProfileBackground.setImageResource(R.drawable.back);
		}
	}
	
	@Override
	protected void attachBaseContext(Context newBase)
	{
		// Wraps the base context so Calligraphy can apply its fonts to inflated views.
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}
	
	/**
	 * The adapter is created once and then given each newly loaded list; setAdapter is called
	 * every time and is followed by the empty-state check.
	 */
	private void GetAlarmsActivated()
	{
		programsActivated = AlarmasManager.GetListPrograms(this);
		if (alarmsListAdapter == null)
		{
			alarmsListAdapter = new AlarmsActivatedAdapter(this, programsActivated);
		}
		else
		{
			alarmsListAdapter.UpdateProgramList(programsActivated);
			alarmsListAdapter.notifyDataSetChanged();
		}		
		lsvAlarms.setAdapter(alarmsListAdapter);
		
		ShowAlarmsViews();					
	}
	
	/**
	 * Deletes at once, with no prompt. The listener and the configuration observable get the
	 * Program before it is removed, because position no longer refers to it afterwards; the
	 * shortened list is then saved and shown.
	 */
	private void ShowDeleteAlarmConfirmation(final int position)
	{
		if(alarmActivationListener!= null)
		{
			alarmActivationListener.NotifyAlarmDisableFromProfile(programsActivated.get(position));			
		}
		
		CCFMApplication.getProfileConfigurationObservable().deleteProgramAlarm(programsActivated.get(position));
		programsActivated.remove(position);
		AlarmasManager.SavePrograms(this, programsActivated);
		alarmsListAdapter.UpdateProgramList(programsActivated);
		alarmsListAdapter.notifyDataSetChanged();
		ShowAlarmsViews();		
	}
	
	/**
	 * An empty list hides the ListView and shows the no-alerts message instead.
	 */
	private void ShowAlarmsViews()
	{
		if (programsActivated.size() > 0)
		{
			lsvAlarms.setVisibility(View.VISIBLE);
			txvNoAlertas.setVisibility(View.INVISIBLE);
		}
		else
		{
			lsvAlarms.setVisibility(View.INVISIBLE);
			txvNoAlertas.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning false means no options menu is shown.
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Any selected item opens the sliding pane.
		_slidingLayout.openPane();
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View view)
	{
		// The two checks are independent, so a view matching both IDs would run both branches.
		if (view.getId() == imgPestanna.getId())
		{		
			if (alarmsExpanded)
			{
				HideLayoutAlarms();	
			}			
			else
			{
				ShowLayoutAlarms();				
			}
		}
		if (view.getId() == btnLenguage.getId())
		{
			Configuration config = new Configuration();
			// A strict toggle: ES switches to pt-BR, and any other current language, PT included,
			// switches to es-MX.
			if (CCFMApplication.getCurrentLanguage().toUpperCase().equals("ES"))
			{							
				CCFMApplication.setCurrentLanguage("pt");
				CCFMApplication.setCurrentCountryLanguage("BR");
				config.locale = new Locale("pt", "BR");	
				btnLenguage.setText("PT");
			}
			else
			{				
				CCFMApplication.setCurrentLanguage("es");
				CCFMApplication.setCurrentCountryLanguage("MX");
				config.locale = new Locale("es", "MX");
				btnLenguage.setText("ES");
			}
			// The new Configuration carries only the locale; the texts are then reloaded here, in
			// the menu fragment and through the configuration observable.
			getResources().updateConfiguration(config, null);
			
			RefreshTextViewValues();
			
			mnfFragment.UpdateTextValues();
			
			CCFMApplication.getProfileConfigurationObservable().changeLanguage();
		}
	}
	
	private void RefreshTextViewValues()
	{
		txvCambiaElSkin.setText(getString(R.string.cambia_el_skin_de_tu_perfil));
		txvAlertasActivasTexto.setText(getString(R.string.alertas_activas));
		txvNoAlertas.setText(getString(R.string.actualmente_no_tienes_alertas_activas));	
	}
	
	/**
	 * Both animators are built once, with X values captured on first use and replayed later.
	 * Example: X 0 and panel width 300 make the show animation 0 → -300; the hide animator, first
	 * built while X is -300, runs -300 → 0.
	 */
	ObjectAnimator hideLayoutWriteAnimator = null;
	private void HideLayoutAlarms()
	{		
    	alarmsExpanded = false;
    	if (hideLayoutWriteAnimator==null)
    	{    	
    		hideLayoutWriteAnimator = ObjectAnimator.ofFloat(mainLayout, "X", new float[] { mainLayout.getX() , layoutAlarms.getWidth() + mainLayout.getX()});
    		hideLayoutWriteAnimator.setDuration(500);    		
    	}
    	hideLayoutWriteAnimator.start();
    	// Swiping the sliding menu works again only once the alarms panel is hidden.
    	_slidingLayout.setSwipeEnabled(true);
	}
	
	ObjectAnimator showLayoutWriteAnimator = null;
	private void ShowLayoutAlarms()
	{
		alarmsExpanded = true;
		layoutAlarms.setVisibility(View.VISIBLE);
		
		if (showLayoutWriteAnimator==null) {
			showLayoutWriteAnimator = ObjectAnimator.ofFloat(mainLayout, "X", new float[] { mainLayout.getX() , mainLayout.getX() - layoutAlarms.getWidth()});
			showLayoutWriteAnimator.setDuration(500);			
		}		
		
		showLayoutWriteAnimator.start();	
		
		// Disables the menu swipe while the panel is open, so a swipe on the panel does not also
		// open the menu.
		_slidingLayout.setSwipeEnabled(false);
		
	}
	
	/**
	 * Returns the raw display width; API level 12 is the boundary, matching the HONEYCOMB_MR2
	 * check in getDisplayWidth.
	 */
	public int getWidthaDS(Context mContext)
	{
	    WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    int width=0;

	    if(Build.VERSION.SDK_INT > 12)
	    {
	        Point size = new Point();
	        display.getSize(size);
	        width = size.x;
	    }
	    else
	    {
	        width = display.getWidth();  // deprecated
	    }
	    return width;
	}
	
	
	@Override
	protected void onResume() {
	    super.onResume();
	    AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		
		// Sends a screen view hit, starts a timed event and pushes an open-screen event each time
		// the screen becomes visible.
		googleAnalyticsTracker = ((CCFMApplication)getApplication()).getTracker(CCFMApplication.TrackerName.APP_TRACKER);
		googleAnalyticsTracker.setScreenName("Perfil");
		googleAnalyticsTracker.send(new HitBuilders.AppViewBuilder().build());
		
		FlurryAgent.logEvent("Perfil", true);
		
		TagManagerUtils.pushOpenScreenEvent(this, "ProfileScreen");
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		// Matches the open-screen event pushed in onStart.
		TagManagerUtils.pushCloseScreenEvent(this, "ProfileScreen");
	}
	

	@Override
	protected void onDestroy()
	{
	    super.onDestroy();
	     
	    // Releases drawables under the drag layout before the service and observer registrations
	    // made in onCreate are removed.
	    unbindDrawables(mDragAlarmLayout);      
	    
	    if (StreamingService.getInstance()!=null)
		{
	    	StreamingService.getInstance().RemoveStreamingListener(this);	
		}	   
	    CCFMApplication.getStreamingState().deleteObserver(this);
	    // Stops the 5 second poll so it does not keep running after the activity is gone.
	    handlerInternetConnectionStatus.removeCallbacks(InternetConnectionVerifier);
	    
	    System.gc();
	}
	
	/**
	 * Walks the tree depth first: each background loses its callback, ImageViews lose their
	 * drawable, and ViewGroups recurse into every child.
	 */
	private void unbindDrawables(View view) {
	    if (view.getBackground() != null) {
	    view.getBackground().setCallback(null);
	    }
	    if (view instanceof ImageView) {
	      ((ImageView)view).setImageDrawable(null);
	    }
	    else if (view instanceof ViewGroup) {
	         for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
	                  unbindDrawables(((ViewGroup)view).getChildAt(i));
	         }
	    }
	 }
	
	/**
	 * Does nothing; play and pause changes reach this screen through the streaming listener
	 * callbacks instead.
	 */
	@Override
	public void update(Observable observable, Object data)
	{

	}
	
	@Override
	public void onPauseStreaming()
	{
		PausePlayerViews();		
	}

	@Override
	public void onPlayStreaming()
	{
		ResumePlayerViews();		
	}
	
	@Override
	public void onStopStreamingService() {
		
	}
	
	/**
	 * Shows the dialog and switches the player views to the paused look.
	 */
	@Override
	public void onServiceUnavailable()
	{
		ServiceUnavailableDialog dialog = new ServiceUnavailableDialog();
		dialog.show(getFragmentManager(), "");
		PausePlayerViews();	
	}
	
	/**
	 * Views change first so the icon responds even when no service instance exists.
	 */
	private void PauseStreamingService()
	{		
		PausePlayerViews();
		if(StreamingService.getInstance() != null)
		{
			StreamingService.getInstance().PauseStreaming();
		}		
	}
	
	/**
	 * With no running service, starting one takes the place of a play call.
	 */
	private void PlayStreamingService()
	{		
		ResumePlayerViews();
		if(StreamingService.getInstance() != null)
		{
			StreamingService.getInstance().PlayStreaming();
		}
		else
		{
			StartStreamingService();
		}	
	}
	
	/**
	 * Starts the service, then checks every 200 ms until the instance exists before setting up its
	 * buffer for the current country and registering this activity.
	 */
	private void StartStreamingService()
	{		
		if(StreamingService.getInstance() == null)
		{
			Intent streamingServiceIntent = new Intent(this, StreamingService.class);		
			this.startService(streamingServiceIntent);

			new Handler().postDelayed(new Runnable()
			{			
				@Override
				public void run()
				{
					// startService returns before the service is created: wait until it exists
					if(StreamingService.getInstance() == null)
					{
						new Handler().postDelayed(this, 200);
						return;
					}
					StreamingService.getInstance().InitializeMediaPlayerBuffer(CCFMApplication.getCurrentCountry());
					AddStreamingServiceListener();
				}
			}, 200);
		}				
	}
	
	private void AddStreamingServiceListener()
	{
		if(StreamingService.getInstance() != null)
		{
			// Removing first keeps a single registration when this activity was already listening.
			StreamingService.getInstance().RemoveStreamingListener(this);
			StreamingService.getInstance().AddStreamingListener(this);	
		}
	}
	
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener
	{
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // Drift over 250 px vertically rejects the fling. Example: x 400 → 380 is 20 px to
                // the left; at 900 px/s this opens the panel if it is closed. The method always
                // returns false and swallows any exception.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                // right to left swipe
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
                {
                	if (!alarmsExpanded)
                	{
                		ShowLayoutAlarms();	
                	}
                }  
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
                {
                	if (alarmsExpanded)
                	{
                		HideLayoutAlarms();	
                	}
                    
                }	

            }
            catch (Exception e) {
               			
            }
            return false;
        }
    }
	
	/**
	 * The transparent wave image, hidden when the principal fade ends.
	 */
	private ImageView imageViewWaveCocaTransp;
	
	/**
	 * Holds a reference to the caller's list, not a copy; UpdateProgramList swaps the reference,
	 * so callers must call notifyDataSetChanged afterwards.
	 */
	public class AlarmsActivatedAdapter extends BaseAdapter
	{
		Context context;
		List<Program> lstPrograms;
		/**
		 * Points at the holder of the last row bound; each row's own holder lives in its view tag.
		 */
		ViewHolderProgramActivated viewHolder;
		public ImageLoader imageLoader;
		public AlarmsActivatedAdapter(Context context, List<Program> plstPrograms)
		{
			this.context = context;
			this.lstPrograms = plstPrograms;
			imageLoader = new ImageLoader(context);
		}
		
		public void UpdateProgramList(List<Program> plstPrograms)
		{
			this.lstPrograms = plstPrograms;
		}
		
		@Override
		public int getCount()
		{
			return lstPrograms.size();
		}

		@Override
		public Object getItem(int position)
		{
			return lstPrograms.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// IDs are positions, so they change when a row above is deleted.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// The delete listener is set again on every bind, so a recycled row always deletes its
			// current position.
			final int itemPosition = position;
			
			if (convertView == null)
			{    
		        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        convertView = inflater.inflate(R.layout.layout_alarm_profile, null);
		        
		        viewHolder = new ViewHolderProgramActivated();
		        
		        viewHolder.programName = (TextView) convertView.findViewById(R.id.txvPrfProgramName);
	        	viewHolder.hostName = (TextView) convertView.findViewById(R.id.txvPrfHostName);
	        	viewHolder.days = (TextView) convertView.findViewById(R.id.txvPrfDays);       	
	        	viewHolder.hostPicture = (CircularImageView) convertView.findViewById(R.id.civPrfHostPicture);
	        	viewHolder.delete = (ImageView) convertView.findViewById(R.id.imgPrfDeleteAlarm);
	        	viewHolder.hour = (TextView) convertView.findViewById(R.id.txvPrfHour);
	        	viewHolder.layoutDeleteContainer = (RelativeLayout) convertView.findViewById(R.id.layoutPrfDeleteContainer);
	        				        
		        convertView.setTag(viewHolder);
			}			
			else
			{
				viewHolder = (ViewHolderProgramActivated) convertView.getTag();
			}
			
			viewHolder.programName.setText(lstPrograms.get(position).getProgram_name());
			viewHolder.hostName.setText(lstPrograms.get(position).getHost_name());
			viewHolder.days.setText(lstPrograms.get(position).getProgram_days());
			// Hour text reads "start - end".
			viewHolder.hour.setText(lstPrograms.get(position).getProgram_hour_start() + " - " + lstPrograms.get(position).getProgram_hour_end());

			viewHolder.layoutDeleteContainer.setOnClickListener(new View.OnClickListener()
			{				
				@Override
				public void onClick(View v)
				{					
					ShowDeleteAlarmConfirmation(itemPosition);
				}
			});			
			// Host picture is loaded through this adapter's own ImageLoader.
			imageLoader.DisplayImage(lstPrograms.get(position).getProgram_picture_medium(), viewHolder.hostPicture);

			return convertView;
		}			
	}
	
	/**
	 * Caches row child views in the row's tag to avoid repeated findViewById.
	 */
	static class ViewHolderProgramActivated
	{
		 TextView programName;
		 TextView hostName;
		 TextView days;
		 TextView hour;
		 CircularImageView hostPicture;
		 ImageView delete; 
		 RelativeLayout layoutDeleteContainer;
	}
	
	
	/**
	 * Reads count.txt from the server and builds a thumbnail for each skin it names. Malformed URL
	 * and IO errors are swallowed and leave an empty result.
	 */
	private class GetSkins extends AsyncTask<Void, Void, String>
	{

		protected String doInBackground(Void... params)
		{
			URL url;
			
			
			String strUrl = CCFMApplication.getServerHost() + "/skins/count.txt";
			
			String strReturn = "";
			
			try
			{
				url = new URL(strUrl);
				
				try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()))) {

                    String strContent = "";
                
                    // Only the last line of the file is kept
                    while ((strContent = in.readLine()) != null)
                    {
                    	strReturn = strContent;
                    }

				}
			    
			}
			catch (MalformedURLException e)
			{
			}
			catch (IOException e)
			{
			}						
			
			return strReturn;
		}
		
		@Override
	    protected void onPostExecute(String result) 
	    {  
			super.onPostExecute(result);
			
			// An empty result does nothing, so circularImageViewList stays null and
			// AnimarThumbnails goes straight to the alarms view.
			if (result.isEmpty())
			{
				//
			}
			else
			{
				if (!result.isEmpty())
				{
					// Expects two or more parts separated by '&', the second as key=value with a
					// comma list. Example: "first&names=red,blue" gives [red, blue] and a list of
					// three views: default at 0, red at 1, blue at 2.
					final String[] parts = result.split("&");
	        		
	        		parts[0].split("=");
	        		
	        		// The second entry holds the comma separated skin names
	        		String availablesString = parts[1].split("=")[1];
	        					
	        		String availablesArray[] = availablesString.split(",");

			        
	        		circularImageViewList = new ArrayList<RoundedImageView>();
	        		
	        		circularImageViewList.add(new RoundedImageView(PerfilActivity.this));
	        		// The default entry shows the built-in drawable and, when tapped, stores an
	        		// empty path so the default is used next time.
	        		circularImageViewList.get(0).setImageResource(R.drawable.back);
	        		circularImageViewList.get(0).setLayoutParams(params);
	        		circularImageViewList.get(0).setTag("0");
	        		circularImageViewList.get(0).setOnClickListener(new View.OnClickListener()
					{						
						@Override
						public void onClick(View v)
						{
							scrollViewThumbnails.setCurrentItem(0);
							imgNewProfileBackground.setImageResource(R.drawable.back);
							SetBackgroundRef("");
						}
					});
	        		circularImageViewList.get(0).setVisibility(View.INVISIBLE);
	        		
			        for (int i=0; i<availablesArray.length; i++)
			        {		
			        	imageThumbnabilPosition = i+1;
			        	
			        	final int itemPosition = i+1;
			        	circularImageViewList.add(new RoundedImageView(PerfilActivity.this));
					
			        	// Thumbnail URL is the server host plus /skins/ plus the name plus .png.
			        	imageLoader.DisplayImage(CCFMApplication.getServerHost() + "/skins/" + availablesArray[i] + ".png", circularImageViewList.get(imageThumbnabilPosition));			        	
			        	circularImageViewList.get(imageThumbnabilPosition).setVisibility(View.INVISIBLE);
			        	// The view ID is the skin index i while its list index is i+1; the loader
			        	// callback reports this ID to the scroll view when an image finishes.
			        	circularImageViewList.get(imageThumbnabilPosition).setId(i);
			        	
			        	imageLoader.setImageLoadInterface(new ImageLoader.IOnImageLoad() 
			        	{
							@Override
							public void Finished(ImageView imageViewRef) {
								if (scrollViewThumbnails !=null && imageViewRef !=null)
								{
									scrollViewThumbnails.FinishDownloadImage(imageViewRef.getId());									
								}								
							}
						});
			        	circularImageViewList.get(imageThumbnabilPosition).setLayoutParams(params);
			        	// The tag holds the skin name, which the click handler uses to build the
			        	// download URL and cache file name.
			        	circularImageViewList.get(imageThumbnabilPosition).setTag(availablesArray[i]);
			        	circularImageViewList.get(imageThumbnabilPosition).setOnClickListener(new View.OnClickListener()
			        	{
							
							@Override
							public void onClick(View view)
							{
								// Selects the thumbnail, loads the skin and logs the change to
								// both analytics trackers.
								scrollViewThumbnails.setCurrentItem(itemPosition);
								DownloadImage(CCFMApplication.getServerHost() + "/skins/" + view.getTag() + ".png", view.getTag().toString());
								
								googleAnalyticsTracker = ((CCFMApplication)getApplication()).getTracker(CCFMApplication.TrackerName.APP_TRACKER);
								googleAnalyticsTracker.setScreenName("Cambio Skin " + CCFMApplication.getServerHost() + "/skins/" + view.getTag() + ".png");
								googleAnalyticsTracker.send(new HitBuilders.AppViewBuilder().build());
								
								FlurryAgent.logEvent("Cambio Skin " + CCFMApplication.getServerHost() + "/skins/" + view.getTag() + ".png", true);
							}
						});			        
			        }
			        // Hands every thumbnail, default included, to the scroll view.
			        scrollViewThumbnails.addImages(circularImageViewList);	        	
				}					

			}
	    }	
	}
	
	
	//Get the skin from the server and place it as background
	private String strSkinName = "back.jpg.nomedia";
	/**
	 * File name the target saves under; set just before each network load so the saved bitmap gets
	 * the matching name.
	 */
	private String strDownloadingSkinName = strSkinName;
	
	/**
	 * Creates the folder and any missing parents when absent.
	 */
	private void CreateDirectory(File sdDir)
	{
		if (!sdDir.exists()) 
		{
			 sdDir.mkdirs();
		}
	}
	
	/**
	 * Cache name is "skin_" + name + ".jpg.nomedia", so "red" becomes skin_red.jpg.nomedia. A
	 * cached file is shown and its path stored on success; a failure stores an empty path.
	 * Offline, only a toast appears.
	 */
	private void DownloadImage(final String strURL, final String skinName)
	{
		strSkinName = "skin_" + skinName + ".jpg.nomedia";
		progressBarImage.setVisibility(View.VISIBLE);
		
		final File fileSkin = new File(Environment.getExternalStorageDirectory().getPath()+"/.ccfm/"+strSkinName);

		if (fileSkin.exists())
		{
			
			Uri uri = Uri.fromFile(fileSkin);
			
			Picasso.with(this) //
			.load(uri) //
			.error(R.drawable.back)
			.into(imgNewProfileBackground, new Callback.EmptyCallback() {
				
				@Override
				public void onSuccess() {
					progressBarImage.setVisibility(View.GONE);
					SetBackgroundRef(fileSkin.getAbsolutePath());
				}
				
				@Override
				public void onError() {
					progressBarImage.setVisibility(View.GONE);
					SetBackgroundRef("");
				}
				
			});

		}
		else
		{
			// Avoid download the image image when there is no internet
			if (NetworkUtil.getConnectivityStatus(this) == NetworkUtil.TYPE_NOT_CONNECTED)
			{  
				progressBarImage.setVisibility(View.GONE);
				Toast.makeText(PerfilActivity.this, getString(R.string.es_necesario_tener_conexion_a_internet_para_poder_disfrutar_de_la_app), Toast.LENGTH_SHORT).show();
			}
			else
			{				
				Picasso.with(this) //
				.load(strURL) //
				.error(R.drawable.back)
				.into(imgNewProfileBackground, new Callback.EmptyCallback() {
					
					@Override
					public void onSuccess() {
						// Success here stores no path; the target stores it once the bitmap is
						// saved.
						progressBarImage.setVisibility(View.GONE);
					}
					
					@Override
					public void onError() {
						progressBarImage.setVisibility(View.GONE);
						SetBackgroundRef("");
					}
					
				});

				// Picasso keeps only a weak reference to a Target. target is held in a field so it
				// is not collected before onBitmapLoaded runs. A new load into target cancels the
				// one before, so the skin it saves is the one named here.
				strDownloadingSkinName = strSkinName;
				Picasso.with(this) //
				.load(strURL) //
				.into(target);		
		    }
		}
	}
	
	
	/**
	 * Writes the path, then tells the listener and the configuration observable; it runs on
	 * whichever thread calls it, the target's saver thread included.
	 */
	private void SetBackgroundRef(String strSkinLocation)
	{	
		mAlarmsPreferences = getSharedPreferences("PROFILE_SETTINGS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mAlarmsPreferences.edit();
		editor.putString("BACKGROUND_LOCATION", strSkinLocation);
		// commit writes synchronously, so the path is stored before the notifications go out.
		editor.commit();
		
		if(changeBackGroundListener!= null)
		{
			changeBackGroundListener.NotifyChangeBackground();			
		}
		
		CCFMApplication.getProfileConfigurationObservable().changeBackground();
	}
	
	
	
	// Saves the downloaded skin to the local cache folder
	private Target target = new Target()
	{
	    @Override
	    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom arg1) 
	    {
		          // The name is read on the calling thread before the saver thread starts, so a
		          // later DownloadImage call cannot change which file this bitmap is written to.
		          final String skinName = strDownloadingSkinName;
		          new Thread(new Runnable() 
		          {
		              @Override
		              public void run() 
		              {
		      	        File file = new File(Environment.getExternalStorageDirectory().getPath()+"/.ccfm/"+skinName);
		                  try {
		                	  file.createNewFile();
		                      FileOutputStream ostream = new FileOutputStream(file);
		                      // JPEG at quality 75; a failed compress or any exception deletes the
		                      // file and skips storing the path.
		                      boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 75, ostream);
		                      ostream.close();
		                      if (!written) throw new IOException("Skin not written: " + file);
		                  } catch (Exception e) {
		                      e.printStackTrace();
		                      file.delete();
		                      return;
		                  }
		                  
		                  SetBackgroundRef(file.getAbsolutePath());
		              }
		          }).start();
	    }

		@Override
		public void onPrepareLoad(Drawable arg0) 
		{
			
		}

		@Override
		public void onBitmapFailed(Drawable arg0) 
		{
		
		}
	};
	
}
