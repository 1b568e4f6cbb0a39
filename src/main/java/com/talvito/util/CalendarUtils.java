/*
 * Formats dates with shared formatters and works out alarm times from Timeframe schedules whose
 * repeat field is a comma-separated list of Calendar DAY_OF_WEEK numbers (Sunday is 1). The public
 * list form of getAlarmObject asks the private per-timeframe form for each entry, which either
 * defers to getNextLeastStart when today is not a repeat day or to getAlarmObjectIncludeDay when
 * it is. Each "HH:mm" time is placed on a clone by parseToCalendar, so the caller's calendar is
 * left unchanged. checkTimValid flags two timeframes as conflicting when their times overlap and
 * they share a repeat day.
 */
package com.talvito.util;

import com.talvito.vhk.vo.AlarmObject;
import com.talvito.vhk.vo.Timeframe;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarUtils {
	private static final String TAG = "CalendarUtils";
	public static final DateFormat dfYmdHms = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	public static final DateFormat dfYmdHm = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	/**
	 * Locale.ENGLISH keeps the weekday names in English whatever the device locale is; the other
	 * formats use the default locale.
	 */
	public static final DateFormat dfEHm = new SimpleDateFormat("EEE HH:mm",
			Locale.ENGLISH);
	public static final DateFormat dfHm = new SimpleDateFormat("HH:mm");
	public static final DateFormat dfYmd = new SimpleDateFormat("yyyy-MM-dd");

	public static Calendar dateToCalendar(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c;
	}

	public static String format(Calendar c, DateFormat df) {
		// A null calendar gives the text "null" instead of throwing, so log lines can print a
		// result that is still unset.
		return c == null ? "null" : format(c.getTime(), df);
	}

	public static String format(Date date, DateFormat df) {
		return date == null ? "null" : df.format(date);
	}

	public static String format(Calendar c) {
		return format(c,dfYmdHms);
	}
	
	public static String format(Date date) {
		return format(date,dfYmdHms);
	}
	
	public static String formatYmd(Calendar c) {
		return format(c,dfYmd);
	}
	
	public static String formatYmd(Date date) {
		return format(date,dfYmd);
	}
	
	public static Date parseYmd(String strYmd) throws ParseException {
		return dfYmd.parse(strYmd);
	}
	
	public static String formatYmdHm(Calendar c) {
		return format(c, dfYmdHm);
	}
	
	public static String formatEHm(Calendar c) {
		return format(c, dfEHm);
	}

	public static String formatHm(Calendar c) {
		return format(c, dfHm);
	}
	
	/**
	 * Scans in list order for the first day greater than week and wraps to the first entry if
	 * there is none, so the list is expected to be ascending. For example, week 5 with "2,4,6"
	 * gives 6, and week 6 gives 2. An empty or non-numeric entry makes parseInt throw.
	 */
	public static int getNextDayOfWeek(int week,List<String> lstRepeat){
		int nextDayOfWeek = -1;
		int len = lstRepeat.size();
		for(int i = 0;i<len;i++){
			if(Integer.parseInt(lstRepeat.get(i)) > week) {
				nextDayOfWeek = i; 
				break;
			}
		}
		if(nextDayOfWeek == -1)
			nextDayOfWeek = 0;
		return Integer.parseInt(lstRepeat.get(nextDayOfWeek)); 
	}

	/**
	 * With Sunday as the first day, a target later in the same week is set directly. Otherwise the
	 * week is advanced first: current 6 (Friday) with target 2 gives the following Monday, and a
	 * target equal to the current day gives the same weekday a week later.
	 */
	public static Calendar getNextLeastStart(Calendar calendar, Timeframe tim, int currentWeek, int targetWeek) {
		Calendar ret = (Calendar)calendar.clone();
		ret.setFirstDayOfWeek(Calendar.SUNDAY);	// repeat counts the days from Sunday, in any locale
		// 获取下一天开始时间
		if (targetWeek > currentWeek) {
			ret.set(Calendar.DAY_OF_WEEK, targetWeek);
		} else {
			// The lenient Calendar rolls a week past the month's end into the next month.
			ret.set(Calendar.WEEK_OF_MONTH, ret.get(Calendar.WEEK_OF_MONTH)+1);
			ret.set(Calendar.DAY_OF_WEEK, targetWeek);
		}
		
		// Puts the timeframe's start time on the chosen day, with seconds and milliseconds set to
		// zero.
		ret = parseToCalendar(ret, tim.getStart());
		Log.d("NextStart","getNextLeastStart2="+format(ret));
		return ret;
	}

	public static Calendar getNextLeastStart(Calendar calendar, Timeframe tim) {
		String repeat = tim.getRepeat();
		int currentWeek = calendar.get(Calendar.DAY_OF_WEEK);
		List<String> lstRepeat = Arrays.asList(repeat.split(","));
		int nextDayOfWeek = getNextDayOfWeek(currentWeek,lstRepeat);
		Log.d("NextStart","getNextLeastStart1==>currentWeek="+ currentWeek+"nextDayOfWeek="+nextDayOfWeek+", repeat="+tim.getRepeat());
		return getNextLeastStart(calendar,tim,currentWeek,nextDayOfWeek);
	}

	/**
	 * @Description: 检测与tim冲突的已启用时间段，为空则不冲突，否则返回冲突的时间段
	 * @param tim
	 * @param list
	 * @return Timeframe
	 */
	public static Timeframe checkTimValid(Timeframe tim, List<Timeframe> list) {
		// Entries with the same idx are skipped, so a timeframe never conflicts with itself.
		// Entries with state 0 are also skipped. The first conflict in list order is returned.
		int idx = tim.getIdx();
		for (Timeframe temp : list) {
			if (idx != temp.getIdx() ) {
				if (temp.getState() != 0 && !checkTimValid(tim, temp))
					return temp;
			}
		}
		return null;
	}
	
	
	/**
	 * Both timeframes are placed on the same day, and strict before means touching ends do not
	 * overlap. For example, 08:00–09:00 and 09:00–10:00 fail start2.before(end1), so the result is
	 * true.
	 */
	public static boolean checkTimValid(Timeframe tim1, Timeframe tim2) {
		Calendar calendar = Calendar.getInstance();
		Calendar start1 = parseToCalendar(calendar, tim1.getStart());
		Calendar end1 = parseToCalendar(calendar, tim1.getEnd());
		Calendar start2 = parseToCalendar(calendar, tim2.getStart());
		Calendar end2 = parseToCalendar(calendar, tim2.getEnd());

		// 时间段是否重叠
		if (start2.before(end1) && start1.before(end2)) {

			// tim1的重复天数和tim2的重复天数是否有相同数字
			String repeat1 = tim1.getRepeat();
			String repeat2 = tim2.getRepeat();
			String[] arr1 = repeat1.split(",");
			
			for(String str : arr1){
				// A substring search on tim2's raw repeat text is used, so "2" is found in "1,2".
				if(repeat2.indexOf(str)!=-1){
					Log.d(TAG,"start1="+CalendarUtils.format(start1));
					Log.d(TAG,"end1  ="+CalendarUtils.format(end1));
					Log.d(TAG,"start2="+CalendarUtils.format(start2));
					Log.d(TAG,"end2  ="+CalendarUtils.format(end2));
					Log.d(TAG,"repeat1="+repeat1+" : "+tim1.getTitle());
					Log.d(TAG,"repeat2="+repeat2+" : "+tim2.getTitle());
					return false;
				}
			}			
		}
		return true;
	}
	
	/**
	 * The hour is read from characters 0–1 and the minute from characters 3–4, so "07:30" gives 7
	 * and 30. A shorter string throws.
	 */
	public static Calendar parseToCalendar(Calendar calendar,String hhmm){
		Calendar clone = (Calendar)calendar.clone();
		clone.set(Calendar.HOUR_OF_DAY, 
				Integer.parseInt(hhmm.substring(0, 2)));
		clone.set(Calendar.MINUTE, 
				Integer.parseInt(hhmm.substring(3, 5)));
		clone.set(Calendar.SECOND, 0);
		clone.set(Calendar.MILLISECOND, 0);
		return clone;
	}
	
	/**
	 * @Description: 获取满足条件的最小AlarmTime
	 * @param calendar
	 * @param list
	 * @return AlarmObject
	 */
	public static AlarmObject getAlarmObject(Calendar calendar, List<Timeframe> list) {
		// Returns null for an empty list, because the loop never assigns aoRet.
		Calendar temp = null,calendarRet = null;
		AlarmObject aoRet = null;
		AlarmObject aoTemp = null;
		int i = 0, len = list.size();
		for (i = 0; i < len; i++) {
			Timeframe tim = list.get(i);

			aoTemp = CalendarUtils.getAlarmObject(calendar, tim);
			temp = aoTemp.getCalendar();

			Log.d("Calendar","getCalendar.("+i+").temp="+ CalendarUtils.format(temp)+" ? calendar="+ CalendarUtils.format(calendarRet));

			// 找到最小的一个
			if (calendarRet == null) {
				calendarRet = temp;
				aoRet = aoTemp;
			} else if (aoTemp.isInTim() || temp.before(calendarRet)) {
				calendarRet = temp;
				aoRet = aoTemp;
			}
		}		
		Log.d("Calendar","getCalendar.temp="+ CalendarUtils.format(temp)+" ? calendar="+ CalendarUtils.format(calendarRet)+", ao="+aoRet);
		return aoRet;
	}

	private static AlarmObject getAlarmObject(Calendar calendar, Timeframe tim) {
		AlarmObject ao = new AlarmObject();
		// start and end are only logged here.
		Calendar start = parseToCalendar(calendar,tim.getStart());
		Calendar end = parseToCalendar(calendar,tim.getEnd());

		Log.d("CalendarUtils","getCalendar2(start)="+ CalendarUtils.format(start));
		Log.d("CalendarUtils","getCalendar2(end)  ="+ CalendarUtils.format(end));

		//判断repeat和week之间的matching
		String repeat = tim.getRepeat();
		List<String> lstRepeat = Arrays.asList(repeat.split(","));

		int week = calendar.get(Calendar.DAY_OF_WEEK);

		Log.d("Calendar","repeat: week="+week+", repeat="+repeat);

		if (!lstRepeat.contains(String.valueOf(week))) { // 不包含今天,获取lstRepeat的下一个-》上午

			Log.d("Calendar","repeat: getCalendar2(not contains)");
			Calendar calAo= getNextLeastStart(calendar, tim);// 直接计算下一个开始时间
			ao.setInTim(false);
			ao.setTim(tim);
			ao.setCalendar(calAo);

		} else { // 包含今天
			ao = getAlarmObjectIncludeDay(calendar, tim);			
			Log.d("Calendar","repeat: getCalendar2(contains)="+ao);
		}
		return ao;

	}

	/**
	 * Before the start, the start is returned. From the start up to the end, the end is returned
	 * with inTim set to true. At or after the end, the next repeat day's start is returned. For
	 * 08:00–09:00, 07:00 gives 08:00, 08:30 gives 09:00 with inTim true, and 09:00 goes to the
	 * next repeat day.
	 */
	public static AlarmObject getAlarmObjectIncludeDay(Calendar calendar, Timeframe tim) {
		Calendar start = parseToCalendar(calendar,tim.getStart());
		Calendar end = parseToCalendar(calendar,tim.getEnd());
		AlarmObject ao = new AlarmObject();
		boolean isInTim = false;

		Log.d("CalendarUtils",CalendarUtils.format(start)+" -- start");
		Log.d("CalendarUtils",CalendarUtils.format(end)+" -- end");
		Log.d("CalendarUtils",CalendarUtils.format(calendar)+" -- now");
		Calendar calAo = null;
		if (end.after(calendar)) {
			// 在时间段之前或内-》返还starttime
			if (start.after(calendar)) {
				calAo = start;
			} else { // 在时间段内

				// 时间段内-》获取目前时间的下一个时间-》直接开启Broadcast
				calAo= end;
				isInTim = true;
			}
		} else { // 在时间段之后-》判断明天是否存在
			// getNextDayOfWeek looks for a day strictly after today, so when today is the only
			// repeat day this lands one week later.
			calAo = getNextLeastStart(calendar, tim);// 直接计算下一个开始时间			
		}
		ao.setInTim(isInTim);
		ao.setTim(tim);
		ao.setCalendar(calAo);
		return ao;
	}

}
