/*
 * Base activity that toggles an app notification as the user moves in and out. Resuming hides it;
 * leaving by the user's own action, such as the home key, shows it. Both paths go through
 * NotificationAsyncTask, which maps the action string to a call that starts NotificationService
 * with that action.
 */
package com.talvito.vhk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.talvito.util.Log;
import com.talvito.vhk.service.NotificationService;

public class BaseActivity extends RootActivity {

    private static final String TAG = "BaseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
	Log.i(TAG, "onResume");
	super.onResume();
	// async, hide notification
	new NotificationAsyncTask().execute(NotificationService.NTF_HIDE);
    }

    @Override
    protected void onUserLeaveHint() {
	Log.i(TAG, "onUserLeaveHint======== home key");
	// async, show notification
	new NotificationAsyncTask().execute(NotificationService.NTF_SHOW);
	super.onUserLeaveHint();
    }

    /**
     * show notification
     */
    protected void showNotification() {
	// An intent carrying "exit" set to true suppresses the notification, so an activity opened in
	// order to exit does not post one.
	Log.i(TAG, "is exit ? " + getIntent().getBooleanExtra("exit", false));
	if (!getIntent().getBooleanExtra("exit", false)) {
	    // start a service build the notification
	    Intent intent = new Intent(this, NotificationService.class);
	    intent.setAction(NotificationService.NTF_SHOW);
	    startService(intent);
	}
    }

    /**
     * hide notification
     */
    protected void hideNotification() {
	Intent intent = new Intent(this, NotificationService.class);
	intent.setAction(NotificationService.NTF_HIDE);
	startService(intent);
    }

    /**
     * async enable/disable notification bar
     */
    protected class NotificationAsyncTask extends AsyncTask<String, Integer, String> {
	@Override
	protected String doInBackground(String... params) {

	    String action = params[0];
	    if (NotificationService.NTF_SHOW.equals(action)) {
		showNotification();
	    } else if (NotificationService.NTF_HIDE.equals(action)) {
		hideNotification();
	    }
	    return null;
	}

    }

}
