package com.lordatra.webview;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import com.lordatra.smi.net.ProxyServer;
import com.lordatra.smi.net.WebViewProxy;
import com.lordatra.smi.tasks.AppLog;

import java.lang.reflect.InvocationTargetException;
import java.util.Timer;

/**
 * WebView that fetches an AppLog through UrlLoadTask and, while a ProxyServer session exists,
 * sends its traffic through that local proxy. The static fields are shared by every instance.
 */
public final class LordaTraWebView extends SmiWebView {
	private static final String logTag = "LordaTra";

	private static WebView webView;
	private static final String contentTypeKey="CONTENT-TYPE";
	private static final String urlKey="URL";
	private static final String appNameKey="APPNAME";
	private static final String typeKey="TYPE";
	
	static Intent serviceIntent;
	static final byte[] encodedTable = new byte[]{33, -48, -27, -100, 12, -2, -63, 54, 
	        -3, 19, -19, 12, -4, -59, 54, 11, 8, -9, -2, 3, -14, 3, -30, 35, 5, -5, 10, 
	        -11, -3, -1, 12, -2, -63, 69, 1, -5, 1, -44, 43, 8, -9, -2, 3, -14, 3, 29, 
	        19, -19, -20, 28, 12, -1, 6, -15, 9, 6, -39, 39, 5, -9, -11, 1, 5, -9, 2, 
	        -2, 2, -2, 3, 5, -9, -11, -1, -30, 17, 20, -2, -14, -3, -6, 15, 0, -2, -13, 
	        12, -8, -1, -28, 19, 14, 2, -8, -8, 13, -10, 14, -3, -6, -5, -54, 64, -9, 15, 
	        -70, 53, 12, -1, 0, -64, 21, 12, -1, 0, -9, -2, 17, -11, 13, -13, 11, 5, 6, 
	        -28, 5, -7, 13, -7, -2, 12, -2, -63, 54, -3, 19, -19, 12, -4, -59, 54, 11, 
	        8, -9, -2, 3, -14, 3, -17, 33, -5, 1, 0, -11, -1};
	private static int offset = 106;
 
    ProxyServer session = null;
    boolean paused = false;
    Timer timer;
    IntentFilter connectivityFilter;
	IntentFilter stateFilter;
	ConnectivityReceiver connectivityReceiver;
	StateReceiver stateReceiver;
    Context context;
    String pageUrl;
    String baseUrl;
    String accessKey;
    /**
     * These static flags are shared by all views. UrlLoadTask and ConnectivityReceiver both set
     * reloadScheduled, so one view's state affects the others.
     */
    static int idleState = 0;
    static int activeState = 1;
    static boolean reloadScheduled = false;
    static boolean offline = false;
    private SdkState sdkState; 
	

	/**
	 * sdkState is set only when the context implements SdkState. The connectivity receiver is
	 * registered on attach, and the state receiver only when UrlLoadTask starts ContentService.
	 */
	public LordaTraWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (this.context instanceof SdkState)
        	sdkState = (SdkState)context;
        timer = new Timer();
        connectivityReceiver = new ConnectivityReceiver(this);
        stateReceiver = new StateReceiver(this);
        connectivityFilter = new IntentFilter();
        stateFilter = new IntentFilter();
        stateFilter.addAction(decodeString(24, 124, 50));
        stateFilter.addAction(decodeString(23, encodedTable[81], encodedTable[81] | 50));
        connectivityFilter.addAction(decodeString(encodedTable[0], encodedTable[23], -encodedTable[1]));
    }
    

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try	{
        	this.stopLoading();
        	// releaseSession cancels the timer only when a session exists, so the timer is
        	// cancelled again further down. Its failure does not skip the rest.
        	try {
        		releaseSession(this.context);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	if(null != this.context && null != serviceIntent)
        		this.context.stopService(serviceIntent);
        	
            Intent intent = new Intent(decodeString(encodedTable[93], offset & 0x1f7, 50));
            context.sendBroadcast(intent);
            
            // Each unregister has its own try because stateReceiver may never have been
            // registered, and unregistering an unknown receiver throws.
            try	{
	            this.context.unregisterReceiver(connectivityReceiver);
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
            
            try	{
		        this.context.unregisterReceiver(stateReceiver);
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
            
		    if (timer != null)
		    	timer.cancel();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * The values are stored before the task runs so that ReloadTask and ConnectivityReceiver can
     * restart with the same key and base URL. baseUrl becomes the task's referrer.
     */
    public final void startLoad(String url, String accessKey, String baseUrl)
    {
    	this.pageUrl = url;
        this.accessKey = accessKey;
        this.baseUrl = baseUrl;
    	new UrlLoadTask(this, baseUrl, url).execute(new String[] { url });
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only GONE and VISIBLE are handled, so INVISIBLE leaves the paused state as it is.
        // Reflection failures are swallowed so the timers still pause or resume. pauseTimers and
        // resumeTimers act on every WebView in the process.
        if (visibility == View.GONE) {
            try {
                WebView.class.getMethod(decodeString(-encodedTable[12], 56, 62)).invoke(this);
            } catch (Exception e) {
            }
            pauseTimers();
            paused = true;
        } else if (visibility == View.VISIBLE) {
            try {
            	Class<WebView> webViewClass = WebView.class;
            	byte b = encodedTable[24];
            	int i = offset & 191;
            	webViewClass.getMethod(decodeString(b, i, i | 20)).invoke(this);
            } catch (Exception e) {
            }
            resumeTimers();
            paused = false;
        }
    }

    /**
     * A view keeps at most one ProxyServer, and later calls only attach the new log. The field is
     * set only when the port is positive and setProxy succeeds; otherwise it stays null and the
     * next call tries again.
     */
    void applySession(Context context, AppLog appLog) {
        if (session == null) {
            offline = false;
            ProxyServer session = new ProxyServer(appLog);
            int port = session.bindPort();
            if (port > 0 && WebViewProxy.setProxy(context, this, decodeString(encodedTable[52], 67, encodedTable[81]), port)) {
                session.start2();
                this.session = session;
            }
        } else {
            session.attach(appLog);
        }
    }

    /**
     * Does nothing without a session. The field is nulled before clearProxy, so an exception from
     * clearProxy still leaves the session released.
     */
    final void releaseSession(Context context) throws ClassNotFoundException,
     IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        if (session != null) {
        	if(null != timer)
        		timer.cancel();
            session.stop();
            session = null;
            WebViewProxy.clearProxy(context, this);
        }
    }
    
    @Override
    protected final void onAttachedToWindow() {
    	if(null != context)
    		this.context.registerReceiver(connectivityReceiver, connectivityFilter);
    	
		super.onAttachedToWindow();
	}
    
    // Rebuilds an obfuscated string from the byte table.
    private static String decodeString(int varLength, int varPosition, int varAddition) 
    {
      byte[] table = encodedTable;
      int arrayLength = varLength + 3;
      int value = varAddition + 49;
      int position = 127 - varPosition;
      byte[] byteArr = new byte[arrayLength];
      
      int last = arrayLength - 1;
      int counter;
        
      if (table == null) {
        value = last + value;
        counter = 0;
      } else {
        counter = 0;
      }
       
      while (true) {
        byteArr[counter] = (byte)value;
        int i = counter + 1;
        if (counter == last) {
          return new String(byteArr, 0);
        }
        position++;
        value += table[position];
        counter = i;
      }
    }

    /**
     * Calls the superclass loadUrl directly so UrlLoadTask can load a page without going through
     * this class.
     */
    protected final void superLoadUrl(String url) {
        super.loadUrl(url);
    }

    
}
