package com.talvito.util.update;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.talvito.util.CalendarUtils;

import java.util.Date;

/**
 * Checks for an update at most once a day and stores "isNeededUpdate", which the options menu
 * shows on the Update item.
 */
public class CheckNeededUpdateAsyncTask extends AsyncTask<Activity, Integer, Activity> {

	@Override
	protected Activity doInBackground(Activity... params) {
		Activity activity = params[0];
		SharedPreferences pref = activity.getSharedPreferences("first_run", Context.MODE_PRIVATE);
		String today = CalendarUtils.formatYmd(new Date());
		if (!today.equals(pref.getString("isNeededUpdateCheckDate", null))) {
			UpdateManager manager = new UpdateManager(activity);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("isNeededUpdate", manager.isNewer(manager.checkUpdate()));
			editor.putString("isNeededUpdateCheckDate", today);
			editor.commit();
		}
		return activity;
	}

	@Override
	protected void onPostExecute(Activity activity) {
		activity.invalidateOptionsMenu();
	}
}
