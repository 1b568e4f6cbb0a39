/*
 * Handles the timer alarms: it checks the selected timeframes against a point in time, switches
 * the volume mode when that point lies inside one, and hands the result on. onReceive maps the
 * incoming action to the next state, stores the notification fields through saveToPref and passes
 * the intent, now carrying the AlarmObject under "ao", to ServiceUtils.startNotificationService.
 * The context field is set first in onReceive and is read by all three helpers, so they can only
 * run after that.
 */
package com.talvito.vhk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;

import com.talvito.util.CalendarUtils;
import com.talvito.util.Log;
import com.talvito.util.vhk.ServiceUtils;
import com.talvito.util.vhk.VolumeUtils;
import com.talvito.vhk.Constants.RequestCode;
import com.talvito.vhk.dao.TimeframeDAO;
import com.talvito.vhk.dao.VolumeDAO;
import com.talvito.vhk.service.NotificationService;
import com.talvito.vhk.vo.AlarmObject;
import com.talvito.vhk.vo.Timeframe;
import com.talvito.vhk.vo.Volume;

import java.util.Calendar;
import java.util.List;

/**
 * イベントをチェックし、該当あった場合は、その時間枠に対応するボリュームモードに切り替え
 */
public class AlarmReceiver extends BroadcastReceiver {
	
	private static final String TAG = "AlarmReceiver";
	private Context context;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		this.context = context;
		String action = intent.getAction();
		AlarmObject ao = null;
		
		// The action must be a numeric string, because Integer.parseInt throws
		// NumberFormatException otherwise, before any branch runs.
		Log.i(TAG, "action=" + action + " - " + RequestCode.getName(Integer.parseInt(action)) + " ao=" + ao);
		
		if (RequestCode.TIMER_ON.toString().equals(action)) {
			ao = getAlarmObject(Calendar.getInstance());	// 現在時刻に該当する時間枠を取得
			// Inside a frame the action becomes TIMER_ON_RUNNING and setVolume sends the
			// broadcast; outside it the action becomes TIMER_ON_WAITING, the volume is left
			// untouched and only the broadcast with {2} is sent.
			final boolean isInTim = ao.isInTim();
			if (isInTim) {
				/* 時間枠内の場合、ボリュームモードを切り替え */
				action = RequestCode.TIMER_ON_RUNNING.toString();
				
				setVolume(ao, action);
			} else {
				/* 時間枠外の場合、ボリュームモードを更新しない */
				action = RequestCode.TIMER_ON_WAITING.toString();
				
				ServiceUtils.sendBroadcast(context, action, new int[]{2});
			}
		} else if (RequestCode.TIMER_RUNNING.toString().equals(action)) {	// 時間枠の周期性イベント
			AlarmObject aoCurrent = (AlarmObject)intent.getSerializableExtra("ao");
			// The timeframe is looked up at the calendar carried by the previous alarm's
			// AlarmObject, which is the time AlarmService scheduled this alarm for, not at the
			// current time.
			final Calendar calendar = aoCurrent.getCalendar();	// get previous nextCalendar
			
			ao = getAlarmObject(calendar);
			if (ao.isInTim()) {
				/* 設定された時間枠内の場合、ボリュームモードを切り替え */
				action = RequestCode.TIMER_RUNNING.toString();
				
				setVolume(ao, action);
			} else {
				/* 設定された時間枠外の場合、待機状態にする */
				action = RequestCode.TIMER_WAITING.toString();
			}
		} else if (RequestCode.TIMER_WAITING.toString().equals(action)) {
			// 時間枠の開始：次回のイベントを時間枠の終了時間にセット
			ao = (AlarmObject)intent.getSerializableExtra("ao");
			ao.setInTim(true);
			// The next event moves to today's date at the frame's end time, so the following alarm
			// is a TIMER_RUNNING check at the end of the frame.
			ao.setCalendar(CalendarUtils.parseToCalendar(Calendar.getInstance(), ao.getTim().getEnd()));
			
			action = RequestCode.TIMER_RUNNING.toString();
			
			setVolume(ao, action);
		}
		
		// ao must be non-null here; it is stored before the intent is forwarded, so the "app"
		// preferences already hold the new state when the notification text is built from them.
		saveToPref(ao);
		
		intent.setAction(action);
		intent.putExtra("ao", ao);	// AlarmObject
		
		ServiceUtils.startNotificationService(context, intent, action);
		
	} // #onReceive
	
	
	/**
	 * ボリュームモードを変更
	 * @param ao
	 * @param action 操作名
	 */
	private void setVolume(final AlarmObject ao, final String action) {
		// ボリュームモードを変更
		VolumeDAO dao = new VolumeDAO(context);
		Volume volume = dao.select(ao.getTim().getVolume());
		
		Log.i(TAG, "volume=" + volume);
		
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		VolumeUtils.setVolume(am, volume);
		
		ServiceUtils.sendBroadcast(context, action, new int[]{0, 2});
	}
	
	
	
	/**
	 * 指定時刻に該当する時間枠を取得
	 * @param calendar カレンダー
	 * @return 
	 */
	private AlarmObject getAlarmObject(final Calendar calendar) {
		TimeframeDAO dao = new TimeframeDAO(context);
		final List<Timeframe> list = dao.getSelected();
		final AlarmObject ao = CalendarUtils.getAlarmObject(calendar, list);
		return ao;
	}
	
	
	/**
	 * PreferenceにNotificationに設定するデータを保存
	 * @param ao
	 */
	private void saveToPref(final AlarmObject ao) {
		final boolean isInTim = ao.isInTim();
		final Calendar calendar = ao.getCalendar();
		
		SharedPreferences pref = context.getSharedPreferences("app", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		editor.putBoolean(NotificationService.NTF_RUNNING, isInTim);
		editor.putString(NotificationService.NTF_TITLE, ao.getTim().getTitle());
		editor.putString(
				NotificationService.NTF_DATE,
				// 本日の場合は、時間のみ表示／他の日付の場合は日付も表示
				(calendar.get(Calendar.DAY_OF_MONTH) == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) ?
					CalendarUtils.formatHm(calendar) :
					CalendarUtils.formatEHm(calendar)
				);
		
		// commit writes synchronously, so the values are stored before onReceive starts the
		// notification service that reads them.
		editor.commit();
	}
	
	
}
