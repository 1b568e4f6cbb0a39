/*
 * Lists the modes stored by ModeDAO and lets the user add, rename, delete and pick one, while a
 * master toggle tracks whether the "enable.type" entry of the "app" preferences equals "mode". To
 * add a mode, a title dialog starts VolumeActivity for a result; the returned Volume and title
 * become a new Mode that is stored through the DAO and appended to the adapter. Tapping a row
 * opens VolumeActivity to edit that mode's volume, and the result replaces the row. Picking a
 * row's radio button writes the preferences, marks that mode as the only selected one in memory
 * and in the DAO, applies its volume and turns the toggle on. After updateUI the fragment's data
 * field and the adapter's list are one object, reloaded from the DAO on each resume.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talvito.util.Log;
import com.talvito.util.PropertiesUtils;
import com.talvito.vhk.Constants;
import com.talvito.vhk.R;
import com.talvito.vhk.dao.ModeDAO;
import com.talvito.vhk.listener.FragmentListener;
import com.talvito.vhk.vo.Mode;
import com.talvito.vhk.vo.Volume;

import java.util.List;
import java.util.Properties;

/**
 * 情景模式列表
 */
public class FragmentMode extends BaseFragment {
    private static final String TAG = "FragmentMode";
    private static final String TAG_ADAPTER = "FragmentModeAdapter";

    private ImageView ivAdd;
    private ImageView ivDel;
    private ListView listView;
    /**
     * Modes as last loaded by dao.select(); once passed to the adapter or to setData, the adapter
     * holds this same list object.
     */
    private List<Mode> data;

    /**
     * The "app" preferences: "enable.type" is "mode" while a mode is active, and "mode" then holds
     * that mode's display title.
     */
    private SharedPreferences pref;
    private ToggleButton tbState;

    private FragmentModeAdapter adapter;

    /**
     * Host activity cast in onAttach; it stays null if the cast fails, and it is only called when
     * the toggle is switched on.
     */
    private FragmentListener listener;
    private ModeDAO dao;
    /**
     * Locale-specific properties that getTitle uses to turn stored titles into display text.
     */
    private Properties prop;

    @Override
    public void onAttach(Activity activity) {
        Log.i(TAG, "***onAttach");
        super.onAttach(activity);
        // A host that does not implement FragmentListener only produces a log line here; listener
        // is left null.
        try {
            // Catch the listener instance from the activity
            listener = (FragmentListener) activity;
        } catch (Exception e) {
            Log.e(TAG, "activity 没有实现FragmentListener接口");
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "***onCreateView");
        View view = inflater.inflate(R.layout.mode_main, container, false);

        // The DAO, properties and preferences are set up here so that they exist before initView
        // and onResume use them.
        dao = new ModeDAO(context);
        prop = PropertiesUtils.loadPropByLocale(context);// 加载配置文件
        pref = activity.getSharedPreferences("app", Context.MODE_PRIVATE);
        data = dao.select();

        // 初始化listView
        adapter = new FragmentModeAdapter(context, // context
                data, // List<Entity> list
                R.layout.mode_main_list_item, // item layout
                new String[] {"title", "idx"}, // String[] key list
                new int[] {R.id.mode_main_list_item_title} // int[] id list
                );

        listView = (ListView) view.findViewById(R.id.mode_main_list);
        listView.setAdapter(adapter);
        // 设置点击事件监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Sends the mode, its volume index, its display title and its row position; the
            // position comes back in the result so that onActivityResult can replace that same
            // row.
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                Mode mode = (Mode) adapter.getItem(position);
                Log.d(TAG, "position=" + position + ", " + mode);
                Intent intentVolume = new Intent(context, VolumeActivity.class);
                intentVolume.putExtra("mode", mode);
                intentVolume.putExtra("volumeIdx", mode.getVolume());
                intentVolume.putExtra("title", getTitle(mode.getTitle()));
                intentVolume.putExtra("position", position);
                intentVolume.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // The action and the request code both come from EDIT_VOLUME_FROM_MODE, so
                // VolumeActivity gets the edit action and the result goes to the edit branch of
                // onActivityResult.
                intentVolume.setAction(Constants.RequestCode.EDIT_VOLUME_FROM_MODE.toString());
                startActivityForResult(intentVolume, Constants.RequestCode.EDIT_VOLUME_FROM_MODE.toInt());
            }
        });
        // 设置长按事件监听器
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Item ids 1 and 2 are the values that onContextItemSelected switches on, so the
                // two places must change together.
                menu.add(0, 1, 1, FragmentMode.this.getString(R.string.mode_menu_change_title));
                menu.add(0, 2, 2, FragmentMode.this.getString(R.string.menu_delete));
            }
        });
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "***onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // initView finds its views through the activity, so it runs here, after onCreateView has
        // produced the fragment's layout.
        initView();
    }
    
    private void initView() {
        tbState = (ToggleButton) activity.findViewById(R.id.mode_main_state);
        tbState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                SharedPreferences.Editor editor = pref.edit();
                Log.d(TAG, "OnCheckedChangeListener: isChecked=" + isChecked + ", enable.type="
                        + pref.getString("enable.type", null));
                if (isChecked) {
                    if ("mode".equals(pref.getString("enable.type", null)) && dao.hasSelectedMode()) {
                        listener.onFragmentClickListener(1, -1);
                    } else {
                        Toast.makeText(context, R.string.mode_validate_not_choose, Toast.LENGTH_SHORT).show();
                        // Calling setChecked(false) from inside this listener fires it again with
                        // isChecked false, so the off branch below also runs and clears every
                        // selection.
                        tbState.setChecked(false);
                        return;
                    }
                } else {
                    pref = activity.getSharedPreferences("app", Context.MODE_PRIVATE);
                    // Only a "mode" state is reset to "current" with its stored title removed; any
                    // other enable.type value is left as it is.
                    if ("mode".equals(pref.getString("enable.type", null))) {
                        editor.putString("enable.type", "current");
                        editor.remove("mode");
                        editor.commit();
                    }
                    // 更新数据库，所有都不选择
                    dao.updateState();
                    // Once the store is cleared, the list is reloaded from it, so every row's
                    // radio button is redrawn from the new states.
                    data = dao.select();
                    adapter.setData(data);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        ivAdd = (ImageView) activity.findViewById(R.id.mode_main_add_icon);
        ivDel = (ImageView) activity.findViewById(R.id.mode_main_del_icon);
        // 增加新情景模式
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null mode and a position of -1 put showTitleDialog into add mode.
                showTitleDialog(FragmentMode.this.getString(R.string.mode_add_title), null, -1);
            }
        });
        // 删除情景模式
        ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is reached only through the long-press context menu; this icon just
                // shows a hint.
                Toast.makeText(context, R.string.mode_hint_long_press, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onResume() {
        Log.i(TAG, "***onResume");
        super.onResume();
        // Runs on each resume, including the return from VolumeActivity, so the toggle and the
        // list are rebuilt from stored state.
        updateUI();
    }
    
    private void updateUI() {
        pref = activity.getSharedPreferences("app", Context.MODE_PRIVATE);
        // If this changes the toggle, its listener runs: true needs a selected mode in the DAO or
        // the toggle resets, and false clears the selection.
        tbState.setChecked("mode".equals(pref.getString("enable.type", null)));
        data = dao.select();
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        Log.i(TAG, "***onStart");
        super.onStart();
        // 设置ListView选择模式
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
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
     * Serves both rename and add: a non-null mode means rename, prefilled with its display title;
     * a null mode means add, where the positive button reads Next and leads on to VolumeActivity.
     */
    private void showTitleDialog(String title, final Mode mode, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater factory = LayoutInflater.from(activity);
        final View viewDia = factory.inflate(R.layout.tim_add_edit_title_dialog, null);
        builder.setTitle(title);// 设置标题
        builder.setView(viewDia);// 为AlertDialog.Builder类指定视图
        builder.setIcon(R.drawable.ic_notification);
        final EditText editText = (EditText) viewDia.findViewById(R.id.tim_add_edit_title_dialog);
        final boolean editing = mode != null;
        if (editing) {
            editText.setText(getTitle(mode.getTitle()));
            // The listener is null here; the button's real behaviour is attached after show(),
            // once getButton can return it.
            builder.setPositiveButton(R.string.btn_confirm, null);
        } else
            builder.setPositiveButton(R.string.btn_next, null);
        editText.setSelectAllOnFocus(true);
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.i(TAG, "cancel");
            }
        });
        final AlertDialog dialog = builder.create();
        // 设置输入法自动弹出
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        
        // 标题为空时单击确定按钮后不关闭窗口
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // getButton returns the button only after show() has built the dialog, hence this order;
        // with the button's View listener replaced, the dialog closes only through the explicit
        // dismiss() below.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                // Whitespace-only titles are rejected, but a non-empty title is used untrimmed.
                if ("".equals(text.trim())) {
                    Toast.makeText(context, R.string.mode_validate_no_title, Toast.LENGTH_SHORT).show();
                } else {
                    if (editing) {
                        // The text is compared with the display title, so confirming unchanged
                        // text touches neither the DAO nor the row.
                        if (!getTitle(mode.getTitle()).equals(text)) {
                            mode.setTitle(text);
                            dao.updateTitle(mode); // 数据库改变
                            adapter.updateView(position, mode); // UI改变
                            // The preferences keep the active mode's title, so renaming the picked
                            // mode while the toggle is on rewrites that entry.
                            if (tbState.isChecked() && mode.getState() == 1) {
                                savePref(mode);
                            }
                        }
                    } else {
                        // 增加模式
                        Intent intent = new Intent(context, VolumeActivity.class);
                        // No DAO row exists yet in add mode; the title travels in the intent and
                        // is read back from the result extras, where onActivityResult creates the
                        // Mode.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.setAction(Constants.RequestCode.ADD_VOLUME_FROM_MODE.toString());
                        intent.putExtra("title", text);
                        startActivityForResult(intent, Constants.RequestCode.ADD_VOLUME_FROM_MODE.toInt());
                    }
                    dialog.dismiss();
                }
            }
        });
    }
    
    /**
     * Marks modes as the active type and records the mode's display title, not its raw key; commit
     * writes synchronously.
     */
    protected void savePref(Mode mode) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("enable.type", "mode");
        editor.putString("mode", getTitle(mode.getTitle()));
        editor.commit(); // 更新到sharedPreferences
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.i(TAG, "onActivityResult");
        // 若从保存音量而来，更新UI
        if (requestCode == Constants.RequestCode.ADD_VOLUME_FROM_MODE.toInt()) {
            // Only RESULT_OK with a non-null intent adds anything; a cancelled add leaves no
            // trace, because nothing was stored before VolumeActivity ran.
            if (resultCode == Activity.RESULT_OK) {
                Log.i(TAG, "after adding, update volume");
                if (intent != null) {
                    Bundle bundle = intent.getExtras();
                    Volume volumeFromAdd = (Volume) bundle.getSerializable("volume");
                    String title = bundle.getString("title");
                    // The new Mode takes the title returned by VolumeActivity and is stored with
                    // the returned Volume; insertView then appends it to the list.
                    Mode mode = new Mode(title);
                    dao.insert(mode, volumeFromAdd);
                    adapter.insertView(mode);
                }
            }
        }
        // 若从编辑音量而来，更新UI
        else if (requestCode == Constants.RequestCode.EDIT_VOLUME_FROM_MODE.toInt()) {
            if (resultCode == Activity.RESULT_OK) {
                Log.i(TAG, "after editing");
                if (intent != null) {
                    Bundle bundle = intent.getExtras();
                    // The position that was sent with the row click comes back here and picks the
                    // list entry that the returned mode replaces.
                    int position = bundle.getInt("position");
                    Mode mode = (Mode) bundle.getSerializable("mode");
                    Volume volume = (Volume) bundle.getSerializable("volume");
                    // The mode refers to its volume by index, and the returned Volume supplies
                    // that index.
                    mode.setVolume(volume.getIdx());
                    adapter.updateView(position, mode);
                    // 如果该情景模式已经被选中，应用其音量
                    if (tbState.isChecked() && mode.getState() == 1) {
                        // Only a picked mode with the toggle on has its new volume applied at
                        // once.
                        activity.setVolume(mode.getVolume());
                    }
                }
            }
        }
    }
    
    // 长按菜单响应函数
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Context-menu selections reach every fragment of the activity, so a menu whose row is not
        // a direct child of this list is passed over by returning false.
        if (info.targetView.getParent() != listView) return false; // another list's menu
        int position = info.position; // 该view在listView中的位置
        // info.position is the adapter position, so it indexes the list directly.
        Mode mode = (Mode) adapter.getItem(position);
        Log.d(TAG, "position=" + position + ", " + mode);
        switch (item.getItemId()) {
            case 1: { // 修改标题
                updateTitle(position, mode);
                return true;
            }
            case 2: { // 删除一条Item
                showConfirmDialog(position, mode);
                return true;
            }
            default:
                return super.onContextItemSelected(item);
        }
    }
    
    /**
     * Nothing is removed until the positive button is pressed; the empty negative listener just
     * lets the dialog close.
     */
    protected void showConfirmDialog(final int position, final Mode mode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.common_title_alarm));
        // The message is formatted with the mode's display title.
        builder.setMessage(getString(R.string.mode_msg_delete, getTitle(mode.getTitle())));
        builder.setIcon(R.drawable.ic_notification);
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {}
        });
        builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteMode(position, mode);
            }
        });
        builder.create().show();
    }
    
    private void updateTitle(int position, Mode mode) {
        showTitleDialog(getString(R.string.mode_add_title), mode, position);
    }
    
    private void deleteMode(int position, Mode mode) {
        Log.i(TAG, "delete================");
        // Removes the mode from the DAO by idx, then from the adapter by object; if the removed
        // mode was the picked one while the toggle was on, switching the toggle off runs its
        // listener, which resets the preferences and clears all selections.
        dao.delete(mode.getIdx());
        adapter.deleteView(mode);
        if (mode.getState() == 1 && tbState.isChecked()) {
            tbState.setChecked(false);
        }
    }
    
    // 根据key(没有指定字段)得到其Value
    private String getTitle(String key) {
        // Display text for a stored title, looked up in prop with the "mode_list_title_" prefix
        // through PropertiesUtils.getValueOrKey; rows, dialogs and preferences all show titles
        // through this method.
        return PropertiesUtils.getValueOrKey(prop, "mode_list_title_", key);
    }
    
    // 可接受主Activity更新UI的请求
    public void update() {
        // Lets the host refresh this fragment; it requires onCreateView and onActivityCreated to
        // have run, because updateUI uses dao, adapter and tbState.
        Log.i(TAG, "update()");
        updateUI();
    }
    
    /**
     * <p>
     * Title: FragmentMode.java
     * </p>
     * <p>
     * Description: ListView Adapter
     * </p>
     */
    private class FragmentModeAdapter extends BaseAdapter {
        /**
         * Backing list; setData swaps the reference without notifying, so callers follow it with
         * notifyDataSetChanged.
         */
        private List<Mode> list = null;
        private Context context;
        private int resource;
        private LayoutInflater inflater;

        /**
         * List<Mode> list:绑定的数据列表
         * 
         * @param context 组件运行的容器
         * @param list 包含要绑定数据项的数据集合
         * @param resource 组件的布局定义
         * @param key 列表数据集合中为首选项指定数据项名称，类似于from
         * @param ids 为选项组件指定布局内引用的标识，类似to
         */
        public FragmentModeAdapter(Context context,
                List<Mode> list, int resource,
                String[] key, int[] ids) {
            this.context = context;
            this.resource = resource;
            this.list = list;
            // 初始化layout解析类
            inflater = LayoutInflater.from(context);
            initSelected();
            Log.d(TAG_ADAPTER, "list.size()=" + list.size());
        }

        public void initSelected() {
            Log.d(TAG_ADAPTER, "initSelected() end");
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, not mode idx values, so they shift when rows are removed.
            return position;
        }

        public List<Mode> getData() {
            return list;
        }
        
        public void setData(List<Mode> list) {
            this.list = list;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Log.d(TAG_ADAPTER, position + "  ==== getView ==== " + "convertView is null ? " + (convertView == null));
            final ViewHolder holder;
            // 如果缓存convertView为空，则需要创建View
            if (convertView == null) {
                // 根据自定义的Item布局加载布局
                convertView = inflater.inflate(resource, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.mode_main_list_item_title);
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.mode_main_list_item_state);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // parent 为 listView
            final ViewGroup parentView = parent;
            // A new click listener is attached on each bind, so a recycled row's button acts for
            // the position being bound now.
            holder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 当前是一个itemView布局下的唯一一个RadioButton，直接转换
                    RadioButton cb = (RadioButton) v;
                    Mode mode = (Mode) getItem(position);
                    // Unchecks every laid-out row's radio button tagged true, the clicked one
                    // included, before this one is checked again; rows off screen are redrawn from
                    // mode states when they are bound.
                    setRadioUnchecked(parentView, position);
                    cb.setChecked(true);
                    // The tag mirrors the checked state and is what setRadioUnchecked reads.
                    cb.setTag(true);
                    savePref(mode);
                    Log.d("getview", "enable.type=" + pref.getString("enable.type", null) + ", position=" + position + ", " + mode);
                    // Only a change of pick writes to the DAO; tapping the mode that is already
                    // picked skips the write but still reapplies its volume and the toggle.
                    if (1 != mode.getState()) {
                        // The database keeps one mode picked, so the list does the same.
                        for (Mode m : list) {
                            m.setState(0);
                        }
                        mode.setState(1);
                        dao.updateState(mode.getIdx());
                    }
                    activity.setVolume(mode.getVolume());
                    // 如果总开关未打开，则打开
                    if (!tbState.isChecked()) {
                        // Turning the toggle on fires its listener; savePref has already written
                        // "mode" and the DAO now holds a selected mode, so the check there passes
                        // and the host listener is told.
                        tbState.setChecked(true);
                    }
                }
            });
            // 为文本框赋值
            Mode mode = list.get(position);
            if (mode != null) {
                Log.d("getview", "position=" + position + ", " + mode);
                setHolder(holder, mode, mode.getState() == 1);
            }
            return convertView;
        }
        
        /**
         * Walks the visible child rows and relies on the row layout: the second child of each row
         * is a LinearLayout whose second child is the RadioButton. A negative position or an empty
         * parent does nothing, and the position only gates the walk.
         */
        private void setRadioUnchecked(ViewGroup parent, int selectedRadio) {
            if (selectedRadio >= 0 && parent != null && parent.getChildCount() >= 1) {
                int len = parent.getChildCount();
                for (int i = 0; i < len; i++) {
                    ViewGroup itemView = (ViewGroup) parent.getChildAt(i);
                    LinearLayout linearLayout = (LinearLayout) itemView.getChildAt(1);
                    RadioButton rb = (RadioButton) linearLayout.getChildAt(1);
                    if (rb.getTag() != null && (Boolean) rb.getTag()) {
                        rb.setChecked(false);
                        rb.setTag(false);
                    }
                }
            }
        }

        private int getKey(int location) {
            return list.get(location).getIdx();
        }
        
        private int getKey(int location, Mode mode) {
            return mode.getIdx();
        }
        
        // 根据idx得到列表中的Mode
        private Mode getMode(int location) {
            Mode mode = null;
            int len = list.size();
            for (int i = 0; i < len; i++) {
                if (location == list.get(i).getIdx()) {
                    mode = list.get(i);
                    break;
                }
            }
            return mode;
        }
        
        // 根据idx得到列表的索引
        private int getModeLocation(int location) {
            int result = -1;
            int len = list.size();
            for (int i = 0; i < len; i++) {
                if (location == list.get(i).getIdx()) {
                    result = i;
                    break;
                }
            }
            return result;
        }
        
        /**
         * 设置列表项的标题和选中状态
         * 
         * @param holder
         * @param mode
         * @param isChecked
         */
        private void setHolder(ViewHolder holder, Mode mode, boolean isChecked) {
            // Sets the checked state and a matching Boolean tag together, keeping them in step for
            // setRadioUnchecked.
            holder.title.setText(getTitle(mode.getTitle()));
            holder.radioButton.setChecked(isChecked);
            holder.radioButton.setTag(isChecked);
        }

        /**
         * 更新listView的view
         * 
         * @param position listView的position
         * 
         * @param mode
         * @see FragmentModeAdapter#getView(int, View, ViewGroup)
         */
        public void updateView(int position, Mode mode) {
            // ListView children are counted from the first visible row, so the child index is
            // position minus first visible; for example, position 7 with first visible 5 is child
            // 2.
            int visiblePosition = listView.getFirstVisiblePosition();
            Log.d(TAG_ADAPTER, "position=" + position + " visiblePosition=" + visiblePosition);
            View view = listView.getChildAt(position - visiblePosition);
            if (view == null) {
                // The row is not laid out (e.g. the screen was rebuilt meanwhile): bind a new one.
                view = getView(position, null, listView);
            }
            final ViewHolder holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.mode_main_list_item_title);
            holder.radioButton = (RadioButton) view.findViewById(R.id.mode_main_list_item_state);
            setHolder(holder, mode, mode.getState() == 1);
            // 替换list中原来的Mode
            list.remove(position);
            list.add(position, mode);
        }
        
        /**
         * Appending the mode and then resetting the adapter makes the ListView rebuild its rows
         * from the list, so the new mode shows last.
         */
        public void insertView(Mode mode) {
            list.add(mode);
            View view = inflater.inflate(resource, null);
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.mode_main_list_item_title);
            holder.radioButton = (RadioButton) view.findViewById(R.id.mode_main_list_item_state);
            setHolder(holder, mode, false);
            view.setTag(holder);
            listView.setAdapter(adapter);
        }

        /**
         * list.remove(Object) drops the first element equal to the mode and leaves the list
         * unchanged if none is equal.
         */
        public void deleteView(Mode mode) {
            list.remove(mode);
            // 重新设置adapter以刷新列表
            listView.setAdapter(adapter);
        }

    }

    /**
     * Per-row cache of the title and radio button, stored as the row view's tag so that recycled
     * rows skip findViewById.
     */
    private final class ViewHolder {
        private TextView title;
        private RadioButton radioButton;
    }
}
