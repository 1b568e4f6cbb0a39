/*
 * Works the Modes tab of a started app the way a user would. Adding a mode goes through a title
 * dialog and a VolumeActivity whose result is handed back. The picked mode's volume is applied to
 * the audio streams and recorded in the database and the "app" preferences, and rename and delete
 * come from the long-press menu. The helpers share the fields set by openModesTab, so they act on
 * whichever MainActivity it bound last.
 */
package com.talvito.vhk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talvito.vhk.activity.MainActivity;
import com.talvito.vhk.activity.VolumeActivity;
import com.talvito.vhk.dao.DBHelper;
import com.talvito.vhk.dao.TimeframeDAO;
import com.talvito.vhk.vo.Timeframe;
import com.talvito.vhk.vo.Volume;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModesTest {

	/**
	 * Kept so turn can save and destroy this screen.
	 */
	ActivityController<MainActivity> screen;
	MainActivity main;
	ListView list;
	ToggleButton toggle;
	AudioManager am;

	@Before
	public void start() {
		screen = App.start();
		openModesTab(screen.get());
	}

	void openModesTab(MainActivity main) {
		this.main = main;
		// Navigation item 2 is the Modes tab; the idle lets the pager show it before its views are
		// looked up.
		main.getActionBar().setSelectedNavigationItem(2);
		App.idle();
		list = (ListView) main.findViewById(R.id.mode_main_list);
		toggle = (ToggleButton) main.findViewById(R.id.mode_main_state);
		am = (AudioManager) main.getSystemService(android.content.Context.AUDIO_SERVICE);
	}

	@Test
	public void addListsTheModeWithItsVolume() {
		addMode("Meeting", 0, 3);
		assertEquals("Meeting", title(0));
		// The mode row points at its volume row through volume = idx, so the join finds the saved
		// media level.
		assertEquals("3", query("select v.media from mode m join volume v on v.idx = m.volume where m.title = 'Meeting'"));
	}

	@Test
	public void emptyTitleOrSwitchWithNoPickIsRefused() {
		main.findViewById(R.id.mode_main_add_icon).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.tim_add_edit_title_dialog)).setText("  ");
		// Two spaces count as no title: a toast appears, the dialog stays open and no
		// VolumeActivity is started.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(main.getString(R.string.mode_validate_no_title), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());

		// With nothing picked, the switch refuses to turn on.
		toggle.performClick();
		assertEquals(main.getString(R.string.mode_validate_not_choose), ShadowToast.getTextOfLatestToast());
		assertFalse(toggle.isChecked());
	}

	@Test
	public void pickAppliesTheVolumeAndSwitchesOn() {
		addMode("Meeting", 0, 3);
		// These levels differ from the mode's, so the assertions show that the mode was applied.
		am.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		pick(0);
		assertEquals(0, am.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(3, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(toggle.isChecked());
		assertEquals("mode", pref().getString("enable.type", null));
		assertEquals("Meeting", pref().getString("mode", null));
		// The pick is stored in three places: the toggle, the preferences and the row's state
		// column.
		assertEquals("1", query("select state from mode where title = 'Meeting'"));
	}

	@Test
	public void editingThePickedModesVolumeAppliesItAtOnce() {
		addMode("Meeting", 0, 3);
		pick(0);
		// A plain click on the row opens its volume for editing.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
		// -1 leaves ring untouched, so only media changes, from 3 to 7.
		saveVolume(started, -1, 7);
		assertEquals(7, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("7", query("select v.media from mode m join volume v on v.idx = m.volume"));
	}

	@Test
	public void renameStoresAndShowsTheNewTitle() {
		addMode("Meeting", 0, 3);
		AlertDialog dialog = contextMenu(list, 0);
		EditText text = (EditText) dialog.findViewById(R.id.tim_add_edit_title_dialog);
		// The rename dialog opens filled with the current title.
		assertEquals("Meeting", text.getText().toString());
		text.setText("Class");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Class", title(0));
		assertEquals("Class", query("select title from mode"));
	}

	@Test
	public void deletingThePickedModeSwitchesOff() {
		addMode("Meeting", 0, 3);
		pick(0);
		// Context item 1 on this list is delete.
		AlertDialog dialog = contextMenu(list, 1);
		assertEquals(main.getString(R.string.mode_msg_delete, "Meeting"), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.idle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("0", query("select count(*) from mode"));
		// Deleting a mode also removes its volume row.
		assertEquals("0", query("select count(*) from volume"));
		assertFalse(toggle.isChecked());
		// With no mode picked, enable.type falls back to "current".
		assertEquals("current", pref().getString("enable.type", null));
	}

	/** Picking another mode once left this one picked in memory, so picking it again stored nothing. */
	@Test
	public void pickingAModeAgainAfterAnotherStoresItAsThePickedOne() {
		addMode("Meeting", 0, 3);
		addMode("Class", 0, 1);
		pick(0);
		pick(1);
		pick(0);
		// group_concat lists every row with state 1, so a second picked row would show up
		// alongside Meeting.
		assertEquals("Meeting", query("select group_concat(title) from mode where state = 1"));
	}

	@Test
	public void aVolumeEditResultReachingTheTurnedScreenBeforeItsRowsAreLaidOutIsTaken() {
		addMode("Meeting", 0, 3);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
		VolumeActivity va = Robolectric.buildActivity(VolumeActivity.class, started).setup().get();
		slide(va, R.id.volume_media_seekbar, 7);
		shadowOf(va).clickMenuItem(R.id.menu_tim_save);
		// The result goes to tab 2's fragment of the rebuilt screen, which has no rows laid out
		// yet; the stored media must still become 7.
		App.turn(screen, 2).onActivityResult(Constants.RequestCode.EDIT_VOLUME_FROM_MODE.toInt(),
				shadowOf(va).getResultCode(), shadowOf(va).getResultIntent());
		assertEquals("7", query("select v.media from mode m join volume v on v.idx = m.volume"));
	}

	/** updateView once took the row above (child -1 for the first row). */
	@Test
	public void editingTheSecondModeRedrawsOnlyItsRow() {
		addMode("Meeting", 0, 3);
		addMode("Class", 0, 1);
		list.performItemClick(list.getChildAt(1), 1, 1);
		saveVolume(shadowOf(main).getNextStartedActivityForResult().intent, -1, 7);
		assertEquals("Meeting", title(0));
		// Both titles stay in place, so only the edited row changed.
		assertEquals("Class", title(1));
	}

	/** FragmentTim is offered the item first; once it took the Modes list's "rename" as its "delete". */
	@Test
	public void contextItemOneGoesToTheLongPressedList() {
		// A timeframe is stored first and a new MainActivity is built, so the Tim tab also has a
		// row to long-press.
		new TimeframeDAO(main).insert(new Timeframe(0, "Work", null, null, 0, "1,2,3,4,5,6,7", 0, 0), new Volume());
		openModesTab(Robolectric.buildActivity(MainActivity.class).setup().get());
		addMode("Meeting", 0, 3);
		AlertDialog dialog = contextMenu(list, 0);
		assertEquals("Meeting", ((EditText) dialog.findViewById(R.id.tim_add_edit_title_dialog)).getText().toString());
		dialog.dismiss();

		ListView timList = (ListView) main.findViewById(R.id.tim_main_list);
		// The Tim list sits on another page and has no laid-out rows, so they are populated by
		// hand.
		shadowOf(timList).populateItems();
		dialog = contextMenu(timList, 0);
		// Item 0 on the Tim list is delete, whereas on the Modes list it is rename.
		assertEquals(main.getString(R.string.tim_msg_delete, "Work"), shadowOf(dialog).getMessage());
	}

	void addMode(String title, int ring, int media) {
		main.findViewById(R.id.mode_main_add_icon).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.tim_add_edit_title_dialog)).setText(title);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The OK button starts VolumeActivity for a result, and that intent is reused to build it.
		Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
		saveVolume(started, ring, media);
	}

	void saveVolume(Intent started, int ring, int media) {
		VolumeActivity va = Robolectric.buildActivity(VolumeActivity.class, started).setup().get();
		// A negative ring leaves that bar where it starts.
		if (ring >= 0) slide(va, R.id.volume_ring_seekbar, ring);
		slide(va, R.id.volume_media_seekbar, media);
		shadowOf(va).clickMenuItem(R.id.menu_tim_save);
		// Hands the result to main as the platform would, then idles and populates the list so
		// getChildAt finds the rows.
		shadowOf(main).receiveResult(started, shadowOf(va).getResultCode(), shadowOf(va).getResultIntent());
		App.idle();
		shadowOf(list).populateItems();
	}

	void slide(VolumeActivity va, int id, int progress) {
		SeekBar bar = (SeekBar) va.findViewById(id);
		bar.setProgress(progress);
		// setProgress alone reports no finished drag, so onStopTrackingTouch is called as a user's
		// release would call it.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	void pick(int row) {
		// Clicks the row's state control, not the row itself, which would open the volume editor.
		list.getChildAt(row).findViewById(R.id.mode_main_list_item_state).performClick();
	}

	/** Long-presses the list's first row and picks a context-menu item, as the platform routes it. */
	AlertDialog contextMenu(ListView list, int item) {
		list.getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		App.idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	android.content.SharedPreferences pref() {
		// Mode 0 is MODE_PRIVATE.
		return main.getSharedPreferences("app", 0);
	}

	String title(int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.mode_main_list_item_title)).getText().toString();
	}

	String query(String sql) {
		SQLiteDatabase db = new DBHelper(main).getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		// Returns only the first column of the first row, or null when the query returns no rows.
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		// Each call opens and closes its own connection, so no handle stays open between
		// assertions.
		db.close();
		return s;
	}
}
