/*
 * Three Robolectric start-up tests. The first goes through SplashActivity on a fresh install and
 * expects it to hand over to MainActivity with three tabs, the app's preferences and three
 * database tables. The second starts the splash after a first run, with the timer already stored
 * as the enabled type. It expects AlarmService to start with TIMER_ON and MainActivity to follow
 * only after a second of looper time. The third inserts a timeframe, starts the app and confirms
 * the prompt that is showing. It expects the timeframes tab to be selected, the switch to be on
 * and the timer to start.
 */
package com.talvito.vhk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ToggleButton;

import com.talvito.vhk.activity.MainActivity;
import com.talvito.vhk.activity.SplashActivity;
import com.talvito.vhk.dao.DBHelper;
import com.talvito.vhk.dao.TimeframeDAO;
import com.talvito.vhk.service.AlarmService;
import com.talvito.vhk.vo.Timeframe;
import com.talvito.vhk.vo.Volume;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunEndsOnMainWithTabsTablesAndPreferences() {
		// Runs AsyncTask work inline on the calling thread, so any background step the splash
		// starts has finished before the assertions.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		App.idle();
		// getNextStartedActivity removes the recorded intent and returns null if there is none,
		// which would fail on the next line with a NullPointerException.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// MainActivity is built from the splash's own intent, so it sees whatever the splash put
		// in it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(3, main.getActionBar().getTabCount());

		android.content.SharedPreferences app = RuntimeEnvironment.getApplication().getSharedPreferences("app", 0);
		assertEquals("current", app.getString("enable.type", null));
		assertTrue(app.contains("fixed_volume"));
		// The default of true makes this fail both when the flag is still true and when the key
		// was never written.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("first_run", 0).getBoolean("isFirstRun", true));

		SQLiteDatabase db = new DBHelper(main).getReadableDatabase();
		// sqlite_master lists every table in the file. Filtering on the three names and counting 3
		// proves that each one exists.
		Cursor c = db.rawQuery("select name from sqlite_master where type = 'table' and name in ('volume', 'tim', 'mode')", null);
		assertEquals(3, c.getCount());
		c.close();
		db.close();
	}

	@Test
	public void laterStartOpensMainAfterASecondAndRestartsTheTimer() {
		// Used for its first run, so the splash below takes the later-start path.
		App.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("app", 0).edit().putString("enable.type", "tim").commit();
		// Clears the services that start-up recorded, so the next started service is the one this
		// splash starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		App.idle();
		// No activity has been started yet, because the hand-over to MainActivity waits for looper
		// time.
		assertNull(shadowOf(splash).getNextStartedActivity());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
		assertEquals(Constants.RequestCode.TIMER_ON.toString(), service.getAction());

		// Moving the clock forward a second lets the delayed start run, and MainActivity becomes
		// the next started activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void promptConfirmOpensTimeframesAndSwitchesTimerOn() {
		Timeframe tim = new Timeframe(0, "Work", "09:00", "17:00", 0, "2,3,4,5,6", 0, 1);
		// The timeframe is stored before start-up, so the app starts with a timeframe on record.
		new TimeframeDAO(RuntimeEnvironment.getApplication()).insert(tim, new Volume());
		MainActivity main = App.start().get();
		// Clears the services from start-up, so the one asserted at the end comes from the button
		// press.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.idle();

		// Position 1 is the timeframes tab, after volume at 0.
		assertEquals(1, main.getActionBar().getSelectedNavigationIndex());
		assertTrue(((ToggleButton) main.findViewById(R.id.tim_main_state)).isChecked());
		assertEquals("tim", main.getSharedPreferences("app", 0).getString("enable.type", null));
		assertEquals(Constants.RequestCode.TIMER_ON.toString(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
	}
}
