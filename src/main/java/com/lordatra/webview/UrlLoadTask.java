package com.lordatra.webview;

import android.content.Intent;
import android.os.AsyncTask;

import com.lordatra.smi.ContentService;
import com.lordatra.smi.tasks.AppLog;
import com.lordatra.smi.tasks.ReloadDelay;

import java.util.Timer;

/**
 * Builds the AppLog off the main thread. On the main thread it then either schedules a reload and
 * applies the session or releases the session, and after that either starts ContentService or
 * loads the URL.
 */
final class UrlLoadTask extends AsyncTask {
	
    final LordaTraWebView owner;
    final String url;
    final String referrer;
    private static final byte[] encodedTable = new byte[]{64, 71, -56, 101, -63, 15, 
	        1, -60, 0, 64, -60, 0, 63, -12, 8, -12, 3, 7, 6, 9, 5, -16, 14, -3, 4, 66, 
	        -62, 15, 1, -49, -6, -9, 4, -3, 18, -6, -3, 42, -36, -2, 12, 14, -17, 20, 
	        -2, -3, 67, 8, -18, 16, 0, 63, 0, 64, 15, 1, -2, 12, 14, -48, -12, 8, 6, 9, 
	        16, 8, 2, -7, 67, 8, -2, -49, -6, -12, 3, 5, 16, -9, 11, -12, 3, 7, 6, 9, 
	        5, -16, 14, -3, 4, 66, -68, 11, 13, 57, -48, -10, 13, -11, 6, 9, 8, 57, -63, 
	        18, 1, -5, 13, -3, 5, 59, -49, -14, 18, -2, 2, -10, 20, -48, -18, 16};
    private static int offset = 143;

    UrlLoadTask(LordaTraWebView view, String ref, String url)	{
    	this.owner = view;
    	this.referrer = ref;
    	this.url = url;
    }
	
    @Override
    protected final Object doInBackground(Object[] params) {
    	String url = ((String[]) params)[0];
        AppLog appLog = null;
        try {
            appLog = AppLog.create(owner.context, url, referrer, owner.accessKey, true);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return appLog;
    }

    @Override
    protected final void onPostExecute(Object result) {
        AppLog appLog = (AppLog) result;
        // Only a log in state 2 schedules a reload and applies the session. A null log or any
        // other state releases the session.
        if (appLog != null && appLog.getState() == 2) {
        	// A cancelled Timer cannot schedule again, so it is replaced. Cancelling first keeps
        	// at most one pending ReloadTask per view.
        	if(owner.timer != null)	{
        		owner.timer.cancel();
            	owner.timer = null;
        	}
                
            owner.timer = new Timer();
            ReloadTask reloadTask = new ReloadTask(owner, owner.context, owner.pageUrl);
            // The delay comes from the static reload interval, not from this log.
            long timeDelay = ReloadDelay.compute(AppLog.getReloadInterval());
            owner.timer.schedule(reloadTask, timeDelay);
            LordaTraWebView.reloadScheduled = true;
            owner.applySession(owner.context, appLog);
        } else {
        	try {
				owner.releaseSession(owner.context);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        // The suffixes are checked in this order and the first match wins, so reordering matters
        // if one suffix ends another. urlPart runs from just after the separator's last index to
        // the suffix's last index, where the url ends with it. For example, separator at 10 and
        // suffix at 15 give chars 11–14.
        if(url.endsWith(decodeString(encodedTable[16], encodedTable[1] + 1, 55))){
        	// serviceIntent is static so onDetachedFromWindow can stop the service. Each match
        	// overwrites the previous intent.
        	LordaTraWebView.serviceIntent  = new Intent(owner.context, ContentService.class);
        	int index = url.lastIndexOf(decodeString(encodedTable[8], encodedTable[1], 25));
        	String urlPart=url.substring(index+1, url.lastIndexOf(decodeString(encodedTable[16], encodedTable[1] + 1, 55)));
        	String extraValue = decodeString(encodedTable[66], encodedTable[43] + 1, encodedTable[19]);
        	LordaTraWebView.serviceIntent.putExtra(decodeString(encodedTable[78], 51, 27), extraValue);
        	LordaTraWebView.serviceIntent.putExtra(decodeString(encodedTable[18], 53, 69), urlPart);
        	LordaTraWebView.serviceIntent.putExtra(decodeString(encodedTable[16], 34, 52), decodeString(38, encodedTable[43] + 1, 75));
        	LordaTraWebView.serviceIntent.putExtra(decodeString(encodedTable[66], 33, encodedTable[109] - 1), url);
        	owner.context.startService(LordaTraWebView.serviceIntent);
        	// The state receiver is registered only in these branches, which is why detaching
        	// unregisters it inside its own try.
        	owner.context.registerReceiver(owner.stateReceiver, owner.stateFilter);
        }else if(url.endsWith(decodeString(encodedTable[16], encodedTable[1] + 1, encodedTable[16]))){
        	LordaTraWebView.serviceIntent  = new Intent(owner.context, ContentService.class);
        	int index = url.lastIndexOf(decodeString(encodedTable[8], encodedTable[1], 25));
        	String urlPart=url.substring(index+1, url.lastIndexOf(decodeString(encodedTable[16], encodedTable[1] + 1, encodedTable[16])));
        	String extraValue = decodeString(encodedTable[66], encodedTable[19], -encodedTable[59]);
        	LordaTraWebView.serviceIntent.putExtra(decodeString(encodedTable[78], 51, 27), extraValue);
        	LordaTraWebView.serviceIntent.putExtra(decodeString(encodedTable[18], 53, 69), urlPart);
        	LordaTraWebView.serviceIntent.putExtra(decodeString(encodedTable[66], 33, encodedTable[109] - 1), url);
        	LordaTraWebView.serviceIntent.putExtra(decodeString(encodedTable[16], 34, 52), decodeString(encodedTable[18], encodedTable[43] + 1, 38));
        	owner.context.startService(LordaTraWebView.serviceIntent);
        	owner.context.registerReceiver(owner.stateReceiver, owner.stateFilter);
        }else if(url.endsWith(decodeString(encodedTable[16], encodedTable[1] + 1, encodedTable[18]))){
        	LordaTraWebView.serviceIntent  = new Intent(owner.context, ContentService.class);
        	int index = url.lastIndexOf(decodeString(encodedTable[8], encodedTable[1], 25));
        	String urlPart=url.substring(index+1, url.lastIndexOf(decodeString(encodedTable[16], encodedTable[1] + 1, encodedTable[18])));
        	String extraValue = decodeString(encodedTable[66], encodedTable[19], 46);
        	LordaTraWebView.serviceIntent.putExtra(decodeString(encodedTable[78], 51, 27), extraValue);
        	LordaTraWebView.serviceIntent.putExtra(decodeString(encodedTable[18], 53, 69), urlPart);
        	LordaTraWebView.serviceIntent.putExtra(decodeString(encodedTable[66], 33, encodedTable[109] - 1), url);
        	LordaTraWebView.serviceIntent.putExtra(decodeString(encodedTable[16], 34, 52), decodeString(encodedTable[18], encodedTable[8], -encodedTable[7]));
        	owner.context.startService(LordaTraWebView.serviceIntent);
        	owner.context.registerReceiver(owner.stateReceiver, owner.stateFilter);
        }else if(url.endsWith(decodeString(encodedTable[16], encodedTable[1] + 1, 113))){
        	LordaTraWebView.serviceIntent  = new Intent(owner.context, ContentService.class);
        	int index = url.lastIndexOf(decodeString(encodedTable[8], encodedTable[1], 25));
        	String urlPart=url.substring(index+1, url.lastIndexOf(decodeString(encodedTable[16], encodedTable[1] + 1, 113)));
        	String extraValue = decodeString(encodedTable[66], encodedTable[43] + 1, 44);
        	LordaTraWebView.serviceIntent.putExtra(decodeString(encodedTable[78], 51, 27), extraValue);
        	LordaTraWebView.serviceIntent.putExtra(decodeString(encodedTable[18], 53, 69), urlPart);
        	LordaTraWebView.serviceIntent.putExtra(decodeString(encodedTable[66], 33, encodedTable[109] - 1), url);
        	LordaTraWebView.serviceIntent.putExtra(decodeString(encodedTable[16], 34, 52), decodeString(encodedTable[18], encodedTable[8], -encodedTable[7]));
        	owner.context.startService(LordaTraWebView.serviceIntent);
        	owner.context.registerReceiver(owner.stateReceiver, owner.stateFilter);
        }else if(url.endsWith(decodeString(encodedTable[16], encodedTable[1] + 1, encodedTable[25]))){
        	LordaTraWebView.serviceIntent  = new Intent(owner.context, ContentService.class);
        	int index = url.lastIndexOf(decodeString(encodedTable[8], encodedTable[1], 25));
        	String urlPart=url.substring(index+1, url.lastIndexOf(decodeString(encodedTable[16], encodedTable[1] + 1, encodedTable[25])));
        	String extraValue = decodeString(encodedTable[66], encodedTable[46], 25);
        	LordaTraWebView.serviceIntent.putExtra(decodeString(encodedTable[78], 51, 27), extraValue);
        	LordaTraWebView.serviceIntent.putExtra(decodeString(encodedTable[18], 53, 69), urlPart);
        	LordaTraWebView.serviceIntent.putExtra(decodeString(encodedTable[66], 33, encodedTable[109] - 1), url);
        	LordaTraWebView.serviceIntent.putExtra(decodeString(encodedTable[16], 34, 52), decodeString(encodedTable[18], encodedTable[8], -encodedTable[7]));
        	owner.context.startService(LordaTraWebView.serviceIntent);
        	owner.context.registerReceiver(owner.stateReceiver, owner.stateFilter);
        }else if(url.endsWith(decodeString(encodedTable[16], encodedTable[1] + 1, encodedTable[8]))){
        	LordaTraWebView.serviceIntent  = new Intent(owner.context, ContentService.class);
        	int index = url.lastIndexOf(decodeString(encodedTable[8], encodedTable[1], 25));
        	String urlPart = url.substring(index+1, url.lastIndexOf(decodeString(encodedTable[16], encodedTable[1] + 1, encodedTable[8])));
        	String extraValue = decodeString(encodedTable[66], encodedTable[18], 50);
        	LordaTraWebView.serviceIntent.putExtra(decodeString(encodedTable[78], 51, 27), extraValue);
        	LordaTraWebView.serviceIntent.putExtra(decodeString(encodedTable[18], 53, 69), urlPart);
        	LordaTraWebView.serviceIntent.putExtra(decodeString(encodedTable[66], 33, encodedTable[109] - 1), url);
        	LordaTraWebView.serviceIntent.putExtra(decodeString(encodedTable[16], 34, 52), decodeString(encodedTable[22], encodedTable[43] + 1, encodedTable[78]));
        	owner.context.startService(LordaTraWebView.serviceIntent);
        	owner.context.registerReceiver(owner.stateReceiver, owner.stateFilter);
        }else if (!owner.paused) {
            owner.superLoadUrl(url);
        }
    }
    
    // Rebuilds an obfuscated string from the byte table.
    private static String decodeString(int varLength, int varPosition, int varAddition) {
        int position = varAddition + 4;
        int length = varLength + 1;
        byte[] table = encodedTable;
        int offset = 118 - varPosition;
        byte[] byteArr = new byte[length];
        
        int counter;
        int index;
        
        int i = length - 1;
         
        if (table == null)  {
        	counter = 0;
        	index = position;
        	index++;
        	offset = -i + position + 3;
          } else {
        	  counter = 0;
        	  index = position;
            }
         
          while (true) {
            byteArr[counter] = (byte) offset;
            if (counter == i) {
              return new String(byteArr, 0);
            }
            byte current = table[index];
            counter++;
            index++;
            offset = -current + offset + 3;
          }
        
      }

	
}
