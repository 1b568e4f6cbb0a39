/*
 * Stand-in for android.support.v13.app.FragmentPagerAdapter, which no package registry serves.
 * Written from its callers here: a PagerAdapter whose pages are android.app.Fragments kept in the
 * FragmentManager under the tag "android:switcher:<container id>:<item id>"; a page that leaves
 * is detached, not removed, and attached again when it comes back.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {

	private final FragmentManager fm;
	private FragmentTransaction transaction;
	private Fragment primary;

	public FragmentPagerAdapter(FragmentManager fm) {
		this.fm = fm;
	}

	public abstract Fragment getItem(int position);

	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (transaction == null) {
			transaction = fm.beginTransaction();
		}
		// A container without an id still gets a tag and pages here (its id is View.NO_ID, -1),
		// unlike the support library's adapter, which throws IllegalStateException from
		// startUpdate for such a ViewPager.
		String tag = "android:switcher:" + container.getId() + ":" + getItemId(position);
		Fragment fragment = fm.findFragmentByTag(tag);
		if (fragment != null) {
			transaction.attach(fragment);
		} else {
			fragment = getItem(position);
			transaction.add(container.getId(), fragment, tag);
		}
		if (fragment != primary) {
			setVisible(fragment, false);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (transaction == null) {
			transaction = fm.beginTransaction();
		}
		transaction.detach((Fragment) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != primary) {
			if (primary != null) {
				setVisible(primary, false);
			}
			if (fragment != null) {
				setVisible(fragment, true);
			}
			primary = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			transaction.commitAllowingStateLoss();
			transaction = null;
			fm.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	private static void setVisible(Fragment fragment, boolean visible) {
		fragment.setMenuVisibility(visible);
		fragment.setUserVisibleHint(visible);
	}
}
