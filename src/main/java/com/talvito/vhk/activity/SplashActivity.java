/*
 * Shows the splash layout, then moves to MainActivity after a delay. On the first run it first
 * does setup in the background: it creates the database, copies the preference files bundled under
 * assets/shared_prefs into the app's shared_prefs directory, records the first-run flags and the
 * fixed volume, and deletes a leftover update apk. Only when that finishes does it schedule the
 * move home with no delay; otherwise it waits one second. On both paths a background task starts
 * the alarm service when "enable.type" in "app" is "tim".
 */
package com.talvito.vhk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talvito.util.CalendarUtils;
import com.talvito.util.FileUtils;
import com.talvito.util.Log;
import com.talvito.util.update.UpdateManager;
import com.talvito.util.vhk.ServiceUtils;
import com.talvito.util.vhk.VolumeUtils;
import com.talvito.vhk.Constants;
import com.talvito.vhk.R;
import com.talvito.vhk.dao.DBHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

public class SplashActivity extends RootActivity {

	private static final String TAG = "SplashActivity";

	/**
	 * After first-run setup the home screen follows at once, because the setup work already kept
	 * the splash on screen.
	 */
	private static final long SPLASH_DELAY_MILLIS_HOME_FIRST = 0L;
	private static final int GO_HOME = 1000;

	private static final long SPLASH_DELAY_MILLIS_HOME = 1000L;

	/**
	 * The handler holds the activity through a weak reference, so a pending GO_HOME message does
	 * not keep a destroyed splash alive; if the activity is gone, the message is dropped.
	 */
	private MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);
		init();

	}

	/**
	 * Do some preparation for Android App. <br>
	 * Such as create SQLite database, copy file from assets, etc.
	 */
	private void init() {

		SharedPreferences pref;
		pref = getSharedPreferences("first_run", MODE_PRIVATE);
		// The default of true makes a missing file or key count as a first run.
		boolean isFirstRun = pref.getBoolean("isFirstRun", true);
		Log.d(TAG, "isFirstRun=" + isFirstRun);
		if (!isFirstRun) {
			mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS_HOME);
			startService();
		} else {
			// execute what we want on first run in thread.
			new FirstRunAsyncTask().execute();
		}

	}

	private void startService() {
		new StartServiceAsyncTask().execute();
	}

	private void startServiceAfterBoot(){
		SharedPreferences pref;
		pref = getSharedPreferences("app", MODE_PRIVATE);
		if ("tim".equals(pref.getString("enable.type", null))) {
			ServiceUtils.startAlarmService(this, Constants.RequestCode.TIMER_ON.toString());
		}

	}

	private void goHome() {
		final Intent intent = new Intent(SplashActivity.this, MainActivity.class);
		// CLEAR_TOP removes any activities above an existing MainActivity in the task, and
		// finish() removes the splash so that Back does not return to it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
		finish();
	}

	private static class MyHandler extends Handler {
		private final WeakReference<SplashActivity> mActivity;

		public MyHandler(SplashActivity activity) {
			mActivity = new WeakReference<SplashActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The message's what field is not checked, so any message sent here goes home.
			SplashActivity theActivity = mActivity.get();
			if (theActivity != null) {
				theActivity.goHome();
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Prepares the database and the preference files at first run of VHK.
	 */
	private void executeFirstRun() {

		long start = Calendar.getInstance().getTimeInMillis();

		// The parent of the files directory is the app's data directory, where SharedPreferences
		// keeps its files under shared_prefs.
		File packageFile = getFilesDir().getParentFile();
		String PACKAGE_PATH = packageFile.getPath() + File.separator;
		String FOLDER_PREF = PACKAGE_PATH + "shared_prefs";

		DBHelper helper = new DBHelper(this);
		helper.createDataBase();

		try {
			File file = new File(FOLDER_PREF);
			if (!file.exists())
				file.mkdir();

			// copy preference files from assets to the app's shared_prefs folder
			AssetManager am = getAssets();
			// An IOException stops the copy at that file, but the flags below are still written,
			// so the copy is not retried on the next launch.
			String[] arr = am.list("shared_prefs");
			for (int i = 0, len = arr.length; i < len; i++) {
				FileUtils.copyfile(am.open("shared_prefs" + File.separator + arr[i]),
				    new FileOutputStream(FOLDER_PREF + File.separator + arr[i]));
				Log.i(TAG, "shared_prefs" + File.separator + arr[i] + "-->" + FOLDER_PREF
				    + File.separator + arr[i]);
			}

		} catch (IOException e) {
			Log.e(TAG, "exception when copying ringer files", e);
		}

		SharedPreferences pref = getSharedPreferences("first_run", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Writing isFirstRun false makes later launches take the one-second path; isNeededUpdate
		// starts false for MainActivity's menu, and the check date is today in CalendarUtils'
		// format.
		editor.putBoolean("isFirstRun", false);
		editor.putBoolean("isNeededUpdate", false);
		editor.putString("isNeededUpdateCheckDate", CalendarUtils.formatYmd(new Date()));
		editor.commit();

		// get fixed volume value from android system
		String strFixedVolume = VolumeUtils.getFixedVolume((AudioManager) this
		    .getSystemService(Context.AUDIO_SERVICE));
		SharedPreferences prefApp = getSharedPreferences("app", MODE_PRIVATE);
		SharedPreferences.Editor editorApp = prefApp.edit();
		editorApp.putString("fixed_volume", strFixedVolume);
		editorApp.commit();

		// delete exist apk file after upgrade;
		UpdateManager.deleteExistApk();

		long end = Calendar.getInstance().getTimeInMillis();
		Log.d(TAG,
		    "first run cost:=======================" + (end - start));
	}

	protected class FirstRunAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			executeFirstRun();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the UI thread only after executeFirstRun returns, so the move
			// home and the service start wait for setup to finish.
			mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS_HOME_FIRST);
			startService();
		}
	}

	protected class StartServiceAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// Runs the preference check and the alarm-service start off the UI thread; there is no
			// follow-up step.
			startServiceAfterBoot();
			return null;
		}
	}
	
}
