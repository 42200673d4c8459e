/*
 * Help walkthrough shown as seven pages in a ViewPager, each a PlaceholderFragment with an image,
 * a title and a text read from resources. The next handler moves one page on with animation and
 * finishes the activity on the last page, index 6; the ignore handler finishes at once. Each
 * fragment keeps its three values in fields set by its constructor and carries them through
 * recreation in the saved instance state.
 */
package com.meldato;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class HelpActivity extends Activity {

	/**
	 * The {@link android.support.v4.view.PagerAdapter} that will provide
	 * fragments for each of the help pages.
	 */
	SectionsPagerAdapter mSectionsPagerAdapter;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);


		// Create the adapter that will return a fragment for each help page.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager(), this);

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);

	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.help, menu);
		// Returning true shows the menu.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without doing anything.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		private Activity mActivity;
		/**
		 * The activity is kept for reading string resources in getItem.
		 */
		public SectionsPagerAdapter(FragmentManager fm, Activity a) {
			super(fm);
			mActivity = a;
		}

		/**
		 * Positions 0 to 6 map to the pages and any other position returns null; the pager asks
		 * only for positions below getCount.
		 */
		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			// Return a PlaceholderFragment (defined as a static inner class
			// below).
			if (position == 0)
				return PlaceholderFragment.newInstance(R.drawable.add_account_step1, mActivity.getResources().getString(R.string.help_add_account_title), mActivity.getResources().getString(R.string.help_add_account_step1));
			if (position == 1)
				return PlaceholderFragment.newInstance(R.drawable.add_account_step2, mActivity.getResources().getString(R.string.help_add_account_title), mActivity.getResources().getString(R.string.help_add_account_step2));
			if (position == 2)
				return PlaceholderFragment.newInstance(R.drawable.add_account_step3, mActivity.getResources().getString(R.string.help_add_account_title), mActivity.getResources().getString(R.string.help_add_account_step3));
			if (position == 3)
				return PlaceholderFragment.newInstance(R.drawable.sync_item_step1, mActivity.getResources().getString(R.string.help_sync_item_title), mActivity.getResources().getString(R.string.help_sync_item_step1));
			if (position == 4)
				return PlaceholderFragment.newInstance(R.drawable.sync_item_step2, mActivity.getResources().getString(R.string.help_sync_item_title), mActivity.getResources().getString(R.string.help_sync_item_step2));
			if (position == 5)
				return PlaceholderFragment.newInstance(R.drawable.sync_root_step1, mActivity.getResources().getString(R.string.help_sync_root_title), mActivity.getResources().getString(R.string.help_sync_root_step1));
			if (position == 6)
				return PlaceholderFragment.newInstance(R.drawable.advance_step1, mActivity.getResources().getString(R.string.help_advance_title), mActivity.getResources().getString(R.string.help_advance_step1));
			return null;
		}

		@Override
		public int getCount() {
			// Must match the seven branches of getItem and the last index checked in onClickNext.
			return 7;
		}

		/**
		 * Only positions 0 to 2 have titles and the rest return null; getString here is the
		 * enclosing activity's.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			switch (position) {
			case 0:
				return getString(R.string.title_section1).toUpperCase(l);
			case 1:
				return getString(R.string.title_section2).toUpperCase(l);
			case 2:
				return getString(R.string.title_section3).toUpperCase(l);
			}
			return null;
		}
	}

	public void onClickNext(View v) {
		// 6 is the last page, getCount minus one; changing the page count means changing both.
		if (mViewPager.getCurrentItem() == 6) {
			finish();
		}
		else
			mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1, true);
	}
	
	public void onClickIgnore(View v) {
		finish();
	}
	
	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		private static final String ARG_SECTION_NUMBER = "section_number";
		private int drawable;
		private String title;
		private String content;

		/**
		 * The system uses this no-argument constructor when it recreates the fragment; the fields
		 * then come only from the bundle read in onCreate.
		 */
		public PlaceholderFragment() {
			
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// On recreation the three values come back from the bundle, with "title" and "text" as
			// fallbacks for a missing key; on first creation they stay as the constructor set
			// them.
			if (savedInstanceState != null) {
				drawable = savedInstanceState.getInt("drawable");
				this.title = savedInstanceState.getString("title", "title");
				this.content = savedInstanceState.getString("text", "text");
			}

		}
		
		@Override
		public void onSaveInstanceState(Bundle out) {
			// Keys must match those read in onCreate; the content is stored under "text".
			out.putInt("drawable", drawable);
			out.putString("title", title);
			out.putString("text", content);
		}

		/**
		 * Returns a new instance of this fragment showing the given image, title and text.
		 */
		public static PlaceholderFragment newInstance(int drawable,
				String title, String content) {
			return new PlaceholderFragment(drawable, title, content);
		}

		/**
		 * A constructor with arguments is flagged for fragments because recreation skips it; here
		 * the values survive only through onSaveInstanceState.
		 */
		@SuppressLint("ValidFragment")
		public PlaceholderFragment(int drawable, String title, String content) {
			this.drawable = drawable;
			this.title = title;
			this.content = content;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_help,
					container, false);
			// In this layout the image view has the id conflict; each view is null-checked, so a
			// layout without one still shows the rest.
			ImageView iv = (ImageView) rootView.findViewById(R.id.conflict);
			if (iv != null)
				iv.setImageResource(drawable);
			TextView tv = (TextView) rootView.findViewById(R.id.textView1);
			if (tv != null)
				tv.setText(title);
			TextView tv1 = (TextView) rootView.findViewById(R.id.textView2);
			if (tv1 != null)
				tv1.setText(content);
			return rootView;
		}
	}
}
