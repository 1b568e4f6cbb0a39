/*
 * Supplies the three main tab fragments to a ViewPager and lets outside code refresh a tab that
 * already exists. As each page is instantiated, the adapter records the tag that
 * FragmentPagerAdapter gives that fragment. update later uses the recorded tag to find the live
 * fragment through the FragmentManager and calls that fragment's own update method.
 */
package com.talvito.vhk.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.talvito.util.Log;
import com.talvito.vhk.activity.BaseFragment;
import com.talvito.vhk.activity.FragmentMain;
import com.talvito.vhk.activity.FragmentMode;
import com.talvito.vhk.activity.FragmentTim;

import java.util.ArrayList;
import java.util.List;

public class TabFragmentPagerAdapter extends FragmentPagerAdapter {  
    
	private static final String TAG = "TabFragmentPagerAdapter";

	private static final int TAB0 = 0;
    private static final int TAB1 = 1;
    private static final int TAB2 = 2;
    private static final int TAB_COUNT = 3;
    
    private FragmentManager fm;
    //记录ViewPager下的Fragement的TAG，以便于调用相应的Fragement来更新界面
    private List<String> lstTag;
 
    public TabFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fm = fm;
        lstTag = new ArrayList<String>();
    }
 
	@Override
	public Fragment getItem(int position) {
		Log.i(TAG, "getItem");
		
		BaseFragment fragment = null;
		switch (position) {
		case TAB0:
			fragment = new FragmentMain();
			break;
		case TAB1:
			 fragment = new FragmentTim();
			break;
		case TAB2:
			fragment = new FragmentMode();
			break;
		}
		return fragment;
	}
	
	@Override
	public int getCount() {
	    return TAB_COUNT;
	}
	
	//重写FragmentPagerAdapter中的instantiateItem()方法，我们可以从ViewPager中获取TAG后，得到想要更新的Fragement
    @Override
	public Object instantiateItem(ViewGroup container, int position) {
    	Log.i(TAG, "instantiateItem");
    	
    	// getItemId returns the position by default, so for tab 1 in a container with id V the tag
    	// is "android:switcher:V:1". Each call appends, so a list index matches its tab only when
    	// pages are first instantiated in tab order.
    	lstTag.add(makeFragmentName(container.getId(), getItemId(position)));
        return super.instantiateItem(container, position);
    }
    
    //此方法为FragmentPagerAdapter中的原方法，为了获取其中的Fragement在ViewPager中记录的Tag，所以复制过来，以便调用
    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }
    
    /**
     * 特定界面更新（每次翻到的界面都会更新）
     * @param item 
     */
    public void update(int item, int flag) {
    	// item is both the list index and the tab number; a tab not yet instantiated has no tag,
    	// so nothing happens.
    	if (item < lstTag.size()) {
        	//只有翻到过的界面，才能调用下面的方法来获取Fragment
        	Fragment fragment = fm.findFragmentByTag(lstTag.get(item));
        	Log.i(TAG, "update(" + item + ", " + flag + "), fragment=" + (fragment != null));
        	// findFragmentByTag gives null when no fragment with that tag is in the manager, and
        	// then the refresh is skipped.
        	if (fragment != null) {
        		switch (item) {
        		case TAB0:
					((FragmentMain) fragment).update();
        			break;
        		case TAB1:
					((FragmentTim) fragment).update(flag);
        			break;
        		case TAB2:
					((FragmentMode) fragment).update();
        			break;
        		}
        	}
		}
    }
}
