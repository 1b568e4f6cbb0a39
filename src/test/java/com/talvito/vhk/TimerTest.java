/*
 * Runs the timeframe timer end to end under a default zone in which the tests start around noon.
 * Each test stores a "Night" timeframe with fixed levels and turns the timer on with main's
 * switch. It then runs by hand the services that were started, and delivers scheduled alarms
 * through AlarmReceiver. After each step it checks the stream volumes, the notification text and
 * the next alarm time. Leaving the app, coming back and the Back key are checked through the
 * notification, as is an update broadcast that carries no extras.
 */
package com.talvito.vhk;

import static android.media.AudioManager.STREAM_MUSIC;
import static android.media.AudioManager.STREAM_RING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.SeekBar;

import com.talvito.util.CalendarUtils;
import com.talvito.vhk.activity.MainActivity;
import com.talvito.vhk.dao.TimeframeDAO;
import com.talvito.vhk.receiver.AlarmReceiver;
import com.talvito.vhk.vo.Timeframe;
import com.talvito.vhk.vo.Volume;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The zero-id shadow lets the services call startForeground with id 0 without a notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowZeroIdService.class)
public class TimerTest {

	/** A zone in which this run starts at 12:00, so the timeframes below lie within one day. */
	private static final TimeZone NOON = noon();

	private Application app;
	private AudioManager am;
	private ShadowAlarmManager alarms;
	private ActivityController<MainActivity> main;

	private static TimeZone noon() {
		// Finds the offset that makes local time 12:00 at the moment the zone is made. At 15:00
		// UTC, 43.2M - 54M + 86.4M = 75.6M ms, which is over half a day, so 86.4M is taken off.
		// That leaves -3 hours, and 15:00 becomes 12:00. The offset always falls in (-12h, +12h].
		long day = 86400000L, off = (day / 2 - System.currentTimeMillis() % day + day) % day;
		return new SimpleTimeZone((int) (off > day / 2 ? off - day : off), "Noon");
	}

	@Before
	public void startAt12() {
		app = RuntimeEnvironment.getApplication();
		// Loaded first, the alarm shadow's reset after each test puts back the zone it found.
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Set before App.start, so everything the app computes sees the noon zone.
		TimeZone.setDefault(NOON);
		main = App.start();
		am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Starting levels that differ from Night's, so a test can tell whether the timeframe's
		// volume was applied.
		am.setStreamVolume(STREAM_RING, 4, 0);
		am.setStreamVolume(STREAM_MUSIC, 2, 0);
	}

	/** "Night" on every day, picked, its volume ring 0 and media 5. */
	private void night(String start, String end) {
		new TimeframeDAO(app).insert(new Timeframe(0, "Night", start, end, 0, "1,2,3,4,5,6,7", 0, 1),
				new Volume(0, 3, 3, 5, 3, 0, 3, 3, false, false));
	}

	private void switchTimer() {
		// Taps the switch, then runs the services it started, so the alarm is on the schedule.
		main.get().findViewById(R.id.tim_main_state).performClick();
		runServices();
	}

	/** Runs the started services in turn, as the system does. */
	@SuppressWarnings("unchecked")
	private void runServices() {
		Intent i;
		// Loops until nothing is left, so services started by the services being run are handled
		// too.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			try {
				Robolectric.buildIntentService((Class<IntentService>) Class.forName(i.getComponent().getClassName()), i)
						.create().handleIntent().destroy();
			} catch (ClassNotFoundException e) {
				// A recorded service whose class can't be loaded fails the test.
				throw new AssertionError(e);
			}
		}
		App.idle();
	}

	/** Takes the next alarm off the schedule and delivers its intent, as the system does. */
	private void fire() {
		// getNextScheduledAlarm removes the alarm, so the next peek shows the one that this
		// delivery schedules.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		new AlarmReceiver().onReceive(app, new Intent(shadowOf(alarm.operation).getSavedIntent()));
		runServices();
	}

	private static Calendar today(int hour) {
		// Uses the default zone, so the hours are noon-zone hours on the test's day.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private Notification shown() {
		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Null when nothing is shown, which lets a test assert that the notification is hidden.
		return all.isEmpty() ? null : all.get(0);
	}

	private String text() {
		return shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void timerInsideTimeframeSetsItsVolumeUntilItsEndThenWaitsForTomorrowUntilOff() {
		night("11:00", "13:00");
		switchTimer();
		// At about noon the run lies inside 11:00 to 13:00, so the first alarm applies Night's
		// levels at once.
		fire();
		assertEquals(0, am.getStreamVolume(STREAM_RING));
		assertEquals(5, am.getStreamVolume(STREAM_MUSIC));
		assertEquals(5, ((SeekBar) main.get().findViewById(R.id.volume_media_seekbar)).getProgress());
		Calendar end = today(13);
		assertEquals(app.getString(R.string.tim_ntf_running, "Night", CalendarUtils.formatHm(end)), text());
		assertEquals(end.getTimeInMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());

		// At the end the volume is not put back. The timer waits for 11:00 the next day.
		fire();
		Calendar tomorrow = today(11);
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(app.getString(R.string.tim_ntf_waiting, "Night", CalendarUtils.formatEHm(tomorrow)), text());
		assertEquals(tomorrow.getTimeInMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());
		assertEquals(0, am.getStreamVolume(STREAM_RING));

		switchTimer();
		// Turning off clears every scheduled alarm.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void timerBeforeTimeframeLeavesTheVolumeUntilItsStartThenSetsItUntilItsEnd() {
		night("14:00", "15:00");
		switchTimer();
		// 14:00 has not come yet, so the first alarm leaves ring 4 and media 2 and schedules the
		// start.
		fire();
		assertEquals(4, am.getStreamVolume(STREAM_RING));
		assertEquals(2, am.getStreamVolume(STREAM_MUSIC));
		Calendar start = today(14);
		assertEquals(app.getString(R.string.tim_ntf_waiting, "Night", CalendarUtils.formatHm(start)), text());
		assertEquals(start.getTimeInMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());

		fire();
		assertEquals(0, am.getStreamVolume(STREAM_RING));
		assertEquals(5, am.getStreamVolume(STREAM_MUSIC));
		assertEquals(app.getString(R.string.tim_ntf_running, "Night", CalendarUtils.formatHm(today(15))), text());
		assertEquals(today(15).getTimeInMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());
	}

	@Test
	public void leavingShowsTheTimerStateComingBackHidesItAndATapOpensMain() {
		night("11:00", "13:00");
		switchTimer();
		fire();
		String running = app.getString(R.string.tim_ntf_running, "Night", CalendarUtils.formatHm(today(13)));
		// Leaving runs the whole pause and stop sequence, which must bring up the running
		// notification.
		main.userLeaving().pause().stop();
		runServices();
		assertEquals(running, text());
		main.restart().resume();
		runServices();
		assertNull(shown());
		// Back, unlike coming back, shows the notification again.
		main.get().onBackPressed();
		runServices();
		assertEquals(running, text());
		assertTrue((shown().flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(MainActivity.class.getName(), shadowOf(shown().contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void notificationSaysNothingIsOnOrNamesThePickedMode() {
		main.userLeaving();
		runServices();
		// With the timer off and no mode, the notification uses the cancel text.
		assertEquals(app.getString(R.string.tim_ntf_cancel), text());
		// as picking a mode on the Modes tab stores it
		app.getSharedPreferences("app", 0).edit().putString("enable.type", "mode").putString("mode", "Meeting").commit();
		main.userLeaving();
		runServices();
		assertEquals(app.getString(R.string.mode_ntf_current, "Meeting"), text());
	}

	@Test
	public void anUpdateBroadcastWithoutPositionsLeavesTheMainScreenUp() {
		// Carries no extras at all, and main must not finish because of it.
		app.sendBroadcast(new Intent(Constants.RequestCode.UPDATE_UI.toString()));
		App.idle();
		assertFalse(main.get().isFinishing());
	}
}
