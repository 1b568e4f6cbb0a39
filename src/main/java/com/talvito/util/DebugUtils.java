/*
 * Debug helpers that report through the app's Log wrapper. One prints a SparseBooleanArray as a
 * single debug line. The other appends text to a file at the external storage root, logging any
 * I/O error instead of throwing it.
 */
package com.talvito.util;

import android.os.Environment;
import android.util.SparseBooleanArray;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DebugUtils {

	private static final String TAG = "DebugUtils";

	public static void printSparseBooleanArray(SparseBooleanArray array) {
		StringBuilder sb = new StringBuilder();
		// Keys come out in ascending order, so {1:true, 3:false} logs "1=true 3=false " with a
		// trailing space.
		for (int i = 0, len = array.size(); i < len; i++) {
			sb.append(array.keyAt(i)).append('=').append(array.valueAt(i)).append(' ');
		}
		Log.d(TAG, sb.toString());
	}

	/**
	 * Appends text to fileName in the external storage directory.
	 */
	public static void writeToSdCard(String fileName, String text) {
		FileWriter writer = null;
		try {
			// The true flag opens the file for appending, so repeated calls add to it.
			writer = new FileWriter(new File(Environment.getExternalStorageDirectory(), fileName), true);
			writer.write(text);
		} catch (IOException e) {
			Log.e(TAG, "writeToSdCard: " + fileName, e);
		} finally {
			try {
				if (writer != null)
					writer.close();
			} catch (IOException e) {
				Log.e(TAG, "writeToSdCard: " + fileName, e);
			}
		}
	}
}
