package com.galrevik.fm.br.services;

import android.app.IntentService;
import android.content.Intent;

import com.galrevik.fm.CCFMApplication;
import com.galrevik.fm.br.LoaderActivity;
import com.galrevik.fm.br.utils.Foreground;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 */
public class NotificationsHandlerService extends IntentService {

	public NotificationsHandlerService() {
		super("NotificationsHandlerService");

	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// Launches LoaderActivity only when the app is neither in the foreground nor running;
		// otherwise the intent has no effect.
		if (!Foreground.get().isForeground()) {

			if (!CCFMApplication.isApplicationRunning()) {

				Intent i = new Intent(getApplicationContext(), LoaderActivity.class);
				// NEW_TASK is required to start an activity from a service context.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);

			}

		}

	}

}
