/*
 * Drives HelpActivity's pager and SettingsActivity under Robolectric. Next must step through seven
 * help pages, each with its expected picture, title and text, and finish the activity after the
 * last one. Ignore must finish from any page. Tapping the first settings row must turn the
 * preview-pictures switch off and store false. shownPage picks the page actually on screen,
 * because the pager also keeps its neighbours as children.
 */
package com.meldato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HelpAndSettingsTest {

	/**
	 * One row per help page, in order: drawable id, title string id, body string id. Column 0 is
	 * compared with the resource the ImageView's drawable was created from.
	 */
	private static final int[][] PAGES = {
			{ R.drawable.add_account_step1, R.string.help_add_account_title, R.string.help_add_account_step1 },
			{ R.drawable.add_account_step2, R.string.help_add_account_title, R.string.help_add_account_step2 },
			{ R.drawable.add_account_step3, R.string.help_add_account_title, R.string.help_add_account_step3 },
			{ R.drawable.sync_item_step1, R.string.help_sync_item_title, R.string.help_sync_item_step1 },
			{ R.drawable.sync_item_step2, R.string.help_sync_item_title, R.string.help_sync_item_step2 },
			{ R.drawable.sync_root_step1, R.string.help_sync_root_title, R.string.help_sync_root_step1 },
			{ R.drawable.advance_step1, R.string.help_advance_title, R.string.help_advance_step1 } };

	@Test
	public void nextWalksThroughTheSevenPagesThenCloses() {
		HelpActivity a = Robolectric.setupActivity(HelpActivity.class);
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		for (int i = 0; i < PAGES.length; i++) {
			// The index is checked before every click, so each click must move exactly one page.
			assertEquals(i, pager.getCurrentItem());
			View page = shownPage(pager);
			assertEquals(PAGES[i][0], shadowOf(((ImageView) page.findViewById(R.id.conflict)).getDrawable()).getCreatedFromResId());
			assertEquals(a.getString(PAGES[i][1]), ((TextView) page.findViewById(R.id.textView1)).getText().toString());
			assertEquals(a.getString(PAGES[i][2]), ((TextView) page.findViewById(R.id.textView2)).getText().toString());
			// Not finishing yet, even on the last page before its Next click.
			assertFalse(a.isFinishing());
			a.findViewById(R.id.next).performClick();
		}
		// The seventh click, made on the last page, finishes the activity instead of moving on.
		assertTrue(a.isFinishing());
	}

	@Test
	public void ignoreClosesFromAnyPage() {
		HelpActivity a = Robolectric.setupActivity(HelpActivity.class);
		// One Next first, so that Ignore is tried from a page other than the first.
		a.findViewById(R.id.next).performClick();
		a.findViewById(R.id.ignore).performClick();
		assertTrue(a.isFinishing());
	}

	/** The page the pager has scrolled to. */
	static View shownPage(ViewPager pager) {
		// The host draws no frames: one animation frame after the smooth scroll ends, then one more
		// to settle the pager.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll();
		pager.computeScroll();
		// The page on screen is the child whose left edge equals the pager's current scroll
		// offset.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				return pager.getChildAt(i);
		}
		throw new AssertionError("no page at " + pager.getScrollX());
	}

	@Test
	public void settingsSwitchStoresPreviewPictures() {
		SettingsActivity a = Robolectric.setupActivity(SettingsActivity.class);
		SwitchPreference preview = (SwitchPreference) a.findPreference("pref_preview_pics");
		assertNotNull(preview);
		// In fresh preferences the switch starts checked.
		assertTrue(preview.isChecked());
		// Clicking list row 0 must toggle this switch, so it has to be the first row.
		a.getListView().performItemClick(null, 0, 0);
		assertFalse(preview.isChecked());
		// getBoolean is given a default of true, so this passes only if false was actually
		// written.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("pref_preview_pics", true));
	}
}
