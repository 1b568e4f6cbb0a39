/*
 * Checks CalendarUtils' alarm planning against fixed dates. A single timeframe gives an alarm at
 * its start when ahead, at its end while inside, or at its next repeat day's start when past. A
 * list gives the timeframe running now, or else the one starting soonest.
 */
package com.talvito.vhk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talvito.util.CalendarUtils;
import com.talvito.vhk.vo.AlarmObject;
import com.talvito.vhk.vo.Timeframe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CalendarUtilsTest {

	/**
	 * Every day from 14:00 to 15:00, picked.
	 */
	private static final Timeframe DAILY = new Timeframe(1, "Work", "14:00", "15:00", 1, "1,2,3,4,5,6,7", 0, 1);

	/** 2024; 15 May is a Wednesday. */
	private static Calendar at(int month, int day, int hour) {
		return new GregorianCalendar(2024, month, day, hour, 0);
	}

	private static void assertAlarm(boolean inTim, Calendar expected, AlarmObject ao) {
		assertEquals(inTim, ao.isInTim());
		// Compares instants only, because Calendar.equals also compares settings such as time zone
		// and first day of week.
		assertEquals(expected.getTime(), ao.getCalendar().getTime());
	}

	@Test
	public void beforeATimeframeWaitsForItsStartInsideForItsEndAfterForTheNextRepeatDay() {
		assertAlarm(false, at(Calendar.MAY, 15, 14), CalendarUtils.getAlarmObjectIncludeDay(at(Calendar.MAY, 15, 12), DAILY));
		// 14:00 exactly counts as inside, and 15:00 exactly counts as past, which moves the alarm
		// to 16 May.
		assertAlarm(true, at(Calendar.MAY, 15, 15), CalendarUtils.getAlarmObjectIncludeDay(at(Calendar.MAY, 15, 14), DAILY));
		assertAlarm(false, at(Calendar.MAY, 16, 14), CalendarUtils.getAlarmObjectIncludeDay(at(Calendar.MAY, 15, 15), DAILY));
		Timeframe monWed = new Timeframe(2, "Gym", "14:00", "15:00", 2, "2,4", 0, 1);
		// Wednesday 16:00 is past. Repeat "2,4" skips Thursday to Sunday and lands on Monday 20
		// May.
		assertAlarm(false, at(Calendar.MAY, 20, 14), CalendarUtils.getAlarmObjectIncludeDay(at(Calendar.MAY, 15, 16), monWed));
		// Saturday at a month's end: the next week starts in September
		assertEquals(at(Calendar.SEPTEMBER, 2, 14).getTime(), CalendarUtils.getNextLeastStart(at(Calendar.AUGUST, 31, 16), monWed).getTime());
	}

	@Test
	public void nextRepeatDayIsFoundWhateverDayTheLocaleStartsTheWeekWith() {
		Timeframe sunday = new Timeframe(3, "Rest", "09:00", "10:00", 3, "1", 0, 1);
		Calendar wednesday = Calendar.getInstance(Locale.UK);	// weeks start on Monday
		wednesday.setTime(at(Calendar.MAY, 15, 12).getTime());
		assertEquals(at(Calendar.MAY, 19, 9).getTime(), CalendarUtils.getNextLeastStart(wednesday, sunday).getTime());
		Calendar sundayEvening = Calendar.getInstance(Locale.UK);
		sundayEvening.setTime(at(Calendar.MAY, 19, 16).getTime());
		// Sunday is the last day of a UK week, so the next start, Monday 20 May, lies in the
		// following week.
		assertEquals(at(Calendar.MAY, 20, 14).getTime(), CalendarUtils.getNextLeastStart(sundayEvening, DAILY).getTime());
	}

	@Test
	public void aListGivesTheTimeframeNowInElseTheEarliestStart() {
		Timeframe thursday = new Timeframe(4, "Thu", "09:00", "10:00", 4, "5", 0, 1);
		Timeframe morning = new Timeframe(5, "Morning", "11:00", "13:00", 5, "1,2,3,4,5,6,7", 0, 1);
		// At 12:00 only morning (11:00 to 13:00) is running, so it wins and the alarm is its end.
		AlarmObject ao = CalendarUtils.getAlarmObject(at(Calendar.MAY, 15, 12), Arrays.asList(thursday, DAILY, morning));
		assertSame(morning, ao.getTim());
		assertAlarm(true, at(Calendar.MAY, 15, 13), ao);
		ao = CalendarUtils.getAlarmObject(at(Calendar.MAY, 15, 13), Arrays.asList(thursday, DAILY));
		assertSame(DAILY, ao.getTim());
		assertAlarm(false, at(Calendar.MAY, 15, 14), ao);
		// List order does not decide: DAILY's next start is 16 May 14:00 and Thursday's is 16 May
		// 09:00, so Thursday is chosen.
		ao = CalendarUtils.getAlarmObject(at(Calendar.MAY, 15, 16), Arrays.asList(DAILY, thursday));
		assertSame(thursday, ao.getTim());
		assertAlarm(false, at(Calendar.MAY, 16, 9), ao);
	}
}
