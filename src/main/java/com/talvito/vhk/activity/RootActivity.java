/*
 * Base activity that gives subclasses a two-button confirm dialog and a helper that copies one
 * preference file into another. A subclass calls showConfirmDialog with an int id and overrides
 * onPositiveClick or onNegativeClick, which receive that id back and act on it.
 */
package com.talvito.vhk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.talvito.vhk.R;

import java.util.Map;

public class RootActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Copies only entries whose value is a Boolean, Float, Integer, Long or String; other types,
	 * such as string sets, are skipped. Keys already in the destination but not in the source are
	 * left as they are.
	 */
	protected void copyPreferencesFile(String from, String to) {

		SharedPreferences src = getSharedPreferences(from, MODE_PRIVATE);
		SharedPreferences dest = getSharedPreferences(to, MODE_PRIVATE);

		SharedPreferences.Editor editor = dest.edit();

		Map<String, ?> map = src.getAll();
		for (Map.Entry<String, ?> x : map.entrySet()) {
			if(x.getValue().getClass().equals(Boolean.class)){
				editor.putBoolean(x.getKey(), (Boolean) x.getValue());
			}else if(x.getValue().getClass().equals(Float.class)){
				editor.putFloat(x.getKey(), (Float) x.getValue());
			}else if(x.getValue().getClass().equals(Integer.class)){
				editor.putInt(x.getKey(), (Integer) x.getValue());
			}else if(x.getValue().getClass().equals(Long.class)){
				editor.putLong(x.getKey(), (Long) x.getValue());
			}else if(x.getValue().getClass().equals(String.class)){
				editor.putString(x.getKey(), (String) x.getValue());
			}
		}

		// commit writes the file before returning.
		editor.commit();
	}

	/**
	 * The default hooks do nothing; the dialog still closes on either button.
	 */
	protected void onPositiveClick(final DialogInterface dialog, final int which, final int id) {
	}

	protected void onNegativeClick(final DialogInterface dialog, final int which, final int id) {
	}

	/**
	 * Both listeners capture id, so each dialog reports its own id even when several are open at
	 * once.
	 */
	protected void showConfirmDialog(final String title, final String message, final int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);

		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				onNegativeClick(dialog, which, id);
			}
		});

		builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				onPositiveClick(dialog, which, id);
			}
		});

		builder.create().show();
	}

}
