package com.lordatra.webview;

import android.content.Context;

import java.util.TimerTask;

final class ReloadTask extends TimerTask 
{
    final LordaTraWebView owner;
    private Context context;
    private String url;
    public ReloadTask(LordaTraWebView view, Context context, String url) 
    {
    	owner = view;
    	this.context = context;
        this.url = url;
    }

    @Override
    public final void run() 
    {
        if (url != null) {
            owner.startLoad(url, owner.accessKey, owner.baseUrl);
        }
    }
}
