package com.talvito.vhk.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import com.talvito.util.CalendarUtils;
import com.talvito.util.Log;
import com.talvito.vhk.Constants.RequestCode;
import com.talvito.vhk.receiver.AlarmReceiver;
import com.talvito.vhk.vo.AlarmObject;

import java.util.Calendar;

/**
 * Schedules and cancels the wake-up alarms that deliver RequestCode actions to AlarmReceiver.
 * onHandleIntent cancels all three timer alarms for TIMER_OFF. For any other action it schedules
 * one alarm whose action, time and AlarmObject come from the incoming intent. Each alarm's
 * PendingIntent uses the action's number as its request code, so scheduling and cancelling address
 * the same PendingIntent for a given action.
 */
public class AlarmService extends IntentService {

	private AlarmManager am;
	private static final String TAG = "AlarmService";
	private Notification notification;
	private static final int NOTIFICATION_BASE_NUMBER = 0;
	
	public AlarmService() {
		super("AlarmService(IntentService)");
	}
	
	
	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		super.onCreate();
		// The AlarmManager is fetched here because onCreate runs before any call to
		// onHandleIntent.
		am = (AlarmManager)getSystemService(ALARM_SERVICE);
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		Log.i(TAG, "onLowMemory");
		super.onLowMemory();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		startForeground(NOTIFICATION_BASE_NUMBER, notification);
		
		String action = intent.getAction();
		Log.i(TAG, "&&&&&&&&&&&&& onHandleIntent: action=" + action + " - " + RequestCode.getName(Integer.parseInt(action)));
		
		if (RequestCode.TIMER_OFF.toString().equals(action)) {
			stopTim(intent);
		} else {
			startTim(intent);
		}
	}
	
	private void stopTim(Intent intent) {
		stopTim(intent, RequestCode.TIMER_ON);
		stopTim(intent, RequestCode.TIMER_RUNNING);
		stopTim(intent, RequestCode.TIMER_WAITING);
	}
	
	
	private void stopTim(Intent intent, RequestCode requestCode) {
		Intent intentReceiver = new Intent(AlarmService.this, AlarmReceiver.class);
		intentReceiver.setAction(requestCode.toString());
		// FLAG_NO_CREATE returns null instead of creating a PendingIntent when none matches, so an
		// alarm that was never set is only logged; extras are not part of the match, so the "ao"
		// extra makes no difference.
		PendingIntent sender = PendingIntent.getBroadcast(AlarmService.this, requestCode.toInt(), intentReceiver, PendingIntent.FLAG_NO_CREATE);

		if (sender != null) {
			Log.i(TAG, "cancel----cancel alarm : " + RequestCode.getName(requestCode.toInt()));
			am.cancel(sender);
		} else {
			Log.i(TAG, "cancel----sender == null");
		}
	}
	
	
	private void startTim(Intent intent) {
		
		String action = intent.getAction();
		AlarmObject ao = null;
		Calendar calendar = null;
		
		if (RequestCode.TIMER_ON.toString().equals(action)) {
			// TIMER_ON fires immediately with no AlarmObject; every other action needs an "ao"
			// extra, and its calendar sets the alarm time.
			calendar = Calendar.getInstance();
		} else {
			ao = (AlarmObject)intent.getSerializableExtra("ao");
			calendar = ao.getCalendar();
			
			// The TIMER_ON_* results from AlarmReceiver become their repeating counterparts, so
			// TIMER_ON_WAITING is scheduled as TIMER_WAITING; all other actions are kept as they
			// are.
			if (RequestCode.TIMER_ON_RUNNING.toString().equals(action)) {
				action = RequestCode.TIMER_RUNNING.toString();
			} else if (RequestCode.TIMER_ON_WAITING.toString().equals(action)) {
				action = RequestCode.TIMER_WAITING.toString();
			}
		}
		
		startReceiverService(action, calendar, ao);
		
	}

	
	private void startReceiverService(String action, Calendar calendar, AlarmObject ao) {
		
		Log.i(
				TAG,
				"startReceiverService: action=" +
						action + " - " + RequestCode.getName(Integer.parseInt(action)) +
						", calendar=" + CalendarUtils.format(calendar));
		
		Intent intentReceiver = new Intent(AlarmService.this, AlarmReceiver.class);
		intentReceiver.setAction(action);
		intentReceiver.putExtra("ao", ao);
		// FLAG_UPDATE_CURRENT puts the new "ao" extra into an existing PendingIntent, and
		// AlarmManager.set replaces any alarm already set for that PendingIntent, so at most one
		// alarm per action is pending.
		PendingIntent sender = PendingIntent.getBroadcast(AlarmService.this, Integer.parseInt(action), intentReceiver, PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
	}
	
}
