/*
 * Lets the user create or change a timeframe, which is a title, a start and end time of day and a
 * set of weekdays. Dialogs write each value into one of four TextViews, and on save validateInputs
 * reads those views back and the result is stored through TimeframeDAO. The intent action picks
 * the mode: EDIT_TIM preloads the views from the passed Timeframe, and any other action means add
 * mode. Add mode also needs a Volume, which VolumeActivity hands back through onActivityResult. A
 * valid timeframe is returned to the caller as the result before finishing; otherwise a toast
 * shows the reason and the screen stays open.
 */
package com.talvito.vhk.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.talvito.util.CalendarUtils;
import com.talvito.util.DebugUtils;
import com.talvito.util.Log;
import com.talvito.util.PropertiesUtils;
import com.talvito.util.StringUtils;
import com.talvito.vhk.Constants;
import com.talvito.vhk.R;
import com.talvito.vhk.dao.TimeframeDAO;
import com.talvito.vhk.vo.Timeframe;
import com.talvito.vhk.vo.Volume;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;

public class AddEditTimActivity extends BaseActivity {

	protected static final String TAG = "AddEditTimActivity";
	/**
	 * The title and time dialogs read these views' visibility to decide whether to preload the
	 * current value or start blank.
	 */
	private TextView titleText;
	private TextView startText;
	private TextView endText;
	private TextView repeatText;
	private ActionBar bar;
	// if edit
	private boolean isEdit;
	/**
	 * Timeframe passed in by the caller in edit mode; its idx is copied onto the edited timeframe.
	 */
	private Timeframe timOrigin;

	// if add
	private Volume volumeFromAdd;
	/**
	 * -1 means no volume index is known; edit mode forwards it to VolumeActivity and writes it
	 * into the timeframe on save.
	 */
	private int volumeIdx = -1;
	/**
	 * Locale-specific strings; showRepeatDialog reads the weekday names from here.
	 */
	private Properties prop;
	/**
	 * Set by validateInputs just before it returns null, then shown as a toast by addTimeframe or
	 * editTimeframe.
	 */
	private String message;

	/**
	 * View references are bound before the intent is read because edit mode writes straight into
	 * them. volumeIdx prefers the saved state over the extra so that a volume chosen after launch
	 * survives recreation. super.onCreate runs last, after the layout is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "********************** onCreate");

		Intent intent = getIntent();
		prop = PropertiesUtils.loadPropByLocale(this);
		setContentView(R.layout.tim_add_edit);
		// Show the Up button in the action bar.
		bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(R.string.tim_title_title);
		initView();
		if (savedInstanceState != null) {
			volumeIdx = savedInstanceState.getInt("volumeIdx", -1);
		} else {
			volumeIdx = intent.getIntExtra("volumeIdx", -1);
		}

		String action = intent.getAction();
		if (Constants.RequestCode.EDIT_TIM.toString().equals(action)) {
			isEdit = true;
			timOrigin = (Timeframe) intent.getSerializableExtra("tim");
			titleText.setText(intent.getStringExtra("title"));
			titleText.setVisibility(TextView.VISIBLE);
			// The tag keeps the stored title while the shown text comes from the "title" extra.
			titleText.setTag(timOrigin.getTitle());
			startText.setText(timOrigin.getStart());
			startText.setVisibility(TextView.VISIBLE);
			endText.setText(timOrigin.getEnd());
			endText.setVisibility(TextView.VISIBLE);
			// Display text comes from the caller, but the tag holds the timeframe's day numbers
			// (e.g. "1,3,5"), and only the tag is saved.
			repeatText.setText(intent.getStringExtra("repeat"));
			repeatText.setTag(timOrigin.getRepeat());
		}

		super.onCreate(savedInstanceState);

	}

	private void initView() {
		titleText = (TextView) findViewById(R.id.tim_add_edit_timname_text);
		startText = (TextView) findViewById(R.id.tim_add_edit_start_text);
		endText = (TextView) findViewById(R.id.tim_add_edit_end_text);
		repeatText = (TextView) findViewById(R.id.tim_add_edit_repeat_text);
	}

	/**
	 * Reads back the same keys onSaveInstanceState writes, so a key renamed in one method must be
	 * renamed in the other.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i(TAG, "********************** onRestoreInstanceState");
		titleText.setText(savedInstanceState.getString("title"));
		startText.setText(savedInstanceState.getString("start"));
		endText.setText(savedInstanceState.getString("end"));
		repeatText.setText(savedInstanceState.getString("repeat"));
		repeatText.setTag(savedInstanceState.getString("repeatTag"));
		volumeFromAdd = (Volume) savedInstanceState.getSerializable("volume");
		volumeIdx = savedInstanceState.getInt("volumeIdx", -1);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.i(TAG, "********************** onSaveInstanceState");
		outState.putString("title", titleText.getText().toString());
		outState.putString("start", startText.getText().toString());
		outState.putString("end", endText.getText().toString());
		outState.putString("repeat", repeatText.getText().toString());
		outState.putString("repeatTag", (String) repeatText.getTag());
		outState.putSerializable("volume", volumeFromAdd);
		outState.putInt("volumeIdx", volumeIdx);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Click handler for the form rows; each row opens a dialog that writes into its own TextView.
	 * The volume row depends on the mode: edit starts VolumeActivity with the known volumeIdx and
	 * expects nothing back, while add starts it for a result that onActivityResult turns into
	 * volumeFromAdd.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tim_add_edit_timname:
			showTitleDialog(getString(R.string.tim_add_edit_timname_title), titleText);
			break;
		case R.id.tim_add_edit_start:
			showTimeDialog(getString(R.string.tim_add_edit_start_title), startText);
			break;
		case R.id.tim_add_edit_end:
			showTimeDialog(getString(R.string.tim_add_edit_end_title), endText);
			break;
		case R.id.tim_add_edit_repeat:
			showRepeatDialog(getString(R.string.tim_add_edit_repeat_title), repeatText);
			break;
		case R.id.tim_add_edit_volume:
			Intent intent = getIntent();

			Intent intentVolume = new Intent(getBaseContext(), VolumeActivity.class);
			intentVolume.putExtra("title", titleText.getText());
			intentVolume.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

			// mode is defined when creating this activity
			if (isEdit) {
				intentVolume.setAction(Constants.RequestCode.EDIT_VOLUME_FROM_TIM.toString());
				intentVolume.putExtra("volumeIdx", volumeIdx);
				startActivity(intentVolume);
			} else {
				intentVolume.setAction(Constants.RequestCode.ADD_VOLUME_FROM_TIM.toString());
				startActivityForResult(intentVolume,
						Constants.RequestCode.ADD_VOLUME_FROM_TIM.toInt());
			}
			break;
		default:
			break;
		}
	}

	private void showVolumeDialog(String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View viewDia = LayoutInflater.from(this).inflate(R.layout.volume, null);
		builder.setTitle(title);
		builder.setView(viewDia);
		builder.setIcon(R.drawable.ic_notification);
		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.i(TAG, "cancel");
			}
		});
		builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	/**
	 * The field is preloaded only once it has been shown. An empty entry leaves the view as it
	 * was, so a title can't be cleared to empty here, and the soft keyboard is asked to show when
	 * the dialog opens.
	 */
	private void showTitleDialog(String title, final TextView view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View viewDia = LayoutInflater.from(this).inflate(R.layout.tim_add_edit_title_dialog, null);
		builder.setTitle(title);
		builder.setView(viewDia);
		builder.setIcon(R.drawable.ic_notification);
		final EditText editText = (EditText) viewDia.findViewById(R.id.tim_add_edit_title_dialog);
		// set value when it is not first time
		if (view.getVisibility() == View.VISIBLE) {
			editText.setText(view.getText());
			editText.setSelectAllOnFocus(true);
		}
		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.i(TAG, "cancel");
			}
		});
		builder.setPositiveButton(R.string.btn_save, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String text = editText.getText().toString();
				if (!"".equals(text)) {
					view.setVisibility(View.VISIBLE);
					view.setText(text);
				}
			}
		});
		Dialog dialog = builder.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}

	/**
	 * Preloads the picker from the view's "HH:mm" text when shown, or 00:00 otherwise. Set writes
	 * the value back as zero-padded 24-hour text, e.g. hour 7 minute 5 gives "07:05", which is the
	 * form validateInputs later parses.
	 */
	private void showTimeDialog(String title, final TextView view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View viewDia = LayoutInflater.from(this).inflate(R.layout.tim_add_edit_time_dialog, null);
		builder.setTitle(title);
		builder.setView(viewDia);
		builder.setIcon(R.drawable.ic_notification);
		final TimePicker timePicker = (TimePicker) viewDia
				.findViewById(R.id.tim_add_edit_time_dialog);
		timePicker.setIs24HourView(true);

		// set value when it is not first time
		if (view.getVisibility() == View.VISIBLE) {
			String[] arr = view.getText().toString().split(":");
			timePicker.setCurrentHour(parseTime(arr[0]));
			timePicker.setCurrentMinute(parseTime(arr[1]));
		} else {
			timePicker.setCurrentHour(0);
			timePicker.setCurrentMinute(0);
		}
		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.i(TAG, "cancel");
			}
		});
		builder.setPositiveButton(R.string.btn_set, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// write back last input hour
				timePicker.clearFocus();
				String text = String.format(Locale.US, "%02d:%02d", timePicker.getCurrentHour(),
						timePicker.getCurrentMinute());
				if (!"".equals(text)) {
					view.setVisibility(View.VISIBLE);
					view.setText(text);
				}
			}
		});

		builder.create().show();
	}

	/**
	 * Strips one leading zero before parsing, e.g. "07" gives 7 and "00" gives 0; the input must
	 * be non-empty.
	 */
	private Integer parseTime(String input) {
		if (input.charAt(0) == '0')
			return Integer.valueOf(input.substring(1));
		else
			return Integer.valueOf(input);
	}

	/**
	 * Days are numbered 1 to 7 in the tag and in checkedItems, but the dialog list positions run 0
	 * to 6, so every crossing adds or subtracts one. With no tag all seven days start checked; a
	 * tag such as "2,4" checks positions 1 and 3.
	 */
	private void showRepeatDialog(String title, final TextView view) {
		final SparseBooleanArray checkedItems = new SparseBooleanArray();
		final String[] itemsLong = new String[7];
		final String[] itemsShort = new String[7];
		for (int i = 0, j = 1; i < 7; i++, j++) {
			// Long names fill the checklist and short names build the summary text for a multi-day
			// choice.
			itemsLong[i] = prop.get("tim_list_week_long_" + j).toString();
			itemsShort[i] = prop.get("tim_list_week_" + j).toString();
		}

		Object tag = view.getTag();

		boolean[] checkBoxItems = null;
		if (tag == null) {
			checkBoxItems = new boolean[] { true, true, true, true, true, true, true };
			for (int i = 1; i <= 7; i++) {
				checkedItems.put(i, true);
			}
		} else {
			checkBoxItems = new boolean[7];
			String[] arr = tag.toString().split(",");
			for (String str : arr) {
				int item = Integer.valueOf(str);
				checkBoxItems[item - 1] = true;
				checkedItems.put(item, true);
			}
		}

		Log.i("weekday", "init");
		DebugUtils.printSparseBooleanArray(checkedItems);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setIcon(R.drawable.ic_notification);
		builder.setMultiChoiceItems(itemsLong, checkBoxItems, new DialogInterface.OnMultiChoiceClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				Log.i("weekday", which + " : " + isChecked);
				if (isChecked) {
					checkedItems.put(which + 1, true);
				} else {
					checkedItems.delete(which + 1);
				}
				Log.i("weekday", "onclick");
				DebugUtils.printSparseBooleanArray(checkedItems);

			}

		});
		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.i(TAG, "cancel");
			}
		});
		// No listener is given here; the button is rewired after show() so that an empty choice
		// can keep the dialog open instead of dismissing it.
		builder.setPositiveButton(R.string.btn_save, null);

		final AlertDialog alertDialog = builder.create();
		alertDialog.show();

		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String text = null;
						String tag = null;

						// The selection size picks the result. Seven days shows the every-day
						// string. One day shows its long name. None shows a toast and keeps the
						// dialog open. Any other count joins the short names, so days 1 and 3 give
						// two short names and tag "1,3".
						int len = checkedItems.size();
						if (len == 7) {
							text = getString(R.string.tim_add_edit_repeat_everyday);
							tag = "1,2,3,4,5,6,7";
						} else if (len == 1) {
							int itemFirst = checkedItems.keyAt(0);
							text = itemsLong[itemFirst - 1];
							tag = String.valueOf(itemFirst);
						} else if (len == 0) {
							Toast.makeText(AddEditTimActivity.this,
									R.string.tim_add_edit_validate_not_choose, Toast.LENGTH_SHORT)
									.show();
							return;
						} else {
							StringBuffer sbText = new StringBuffer();
							StringBuffer sbTag = new StringBuffer();
							// Walking 1 to 7 keeps text and tag in weekday order whatever order
							// the boxes were clicked in.
							for (int i = 1; i <= 7; i++) {
								if (checkedItems.get(i)) {
									sbText.append(itemsShort[i - 1]).append(",");
									sbTag.append(i).append(",");
								}
							}
							// The loop leaves a trailing comma on both buffers; deleteLastComma
							// strips it.
							text = StringUtils.deleteLastComma(sbText);
							tag = StringUtils.deleteLastComma(sbTag);
						}

						view.setVisibility(View.VISIBLE);
						view.setText(text);
						view.setTag(tag);
						Log.i(TAG, "tag=" + tag + " text=" + text);
						alertDialog.dismiss();
					}
				});

	}

	/**
	 * Only a successful add-volume result is used; its extras supply both the Volume object and
	 * its index.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.i(TAG, "onActivityResult");
		if (requestCode == Constants.RequestCode.ADD_VOLUME_FROM_TIM.toInt()
				&& resultCode == RESULT_OK) {
			Log.i(TAG, "after adding, update volume");
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				volumeFromAdd = (Volume) bundle.getSerializable("volume");
				volumeIdx = bundle.getInt("volumeIdx", -1);
			}
		}
	}

	/**
	 * The mode here comes from whether a "tim" extra exists. Only an edit echoes the caller's
	 * "position" extra back. When validation fails nothing is returned and the activity stays
	 * open.
	 */
	private void save() {
		Intent intent = getIntent();
		Serializable obj = intent.getSerializableExtra("tim");
		Intent retIntent = new Intent();

		Timeframe tim;
		if (obj != null) {
			tim = editTimeframe();
			retIntent.putExtra("position", intent.getIntExtra("position", -1));
			Log.i(TAG, "edit");
		} else {
			tim = addTimeframe();
			Log.i(TAG, "add");
		}
		if (tim != null) {
			// put saved time in extra
			retIntent.putExtra("tim", tim);
			setResult(RESULT_OK, retIntent);
			finish();
		} else {
			// do not return, wait until user fix the problem
		}
	}

	/**
	 * volumeFromAdd is non-null here whenever validation passed, because validateInputs demands it
	 * in add mode.
	 */
	private Timeframe addTimeframe() {
		Timeframe tim = validateInputs();
		Log.d(TAG, "volume is null ? " + (volumeFromAdd == null));
		if (tim != null) {
			Log.i(TAG, "addTimeframe:::" + tim);
			TimeframeDAO dao = new TimeframeDAO(this);
			dao.insert(tim, volumeFromAdd);
		} else {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
		return tim;
	}

	/**
	 * Builds a fresh Timeframe from the views, then copies idx and state from the timeframe given
	 * by the caller, so that the update hits the same record and keeps its state.
	 */
	private Timeframe editTimeframe() {
		Timeframe tim = validateInputs();
		if (tim != null) {
			tim.setIdx(timOrigin.getIdx());
			Log.i(TAG, "editTimeframe:::" + tim);
			Intent intent = getIntent();
			Timeframe timBeforeEdit = (Timeframe) intent.getSerializableExtra("tim");
			tim.setIdx(timBeforeEdit.getIdx());
			// maintain state
			tim.setState(timBeforeEdit.getState());

			// initial timeframe, no modification on name, volume and period
			if (timBeforeEdit.getInitial() == 1) {
				// unchanged name
				if (tim.getTitle().equals(intent.getStringExtra("title"))) {
					// For an initial timeframe whose display title is unchanged, the stored title
					// is restored and the flag kept; a renamed one loses the flag.
					tim.setTitle(timBeforeEdit.getTitle());
					tim.setInitial(1);
				} else {
					tim.setInitial(0);
				}
			}

			// Volume always comes from volumeIdx, which is -1 if neither the intent nor a saved
			// state supplied one.
			tim.setVolume(volumeIdx);
			TimeframeDAO dao = new TimeframeDAO(this);
			dao.update(tim);
		} else {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
		return tim;
	}

	/**
	 * Checks title, start, end, start-before-end, repeat and then volume, stopping at the first
	 * failure with message set. Start and end are parsed against the same Calendar and before() is
	 * strict, so "09:00" to "08:00" and equal times both fail.
	 */
	private Timeframe validateInputs() {
		Timeframe tim = new Timeframe();
		CharSequence titleValue = titleText.getText();
		if (!validateText(titleValue)) {
			message = getString(R.string.tim_add_edit_validate_title_message);
			return null;
		}
		tim.setTitle(titleValue.toString());
		CharSequence start = startText.getText();
		if (!validateText(start)) {
			message = getString(R.string.tim_add_edit_validate_start_message);
			return null;
		}
		tim.setStart(start.toString());
		CharSequence end = endText.getText();
		if (!validateText(end)) {
			message = getString(R.string.tim_add_edit_validate_end_message);
			return null;
		}
		tim.setEnd(end.toString());
		Calendar calendar = Calendar.getInstance();
		Calendar calStart = CalendarUtils.parseToCalendar(calendar, start.toString());
		Calendar calEnd = CalendarUtils.parseToCalendar(calendar, end.toString());
		if (!calStart.before(calEnd)) {
			message = getString(R.string.tim_add_edit_validate_time_message);
			return null;
		}
		if (!validateText(repeatText.getText())) {
			message = getString(R.string.tim_add_edit_validate_repeat_message);
			return null;
		}
		Object tag = repeatText.getTag();
		if (tag != null) {
			tim.setRepeat(tag.toString());
		} else {
			// A repeat row never edited has no tag and defaults to every day.
			tim.setRepeat("1,2,3,4,5,6,7");
		}
		if (isEdit || volumeFromAdd != null) {
			return tim;
		}
		message = getString(R.string.tim_add_edit_validate_volume_message);
		return null;
	}

	private boolean validateText(CharSequence cs) {
		if (cs == null || "".equals(cs)) {
			return false;
		}
		return true;
	}

	/**
	 * Adds the save item, shown in the action bar when there is room; onOptionsItemSelected routes
	 * it to save().
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Add a menu item with a title
		MenuItem add = menu.add(Menu.NONE, R.id.menu_tim_save, Menu.NONE, R.string.menu_save);
		add.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);

	}

	/**
	 * Up finishes without saving; only the save item validates and returns a result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			ret = true;
			break;
		case R.id.menu_tim_save:
			save();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

}
