/*
 * Drives the in-app update. checkUpdate fetches the server's answer, or null when offline.
 * processUpdate turns that answer into one of these: a network dialog, a timeout dialog, a failure
 * toast, a no-update toast, or a confirm dialog whose Update button calls download. download hands
 * the APK to DownloadManager and registers DownloadCompleteReceiver for it. deleteExistApk removes
 * the file at the fixed downloads path, and installApk asks the system to open a given file as an
 * APK. isNewer makes the same newer-or-not decision without any UI.
 */
package com.talvito.util.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import com.talvito.util.HttpUtils;
import com.talvito.util.Log;
import com.talvito.vhk.R;
import com.talvito.vhk.receiver.DownloadCompleteReceiver;

import java.io.File;

/**
 * Asks the update server for the newest version and downloads and installs it.
 */
public class UpdateManager {

	private static final String TAG = "UpdateManager";

	/**
	 * Answers "versionCode apkAddress", white space between. The host is a placeholder: the real
	 * update server is not known.
	 */
	public static final String UPDATE_URL = "http://update.vhk.example/version";
	/** HttpUtils' answer when the server cannot be reached. */
	private static final String NETWORK_ERROR = "网络异常";
	/**
	 * One fixed file name, shared by download and deleteExistApk, so the latter finds what the
	 * former wrote.
	 */
	private static final String APK_NAME = "vhk.apk";
	private static final String APK_TYPE = "application/vnd.android.package-archive";

	private Context context;

	public UpdateManager(Context context) {
		this.context = context;
	}

	/**
	 * null when there is no network connection, else the server's answer as HttpUtils gives it.
	 */
	public String checkUpdate() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network; the null returned here is what
		// processUpdate shows as the network-settings dialog.
		if (info == null || !info.isConnected()) {
			return null;
		}
		return HttpUtils.queryStringForGet(UPDATE_URL);
	}

	public void processUpdate(final Activity activity, String result) {
		Log.i(TAG, "processUpdate: " + result);
		if (result == null) {
			showDialog(activity, R.string.update_network_title, R.string.update_network_message,
					R.string.update_network_set_btn, new Intent(Settings.ACTION_WIRELESS_SETTINGS),
					R.string.update_network_cancel_btn);
		} else if (NETWORK_ERROR.equals(result)) {
			showDialog(activity, R.string.update_timeout_title, R.string.update_timeout_message,
					R.string.update_timeout_open_btn,
					new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.update_timeout_url))),
					R.string.update_timeout_cancel_btn);
		} else {
			// Declared final so the Update button's listener can read version[1] later.
			final String[] version = parseVersion(result);
			if (version == null) {
				Toast.makeText(activity, R.string.update_confirm_message_fail, Toast.LENGTH_SHORT).show();
			} else if (Integer.parseInt(version[0]) > getVersionCode()) {
				new AlertDialog.Builder(activity).setTitle(R.string.update_confirm_title)
						.setMessage(R.string.update_confirm_message)
						.setPositiveButton(R.string.update_confirm_update_btn, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								download(version[1]);
							}
						}).setNegativeButton(R.string.update_confirm_cancel_btn, null).show();
			} else {
				Toast.makeText(activity, R.string.update_no, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * True when result names a newer versionCode than the installed one.
	 */
	boolean isNewer(String result) {
		String[] version = parseVersion(result);
		return version != null && Integer.parseInt(version[0]) > getVersionCode();
	}

	/**
	 * {versionCode, apkAddress}, or null when result is not of that form.
	 */
	private static String[] parseVersion(String result) {
		// Trims, then splits on runs of white space. " 12  vhk.apk\n" gives {"12", "vhk.apk"} and
		// is kept. "12" and "abc vhk.apk" are rejected, and null becomes an empty array, so it is
		// rejected too.
		String[] version = result == null ? new String[0] : result.trim().split("\\s+");
		return version.length == 2 && version[0].matches("\\d{1,9}") ? version : null;
	}

	private int getVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "getVersionCode", e);
			// Returning 0 makes any parsed versionCode of 1 or more count as newer.
			return 0;
		}
	}

	private void showDialog(final Activity activity, int title, int message, int positive, final Intent intent,
			int negative) {
		// The negative button has no listener, so it only closes the dialog.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(intent);
					}
				}).setNegativeButton(negative, null).show();
	}

	/**
	 * Enqueues the APK into the downloads folder; DownloadCompleteReceiver installs it.
	 */
	private void download(String url) {
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, APK_NAME);
		request.setMimeType(APK_TYPE);
		long id = dm.enqueue(request);
		// Registered on the application context so it is not tied to the activity that started the
		// download; the receiver is handed the enqueue id.
		context.getApplicationContext().registerReceiver(new DownloadCompleteReceiver(id),
				new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	/**
	 * Deletes an APK that an earlier update left in the downloads folder.
	 */
	public static void deleteExistApk() {
		File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), APK_NAME);
		if (apk.exists()) {
			apk.delete();
		}
	}

	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), APK_TYPE);
		// Needed because context may not be an Activity, and starting an activity from any other
		// context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
