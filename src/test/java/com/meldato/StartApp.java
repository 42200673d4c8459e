/*
 * Prints the running application's class, then sets up HelpActivity through create, start, resume
 * and visible, and prints both texts of the page its pager shows.
 */
package com.meldato;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start example, not part of the default test run: the application from the manifest
 * starts under Robolectric, the help walkthrough opens, and the page shown is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		System.out.println("Started " + RuntimeEnvironment.getApplication().getClass().getName());
		HelpActivity a = Robolectric.setupActivity(HelpActivity.class);
		// shownPage is the helper from HelpAndSettingsTest, reused so that this and that test
		// agree on which page counts as shown.
		View page = HelpAndSettingsTest.shownPage((ViewPager) a.findViewById(R.id.pager));
		// Both views are looked up inside the shown page, not the activity, because the pager may
		// hold other pages with the same ids.
		System.out.println(((TextView) page.findViewById(R.id.textView1)).getText());
		System.out.println(((TextView) page.findViewById(R.id.textView2)).getText());
	}
}
