/*
 * Shows the device's six audio stream volumes as seek bars, plus mute and ringer-vibrate check
 * boxes, and writes user changes back through VolumeUtils. Views and the "fixed_volume" preference
 * are loaded in onActivityCreated, and each onResume calls updateUI, which fetches the
 * AudioManager, loads each bar's max and current level, and binds the listeners. Releasing a bar
 * sets that stream's volume, copies the level onto the bars of streams linked with it in the
 * preference, and may clear the mute box. Mute means ring, system and notification all at zero,
 * and toggling it zeroes or restores those three streams.
 */
package com.talvito.vhk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.talvito.util.Log;
import com.talvito.util.vhk.VolumeUtils;
import com.talvito.vhk.R;
import com.talvito.vhk.listener.FragmentListener;

import java.util.Arrays;
import java.util.List;

public class FragmentMain extends BaseFragment {

	private static final String TAG = "FragmentMain";

	private FragmentListener listener;
	private AudioManager am;
	private SharedPreferences pref;
	/**
	 * Comma-separated stream type numbers read from the "fixed_volume" preference; the default
	 * "-1" means no streams are linked.
	 */
	private String strFixedVolume;

	private SeekBar sbSystem, sbVoiceCall, sbMedia, sbAlarm, sbRing, sbNotification;
	private CheckBox cbMute;
	private CheckBox cbVibrate;

	@Override
	public void onAttach(Activity activity) {
		Log.i(TAG, "***onAttach");
		super.onAttach(activity);
		// If the activity does not implement FragmentListener, the cast failure is caught and
		// logged, and listener stays null.
		try {
			listener = (FragmentListener) activity;
		} catch (Exception e) {
			Log.e(TAG, "activity 没有实现FragmentListener接口");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "***onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "***onCreateView");
		View view = inflater.inflate(R.layout.volume, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i(TAG, "***onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		
		// initView looks the controls up through the activity rather than this fragment's view, so
		// it has to run once the activity holds the inflated layout, which is why it is here and
		// not in onCreateView.
		initView();
		
		pref = activity.getSharedPreferences("app", Context.MODE_PRIVATE);
		strFixedVolume = pref.getString("fixed_volume", "-1");
		
	}

	@Override
	public void onStart() {
		Log.i(TAG, "***onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		Log.i(TAG, "***onResume");
		super.onResume();

		// Refreshing on every resume makes the bars and boxes match volumes that were changed
		// elsewhere while the fragment was paused.
		updateUI();
	}

	@Override
	public void onPause() {
		Log.i(TAG, "***onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.i(TAG, "***onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		Log.i(TAG, "***onDestroyView");
		super.onDestroyView();
	}

	private void initView() {
		sbSystem = (SeekBar) activity.findViewById(R.id.volume_system_seekbar);
		sbVoiceCall = (SeekBar) activity.findViewById(R.id.volume_voice_call_seekbar);
		sbMedia = (SeekBar) activity.findViewById(R.id.volume_media_seekbar);
		sbAlarm = (SeekBar) activity.findViewById(R.id.volume_alarm_seekbar);
		sbRing = (SeekBar) activity.findViewById(R.id.volume_ring_seekbar);
		sbNotification = (SeekBar) activity.findViewById(R.id.volume_notification_seekbar);
		cbMute = (CheckBox) activity.findViewById(R.id.volume_mute_cb);
		cbVibrate = (CheckBox) activity.findViewById(R.id.volume_vibrate_cb);
	}

	private void updateUI() {
		// am is assigned here, and setSeekBar, setMute, setVibrate and all their listeners read
		// it, so updateUI must run before any control can be used.
		am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

		// deal with volume of each stream
		Log.d(TAG, "system=" + am.getStreamVolume(AudioManager.STREAM_SYSTEM) + "-" + am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM)
				+ ", voice_call=" + am.getStreamVolume(AudioManager.STREAM_VOICE_CALL) + "-" + am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)
				+ ", media=" + am.getStreamVolume(AudioManager.STREAM_MUSIC) + "-" + am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
				+ ", alarm=" + am.getStreamVolume(AudioManager.STREAM_ALARM) + "-" + am.getStreamMaxVolume(AudioManager.STREAM_ALARM)
				+ ", ring=" + am.getStreamVolume(AudioManager.STREAM_RING) + "-" + am.getStreamMaxVolume(AudioManager.STREAM_RING)
				+ ", notification=" + am.getStreamVolume(AudioManager.STREAM_NOTIFICATION) + "-" + am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)
				+ ", mute=" + (am.getStreamVolume(AudioManager.STREAM_RING)==0 && am.getStreamVolume(AudioManager.STREAM_SYSTEM)==0 && am.getStreamVolume(AudioManager.STREAM_NOTIFICATION)==0)
				+ ", vibrate=" + (AudioManager.VIBRATE_SETTING_ON == am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER)));

		setSeekBar(sbSystem, AudioManager.STREAM_SYSTEM);
		setSeekBar(sbVoiceCall, AudioManager.STREAM_VOICE_CALL);
		setSeekBar(sbMedia, AudioManager.STREAM_MUSIC);
		setSeekBar(sbAlarm, AudioManager.STREAM_ALARM);
		setSeekBar(sbRing, AudioManager.STREAM_RING);
		setSeekBar(sbNotification, AudioManager.STREAM_NOTIFICATION);

		setMute();
		setVibrate();
	}
	
	private void setSeekBar(final SeekBar seekBar, final int streamType) {
		// set max first, then set progress
		seekBar.setMax(am.getStreamMaxVolume(streamType));
		// SeekBar clamps progress to the current max, so setting the max first keeps a level above
		// the old max from being cut down.
		seekBar.setProgress(am.getStreamVolume(streamType));
		// Each updateUI call replaces the previous listener, so repeated resumes never stack
		// listeners on one bar.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar sb) {
				Log.d("bar", "onStartTrackingTouch");
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar sb) {
				Log.d("bar", "onStopTrackingTouch");
				// The volume is applied only when the touch ends; onProgressChanged below only
				// logs, so dragging alone changes nothing.
				int progress = sb.getProgress();
				
				// 1.Set current stream volume. 
				VolumeUtils.setStreamVolume(am, streamType, progress);
				
				// 2.Deal with linked volume.
				syncLinkedVolume(streamType, progress);
				
				// unmute
				if (cbMute.isChecked() && progress>0 && (streamType == AudioManager.STREAM_RING || streamType == AudioManager.STREAM_SYSTEM || streamType == AudioManager.STREAM_NOTIFICATION)) {
					// Only ring, system or notification rising above zero clears the box, since
					// those are the three streams setMute tests.
					cbMute.setChecked(false);
				}
				
			}
			
			@Override
			public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
				Log.d("seekBar", "streamType=" + streamType + ", volume=" + progress);
			}
		});
	}

	private void syncLinkedVolume(final int streamType, final int progress) {
		// The linked list is parsed on every release and nothing is done while the stored value is
		// the default.
		if (!"-1".equals(strFixedVolume)) {
			// For example, with "1,2,5" and the ring bar (type 2) released at 4, the system (1)
			// and notification (5) bars are both moved to 4.
			List<String> lstFixedVolume = Arrays.asList(strFixedVolume.split(","));
			
			// 需要同步相关音量
			if (lstFixedVolume.indexOf(String.valueOf(streamType)) != -1) {
				// The released stream is skipped because its volume was already set before this
				// call.
				for (String s : lstFixedVolume) {
					int streamTypeTemp = Integer.parseInt(s);
					if (streamType != streamTypeTemp) {
							updateVolume(streamTypeTemp, progress);
					}
				}
			}
		}
		
	}
	
	private void updateVolume(final int streamType, final int volume) {
		// setProgress here only moves the linked bar and fires its onProgressChanged, which logs;
		// its onStopTrackingTouch does not run.
		this.getSeekBar(streamType).setProgress(volume);
	}
	
	/**
	 * Maps only the system, ring and notification types; any other type returns null.
	 */
	private SeekBar getSeekBar(final int streamType) {
		SeekBar seekBar = null;
		switch (streamType) {
		case AudioManager.STREAM_SYSTEM:
			seekBar = sbSystem;
			break;
		case AudioManager.STREAM_RING:
			seekBar = sbRing;
			break;
		case AudioManager.STREAM_NOTIFICATION:
			seekBar = sbNotification;
			break;
		}
		return seekBar;
	}
	
	private void setMute() {
		// The same test as the mute value logged in updateUI: all three streams must be at exactly
		// zero.
		boolean isMute = (am.getStreamVolume(AudioManager.STREAM_RING) == 0 && am.getStreamVolume(AudioManager.STREAM_SYSTEM) == 0 && am.getStreamVolume(AudioManager.STREAM_NOTIFICATION) == 0);
		cbMute.setChecked(isMute);
		cbMute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("isChecked=" + cbMute.isChecked());
				// By the time onClick runs, the box has already toggled, so isChecked gives the
				// new state.
				if (cbMute.isChecked()) {
					// The three bars are zeroed directly, because setProgress does not call
					// onStopTrackingTouch and so does not set any volume.
					sbSystem.setProgress(0);
					sbRing.setProgress(0);
					sbNotification.setProgress(0);
					
					VolumeUtils.mute(am);
				} else {
					SharedPreferences pref = activity.getSharedPreferences("app", Context.MODE_PRIVATE);
					// Saved levels are read from keys of the form "volume.<type>", such as
					// "volume.2" for ring, defaulting to 0.
					int systemVolume = pref.getInt("volume." + AudioManager.STREAM_SYSTEM, 0);
					int ringVolume = pref.getInt("volume." + AudioManager.STREAM_RING, 0);
					int notificationVolume = pref.getInt("volume." + AudioManager.STREAM_NOTIFICATION, 0);
					System.out.println("system, ring, notification=" + systemVolume + ", " + ringVolume + ", " + notificationVolume);
					
					VolumeUtils.unMute(am);
					// Redraws the bars from the restored volumes.
					updateUI();
				}
			}
		});
	}

	private void setVibrate() {
		boolean isVibrate;
		// Only VIBRATE_SETTING_ON checks the box; any other ringer vibrate setting leaves it
		// unchecked.
		isVibrate = (AudioManager.VIBRATE_SETTING_ON == am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER));
		cbVibrate.setChecked(isVibrate);
		cbVibrate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cbVibrate.isChecked()) {
					VolumeUtils.vibrate(am);
				} else {
					VolumeUtils.unVibrate(am);
				}
			}
		});
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * Lets other code re-read every stream volume and rebind all controls without waiting for the
	 * next onResume.
	 */
	public void update() {
		Log.i(TAG, "update()");
		updateUI();
	}
}
