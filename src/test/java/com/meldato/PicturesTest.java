/*
 * Exercises the picture viewer, the thumbnail retriever thread, the explorer list adapter and item
 * sorting against a TestStorage account. Its container holds a.jpg (400x300), notes.txt and
 * photos/x.jpg, and its local folder holds a 200x150 copy of photos/x.jpg. Downloads are expected
 * in an "acc" folder of the external cache, with thumbnails named "small_" plus the file name
 * beside the file's relative path. Each test builds fresh storage, and tearDown stops its server.
 */
package com.meldato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private TestStorage st;
	private Context context;
	/**
	 * Where downloaded pictures and thumbnails are expected to appear.
	 */
	private File cache;
	/**
	 * Kept so that a test can pause, stop and destroy the viewer it opened.
	 */
	private ActivityController<PictureActivity> viewer;

	@Before
	public void setUp() throws IOException {
		st = new TestStorage(tmp.getRoot());
		context = RuntimeEnvironment.getApplication();
		cache = new File(context.getExternalCacheDir(), "acc");
		TestStorage.picture(new File(st.container, "a.jpg"), 400, 300);
		TestStorage.file(new File(st.container, "notes.txt"), "notes");
		TestStorage.picture(new File(st.container, "photos/x.jpg"), 400, 300);
		// A smaller local copy: a shown width of 200 tells it apart from the 400-wide remote
		// picture.
		TestStorage.picture(new File(st.local, "photos/x.jpg"), 200, 150);
	}

	@After
	public void tearDown() {
		st.server.stop();
	}

	/**
	 * Opens PictureActivity on the given paths with the test account at position 0, through the
	 * PATHS, ACCESS and POSITION extras.
	 */
	private PictureActivity openViewer(String... paths) {
		Intent i = new Intent(context, PictureActivity.class);
		i.putExtra("PATHS", new ArrayList<String>(Arrays.asList(paths)));
		i.putExtra("ACCESS", st.acc);
		i.putExtra("POSITION", 0);
		viewer = Robolectric.buildActivity(PictureActivity.class, i).setup();
		return viewer.get();
	}

	private static int shownWidth(ViewPager pager, String path) {
		// Each page is found by its path tag; a page without a drawable yet counts as width 0.
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) pager.findViewWithTag(path)).getDrawable();
		return shown == null ? 0 : shown.getBitmap().getWidth();
	}

	@Test
	public void viewerShowsThumbnailThenFullPicture() throws Exception {
		TestStorage.picture(new File(cache, "photos/small_x.jpg"), 40, 30);
		PictureActivity a = openViewer("a.jpg", "notes.txt", "photos/x.jpg");
		final ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// Three paths give two pages, so notes.txt is left out of the viewer.
		assertEquals(2, pager.getAdapter().getCount());
		// The retriever downloads the 1920x1920 version of a.jpg into the cache.
		TestStorage.waitFor(() -> shownWidth(pager, "a.jpg") == 400);
		// The download is kept in the cache under the object's own path.
		assertEquals(400, BitmapFactory.decodeFile(new File(cache, "a.jpg").getPath()).getWidth());
		// photos/x.jpg has a local copy and is not downloaded into the cache.
		assertFalse(new File(cache, "photos/x.jpg").exists());

		pager.setCurrentItem(1);
		// The cached 40x30 thumbnail is shown as soon as the page changes.
		assertEquals(40, shownWidth(pager, "photos/x.jpg"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Within half a second, the 200-wide local file replaces it.
		assertEquals(200, shownWidth(pager, "photos/x.jpg"));
	}

	@Test
	public void thumbnailsAreFetchedOnlyWhenMissingAndPreviewsOn() throws Exception {
		final List<String> updated = new ArrayList<String>();
		PicsRetrieverThread t = new PicsRetrieverThread(st.acc, null, new Updatable() {
			@Override
			public void update(String path) {
				// Paths are recorded in the order the callback reports them.
				updated.add(path);
			}
		}, context, 3);
		for (String path : new String[] { "a.jpg", "notes.txt", "photos/x.jpg" })
			t.addItem(new ItemExplorer(path, path, path, false, 0, st.acc));
		// With previews off, the run must fetch nothing.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_preview_pics", false).commit();
		t.start();
		// start runs the work on mThread, which is joined so the results are final; the same
		// object is started a second time below.
		t.mThread.join();
		assertTrue(updated.isEmpty());

		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_preview_pics", true).commit();
		t.start();
		t.mThread.join();
		// Only a.jpg is reported: notes.txt is not a picture, and photos/x.jpg is not fetched
		// either, as the next two assertions confirm.
		assertEquals(Arrays.asList("a.jpg"), updated);
		// The thumbnail lands in the cache root as small_a.jpg, 128 pixels wide.
		assertEquals(128, BitmapFactory.decodeFile(new File(cache, "small_a.jpg").getPath()).getWidth());
		assertFalse(new File(cache, "photos/small_x.jpg").exists());
	}

	@Test
	public void slideshowMovesOnLoopsAndStops() {
		// Three entries of one local picture, so every step has a page to move to.
		PictureActivity a = openViewer("photos/x.jpg", "photos/x.jpg", "photos/x.jpg");
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
		shadowOf(a).clickMenuItem(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// After menu item 1, the pager reaches page 1 by 10 s and page 2 by 30 s.
		assertEquals(1, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		// Without looping, it stays at the last page, 2.
		assertEquals(2, pager.getCurrentItem());

		shadowOf(a).clickMenuItem(7);
		// Menu item 7 stores LOOP_SLIDESHOW as true.
		assertTrue(prefs.getBoolean("LOOP_SLIDESHOW", false));
		shadowOf(a).clickMenuItem(3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		// With looping on, the pager is back at page 0 after a minute.
		assertEquals(0, pager.getCurrentItem());
		shadowOf(a).clickMenuItem(8);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		// After menu item 8, the pager stays put for ten minutes.
		assertEquals(0, pager.getCurrentItem());

		// Confirming an empty delay restarts nothing: the pager is still at 0 ten minutes later.
		customDelay(a, "");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		assertEquals(0, pager.getCurrentItem());
		customDelay(a, "45");
		// The delay is stored in milliseconds: 45 × 1000 = 45000.
		assertEquals(45000, prefs.getLong("SLIDESHOW_DELAY", 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
		// The next page arrives after exactly that delay.
		assertEquals(1, pager.getCurrentItem());

		// Closing the viewer drops the pending step.
		viewer.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
		// Another full delay passes and the pager is still at page 1, so no step ran.
		assertEquals(1, pager.getCurrentItem());
	}

	private static void customDelay(PictureActivity a, String seconds) {
		// Menu item 6 opens the delay dialog, whose content view is the input field.
		shadowOf(a).clickMenuItem(6);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(seconds);
		// The positive button applies the typed value; idling then runs anything it posted.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void actionBarHidesAfterThreeSecondsAndTapShowsIt() {
		PictureActivity a = openViewer("photos/x.jpg");
		assertTrue(a.getActionBar().isShowing());
		// Three seconds without a touch hide the bar.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(a.getActionBar().isShowing());
		// A full down and up tap at (10, 10) brings it back.
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		// The bar slides in over a short animation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(a.getActionBar().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		// It hides again 3 s after the tap: 500 + 2500 ms.
		assertFalse(a.getActionBar().isShowing());
	}

	@Test
	public void explorerRowsShowNameSyncConflictAndThumbnailOrIcon() throws Exception {
		// Cached full copy of dir/a.jpg, from which a 128-wide thumbnail is expected.
		TestStorage.picture(new File(cache, "dir/a.jpg"), 400, 300);
		// Only a local copy of b.png; a 300x400 portrait scales by 128/400 = 0.32 to 96x128.
		TestStorage.picture(new File(st.local, "b.png"), 300, 400);
		List<ItemExplorer> items = new ArrayList<ItemExplorer>();
		String[] paths = { "dir/a.jpg", "b.png", "s.mp3", "v.mp4", "music/", "notes.txt", ".." };
		for (String path : paths)
			items.add(new ItemExplorer(path, path, path, path.equals("s.mp3"), path.equals("b.png") ? 1 : 0, st.acc));
		ExplorerListAdapter adapter = new ExplorerListAdapter(context, R.layout.explorer_row, items, st.acc);
		View[] rows = new View[paths.length];
		for (int i = 0; i < paths.length; i++) {
			// Each row is built without a recycled view or a parent.
			rows[i] = adapter.getView(i, null, null);
			assertEquals(paths[i], ((TextView) rows[i].findViewById(R.id.TextView01)).getText().toString());
			assertEquals(i == 2 ? "sync" : "", ((TextView) rows[i].findViewById(R.id.TextView02)).getText().toString());
			assertEquals(i == 1 ? View.VISIBLE : View.GONE, rows[i].findViewById(R.id.conflict).getVisibility());
		}
		rows[1].findViewById(R.id.conflict).performClick();
		// Tapping the conflict marker shows the conflict toast.
		assertEquals(context.getString(R.string.conflict_detected), ShadowToast.getTextOfLatestToast());

		// Building the rows wrote the thumbnails: "small_" prefix, same relative folder, PNG kept
		// for b.png.
		assertEquals(128, BitmapFactory.decodeFile(new File(cache, "dir/small_a.jpg").getPath()).getWidth());
		assertEquals(96, BitmapFactory.decodeFile(new File(cache, "small_b.png").getPath()).getWidth());
		assertEquals(128, ((BitmapDrawable) ((ImageView) rows[0].findViewById(R.id.fd_Icon1)).getDrawable()).getBitmap().getWidth());
		assertEquals(96, ((BitmapDrawable) ((ImageView) rows[1].findViewById(R.id.fd_Icon1)).getDrawable()).getBitmap().getWidth());
		// Rows 2 to 6 use icons: music for s.mp3, video for v.mp4, folder for "music/", generic
		// file for notes.txt and folder again for "..".
		int[] icons = { R.drawable.music, R.drawable.video, R.drawable.diretory_icon, R.drawable.file_icon, R.drawable.diretory_icon };
		for (int i = 0; i < icons.length; i++)
			assertEquals(icons[i], shadowOf(((ImageView) rows[i + 2].findViewById(R.id.fd_Icon1)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void itemsSortAsTheirCompareToSays() {
		List<ItemExplorer> items = new ArrayList<ItemExplorer>();
		for (String name : new String[] { "b.txt", "Zeta/", "A.txt", "..", "alpha/" })
			items.add(new ItemExplorer(name, name, name, false, 0, null));
		// Expected order: ".." first, then folders, then files, each group ignoring case, so
		// "alpha/" comes before "Zeta/".
		Collections.sort(items);
		List<String> names = new ArrayList<String>();
		for (ItemExplorer i : items)
			names.add(i.getName());
		assertEquals(Arrays.asList("..", "alpha/", "Zeta/", "A.txt", "b.txt"), names);

		final boolean[] clicked = { false };
		List<ItemAccount> accounts = new ArrayList<ItemAccount>();
		for (String name : new String[] { "beta", "Alpha", "gamma" })
			accounts.add(new ItemAccount(name, null, 0, ItemAccount.TYPE_ACCESS));
		// The listener is set on "beta" before sorting; afterwards beta sits at index 1, and
		// onClick there must reach it.
		accounts.get(0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicked[0] = true;
			}
		});
		Collections.sort(accounts);
		// Accounts sort by name ignoring case: Alpha, beta, gamma.
		assertEquals("Alpha", accounts.get(0).getName());
		assertEquals("gamma", accounts.get(2).getName());
		accounts.get(1).onClick();
		assertTrue(clicked[0]);
	}
}
