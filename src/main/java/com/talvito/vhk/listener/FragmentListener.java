package com.talvito.vhk.listener;

public interface FragmentListener {

	/**
	 * lvの選択項目イベントリスナー
	 * @param position 選択したlvのposition
	 * @param flag UPDATE_TB、または -1
	 */
	public void onFragmentClickListener(int position, int flag);

	/* ************************************************
	 * static final int
	 ************************************************ */
	public static final int UPDATE_TB = 2001;

}
