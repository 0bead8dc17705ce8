package com.lordatra.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for the two actions added to stateFilter in LordaTraWebView. It is registered only after
 * ContentService is started.
 */
final class StateReceiver extends BroadcastReceiver
{
    final LordaTraWebView owner;
    private static final byte[] encodedTable = new byte[]{29, -102, -50, 30, -16, -2, 
	        59, -58, -1, -23, 15, -16, 0, 55, -58, -15, -12, 5, -2, -7, 10, -7, 26, -39, 
	        -9, 1, -14, 7, -1, -3, -16, -2, 59, -58, -1, -23, 15, -16, 0, 55, -58, -15, 
	        -12, 5, -2, -7, 10, -7, 13, -37, 1, -5, -4, 7, -3};
    private static int offset = 106;

    StateReceiver(LordaTraWebView view) {
        owner = view;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(decodeString(encodedTable[12], encodedTable[25], 
        		encodedTable[12]))) {
            if (owner.context instanceof SdkState) {
                Context ownerContext = owner.context;
                int state = LordaTraWebView.activeState;
            }
        } else if (action.equals(decodeString(encodedTable[12], encodedTable[12], 
        		encodedTable[25])) &&
                owner.context instanceof SdkState) {
            Context ownerContext = owner.context;
            int state = LordaTraWebView.idleState;
        }
    }
    
    // Rebuilds an obfuscated string from the byte table.
    private static String decodeString(int varOffset, int varLength, int varPosition) {
        int length = varLength + 26;
        int position = varPosition * 26 + 4;
        byte[] table = encodedTable;
        int offset = 99 - (3 * varOffset);
        byte[] byteArr = new byte[length];
         
        int counter = 0;
         
        int i = length - 1;
         
        int index = position;
        if (table == null) {
          index++;
          counter = 0;
          offset = -position + offset - 4;
        } 
         
        while (true) {
          byteArr[counter] = (byte)offset;
          int j = counter + 1;
          if (counter == i) {
            return new String(byteArr, 0);
          } 
          
          byte current = table[index];
          index++;
          offset = -current + offset - 4;
          counter = j;
        } 
      }

}
