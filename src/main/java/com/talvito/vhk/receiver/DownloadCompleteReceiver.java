/*
 * Reacts to the download-complete broadcast by checking whether the download with the stored id
 * finished successfully. If it did, the receiver clears the update-check flags and hands the
 * downloaded file to UpdateManager.installApk.
 */
package com.talvito.vhk.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.talvito.util.CalendarUtils;
import com.talvito.util.update.UpdateManager;

import java.io.File;
import java.util.Date;

/** ダウンロード完了後のレシーバーです。 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

	/** ダウンロードID */
	private long downloadId = -1;
	
	
	/** インスタンス化 */
	public DownloadCompleteReceiver() {}
	
	/** インスタンス化 */
	public DownloadCompleteReceiver(long queueId) {
		this.downloadId = queueId;
	}

	/* ************************************************
	 * @Override
	 ************************************************ */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
			DownloadManager dm = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Query query = new DownloadManager.Query();
			// The status filter and the id filter together leave a row only if this particular
			// download succeeded; for a failed download moveToFirst is false and nothing is
			// installed.
			query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
			query.setFilterById(downloadId);
			Cursor cursor = dm.query(query);
			if (cursor.moveToFirst()) {
				resetUpdateCheckParam(context);
				String columnString = DownloadManager.COLUMN_LOCAL_URI;
				int columnIndex = cursor.getColumnIndex(columnString);
				String fileName = cursor.getString(columnIndex);
				File fileApk = new File(fileName.replace("file://", ""));
				UpdateManager.installApk(context, fileApk);
			}
			// The cursor is closed whether or not a row was found.
			cursor.close();
		}
	}
	
	
	/** SharedPreferenceの値を更新します。 */
	private void resetUpdateCheckParam(Context context) {
		SharedPreferences pref = context.getSharedPreferences("first_run", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Clears the first-run and update-needed flags in the "first_run" preferences and records
		// today's date, formatted by formatYmd, as the date of the last check.
		editor.putBoolean("isFirstRun", false);
		editor.putBoolean("isNeededUpdate", false);
		editor.putString("isNeededUpdateCheckDate", CalendarUtils.formatYmd(new Date()));
		editor.commit();
	}
}
