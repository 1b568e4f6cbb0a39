/*
 * A fragment that lists Timeframe records loaded from TimeframeDAO and lets the user add or edit
 * them through AddEditTimActivity, delete them from a long-press menu and tick them on or off,
 * with a toggle that switches timeframe mode on through the "enable.type" key in the "app"
 * preferences. The list field is shared by the fragment and its inner adapter: onCreateView fills
 * it, onActivityResult passes edited or new records into the adapter, and checkbox clicks go
 * through cbListener, which saves the state and starts or stops the alarm service.
 * onActivityCreated must run before any row click is handled, because initView is what sets
 * tbState, and both the fragment and the adapter read it.
 */
package com.talvito.vhk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talvito.util.CalendarUtils;
import com.talvito.util.Log;
import com.talvito.util.PropertiesUtils;
import com.talvito.util.vhk.ServiceUtils;
import com.talvito.vhk.Constants;
import com.talvito.vhk.R;
import com.talvito.vhk.dao.TimeframeDAO;
import com.talvito.vhk.listener.FragmentListener;
import com.talvito.vhk.vo.Timeframe;

import java.util.List;
import java.util.Properties;

public class FragmentTim extends BaseFragment {

	private static final String TAG = "FragmentTim";
	private static final String TAG_ADAPTER = "FragmentTimAdapter";
	
	/**
	 * Created in onCreateView; used for loading, updating and deleting rows and for asking whether
	 * any timeframe is still ticked.
	 */
	private TimeframeDAO dao;
	
	/**
	 * The one list behind the ListView, read by the adapter by position, so every change here must
	 * be followed by a redraw of the matching row or a reset of the adapter.
	 */
	private List<Timeframe> list;
	private ListView listView;
	private FragmentTimAdapter adapter;
	private ToggleButton tbState;
	private ImageView ivAdd;
	private ImageView ivDel;

	/**
	 * Stays null when the host activity cannot be cast to FragmentListener.
	 */
	private FragmentListener listener;
	
	private SharedPreferences pref;
	
	/**
	 * Locale properties used for translated titles and for weekday names in the repeat column.
	 */
	private Properties prop;
	
	@Override
    public void onAttach(Activity activity) {
        Log.i(TAG, "***onAttach");
        super.onAttach(activity);
        
        // A failed cast is only logged, so the fragment still attaches.
        try {
            listener = (FragmentListener) activity;
        } catch (Exception e) {
        	Log.e(TAG, "activity does not impletement FragmentListener");
        }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "***onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
        
		View rootView = inflater.inflate(R.layout.tim_main, container, false);
        
        // The dao and properties must exist before the list is loaded and the adapter built, since
        // the adapter constructor reads list.size() and rows read prop.
        dao = new TimeframeDAO(context);
        prop = PropertiesUtils.loadPropByLocale(context);
        
        list = dao.select();
        
        adapter = new FragmentTimAdapter(context, R.layout.tim_main_list_item, 
        		new String[] {"title", "text", "more", "idx"}, 
        		new int[] {R.id.tim_main_list_item_title, R.id.tim_main_list_item_text, R.id.tim_main_list_item_more});
        listView = (ListView) rootView.findViewById(R.id.tim_main_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The row position is the index into list, and it is sent with the edit request so
            	// onActivityResult can put the edited record back at the same index.
            	Timeframe tim = (Timeframe) adapter.getItem(position);
            	Log.d(TAG, tim.getTitle() + ", position=" + position + ", " + tim);
            	Intent intent = new Intent(getActivity().getBaseContext(), AddEditTimActivity.class);
            	intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            	intent.setAction(Constants.RequestCode.EDIT_TIM.toString());
            	//get text
                TextView title = (TextView) view.findViewById(R.id.tim_main_list_item_title);
                TextView repeat = (TextView) view.findViewById(R.id.tim_main_list_item_more);
                intent.putExtra("tim", (Timeframe) adapter.getItem(position));
                // The title and repeat texts are taken from the row as drawn, so they are already
                // translated.
                intent.putExtra("title", title.getText());
                intent.putExtra("repeat", repeat.getText());
                intent.putExtra("position", position);
                intent.putExtra("volumeIdx", tim.getVolume());
            	startActivityForResult(intent, Constants.RequestCode.EDIT_TIM.toInt());
            }
        });
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				// Item id 1 is the only entry and is the id matched in onContextItemSelected.
				menu.add(0, 1, 1, getString(R.string.menu_delete));
			}
		});
        return rootView;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i(TAG, "***onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		
		pref = activity.getSharedPreferences("app", Context.MODE_PRIVATE);
		initView();
	}
	
	/**
	 * Called by onActivityCreated()
	 */
    private void initView() {
        
        tbState = (ToggleButton) activity.findViewById(R.id.tim_main_state);
        
        // The toggle is synced from preferences before its listener is attached, so this first
        // sync neither writes preferences nor calls the alarm service.
        updateUI();
        
        tbState.setOnCheckedChangeListener(
        	new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton view, boolean isChecked) {
					pref = activity.getSharedPreferences("app", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					Log.d(TAG, "OnCheckedChangeListener1 : isChecked=" + isChecked + ", enable.type=" + pref.getString("enable.type", null));
					// Timeframe mode can only be switched on while at least one timeframe is
					// ticked; resetting the toggle here runs this listener again with isChecked
					// false, which leaves enable.type alone (it is not yet "tim") and calls
					// stopAlarmService.
					if (isChecked) {
						if (!dao.hasSelectedTim()) {
							Toast.makeText(context, R.string.tim_validate_not_choose, Toast.LENGTH_SHORT).show();
							tbState.setChecked(false);
							return;
						}
						editor.putString("enable.type", "tim");	//first store in pref then update UI
					} else {
						// Only a value owned by timeframe mode is reverted; if enable.type holds
						// some other mode, it stays as it is.
						if ("tim".equals(pref.getString("enable.type", null)))
							editor.putString("enable.type", "current");
					}
					// commit writes synchronously, so the new value is stored before either
					// service call below runs.
					editor.commit();
					Log.d(TAG, "OnCheckedChangeListener2 : isChecked=" + isChecked + ", enable.type=" + pref.getString("enable.type", null));
					if (isChecked) {
						ServiceUtils.startAlarmService(activity, Constants.RequestCode.TIMER_ON.toString());
					} else {
						ServiceUtils.stopAlarmService(activity, Constants.RequestCode.TIMER_OFF.toString());
					}
				}
			}
        );
        
        ivAdd = (ImageView) activity.findViewById(R.id.tim_main_add_icon);
        ivDel = (ImageView) activity.findViewById(R.id.tim_main_del_icon);
        ivAdd.setOnClickListener(
        	new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getActivity().getBaseContext(), AddEditTimActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	            	intent.setAction(Constants.RequestCode.ADD_TIM.toString());
	            	startActivityForResult(intent, Constants.RequestCode.ADD_TIM.toInt());
				}
			}
        );
        
        ivDel.setOnClickListener(
        	new View.OnClickListener() {
				public void onClick(View v) {
					// Deletion itself is done through the long-press context menu.
					Toast.makeText(context, R.string.tim_hint_long_press, Toast.LENGTH_LONG).show();
				}
			}
        );
    }
    
    @Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo ai=( AdapterView.AdapterContextMenuInfo ) item.getMenuInfo();
		// Context menu selections are passed to every fragment in the activity, so returning false
		// for a menu opened on another list lets that list's fragment handle it.
		if (ai.targetView.getParent() != listView) return false; // another list's menu
		int position = ai.position;
		Timeframe tim = (Timeframe) adapter.getItem(position);
		Log.d(TAG, "position="+position+", "+tim);
	    switch (item.getItemId()) {
		case 1:
			showConfirmDialog(position, tim);
			return true;
		}
		return super.onContextItemSelected(item);
	  }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.i(TAG, "onActivityResult");
		if (requestCode == Constants.RequestCode.EDIT_TIM.toInt()) {
			// The add branch below reads the extras without a null check, so an OK result for
			// ADD_TIM must carry a "tim" extra.
			if (resultCode == Activity.RESULT_OK && intent != null) {
				Bundle bundle = intent.getExtras();
				Timeframe tim = (Timeframe) bundle.getSerializable("tim");
				// This is the position sent by the row click, handed back by the edit screen.
				int position = bundle.getInt("position");
				Log.d(TAG, "return text:" + position);
				Log.d(TAG, "after editing, update view");
				adapter.updateView(position, tim);
			}
		} else if (requestCode == Constants.RequestCode.ADD_TIM.toInt()) {
			if (resultCode == Activity.RESULT_OK) {
				Log.d(TAG, "after adding, refreshing list view");
				Timeframe tim = (Timeframe) intent.getExtras().getSerializable("tim");
				adapter.insertView(tim);
			}
		}
	}
    
    protected void showConfirmDialog(final int position, final Timeframe tim) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.common_title_alarm));
        // The dialog shows the translated title; cancel just closes it, and only confirm deletes.
        builder.setMessage(getString(R.string.tim_msg_delete, getTitle(tim.getTitle())));
        builder.setIcon(R.drawable.ic_notification);
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}
		});
        builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteTim(position, tim);
			}
		});
        builder.create().show();
    }
    
    private void deleteTim(int position, Timeframe tim) {
    	Log.i(TAG, "delete================");
		// The record is deleted from the database first and then from the list, so the
		// hasSelectedTim check below no longer counts it.
		dao.delete(tim.getIdx());
		adapter.deleteView(tim);
		// Removing a ticked timeframe while the mode is on either switches the toggle off, whose
		// listener stops the service, or starts the service again for the ticks that remain.
		if (tim.getState() == 1 && tbState.isChecked()) {
			boolean hasSelected = dao.hasSelectedTim();
			if (!hasSelected) {
				tbState.setChecked(false);
			} else {
				ServiceUtils.startAlarmService(activity, Constants.RequestCode.TIMER_ON.toString());
			}
		}
	}

	@Override
	public void onStart() {
		Log.i(TAG, "***onStart");
		super.onStart();
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}
	
	@Override
	public void onResume() {
		Log.i(TAG, "***onResume");
		super.onResume();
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

	/**
	 * Called by initView(),update() for updating UI with data from prefs
	 */
	private void updateUI() {
		SharedPreferences pref = activity.getSharedPreferences("app", Context.MODE_PRIVATE);
		String enableType = pref.getString("enable.type", null);
		Log.d(TAG, "updateUI : enable.type=" + enableType);
		// Any value other than "tim", null included, shows the toggle off; when the state does
		// change, the toggle listener attached in initView runs.
		boolean isChecked = "tim".equals(enableType);
		if (tbState.isChecked() != isChecked)
			tbState.setChecked(isChecked);
	}
	
	/**
	 * Adapter over the fragment's list field; it reads and writes tbState, dao and prop directly.
	 */
	private class FragmentTimAdapter extends BaseAdapter {
		
		private Context context;
		private LayoutInflater inflater;
		private int resource;

		public FragmentTimAdapter(Context context, int resource, String[] keys, int[] ids) {
			this.context = context;
			this.resource = resource;
			this.inflater = LayoutInflater.from(context);
			Log.i(TAG_ADAPTER, "list.size()=" + list.size());
		}
		
		public int getCount() {
			Log.d(TAG_ADAPTER, "count= " + list.size());
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * The id is the list position, not the database idx.
		 */
		public long getItemId(int position) {
			return position;
		}
		
		private final class ViewHolder {
			private TextView title;
			private TextView text;
			private TextView more;
			private CheckBox checkBox;
		}
		
		public void checkBoxClick() {}
		
		public View getView(final int position, View view, ViewGroup parent) {
			//recycle convertView
			Log.d(TAG_ADAPTER, position + "  ==== getView");
			ViewHolder holder = null;
			// A recycled row keeps its ViewHolder in its tag, so the findViewById lookups happen
			// once per inflated row.
			if (view == null) {
				view = inflater.inflate(resource, null);
				holder = new ViewHolder();
				holder.title = (TextView) view.findViewById(R.id.tim_main_list_item_title);
				holder.text = (TextView) view.findViewById(R.id.tim_main_list_item_text);
				holder.more = (TextView) view.findViewById(R.id.tim_main_list_item_more);
				holder.checkBox = (CheckBox) view.findViewById(R.id.tim_main_list_item_check);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// A click listener is used rather than a checked-change listener, so setChecked in
			// setHolder never reaches cbListener; only a user click or performClick does.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.d(TAG_ADAPTER, "===============click============" + position);
					CheckBox cb = (CheckBox) v;
					boolean isChecked = cb.isChecked();
					cbListener(cb, isChecked, position);
				}
			});	//to prevent from new listener and old checkbox in recycling view
			Timeframe tim = list.get(position);
			// A null entry is not bound, and the row keeps whatever text it showed before.
			if (tim != null) {
				setHolder(holder, tim, tim.getState() == 1);
			}
			Log.d("MyAdapterddd", position+", "+tim);
			return view;
		}

		/**
		 * Ticking is refused, with nothing saved, when checkTimValid finds an overlap; otherwise
		 * the state is saved and the mode toggle is adjusted, e.g. toggle off and row A ticked
		 * without a conflict: A is stored with state 1, then setChecked(true) runs the toggle
		 * listener, which finds a ticked timeframe, writes "tim" and starts the service.
		 */
		private synchronized void cbListener(CheckBox cb, boolean isChecked, int position) {
			Timeframe tim = list.get(position);
			if (isChecked) {
				Timeframe timConflict = checkTimValid(tim);
				if (timConflict != null) {
					cb.setChecked(false);
					toastInvalidTim(tim, timConflict);	//conflict toast
					return;
				} else {
					Log.d(TAG_ADAPTER, "tim.state=" + tim.getState() + ", tbState=" + tbState.isChecked());
				}
			}
			Log.d(TAG_ADAPTER, "isChecked=" + isChecked + ", tim.state=" + tim.getState() + ", tbState=" + tbState.isChecked());
			tim.setState(isChecked ? 1 : 0);
			// The state is saved before the toggle checks below, so hasSelectedTim and the toggle
			// listener see it.
			dao.update(tim);
			
			if (isChecked) {
				if (!tbState.isChecked()) {
					tbState.setChecked(true);
					return;
				}
			} else {
				// Unticking the last ticked row switches the mode off; the toggle listener then
				// stops the service.
				if (!dao.hasSelectedTim()) {
					tbState.setChecked(false);
					return;
				}
			}
			// In the other cases, the service is started again while the mode is on, so it sees
			// the changed selection.
			if (tbState.isChecked()) {
				ServiceUtils.startAlarmService(activity, Constants.RequestCode.TIMER_ON.toString());
			}
		}
		
		private int getKey(int location) {
			// Returns the database idx of the row at that list index.
			return list.get(location).getIdx();
		}
		
		private int getKey(int location, Timeframe tim) {
			return tim.getIdx();
		}
		
		private Timeframe getTimeframe(int location) {
			// Matches the argument against getIdx() rather than using it as a list index; returns
			// null when no entry has that idx.
			Timeframe timeframe = null;
			int len = list.size();
			for (int i = 0; i < len; i++) {
				if (location == list.get(i).getIdx()) {
					timeframe = list.get(i);
					break;
				}
			}
			return timeframe;
		}
		
		/**
		 * Get the location of {@link #Timeframe} by {@link #Timeframe.getIdx()}
		 * @return list index
		 */
		private int getTimeframeLocation(int location) {
			int len = list.size();
			for (int i = 0; i < len; i++) {
				if (location == list.get(i).getIdx()) {
					return i;
				}
			}
			// -1 means no entry has that idx.
			return -1;	//not found
		}
		
		
		private void setHolder(ViewHolder holder, Timeframe tim, boolean isChecked) {
			holder.title.setText(getTitle(tim.getTitle()));
			holder.text.setText(getText(tim.getStart(), tim.getEnd()));
			holder.more.setText(parseRepeatInProp(tim.getRepeat()));
			holder.checkBox.setChecked(isChecked);
		}
		
		/**
		 * update view's content
		 */
		public void updateView(final int position, Timeframe tim) {
			// Child views are counted from the first visible row, e.g. position 7 with first
			// visible row 5 is child 2; a row that is not on screen gives null.
			int visiblePosition = listView.getFirstVisiblePosition();
			View view = listView.getChildAt(position - visiblePosition);
			if (view == null) {
				// The row is not laid out (e.g. the screen was rebuilt meanwhile): bind a new one.
				view = getView(position, null, listView);
			}
			Log.d(TAG_ADAPTER, "position=" + position + " visiblePosition=" + visiblePosition);
			final boolean isChecked = tim.getState() == 1;
			boolean isConflict = false;
			// The overlap check only runs when the mode is on and the edited record is ticked; on
			// a conflict the record's state is set to 0, but isChecked still holds true, so the
			// box is first drawn ticked.
			if (tbState.isChecked() && isChecked) {
				Timeframe timConflict = checkTimValid(tim);
				if (timConflict != null) {
					isConflict = true;
					toastInvalidTim(tim, timConflict);
					tim.setState(0);
				} else {
					ServiceUtils.startAlarmService(activity, Constants.RequestCode.TIMER_ON.toString());
				}
			}
			// The record is replaced in place so that every other row keeps its position.
			list.remove(position);
			list.add(position, tim);
			ViewHolder holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.tim_main_list_item_title);
			holder.text = (TextView) view.findViewById(R.id.tim_main_list_item_text);
			holder.more = (TextView) view.findViewById(R.id.tim_main_list_item_more);
			holder.checkBox = (CheckBox) view.findViewById(R.id.tim_main_list_item_check);
			
			setHolder(holder, tim, isChecked);
			
			// The click flips the ticked box to unticked and runs cbListener with false, which
			// saves state 0 and switches the mode off if nothing else is ticked.
			if (isConflict) {
				holder.checkBox.performClick();
			}
		}
		
		public void insertView(Timeframe tim) {
			// The new record goes to the end of the list; resetting the adapter makes the ListView
			// read the new count and rebuild its rows through getView.
			list.add(tim);
			View view = inflater.inflate(resource, null);
			ViewHolder holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.tim_main_list_item_title);
			holder.text = (TextView) view.findViewById(R.id.tim_main_list_item_text);
			holder.more = (TextView) view.findViewById(R.id.tim_main_list_item_more);
			holder.checkBox = (CheckBox) view.findViewById(R.id.tim_main_list_item_check);
			
			setHolder(holder, tim, false);
			
			view.setTag(holder);
			
			listView.setAdapter(adapter);
		}
		
		public void deleteView(Timeframe tim) {
			// Removes the first element equal to tim, as List.remove(Object) defines, then resets
			// the adapter to redraw the list.
			list.remove(tim);
			listView.setAdapter(adapter);
		}
		
		private String parseText(String start, String end) {
			return new StringBuilder(start).append(" - ").append(end).toString();
		}
		
		private String getText(String start, String end) {
			String ret = null;
			// A null start marks a full-day timeframe; otherwise the text is "start - end", e.g.
			// "08:00 - 17:00".
			if (start == null) {
				ret = getString(R.string.tim_add_edit_fullday_title);
			} else {
				ret = parseText(start, end);
			}
			return ret;
		}

		/**
		 * repeat is a comma-separated list of day codes: seven entries show the every-day text, a
		 * single "0" shows the only-today text, another single code shows the long weekday name,
		 * and several codes show short names, e.g. "1,3,5" gives the tim_list_week_1, _3 and _5
		 * values joined by ", ".
		 */
		private String parseRepeatInProp(String repeat) {
			StringBuffer ret = null;
			String[] arr = repeat.split(",");
			int len = arr.length;
			if (len == 7) {
				ret = new StringBuffer(getString(R.string.tim_add_edit_repeat_everyday));
			} else if (len == 1) {
				// A single entry must be numeric, or Integer.valueOf throws NumberFormatException.
				int day = Integer.valueOf(arr[0]);
				if (day == 0) {
					ret = new StringBuffer(getString(R.string.tim_add_edit_only_today));
				} else {
					ret = new StringBuffer(prop.get("tim_list_week_long_" + arr[0]).toString());
				}
			} else {
				ret = new StringBuffer();
				for (int i = 0, last = len - 1; i < last; i++) {
					ret.append(prop.get("tim_list_week_" + arr[i])).append(", ");
				}
				ret.append(prop.get("tim_list_week_" + arr[len-1]));
			}
			return ret.toString();
		}
	}
	
	/**
	 * If time is conflicted, toast tim title of both.
	 */
	private void toastInvalidTim(Timeframe tim, Timeframe timConflict) {
		Log.d(TAG, "****** conflict: " + tim.getTitle() + " and " + timConflict.getTitle());
        // The message template receives both titles as they are stored, without translation.
        Toast.makeText(context, getString(R.string.tim_main_validate_tim_message, tim.getTitle(), timConflict.getTitle()), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Check the timeframe whether overlapped with other timeframes which are already selected and return conflict timeframe
	 */
	private Timeframe checkTimValid(Timeframe tim) {
		// The record is checked against the whole list; null means no overlap was found.
		Timeframe ret = CalendarUtils.checkTimValid(tim, list);
		Log.d(TAG, "============check tim valid ================" + (ret==null));
		return ret;
	}
	
	private String getTitle(String title) {
		// Looks the title up in prop under the "tim_list_title_" prefix; rows and the delete
		// dialog both use this.
		return PropertiesUtils.getValueOrKey(prop, "tim_list_title_", title);
	}

	public void update(int flag) {
		Log.i(TAG, "update()");
		// UPDATE_TB forces the toggle on, which runs its listener (selection check, preferences
		// write and service start); any other flag just resyncs the toggle from preferences.
		if (flag == FragmentListener.UPDATE_TB)
			tbState.setChecked(true);
		else
			updateUI();
	}
	
}
