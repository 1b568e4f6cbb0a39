package com.talvito.vhk.listener;

public interface FragmentListener {

	/**
	 * lvの選択項目イベントリスナー
	 * @param position 選択したlvのposition
	 * @param index インデックス
	 */
	public void onFragmentClickListener(int position, int index);

	/* ************************************************
	 * static final int
	 ************************************************ */
	public static final int UPDATE_TB = 2001;

}
