package com.talvito.vhk.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

/**
 * Base of the three tab pages: activity is the hosting MainActivity and context its context, both
 * set on attach.
 */
public class BaseFragment extends Fragment {

	protected MainActivity activity;
	protected Context context;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MainActivity) activity;
		this.context = activity;
	}
}
