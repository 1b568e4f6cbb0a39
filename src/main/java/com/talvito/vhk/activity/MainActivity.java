/*
 * Hosts the three-tab main screen: a ViewPager whose swipes keep the action-bar tabs in step, plus
 * an options menu for exiting, checking for updates, sharing and opening web pages. On creation it
 * builds the tabs, asks to start the timer when the "app" preference "enable.type" is not "tim",
 * and starts a check for a needed update. While resumed it listens for UPDATE_UI broadcasts and
 * passes each listed position to the adapter, the same path that startTim takes. Confirm-dialog
 * answers come back through onPositiveClick, keyed by an id: the exit menu id shuts down and
 * finishes, and TIM_NOT_START opens the tim tab.
 */
package com.talvito.vhk.activity;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.talvito.util.Log;
import com.talvito.util.update.CheckNeededUpdateAsyncTask;
import com.talvito.util.update.UpdateManager;
import com.talvito.util.vhk.ServiceUtils;
import com.talvito.util.vhk.VolumeUtils;
import com.talvito.vhk.Constants;
import com.talvito.vhk.R;
import com.talvito.vhk.adapter.TabFragmentPagerAdapter;
import com.talvito.vhk.dao.VolumeDAO;
import com.talvito.vhk.listener.FragmentListener;
import com.talvito.vhk.listener.TabListener;
import com.talvito.vhk.service.NotificationService;
import com.talvito.vhk.vo.Volume;

public class MainActivity extends BaseActivity implements FragmentListener {

	private final static String TAG = "MainActivity";

	/**
	 * Dialog id for the "tim not started" prompt; onPositiveClick switches on it next to
	 * R.id.menu_main_exit, so the two values must differ.
	 */
	private static final int TIM_NOT_START = 1001;

	private TabListener tabListener;
	private ViewPager pager;
	private TabFragmentPagerAdapter adapter;

	private VolumeDAO dao;
	private AudioManager am;
	private SharedPreferences pref;

	/**
	 * Kept in a field so that onPause unregisters the same instance that onResume registered.
	 */
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "***onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		pref = getSharedPreferences("app", MODE_PRIVATE);

		// initView runs first so that pager and adapter exist before any answer to the prompt
		// reaches startTim.
		initView();
		checkToStartAlarm();

		new CheckNeededUpdateAsyncTask().execute(MainActivity.this);
	}

	@Override
	public void onResume() {
		Log.i(TAG, "***onResume");
		updateUI();
		super.onResume();

		// A new receiver is built on every resume and unregistered in onPause, so UI updates
		// arrive only while this screen is in front. A broadcast without a "positions" int array
		// is ignored; the action must parse as an integer, or onReceive throws before any
		// position is handled.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int[] arrPositions = intent.getIntArrayExtra("positions");
				if (arrPositions == null) {
					return;
				}
				Log.i("AlarmReceiver(MainActivity)",
				    "onReceive in MainActivity, action=" + intent.getAction() + " - "
				        + Constants.RequestCode.getName(Integer.parseInt(intent.getAction())) + "" + ", requestCode="
				        + intent.getStringExtra("requestCode") + ", positions="
				        + arrPositions.toString());
				int len = arrPositions.length;
				for (int i = 0; i < len; i++) {
					Log.d("AlarmReceiver(MainActivity)", "position=" + arrPositions[i]);
					// Flag -1 marks an update that came from a broadcast, unlike the UPDATE_TB used by
					// startTim.
					onFragmentClickListener(arrPositions[i], -1);
				}

			}
		};
		IntentFilter updateIntentFilter = new IntentFilter(Constants.RequestCode.UPDATE_UI.toString());
		registerReceiver(receiver, updateIntentFilter);
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "***onPause");

		super.onPause();
		// The null check skips unregistering when no receiver has been assigned yet.
		if(receiver!=null)
		  unregisterReceiver(receiver);
	}

	@Override
	public void onBackPressed() {
		Log.i(TAG, "***onBackPressed================");
		// Runs NotificationAsyncTask with NTF_SHOW before the default back handling closes the
		// screen.
		new NotificationAsyncTask().execute(NotificationService.NTF_SHOW);
		super.onBackPressed();
	}

	private void initView() {
		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);

		am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		dao = new VolumeDAO(this);

		adapter = new TabFragmentPagerAdapter(getFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		// Only the page-to-tab direction is handled here; a swipe to position n selects tab n.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		tabListener = new TabListener(pager);
		// Tabs are added in the order main, tim, mode, so their indexes 0, 1 and 2 line up with
		// the pager positions that onPageSelected and startTim use.
		ActionBar.Tab tabMain = actionBar.newTab().setText(R.string.main_fragment_text_main)
		    .setTabListener(tabListener);
		actionBar.addTab(tabMain);

		ActionBar.Tab tabTim = actionBar.newTab().setText(R.string.main_fragment_text_tim)
		    .setTabListener(tabListener);
		actionBar.addTab(tabTim);

		ActionBar.Tab tabMode = actionBar.newTab().setText(R.string.main_fragment_text_mode)
		    .setTabListener(tabListener);
		actionBar.addTab(tabMode);

	}

	private void updateUI() {

	}

	private void checkToStartAlarm() {
		// A missing "enable.type" reads as null, which also fails the equals test, so a fresh
		// install gets the prompt as well.
		if (!"tim".equals(pref.getString("enable.type", null))) {
			this.showConfirmDialog(getString(R.string.common_title_alarm),
			    getString(R.string.main_message_tim_not_start), TIM_NOT_START);
		}
	}

	/**
	 * Loads the Volume row for idx from the DAO and applies it through the AudioManager; both are
	 * set in initView, so a call before it would throw on null.
	 */
	public void setVolume(int idx) {
		Volume volume = dao.select(idx);
		VolumeUtils.setVolume(am, volume);
	}

	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
		Log.i(TAG, "***onPrepareOptionsMenu");
		// The flag comes from the "first_run" file, not the "app" file held in the pref field;
		// when it is true, the update item gets the "new" icon.
		SharedPreferences pref = getSharedPreferences("first_run", MODE_PRIVATE);
		boolean isNeededUpdate = pref.getBoolean("isNeededUpdate", false);
		Log.d(TAG, "****##****isNeededUpdate=" + isNeededUpdate);
		if(isNeededUpdate) {
			MenuItem update = menu.findItem(R.id.menu_main_update);
			update.setIcon(R.drawable.ic_main_bar_update_new);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.i(TAG, "***onCreateOptionsMenu");
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_main_exit:
			// Exit only asks for confirmation here; the shutdown itself happens in onPositiveClick
			// under this same menu id.
			super.showConfirmDialog(getString(R.string.common_title_alarm),
			    getString(R.string.menu_exit_message), R.id.menu_main_exit);
			break;
		case R.id.menu_main_about:
			Intent intentAbout = new Intent(this, WebViewActivity.class);
			// FLAG_ACTIVITY_NO_USER_ACTION keeps this activity's onUserLeaveHint from firing when
			// the web page opens.
			intentAbout.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intentAbout.putExtra("url", getString(R.string.bar_about_url));
			intentAbout.putExtra("title", getString(R.string.menu_main_about));
			startActivity(intentAbout);

			break;
		case R.id.menu_main_share:
			// The share text goes through a chooser, so the user picks the app that receives it.
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, getText(R.string.bar_share_content));
			sendIntent.setType("text/plain");
			MainActivity.this.startActivity(Intent.createChooser(sendIntent,
			    MainActivity.this.getText(R.string.bar_share_title)));

			break;
		case R.id.menu_main_update:
			// The update check runs off the UI thread, and the progress layout is shown while it
			// runs.
			new UpdateAsyncTask().execute();
			break;
		case R.id.menu_main_feedback:
			Intent intentFeedback = new Intent(this, FeedbackActivity.class);
			intentFeedback.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(intentFeedback);
			break;

		case R.id.menu_main_help:
			Intent intentHelp = new Intent(this, WebViewActivity.class);
			intentHelp.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intentHelp.putExtra("url", getString(R.string.bar_help_url));
			intentHelp.putExtra("title", getString(R.string.menu_main_help));
			startActivity(intentHelp);
			break;

		case R.id.menu_main_pay:
			Intent intentRecommend = new Intent(this, WebViewActivity.class);
			intentRecommend.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intentRecommend.putExtra("url", getString(R.string.bar_recommend_url));
			intentRecommend.putExtra("title", getString(R.string.menu_main_pay));
			startActivity(intentRecommend);
			break;

		default:
			break;
		}
		return false;
	}

	@Override
	protected void onPositiveClick(DialogInterface dialog, int which, int id) {
		Log.d(TAG, "id=" + id + ", which=" + which);
		switch (id) {
		case R.id.menu_main_exit:
			// Exit stops the alarm service with the TIMER_OFF code and hides the notification
			// before finishing, so timer work ends together with the screen.
			ServiceUtils.stopAlarmService(this, Constants.RequestCode.TIMER_OFF.toString());
			hideNotification();
			finish();
			break;

		case TIM_NOT_START:
			startTim();
			break;

		default:
			break;
		}

	}

	private void startTim() {
		// Page 1 is the tim tab; flag UPDATE_TB tells the adapter that the update was started from the
		// prompt.
		pager.setCurrentItem(1, true);
		onFragmentClickListener(1, FragmentListener.UPDATE_TB);
	}

	@Override
	public void onFragmentClickListener(int item, int flag) {

		Log.i("AlarmReceiver", "onFragmentClickListener(" + item + ")");
		// Every tab refresh, from startTim and from the broadcast receiver, ends here with a page
		// position and a flag.
		adapter.update(item, flag);

	}

	
	
	/**
	 * checkUpdate runs in doInBackground; its string result reaches processUpdate on the UI
	 * thread, after the progress layout is hidden again.
	 */
	protected class UpdateAsyncTask extends AsyncTask<String, Integer, String> {

		UpdateManager manager = new UpdateManager(MainActivity.this);
	    /**
	     * These fields are set when the task is built, which happens on the UI thread inside
	     * onOptionsItemSelected, so findViewById runs there.
	     */
	    final LinearLayout progressBarLayout = (LinearLayout) findViewById(R.id.main_layout_pb);
	    
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
	        progressBarLayout.setVisibility(View.VISIBLE);			
		}
		
		@Override
		protected String doInBackground(String... params) {
			final String result = manager.checkUpdate();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			progressBarLayout.setVisibility(View.GONE);
			manager.processUpdate(MainActivity.this, result);
		}
	}
}
