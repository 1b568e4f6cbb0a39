/*
 * Lets the user view and edit one set of per-stream volume levels, plus mute and vibrate flags,
 * then hand the set back or store it. onCreate reads the intent and preferences. Each onResume
 * reloads the Volume, from VolumeDAO when a volumeIdx extra is given and otherwise from the
 * device's current stream levels, then rebinds six seek bars and two check boxes. Bar releases and
 * check box clicks write straight into the Volume, while a cloned copy keeps the levels to restore
 * when mute is cleared. The save menu item then returns or stores the Volume depending on the
 * intent action.
 */
package com.talvito.vhk.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.talvito.util.Log;
import com.talvito.vhk.Constants;
import com.talvito.vhk.R;
import com.talvito.vhk.dao.VolumeDAO;
import com.talvito.vhk.vo.Volume;

import java.util.Arrays;
import java.util.List;

public class VolumeActivity extends BaseActivity {

	protected static final String TAG = "VolumeActivity";

	private Intent intent;
	private ActionBar bar;
	private TextView tvVolumeTitle;
	private SeekBar sbSystem;
	private SeekBar sbVoiceCall;
	private SeekBar sbMedia;
	private SeekBar sbAlarm;
	private SeekBar sbRing;
	private SeekBar sbNotification;
	private CheckBox cbMute;
	private CheckBox cbVibrate;
	private AudioManager am;
	private VolumeDAO dao;
	private Volume volume;
	/**
	 * Copy made in getVolume that mute never zeroes; bar releases update it too, so unchecking
	 * mute restores the last level the user chose rather than zero.
	 */
	private Volume volumeCloned;
	private SharedPreferences pref;
	/**
	 * Comma-separated stream type numbers whose bars move together, or "-1" when no streams are
	 * linked.
	 */
	private String strFixedVolume;
	
	/**
	 * -1 means no stored Volume was passed in, so a new one is built from the device's levels.
	 */
	private int idx = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "********************** onCreate");
		setContentView(R.layout.volume_with_title);

		intent = getIntent();
		bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(R.string.tim_add_edit_volume_title);
		String action = intent.getAction();
		if (Constants.RequestCode.ADD_VOLUME_FROM_TIM.toString().equals(action) 
				|| Constants.RequestCode.EDIT_VOLUME_FROM_TIM.toString().equals(action)) {
			// Only the two TIM actions get the TIM icon; other callers keep the default.
			bar.setIcon(R.drawable.ic_common_tim);
		}
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		pref = getSharedPreferences("app", MODE_PRIVATE);
		// Read once per creation, so a change to this preference is seen only when the activity is
		// created again.
		strFixedVolume = pref.getString("fixed_volume", "-1");

		initView();
		getVolume();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		tvVolumeTitle = (TextView) findViewById(R.id.volume_title);
		sbSystem = (SeekBar) findViewById(R.id.volume_system_seekbar);
		sbVoiceCall = (SeekBar) findViewById(R.id.volume_voice_call_seekbar);
		sbMedia = (SeekBar) findViewById(R.id.volume_media_seekbar);
		sbAlarm = (SeekBar) findViewById(R.id.volume_alarm_seekbar);
		sbRing = (SeekBar) findViewById(R.id.volume_ring_seekbar);
		sbNotification = (SeekBar) findViewById(R.id.volume_notification_seekbar);
		cbMute = (CheckBox) findViewById(R.id.volume_mute_cb);
		cbVibrate = (CheckBox) findViewById(R.id.volume_vibrate_cb);
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "***onResume");

		super.onResume();
		// updateUI runs getVolume again, so every resume rebuilds volume and volumeCloned from the
		// stored or current levels before the widgets are bound.
		updateUI();
	}

	// 获取音量
	private void getVolume() {
		// When the extra is missing idx stays -1; any other value is treated as a stored record,
		// and only that branch creates the dao that save needs for the edit actions.
		idx = intent.getIntExtra("volumeIdx", -1);
		if (idx != -1) {
			dao = new VolumeDAO(this);
			volume = dao.select(idx);
			Log.d(TAG, "idx=" + idx + ", volume=" + volume);
		} else {

			// New record: start from what the device is set to now, one getStreamVolume call per
			// stream.
			volume = new Volume();
			volume.setSystem(am.getStreamVolume(AudioManager.STREAM_SYSTEM));
			volume.setVoiceCall(am
					.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
			volume.setMedia(am.getStreamVolume(AudioManager.STREAM_MUSIC));
			volume.setAlarm(am.getStreamVolume(AudioManager.STREAM_ALARM));
			volume.setRing(am.getStreamVolume(AudioManager.STREAM_RING));
			volume.setNotification(am
					.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		}
		// Taken after both branches so the copy always matches the freshly loaded levels.
		volumeCloned = volume.clone();
	}

	/**
	 * 更新UI的显示
	 */
	private void updateUI() {
		getVolume();
		tvVolumeTitle.setText(intent.getStringExtra("title"));
		setSeekBar(sbSystem, AudioManager.STREAM_SYSTEM, "system",
				volume.getSystem());
		setSeekBar(sbVoiceCall, AudioManager.STREAM_VOICE_CALL, "voiceCall",
				volume.getVoiceCall());
		setSeekBar(sbMedia, AudioManager.STREAM_MUSIC, "media",
				volume.getMedia());
		setSeekBar(sbAlarm, AudioManager.STREAM_ALARM, "alarm",
				volume.getAlarm());
		setSeekBar(sbRing, AudioManager.STREAM_RING, "ring", volume.getRing());
		setSeekBar(sbNotification, AudioManager.STREAM_NOTIFICATION,
				"notification", volume.getNotification());
		setMute();
		setVibrate();
	}

	// 设置seekbar
	private void setSeekBar(SeekBar seekBar, final int streamType,
			final String type, int intVolume) {
		// Each bar's range is that stream's own maximum, so one step of progress equals one volume
		// step of the stream.
		seekBar.setMax(am.getStreamMaxVolume(streamType));
		seekBar.setProgress(intVolume);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Log.i("bar", "onStartTrackingTouch");
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Log.i("bar", "onStopTrackingTouch");
				// Work happens only when the finger lifts, so one drag gives one update rather
				// than one per step.
				int progress = seekBar.getProgress();
				volume.setVolume(type, progress);
				// The copy follows too, keeping it as the level that unchecking mute will restore.
				volumeCloned.setVolume(type, progress);
				syncLinkedVolume(streamType, progress);
				
				// Raising any of the three streams that mute zeroes above 0 means the profile is
				// no longer silent, so mute is cleared; raising media, alarm or voice call leaves
				// it alone.
				if (cbMute.isChecked() && progress > 0	&& (streamType == AudioManager.STREAM_RING 
						|| streamType == AudioManager.STREAM_SYSTEM || streamType == AudioManager.STREAM_NOTIFICATION)) {
					cbMute.setChecked(false);
					volume.setMute(false);
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Log.i("seekBar", "streamType=" + streamType + ", volume=" + progress);
			}
		});
	}

	/**
	 * Copies a moved level onto every other stream listed in strFixedVolume, but only when the
	 * moved stream is itself listed. For example with "2,1" (ring and system), releasing the ring
	 * bar at 5 calls updateVolume(1, 5) and the system bar and values become 5, while moving media
	 * (3) changes nothing. Every entry must parse as an integer or parseInt throws.
	 */
	private void syncLinkedVolume(int streamType, int progress) {
		if ("-1".equals(strFixedVolume)) {
			return;
		}
		
		List<String> lstFixedVolume = Arrays.asList(strFixedVolume.split(","));
		if (lstFixedVolume.indexOf(String.valueOf(streamType)) == -1) {
			return;
		}
		
		for (String s : lstFixedVolume) {
			int streamTypeTemp = Integer.parseInt(s);
			if (streamType == streamTypeTemp) {
				// Skip the stream the user moved; its values are already set by the caller.
				continue;
			}
			
			updateVolume(streamTypeTemp, progress);
		}
	}
	
	/**
	 * Sets a linked stream's bar and both Volume copies. Only ring, system and notification are
	 * handled; any other type falls through the switch unchanged. Setting progress from code does
	 * not fire onStopTrackingTouch, so this does not start another sync.
	 */
	private void updateVolume(int streamType, int progress) {
		switch (streamType) {
		case AudioManager.STREAM_RING: {
			sbRing.setProgress(progress);
			volume.setVolume("ring", progress);
			volumeCloned.setVolume("ring", progress);
			break;
		}
		case AudioManager.STREAM_SYSTEM: {
			sbSystem.setProgress(progress);
			volume.setVolume("system", progress);
			volumeCloned.setVolume("system", progress);
			break;
		}
		case AudioManager.STREAM_NOTIFICATION: {
			sbNotification.setProgress(progress);
			volume.setVolume("notification", progress);
			volumeCloned.setVolume("notification", progress);
			break;
		}
		}
	}

	/**
	 * Checking the box zeroes the system, ring and notification bars and values; unchecking puts
	 * back the levels held in volumeCloned.
	 */
	private void setMute() {
		boolean isMute = volume.isMute();
		cbMute.setChecked(isMute);
		cbMute.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("isChecked=" + cbMute.isChecked());
				if (cbMute.isChecked()) {
					sbSystem.setProgress(0);
					sbRing.setProgress(0);
					sbNotification.setProgress(0);

					// Only volume is zeroed; volumeCloned keeps the levels so unchecking can
					// restore them.
					volume.setSystem(0);
					volume.setRing(0);
					volume.setNotification(0);
				} else {
					int volSystem = volumeCloned.getSystem();
					int volRing = volumeCloned.getRing();
					int volNotification = volumeCloned.getNotification();

					System.out.println("system, ring, notification=" + volSystem 
							+ ", " + volRing + ", " + volNotification);

					sbSystem.setProgress(volSystem);
					sbRing.setProgress(volRing);
					sbNotification.setProgress(volNotification);

					volume.setSystem(volSystem);
					volume.setRing(volRing);
					volume.setNotification(volNotification);
				}
				// Read after the branch, so the stored flag matches the box state the branch acted
				// on.
				volume.setMute(cbMute.isChecked());
			}
		});
	}

	private void setVibrate() {
		boolean isVibrate = volume.isVibrate();
		cbVibrate.setChecked(isVibrate);
		cbVibrate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				volume.setVibrate(cbVibrate.isChecked());
			}
		});
	}

	/**
	 * Add actions only hand the Volume back to the caller through setResult and store nothing;
	 * edit from TIM writes through the dao without a result; edit from mode writes and also
	 * returns the Volume with the caller's mode and position. The edit branches rely on dao, which
	 * exists only when a volumeIdx extra was given. Any other action just closes.
	 */
	private void save() {
		String action = intent.getAction();
		if (Constants.RequestCode.ADD_VOLUME_FROM_TIM.toString().equals(action) 
				|| Constants.RequestCode.ADD_VOLUME_FROM_MODE.toString().equals(action)) {
			Intent retIntent = new Intent();
			retIntent.putExtra("volume", volume);
			retIntent.putExtra("volumeIdx", volume.getIdx());
			retIntent.putExtra("title", intent.getStringExtra("title"));
			setResult(RESULT_OK, retIntent);
		}
		else if (Constants.RequestCode.EDIT_VOLUME_FROM_TIM.toString().equals(action)) {
			dao.update(volume);
		}
		else if (Constants.RequestCode.EDIT_VOLUME_FROM_MODE.toString().equals(action)) {
			dao.update(volume);
			Intent retIntent = new Intent();
			retIntent.putExtra("volume", volume);
			retIntent.putExtra("volumeIdx", volume.getIdx());
			retIntent.putExtra("title", intent.getStringExtra("title"));
			retIntent.putExtra("mode", intent.getSerializableExtra("mode"));
			retIntent.putExtra("position", intent.getIntExtra("position", -1));
			setResult(RESULT_OK, retIntent);
		}
		// Runs for every action, so the screen always closes after save.
		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		MenuItem item = menu.add(Menu.NONE, R.id.menu_tim_save, Menu.NONE, R.string.menu_save);
		//设置为ActionBar上的item
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// Up closes without setResult, so the caller gets no Volume back and nothing is stored.
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_tim_save:
			save();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
