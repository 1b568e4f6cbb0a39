/*
 * Static helpers that build explicit Intents for the alarm and notification services, and a
 * broadcast that asks the UI to refresh. Where an incoming Intent is given, its serializable "ao"
 * extra is copied across. Actions are numeric RequestCode strings, which the logging parses back
 * into names.
 */
package com.talvito.util.vhk;

import android.content.Context;
import android.content.Intent;

import com.talvito.util.Log;
import com.talvito.vhk.Constants;
import com.talvito.vhk.service.AlarmService;
import com.talvito.vhk.service.NotificationService;

public class ServiceUtils {

    private static final String TAG = "ServiceUtils";

    public static void startAlarmService(Context context, String action) {
        Intent intent = new Intent(context, AlarmService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    public static void stopAlarmService(Context context, String action) {
        Intent intent = new Intent(context, AlarmService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    /**
     * Builds a fresh service Intent instead of forwarding the given one, so only its action and
     * the "ao" extra reach AlarmService; a missing "ao" is passed on as null.
     */
    public static void startAlarmService(Context context, Intent intent) {
        Log.i(TAG, "startAlarmService: ao=" + intent.getSerializableExtra("ao"));
        Intent intent4service = new Intent(context, AlarmService.class);
        intent4service.setAction(intent.getAction());
        intent4service.putExtra("ao", intent.getSerializableExtra("ao"));
        context.startService(intent4service);
    }


    public static void startNotificationService(Context context, Intent intent, String action){
        // action must be a decimal string such as RequestCode.NTF_SHOW.toString(), which is "21".
        // Otherwise Integer.parseInt throws NumberFormatException before the service is started,
        // and an unknown number logs "null" as its name.
        Log.i(TAG, "startServiceNotification: action=" + action + " - " + Constants.RequestCode.getName(Integer.parseInt(action)) + ", ao=" + intent.getSerializableExtra("ao"));
        Intent intent4service = new Intent(context, NotificationService.class);
        intent4service.setAction(action);
        intent4service.putExtra("ao", intent.getSerializableExtra("ao"));
        context.startService(intent4service);
    }

    public static void sendBroadcast(Context context, String action, int[] positions){
        Log.i(TAG, "sendBroadcast: action=" + action + " - " + Constants.RequestCode.getName(Integer.parseInt(action)));
        // Every update goes out under the single action "31" (UPDATE_UI), so receivers tell
        // requests apart by the "requestCode" string extra, not by the Intent action.
        Intent intentUpdateUI = new Intent(Constants.RequestCode.UPDATE_UI.toString());
        intentUpdateUI.putExtra("requestCode", action);
        intentUpdateUI.putExtra("positions", positions);
        context.sendBroadcast(intentUpdateUI);
    }
}
