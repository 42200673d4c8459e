package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's v13 FragmentPagerAdapter, which no registry here serves.
 * Each page is the framework Fragment that getItem returns for it, added to the pager and kept in
 * the FragmentManager under a tag made of the pager's id and the position; a page that leaves the
 * pager is detached, and attached again when it comes back.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {

	private final FragmentManager mFragmentManager;
	private FragmentTransaction mTransaction;

	public FragmentPagerAdapter(FragmentManager fm) {
		mFragmentManager = fm;
	}

	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (mTransaction == null)
			mTransaction = mFragmentManager.beginTransaction();
		// The tag here is "pager:" with the pager id and the position, unlike the support library,
		// which uses "android:switcher:" with the id and getItemId(position), a method this stub
		// lacks.
		String tag = "pager:" + container.getId() + ":" + position;
		Fragment fragment = mFragmentManager.findFragmentByTag(tag);
		if (fragment != null) {
			mTransaction.attach(fragment);
		} else {
			fragment = getItem(position);
			mTransaction.add(container.getId(), fragment, tag);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (mTransaction == null)
			mTransaction = mFragmentManager.beginTransaction();
		mTransaction.detach((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mTransaction != null) {
			mTransaction.commitNowAllowingStateLoss();
			mTransaction = null;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
