/*
 * Drives the timeframes tab of MainActivity through Robolectric and checks the list rows, the
 * stored rows, the app preferences, the toasts and the AlarmService actions. Robolectric only
 * records the activities a screen starts, so each helper builds the next screen from the recorded
 * intent. It then passes that screen's result back with receiveResult, as the system would. Every
 * test starts from the same place: main on tab 1 with the start-up prompt dismissed. The fields
 * main, list and state are shared by all helpers. editRequest is written by edit and read by
 * finish, so finish must follow an edit call.
 */
package com.talvito.vhk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.talvito.util.CalendarUtils;
import com.talvito.vhk.activity.AddEditTimActivity;
import com.talvito.vhk.activity.MainActivity;
import com.talvito.vhk.activity.VolumeActivity;
import com.talvito.vhk.dao.DBHelper;
import com.talvito.vhk.service.AlarmService;
import com.talvito.vhk.vo.Timeframe;
import com.talvito.vhk.vo.Volume;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TimeframesTest {

	/**
	 * Controller for main, kept so App.turn can act on the running screen.
	 */
	private ActivityController<MainActivity> screen;
	private MainActivity main;
	private ListView list;
	private ToggleButton state;
	/**
	 * The request recorded by the latest edit call, needed later to hand the edit result back
	 * under the same request.
	 */
	private IntentForResult editRequest;

	@Before
	public void startOnTimeframesTab() {
		screen = App.start();
		main = screen.get();
		// Answers the start-up prompt with the negative button, so the timer stays off and no tab
		// is forced.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		main.getActionBar().setSelectedNavigationItem(1);
		App.idle();
		// Looked up after the tab switch and the idle call, from the activity's whole view tree.
		list = (ListView) main.findViewById(R.id.tim_main_list);
		state = (ToggleButton) main.findViewById(R.id.tim_main_state);
	}

	@Test
	public void addedTimeframeIsListedWithTimesAndShortDaysAndStoredWithItsVolume() {
		// The repeat dialog starts with every day ticked. Tapping positions 0 and 6 leaves Monday
		// to Friday, which is stored as 2,3,4,5,6 because position p is stored as day p + 1.
		add("Work", 9, 17, 0, 6); // Sunday and Saturday unticked
		assertEquals(1, list.getCount());
		assertEquals("Work|09:00 - 17:00|Mon, Tue, Wed, Thu, Fri", row(0));
		// State 0 shows that adding does not pick the timeframe. Ring 3 is the level that fill
		// sets.
		assertEquals("Work|09:00|17:00|2,3,4,5,6|0|3", db("select title, start, end, repeat, state, ring"
				+ " from tim join volume on volume.idx = tim.volume"));
	}

	@Test
	public void editingReplacesTheRowAndTheStoredTimeframe() {
		add("Work", 9, 17, 0, 6);
		// The edit screen opens already filled with the stored title and days.
		AddEditTimActivity edit = edit(0);
		assertEquals("Work", text(edit, R.id.tim_add_edit_timname_text));
		assertEquals("Mon, Tue, Wed, Thu, Fri", text(edit, R.id.tim_add_edit_repeat_text));
		time(edit, R.id.tim_add_edit_end, 18);
		finish(edit);
		// Still one row, so saving an edit replaces the timeframe rather than adding another.
		assertEquals(1, list.getCount());
		assertEquals("Work|09:00 - 18:00|Mon, Tue, Wed, Thu, Fri", row(0));
		assertEquals("09:00|18:00|2,3,4,5,6|3", db("select start, end, repeat, ring from tim join volume on volume.idx = tim.volume"));
	}

	@Test
	public void volumeEditorFromAnEditShowsTheStoredVolumeSavesItItselfAndUpLeavesItAlone() {
		// No day taps, so every day stays ticked.
		add("Work", 9, 17);
		AddEditTimActivity edit = edit(0);
		VolumeActivity vol = openVolume(edit);
		assertEquals(Constants.RequestCode.EDIT_VOLUME_FROM_TIM.toString(), vol.getIntent().getAction());
		// The seek bar opens at 3, the ring that fill stored, and not at the device's current
		// level.
		assertEquals(3, bar(vol, R.id.volume_ring_seekbar).getProgress());
		drag(vol, R.id.volume_ring_seekbar, 5);
		// Going up after a drag to 5 must leave the stored ring at 3.
		shadowOf(vol).clickMenuItem(android.R.id.home);
		assertTrue(vol.isFinishing());
		assertEquals("3", db("select ring from volume"));

		vol = openVolume(edit);
		drag(vol, R.id.volume_ring_seekbar, 5);
		shadowOf(vol).clickMenuItem(R.id.menu_tim_save);
		assertTrue(vol.isFinishing());
		// The result stays RESULT_CANCELED even though ring 5 is stored, so the volume screen
		// writes the row itself when it is opened from an edit.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(vol).getResultCode());
		assertEquals("5", db("select ring from volume"));
	}

	@Test
	public void newVolumeStartsFromCurrentLevelsLinksStreamsAndKeepsMuteInStepWithItsBox() {
		// Stored before the volume screen is created, so the linking checked below runs with this
		// preference value.
		main.getSharedPreferences("app", 0).edit().putString("fixed_volume", "2,5").commit();
		AudioManager am = (AudioManager) main.getSystemService(AudioManager.class);
		// Both streams are set to 4, so a new volume starts from the device's current levels.
		am.setStreamVolume(AudioManager.STREAM_RING, 4, 0);
		am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 4, 0);
		main.findViewById(R.id.tim_main_add_icon).performClick();
		// The add screen is built but never saved. Only its volume screen is exercised.
		VolumeActivity vol = openVolume(screen(AddEditTimActivity.class, next().intent));
		assertEquals(4, bar(vol, R.id.volume_ring_seekbar).getProgress());

		drag(vol, R.id.volume_ring_seekbar, 6); // notification is linked to ring, system is not
		assertEquals(6, bar(vol, R.id.volume_notification_seekbar).getProgress());
		CheckBox mute = (CheckBox) vol.findViewById(R.id.volume_mute_cb);
		mute.performClick();
		// Ticking mute drops ring to 0. Unticking it brings back the 6 it had before.
		assertEquals(0, bar(vol, R.id.volume_ring_seekbar).getProgress());
		mute.performClick();
		assertEquals(6, bar(vol, R.id.volume_ring_seekbar).getProgress());

		mute.performClick();
		// Mute is ticked again, so the drag to 2 raises a muted stream.
		drag(vol, R.id.volume_ring_seekbar, 2); // raising a muted stream unticks mute
		assertFalse(mute.isChecked());
		vol.findViewById(R.id.volume_vibrate_cb).performClick();
		shadowOf(vol).clickMenuItem(R.id.menu_tim_save);
		Volume v = (Volume) shadowOf(vol).getResultIntent().getSerializableExtra("volume");
		assertEquals(Activity.RESULT_OK, shadowOf(vol).getResultCode());
		// The notification stream followed ring down to 2, mute was cleared by the drag, and one
		// tap ticked vibrate.
		assertEquals("2 2 false true", v.getRing() + " " + v.getNotification() + " " + v.isMute() + " " + v.isVibrate());
	}

	@Test
	public void pickingSwitchesTheTimerOnAndAnOverlapOnASharedDayIsRefused() {
		add("Work", 9, 17, 0, 6);
		// Tapping positions 0 and 2 through 6 leaves only position 1, which is Monday. Monday is
		// shared with Work, and 12:00 to 13:00 lies inside 09:00 to 17:00.
		add("Lunch", 12, 13, 0, 2, 3, 4, 5, 6); // Monday only
		assertEquals("Lunch|12:00 - 13:00|Monday", row(1));
		// Called only to discard the service starts made by the two adds.
		alarmActions();

		check(0).performClick();
		assertTrue(state.isChecked());
		assertEquals("tim", main.getSharedPreferences("app", 0).getString("enable.type", null));
		assertEquals(Arrays.asList(Constants.RequestCode.TIMER_ON.toString()), alarmActions());

		check(1).performClick();
		assertEquals("Lunch overlaps Work", ShadowToast.getTextOfLatestToast());
		assertFalse(check(1).isChecked());
		// Ordered by idx, so Work is picked (1) and the refused Lunch stays at 0.
		assertEquals("1,0", db("select group_concat(state) from (select state from tim order by idx)"));
	}

	@Test
	public void masterSwitchNeedsAPickedTimeframeAndStartsAndStopsTheTimer() {
		// With no timeframe picked, the switch refuses, stays off and leaves the preference at
		// current.
		state.performClick();
		assertEquals(main.getString(R.string.tim_validate_not_choose), ShadowToast.getTextOfLatestToast());
		assertFalse(state.isChecked());
		assertEquals("current", main.getSharedPreferences("app", 0).getString("enable.type", null));

		add("Work", 9, 17);
		check(0).performClick();
		// Picking Work already turned the timer on, so its service starts are discarded before the
		// switch is tested.
		alarmActions();
		state.performClick();
		assertEquals("current", main.getSharedPreferences("app", 0).getString("enable.type", null));
		assertEquals(Arrays.asList(Constants.RequestCode.TIMER_OFF.toString()), alarmActions());
		state.performClick();
		assertEquals("tim", main.getSharedPreferences("app", 0).getString("enable.type", null));
		assertEquals(Arrays.asList(Constants.RequestCode.TIMER_ON.toString()), alarmActions());
	}

	@Test
	public void deletingAfterConfirmRemovesRowAndVolumeAndSwitchesOffWhenNothingIsPicked() {
		add("Work", 9, 17);
		assertEquals("Work|09:00 - 17:00|Every day", row(0));
		check(0).performClick();
		// Opens the row's context menu as a long press would. Item 0 then asks for confirmation.
		list.showContextMenuForChild(list.getChildAt(0)); // the long press
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete timeframe Work?", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertEquals(0, list.getCount());
		// The timeframe's volume row goes with it, so neither table keeps a row.
		assertEquals("0|0", db("select (select count(*) from tim), (select count(*) from volume)"));
		assertFalse(state.isChecked());
		assertEquals("current", main.getSharedPreferences("app", 0).getString("enable.type", null));
	}

	@Test
	public void saveChecksTitleStartEndOrderRepeatAndVolumeInTurnAndKeepsTheScreen() {
		main.findViewById(R.id.tim_main_add_icon).performClick();
		AddEditTimActivity add = screen(AddEditTimActivity.class, next().intent);
		// Each refused save shows the first check that fails, in this order: title, start, end,
		// end after start, repeat and volume. Each step fixes one check and expects the next.
		refused(add, R.string.tim_add_edit_validate_title_message);
		title(add, "Late");
		refused(add, R.string.tim_add_edit_validate_start_message);
		time(add, R.id.tim_add_edit_start, 17);
		refused(add, R.string.tim_add_edit_validate_end_message);
		time(add, R.id.tim_add_edit_end, 9);
		// An end of 09:00 before a start of 17:00 is refused.
		refused(add, R.string.tim_add_edit_validate_time_message);
		time(add, R.id.tim_add_edit_end, 18);
		refused(add, R.string.tim_add_edit_validate_repeat_message);

		// Tapping all seven positions unticks every day, because they start ticked.
		AlertDialog days = days(add, 0, 1, 2, 3, 4, 5, 6); // no day left
		assertEquals(main.getString(R.string.tim_add_edit_validate_not_choose), ShadowToast.getTextOfLatestToast());
		// The dialog stays open after the empty choice, and the repeat text stays hidden.
		assertTrue(days.isShowing());
		assertEquals(View.GONE, add.findViewById(R.id.tim_add_edit_repeat_text).getVisibility());
		days.dismiss();
		// With no taps, every day stays ticked. Saving then reaches the volume check.
		days(add);
		refused(add, R.string.tim_add_edit_validate_volume_message);
	}

	@Test
	public void overlapNeedsAPickedTimeframeSharingADayAndCrossingTime() {
		// Lunch is a Monday-only timeframe, day 2, and the last argument 0 leaves it unpicked, yet
		// it is still checked against the others.
		Timeframe lunch = new Timeframe(2, "Lunch", "12:00", "13:00", 0, "2", 0, 0);
		List<Timeframe> picked = Arrays.asList(lunch,
				new Timeframe(3, "Morning", "09:00", "12:00", 0, "2,3", 0, 1), // ends as lunch starts
				new Timeframe(4, "Weekend", "11:00", "14:00", 0, "1,7", 0, 1), // no shared day
				new Timeframe(5, "Idle", "12:30", "12:45", 0, "2", 0, 0)); // not picked
		// None counts: Morning only touches 12:00, Weekend has no day 2, and Idle overlaps but is
		// not picked. checkTimValid therefore returns null.
		assertNull(CalendarUtils.checkTimValid(lunch, picked));
		Timeframe work = new Timeframe(6, "Work", "12:59", "18:00", 0, "6,2", 0, 1);
		// Work shares day 2 and starts at 12:59, one minute before lunch ends. The same Work
		// instance is returned as the conflict.
		assertSame(work, CalendarUtils.checkTimValid(lunch, Arrays.asList(picked.get(1), work)));
	}

	@Test
	public void chosenDaysSurviveTheAddScreenBeingRecreated() {
		main.findViewById(R.id.tim_main_add_icon).performClick();
		// Built by hand, not through screen, so the controller is kept and can recreate the
		// activity.
		ActivityController<AddEditTimActivity> screen = Robolectric.buildActivity(AddEditTimActivity.class, next().intent).setup();
		fill(screen.get(), "Work", 9, 17, 0, 6);
		screen.recreate(); // e.g. the phone is turned
		// The result is never handed to main, yet the row is stored, so the add screen writes the
		// timeframe when it saves.
		shadowOf(screen.get()).clickMenuItem(R.id.menu_tim_save);
		assertEquals("2,3,4,5,6", db("select repeat from tim"));
	}

	@Test
	public void anEditResultReachingTheTurnedScreenBeforeItsRowsAreLaidOutIsTaken() {
		add("Work", 9, 17);
		AddEditTimActivity edit = edit(0);
		time(edit, R.id.tim_add_edit_end, 18);
		shadowOf(edit).clickMenuItem(R.id.menu_tim_save);
		// The edit result is passed to onActivityResult on what App.turn returns, with the
		// EDIT_TIM request code. The end time must still reach the database.
		App.turn(screen, 1).onActivityResult(Constants.RequestCode.EDIT_TIM.toInt(), Activity.RESULT_OK,
				shadowOf(edit).getResultIntent());
		assertEquals("09:00|18:00", db("select start, end from tim"));
	}

	// --- driving the screens ---

	private void add(String title, int startHour, int endHour, int... dayClicks) {
		// Each row is added through the screens, in the same order a user would go.
		main.findViewById(R.id.tim_main_add_icon).performClick();
		IntentForResult req = next();
		AddEditTimActivity add = screen(AddEditTimActivity.class, req.intent);
		fill(add, title, startHour, endHour, dayClicks);
		shadowOf(add).clickMenuItem(R.id.menu_tim_save);
		// The result is delivered under the original request intent, so main can tell which
		// request it answers.
		shadowOf(main).receiveResult(req.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		App.idle();
	}

	/** Fills every row of the add screen; the volume is the current one with ring at 3. */
	private static void fill(AddEditTimActivity add, String title, int startHour, int endHour, int... dayClicks) {
		title(add, title);
		time(add, R.id.tim_add_edit_start, startHour);
		time(add, R.id.tim_add_edit_end, endHour);
		days(add, dayClicks);
		// The timeframe's volume is chosen on its own screen, which returns its choice to the add
		// screen.
		add.findViewById(R.id.tim_add_edit_volume).performClick();
		IntentForResult volReq = shadowOf(add).getNextStartedActivityForResult();
		VolumeActivity vol = screen(VolumeActivity.class, volReq.intent);
		drag(vol, R.id.volume_ring_seekbar, 3);
		shadowOf(vol).clickMenuItem(R.id.menu_tim_save);
		// Without this hand-back the add screen would have no volume, and the save would be
		// refused.
		shadowOf(add).receiveResult(volReq.intent, shadowOf(vol).getResultCode(), shadowOf(vol).getResultIntent());
	}

	private AddEditTimActivity edit(int position) {
		// The child index serves as both position and id. It only works for rows that are
		// currently laid out.
		list.performItemClick(list.getChildAt(position), position, position);
		// Each call to next consumes one recorded request, so this must directly follow the click
		// that started the edit screen.
		editRequest = next();
		return screen(AddEditTimActivity.class, editRequest.intent);
	}

	/** Saves the edit screen and hands its result to the main screen. */
	private void finish(AddEditTimActivity edit) {
		shadowOf(edit).clickMenuItem(R.id.menu_tim_save);
		shadowOf(main).receiveResult(editRequest.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		App.idle();
	}

	private IntentForResult next() {
		return shadowOf(main).getNextStartedActivityForResult();
	}

	private static <T extends Activity> T screen(Class<T> type, Intent intent) {
		// setup takes the activity through create, start and resume, so its views and menu are
		// ready.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static VolumeActivity openVolume(Activity from) {
		from.findViewById(R.id.tim_add_edit_volume).performClick();
		// Pops the next recorded activity, which is the volume screen that the click just opened.
		return screen(VolumeActivity.class, shadowOf(from).getNextStartedActivity());
	}

	private static void refused(AddEditTimActivity add, int message) {
		shadowOf(add).clickMenuItem(R.id.menu_tim_save);
		assertEquals(add.getString(message), ShadowToast.getTextOfLatestToast());
		// A refused save must leave the screen open, not only show the toast.
		assertFalse(add.isFinishing());
	}

	private static void title(Activity a, String title) {
		a.findViewById(R.id.tim_add_edit_timname).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.tim_add_edit_title_dialog)).setText(title);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(); // the dialog's button listener runs from the looper
	}

	private static void time(Activity a, int row, int hour) {
		a.findViewById(row).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((TimePicker) d.findViewById(R.id.tim_add_edit_time_dialog)).setCurrentHour(hour);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(); // the dialog's button listener runs from the looper
	}

	/** Opens the repeat dialog, taps the given day positions (0 = Sunday) and presses save. */
	private static AlertDialog days(Activity a, int... clicks) {
		a.findViewById(R.id.tim_add_edit_repeat).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Builds the dialog list's item views, so clickOnItem has rows to tap.
		shadowOf(d.getListView()).populateItems();
		for (int i : clicks)
			shadowOf(d).clickOnItem(i);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		return d;
	}

	private static SeekBar bar(Activity a, int id) {
		return (SeekBar) a.findViewById(id);
	}

	private static void drag(Activity a, int id, int level) {
		SeekBar bar = bar(a, id);
		bar.setProgress(level);
		// setProgress does not end a touch, so onStopTrackingTouch is called too, as after a real
		// drag.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	private CheckBox check(int position) {
		// getChildAt only covers rows that are laid out, so a position off screen would return
		// null.
		return (CheckBox) list.getChildAt(position).findViewById(R.id.tim_main_list_item_check);
	}

	private String row(int position) {
		View v = list.getChildAt(position);
		return text(v, R.id.tim_main_list_item_title) + "|" + text(v, R.id.tim_main_list_item_text) + "|"
				+ text(v, R.id.tim_main_list_item_more);
	}

	private static String text(Object v, int id) {
		// Accepts an activity or a row view. Any other object fails the cast.
		View view = v instanceof Activity ? ((Activity) v).findViewById(id) : ((View) v).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	/** AlarmService actions started since the last call. */
	private List<String> alarmActions() {
		// Drains every started service, so services that are not AlarmService are dropped too.
		// Each call sees only the starts made since the previous call.
		List<String> actions = new ArrayList<>();
		Intent i;
		while ((i = shadowOf(main.getApplication()).getNextStartedService()) != null)
			if (AlarmService.class.getName().equals(i.getComponent().getClassName()))
				actions.add(i.getAction());
		return actions;
	}

	/** The first row of a query, columns joined with "|". */
	private String db(String sql) {
		// A new helper is opened for each query. A query with no rows gives an empty string, and a
		// null column is written as "null".
		SQLiteDatabase db = new DBHelper(main).getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		StringBuilder sb = new StringBuilder();
		if (c.moveToFirst())
			for (int i = 0; i < c.getColumnCount(); i++)
				sb.append(i > 0 ? "|" : "").append(c.getString(i));
		c.close();
		db.close();
		return sb.toString();
	}
}
