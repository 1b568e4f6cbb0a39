/*
 * Shows, refreshes or removes one ongoing notification, always under id 0, and for most actions
 * passes the intent on to schedule the next alarm. onHandleIntent cancels the notification for
 * NTF_HIDE. Every other action, null included, rebuilds it: through the Builder path on Jelly Bean
 * and later, or through the legacy Notification fields on Honeycomb; below Honeycomb nothing is
 * posted. The text comes from getContentText, which reads the "app" preferences that
 * AlarmReceiver.saveToPref fills in. Any action other than NTF_SHOW and NTF_HIDE is then handed to
 * ServiceUtils.startAlarmService, so NTF_SHOW only redraws the notification.
 */
package com.talvito.vhk.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.talvito.util.CalendarUtils;
import com.talvito.util.DebugUtils;
import com.talvito.util.Log;
import com.talvito.util.PropertiesUtils;
import com.talvito.util.vhk.ServiceUtils;
import com.talvito.vhk.Constants;
import com.talvito.vhk.R;
import com.talvito.vhk.activity.MainActivity;
import com.talvito.vhk.vo.NotificationConfig;

import java.util.Calendar;
import java.util.Properties;

/**
 * Notificationを表示するためのサービスです。<br />
 * Intentによりnotification（通知領域へのアイコン表示）/cancel（アイコン非表示） の操作を行う。<br />
 * 次回のAlarmの登録は、AlarmServiceに委譲する。
 */
@SuppressLint("NewApi")
public class NotificationService extends IntentService {

	/**
	 * NTF_SHOW and NTF_HIDE are the string forms of RequestCode values, so they match intent
	 * actions in the same way the timer actions do.
	 */
	public static final String NTF_SHOW = Constants.RequestCode.NTF_SHOW.toString();
	public static final String NTF_HIDE = Constants.RequestCode.NTF_HIDE.toString();
	/**
	 * These preference keys are shared with AlarmReceiver.saveToPref, which writes them, and with
	 * getContentText, which reads them.
	 */
	public static final String NTF_RUNNING = "ntf.running";
	public static final String NTF_TITLE = "ntf.title";
	public static final String NTF_DATE = "ntf.date";
	private static final String TAG = "NotificationService";
	private static final int NOTIFICATION_BASE_NUMBER = 0;
	
	private NotificationManager nm;
	private Notification.Builder builder;
	private Properties prop;
	
	public NotificationService() {
		super("NotificationService(IntentService)");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "NotificationService-->onCreate");
		
		builder = new Notification.Builder(this);
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// nm and prop are set here, before any intent is handled; prop holds the locale's
		// properties that are used to look up timeframe titles.
		prop = PropertiesUtils.loadPropByLocale(this);
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "NotificationService-->onDestroy ******************");
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		String action = intent.getAction();
		// A null action is logged as "null" without being parsed; any other action must be
		// numeric, or Integer.parseInt throws.
		Log.i(TAG, "NotificationService-->onHandleIntent: action=" + (action == null ? "null" : action + " - " + Constants.RequestCode.getName(Integer.parseInt(action))));
		
		if (NTF_HIDE.equals(action)) {
			
			hideNotification();	// Notification非表示
			
		} else {
			
			// 通知領域にアイコン表示
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				showNotification(action, intent);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				showNotification11(action, intent);
			}
			
			if (!Constants.RequestCode.NTF_SHOW.toString().equals(action)) {
				// 次回のAlarmの登録
				ServiceUtils.startAlarmService(NotificationService.this, intent);
			}
		}
		
	} // #onHandleIntent
	
	
	/**
	 * 通知領域にアイコンを表示し、通知をロック
	 * @param action 操作名
	 */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void showNotification(String action, final Intent intent) {
    	
    	Log.i(TAG, "NotificationService-->showNotification");
    	
    	final NotificationConfig config = getNotificationConfig(action, intent);
    	
    	Intent intentMain = getMainIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every update,
        // so tapping the notification always opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intentMain, PendingIntent.FLAG_UPDATE_CURRENT);
        
        // A new Builder is made on each call, so no setting from an earlier notification carries
        // over.
        builder = new Notification.Builder(this);
        builder
        	.setContentIntent(contentIntent)
        	.setSmallIcon(R.drawable.ic_notification)	// 通知領域のアイコン
        	.setLargeIcon(config.getLargeIcon())		// 大アイコンのサイズは64dp×64dpです
        	.setWhen(System.currentTimeMillis())
        	.setAutoCancel(false)						// 通知退避時のオートキャンセル（クリックするとNotification削除）
        	.setOngoing(true);							// 通知をタップ＆スワイプでキャンセルさせなく
        
        final CharSequence contentTitle = config.getContentTitle();
        final CharSequence contentText = config.getContentText();
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        // The ticker and the content text are the same string, because getNotificationConfig sets
        // both from one value.
        builder.setTicker(config.getTicker());
        
        // Cancelling id 0 before notify reposts the notification instead of updating it in place.
        nm.cancel(NOTIFICATION_BASE_NUMBER);
        
        Notification notification = builder.build();
        nm.notify(NOTIFICATION_BASE_NUMBER, notification);	// Notificationオブジェクトをサービスで実行（上記で指定したアイコンが、通知領域に追加される）
	}
	
	
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showNotification11(String action, final Intent intent) {
    	
    	Log.i(TAG, "NotificationService-->showNotification");
    	
    	final NotificationConfig config = getNotificationConfig(action, intent);
    	
    	Intent intentMain = getMainIntent(intent);
    	PendingIntent contentIntent = PendingIntent.getActivity(
    			this,
    			0,
    			intentMain,
    			PendingIntent.FLAG_UPDATE_CURRENT	// FLAG (フラグ)
    			);
        
        final CharSequence contentTitle = config.getContentTitle();
        final CharSequence contentText = config.getContentText();
        
        Notification notification = new Notification();
        notification.contentIntent = contentIntent;
        notification.icon = R.drawable.ic_notification;
        notification.largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification);	// 大アイコンのサイズは64dp×64dpです
        notification.when = System.currentTimeMillis();
        notification.tickerText = config.getTicker();
        notification.flags |= Notification.FLAG_ONGOING_EVENT;	// Notificationをタップ＆スワイプでキャンセルさせなく
        // setLatestEventInfo fills in the title, the text and the tap PendingIntent, which the
        // Builder handles on the Jelly Bean path.
        notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
        
        nm.cancel(NOTIFICATION_BASE_NUMBER);
        nm.notify(NOTIFICATION_BASE_NUMBER, notification);
	}
	
	
    private Intent getMainIntent(final Intent intent) {
    	Intent intentMain = new Intent(this, MainActivity.class);
    	intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	// 既にActivityが開いている場合、そのActivityの上にある全てのActivityを終了し、メインActivityを表示させる
        return intentMain;
    }
    
    
    private NotificationConfig getNotificationConfig(String action, final Intent intent) {
    	NotificationConfig config = new NotificationConfig();
        // Every notification uses the app name as its title; only the text changes with the
        // preferences.
        config.setContentTitle(getString(R.string.app_name));
        config.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification));
        final CharSequence contentText = getContentText(action, intent);
        config.setContentText(contentText);
        config.setTicker(contentText);
        return config;
    }
    

	
	/**
	 * Preferenceに保存されたデータを元に、Notificationに設定する内容を編集
	 * @param action 操作名
	 * @param intent Intent
	 * @return 
	 */
	private CharSequence getContentText(String action, final Intent intent) {
		
		CharSequence ret = "";

		final SharedPreferences pref = getSharedPreferences("app", MODE_PRIVATE);
		// enable.type selects the text: "current", "mode" and "tim" each map to a string resource,
		// and any other value or a missing key leaves the empty string.
		final String type = pref.getString("enable.type", null);
		
		if ("current".equals(type)) {
			ret = getString(R.string.tim_ntf_cancel);
		} else if ("mode".equals(type)) {
			ret = getString(R.string.mode_ntf_current, pref.getString("mode", ""));
		} else if ("tim".equals(type)) {
			final boolean isInTim = pref.getBoolean(NTF_RUNNING, false);	// preferencesから値を取り出し、時間内or時間待ちに設定
			
			// The stored title is looked up in prop under the prefix "tim_list_title_" through
			// PropertiesUtils.getValueOrKey. With type "tim", ntf.running true and date "18:00",
			// the result is tim_ntf_running formatted with the looked-up title and "18:00".
			String title = PropertiesUtils.getValueOrKey(prop, "tim_list_title_", pref.getString(NTF_TITLE, ""));
			if (isInTim) {
				ret = getString(R.string.tim_ntf_running, title, pref.getString(NTF_DATE, ""));
			} else {
				ret = getString(R.string.tim_ntf_waiting, title, pref.getString(NTF_DATE, ""));
			}
		}
		
		// Every computed text, empty ones included, is passed with a timestamp to
		// DebugUtils.writeToSdCard before it is returned.
		DebugUtils.writeToSdCard("volumemaster.txt", CalendarUtils.formatYmdHm(Calendar.getInstance()) + " : " + ret + "\n");
		
		return ret;
	}
	
	
	/**
	 * 通知領域から通知アイコンは非表示に、Notification非表示
	 */
	private void hideNotification() {
		Log.i(TAG, "==================hide==================");
		// This uses the same id 0 as both show paths, so it removes whichever notification they
		// posted.
		nm.cancel(NOTIFICATION_BASE_NUMBER);
	}
	

}
