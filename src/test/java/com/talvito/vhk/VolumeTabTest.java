/*
 * Robolectric tests of the volume tab. They check that each seek bar shows and sets its stream in
 * the application's AudioManager, that the mute box silences the ringer, and that the
 * "fixed_volume" preference makes listed streams move together. Volumes are set or read on
 * AudioManager directly, and bar moves are simulated by drag.
 */
package com.talvito.vhk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.talvito.vhk.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VolumeTabTest {

	/**
	 * Taken from the test application; the activity is expected to read and write the same
	 * volumes.
	 */
	private final AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);

	/**
	 * setProgress alone ends no touch, so the captured listener's onStopTrackingTouch is called as
	 * a finished drag would call it.
	 */
	private static void drag(SeekBar bar, int progress) {
		bar.setProgress(progress);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	@Test
	public void barsShowAndSetVolumesAndMuteZeroesTheRinger() {
		// Set before the activity starts so the bars' initial positions can be checked: music 4,
		// ring 2.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		am.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
		MainActivity main = App.start().get();
		SeekBar media = (SeekBar) main.findViewById(R.id.volume_media_seekbar);
		assertEquals(4, media.getProgress());
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), media.getMax());

		// Dragging to 6 is expected to write 6 straight into STREAM_MUSIC.
		drag(media, 6);
		assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));

		CheckBox mute = (CheckBox) main.findViewById(R.id.volume_mute_cb);
		assertFalse(mute.isChecked());
		mute.performClick();
		// Muting is expected to zero the ring volume, reset its bar and switch the ringer to
		// silent.
		assertEquals(0, am.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(0, ((SeekBar) main.findViewById(R.id.volume_ring_seekbar)).getProgress());
		assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());

		// raising the ring bar again clears the mute box
		drag((SeekBar) main.findViewById(R.id.volume_ring_seekbar), 3);
		assertFalse(mute.isChecked());
	}

	@Test
	public void linkedStreamsFollowAsFixedVolumeSays() {
		App.start();
		// The value lists AudioManager stream numbers: 2 is STREAM_RING and 5 is
		// STREAM_NOTIFICATION. It is written after App.start and read only by the activity built
		// on the next line.
		RuntimeEnvironment.getApplication().getSharedPreferences("app", 0).edit().putString("fixed_volume", "2,5").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SeekBar ring = (SeekBar) main.findViewById(R.id.volume_ring_seekbar);
		SeekBar notification = (SeekBar) main.findViewById(R.id.volume_notification_seekbar);
		SeekBar system = (SeekBar) main.findViewById(R.id.volume_system_seekbar);

		drag(ring, 4);
		// Notification follows ring to 4 because both are in the list, while system stays at 0.
		assertEquals(4, notification.getProgress());
		assertEquals(0, system.getProgress());
		// a stream outside the list moves alone
		drag(system, 2);
		assertEquals(4, ring.getProgress());
		// The system drag reaches AudioManager even though ring did not move.
		assertEquals(2, am.getStreamVolume(AudioManager.STREAM_SYSTEM));
	}
}
