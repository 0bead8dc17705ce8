package com.lordatra.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Restarts loading when a matching network becomes connected, and releases the proxy session on
 * any other network change.
 */
final class ConnectivityReceiver extends BroadcastReceiver {
	final LordaTraWebView owner;
	private static final byte[] encodedTable = new byte[]{42, 16, -68, 23, 0, 15, 
	        -5, -1, 9, -10, 3, 2, 11, 4, -15, 13, -11, 15, -9, -3};
	private static int offset = 246;
	
    ConnectivityReceiver(LordaTraWebView view)
    {
        owner = view;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        boolean networkAvailable = false;
        String typeName = null;
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(decodeString(-encodedTable[7],  -encodedTable[7], encodedTable[4]));
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network is handled like a disconnect.
        if(networkInfo != null) {
            networkAvailable= networkInfo.isConnected();
            typeName = networkInfo.getTypeName();
            networkInfo.getState();
        }else{
            networkAvailable= false;
            typeName = null;
        }
		// typeName cannot be null here, because networkAvailable is true only when networkInfo was
		// non-null.
		if(networkAvailable && (typeName.contains(decodeString(encodedTable[4], encodedTable[4], -encodedTable[7])))){
    		// The load restarts only with no session and no pending reload, so it never duplicates
    		// a ReloadTask.
    		if(null ==  owner.session &&  !LordaTraWebView.reloadScheduled){
    			LordaTraWebView.offline = false;	
        		owner.startLoad(owner.pageUrl, owner.accessKey, owner.baseUrl);
        		LordaTraWebView.reloadScheduled = true;
    		}
		}else{
			try {
				LordaTraWebView.offline = true;
		    	owner.releaseSession(owner.context);
		    	// reloadScheduled is cleared only if releaseSession did not throw. That lets the
		    	// next matching broadcast restart the load.
		    	LordaTraWebView.reloadScheduled = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

    // Rebuilds an obfuscated string from the byte table.
    private static String decodeString(int varLength, int varPosition,
    		int varAddition) {
        int position = varPosition * 5 + 4;
        int offset = 109 - (10 * varLength);
        int length = 12 - (6 * varAddition);
        byte[] table = encodedTable;
        int iterator = -1;
        byte[] byteArr = new byte[length];
         
        int i = length - 1;
         
        if(table == null) {
          offset += -position + 1 + 1;
          position++;
        }
         
        while (true) {
          iterator++;
          byteArr[iterator] = (byte)offset;
          if (iterator == i) {
            return new String(byteArr, 0);
          }
          offset += -table[position] + 1 + 1;
          position++;
        }
      }

}
