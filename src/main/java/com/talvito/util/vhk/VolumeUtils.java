/*
 * Applies audio settings to an AudioManager: it mutes and unmutes the system, ring and
 * notification streams together and switches vibration for ringer and notifications. It also
 * applies a whole Volume profile and probes which of those three streams the device links.
 * setVolume delegates to mute and the vibrate helpers, and getFixedVolume puts back the levels it
 * found once its probe is done.
 */
package com.talvito.util.vhk;

import android.media.AudioManager;

import com.talvito.util.Log;
import com.talvito.vhk.vo.Volume;

public class VolumeUtils {
	
	private static final String TAG = "VolumeUtils";
	/**
	 * Level that unMute gives the system, ring and notification streams; the levels they had
	 * before muting are not remembered.
	 */
	private static final int DEFAULT_VOLUME = 3;
	
	public static void setStreamVolume(AudioManager am, int streamType, int volumeValue) {
        am.setStreamVolume(streamType, volumeValue, AudioManager.FLAG_PLAY_SOUND);
    }
	
	public static void mute(AudioManager am) {
		// The streams are zeroed with no flags, so no volume UI or sound appears, and only then is
		// the ringer mode switched to silent.
		am.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0);
		am.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
		am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
		
		am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
	}
	
	public static void unMute(AudioManager am) {
		am.setStreamVolume(AudioManager.STREAM_SYSTEM, DEFAULT_VOLUME, 0);
		am.setStreamVolume(AudioManager.STREAM_RING, DEFAULT_VOLUME, 0);
		am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, DEFAULT_VOLUME, 0);
		
		am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	}
	
	public static void vibrate(AudioManager am) {
		am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
		am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
	}
	
	public static void unVibrate(AudioManager am) {
		am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
		am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
	}
	
	public static void setVolume(AudioManager am, Volume volume) {
		if (volume != null) {
			Log.i(TAG, ">>>>>>>>>>volume=" + volume.toString());
			// Media, alarm and voice-call levels are applied whether or not the profile is muted.
			am.setStreamVolume(AudioManager.STREAM_MUSIC, volume.getMedia(), 0);
			am.setStreamVolume(AudioManager.STREAM_ALARM, volume.getAlarm(), 0);
			am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume.getVoiceCall(), 0);
	        if (volume.isMute()) {
				// When the profile is muted, its own system, ring and notification levels are
				// ignored and those streams go to zero.
				mute(am);
			} else {
		        am.setStreamVolume(AudioManager.STREAM_SYSTEM, volume.getSystem(), 0);
		        am.setStreamVolume(AudioManager.STREAM_RING, volume.getRing(), 0);
		        am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, volume.getNotification(), 0);
			}
	        if (volume.isVibrate()) {
				vibrate(am);
			} else {
				unVibrate(am);
			}
		}
	}
	
	/**
	 * judge whether silent mode can be set or does it have respective volumn for STREAM_RING and STREAM_NOTIFICATION 
	 */
	public static String getFixedVolume(AudioManager am) {
        // "-1" is returned when all three probed streams read back different levels, meaning each
        // can be set on its own.
        String fixedVolume = "-1";
        //get real volume and save
        int intSystemCur = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
        int intRingCur = am.getStreamVolume(AudioManager.STREAM_RING);
        int intNotificationCur = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        
        //try to set volume
        setStreamVolume(am, AudioManager.STREAM_SYSTEM, 1);
        // The distinct probe values 1, 2 and 3 let a read-back show linking: if ring follows
        // notification, setting notification to 3 last also makes ring read 3.
        setStreamVolume(am, AudioManager.STREAM_RING, 2);
        setStreamVolume(am, AudioManager.STREAM_NOTIFICATION, 3);

        int intSystem = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
        int intRing = am.getStreamVolume(AudioManager.STREAM_RING);
        int intNotification = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        
        //set back volume
        setStreamVolume(am, AudioManager.STREAM_SYSTEM, intSystemCur);
        setStreamVolume(am, AudioManager.STREAM_RING, intRingCur);
        setStreamVolume(am, AudioManager.STREAM_NOTIFICATION, intNotificationCur);
        
        //if can't apply volume
        if (intSystem == intRing && intSystem == intNotification) {
        	// The result is the linked streams' AudioManager stream-type constants joined by
        	// commas. For example, system and ring both reading 2 while notification reads 3 gives
        	// STREAM_SYSTEM + "," + STREAM_RING.
        	fixedVolume = AudioManager.STREAM_SYSTEM + "," + AudioManager.STREAM_RING + "," + AudioManager.STREAM_NOTIFICATION;
        } else if (intSystem == intRing) {
        	fixedVolume = AudioManager.STREAM_SYSTEM + "," + AudioManager.STREAM_RING;
        } else if (intSystem == intNotification) {
        	fixedVolume = AudioManager.STREAM_SYSTEM + "," + AudioManager.STREAM_NOTIFICATION;
        } else if (intRing == intNotification) {
        	fixedVolume = AudioManager.STREAM_RING + "," + AudioManager.STREAM_NOTIFICATION;
        }
        
        return fixedVolume;
	}
	
}
