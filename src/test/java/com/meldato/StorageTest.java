/*
 * Runs the app's storage clients against a StorageServer over temporary folders: setUp writes a
 * small tree into the served container, and each test drives OpenstackConnector, the
 * DownloadDialog, FileDownloadService, FileActionService or FileCopyEngine, then checks files on
 * both sides. Background work is awaited with TestStorage.waitFor, which also runs the main
 * looper, and tearDown stops the server each setUp starts.
 */
package com.meldato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hubic.Access;
import hubic.OpenstackConnector;
import service.FileActionService;
import service.TestHubicService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private TestStorage st;

	@Before
	public void setUp() throws IOException {
		st = new TestStorage(tmp.getRoot());
		// The shared tree holds a 40x30 picture at the container root, a text file under music
		// with a space in its name, a 400x300 picture in photos and a 20x20 one in photos/sub.
		TestStorage.picture(new File(st.container, "a.jpg"), 40, 30);
		TestStorage.file(new File(st.container, "music/song one.mp3"), "la la la");
		TestStorage.picture(new File(st.container, "photos/x.jpg"), 400, 300);
		TestStorage.picture(new File(st.container, "photos/sub/y.jpg"), 20, 20);
	}

	@After
	public void tearDown() {
		st.server.stop();
	}

	private OpenstackConnector connector(Access acc) {
		OpenstackConnector osc = new OpenstackConnector(acc);
		// The root names the served/default folder that TestStorage makes and setUp fills.
		osc.setRoot("default");
		return osc;
	}

	@Test
	public void rootFolderCheckListsDirectChildren() throws IOException {
		Activity a = Robolectric.setupActivity(Activity.class);
		TestHubicService t = new TestHubicService(a, st.acc);
		// Building TestHubicService must already have made unittestfolder in the account's local
		// storage.
		assertTrue(new File(st.local, "unittestfolder").isDirectory());
		// Listings give direct children only, sorted, with folders ending in '/' and names kept as
		// full paths from the container, as photos/sub/ shows.
		assertEquals(Arrays.asList("a.jpg", "music/", "photos/"), connector(st.acc).listFolder("/"));
		assertEquals(Arrays.asList("photos/sub/", "photos/x.jpg"), connector(st.acc).listFolder("photos/"));
		assertTrue(t.testRootFolder());
	}

	@Test
	public void wrongTokenIsRefused() {
		// Same account, URL and local storage, but the token "nope", which the server answers with
		// 401.
		Access wrong = new Access("acc", st.acc.getLocalStorage(), st.acc.getStorageUrl(), "nope");
		try {
			connector(wrong).listFolder("/");
			fail();
		} catch (IOException expected) {
		}
		File dest = new File(st.local, "a.jpg");
		// A refused download reports false and leaves no file, not even an empty one.
		assertFalse(connector(wrong).DownloadFile("a.jpg", dest.getPath(), "", ""));
		assertFalse(dest.exists());
	}

	@Test
	public void downloadReportsToTheDialogUntilCancel() throws IOException {
		Activity a = Robolectric.setupActivity(Activity.class);
		DownloadDialog d = new DownloadDialog();
		Bundle args = new Bundle();
		args.putString(DownloadDialog.PATH, "photos/x.jpg");
		d.setArguments(args);
		d.show(a.getFragmentManager(), "download");
		// Runs queued main-thread work so the dialog exists before its path view is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("photos/x.jpg", ((TextView) d.getDialog().findViewById(R.id.path)).getText().toString());

		OpenstackConnector osc = connector(st.acc);
		osc.setProgressListener(d);
		File dest = new File(st.local, "photos/x.jpg");
		assertTrue(osc.DownloadFile("photos/x.jpg", dest.getPath(), "", ""));
		shadowOf(Looper.getMainLooper()).idle();
		byte[] expected = Files.readAllBytes(new File(st.container, "photos/x.jpg").toPath());
		assertArrayEquals(expected, Files.readAllBytes(dest.toPath()));
		ProgressBar progress = (ProgressBar) d.getDialog().findViewById(R.id.progress);
		// Maximum and reached progress both equal the file's byte count, so the dialog saw the
		// whole file in bytes.
		assertEquals(expected.length, progress.getMax());
		assertEquals(expected.length, progress.getProgress());

		((AlertDialog) d.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the positive button, the same connector, still reporting to the dialog, refuses
		// the next download and writes nothing.
		File second = new File(st.local, "again.jpg");
		assertFalse(osc.DownloadFile("photos/x.jpg", second.getPath(), "", ""));
		assertFalse(second.exists());
	}

	@Test
	public void downloadServiceFetchesEachItemOnce() throws Exception {
		FileDownloadService s = Robolectric.setupService(FileDownloadService.class);
		final int[] updates = { 0 };
		s.setListener(new FileDownloadService.DownloadServiceListener() {
			@Override
			public void update() {
				updates[0]++;
			}
		});
		ArrayList<ItemExplorer> items = new ArrayList<ItemExplorer>();
		// missing.jpg is not on the server, so one of the three downloads must fail.
		for (String path : new String[] { "photos/x.jpg", "missing.jpg", "music/song one.mp3" })
			items.add(new ItemExplorer(path, path, path, false, 0, st.acc));
		s.download(items);
		// An empty list given while the first is held does not replace it, as the assertSame
		// shows.
		s.download(new ArrayList<ItemExplorer>());
		assertSame(items, s.getItems());
		// One update per item, the failed one included.
		TestStorage.waitFor(() -> updates[0] == 3);
		assertEquals("la la la", new String(Files.readAllBytes(new File(st.local, "music/song one.mp3").toPath()), "UTF-8"));
		assertTrue(new File(st.local, "photos/x.jpg").isFile());
		assertFalse(new File(st.local, "missing.jpg").exists());
		// getSync marks the two fetched items true and the missing one false.
		assertEquals(Arrays.asList(true, false, true), Arrays.asList(items.get(0).getSync(), items.get(1).getSync(), items.get(2).getSync()));
	}

	@Test
	public void copyServiceCopiesFilesAndFolders() throws Exception {
		FileActionService s = Robolectric.setupService(FileActionService.class);
		// A folder is copied with all its content and keeps its name under backup.
		s.setFilesToCopy(Arrays.asList("a.jpg", "photos/"), "backup", st.acc);
		File backup = new File(st.container, "backup");
		// photos/x.jpg is the last copy: the listing puts photos/sub/ and its file before it.
		TestStorage.waitFor(() -> new File(backup, "photos/x.jpg").isFile());
		assertTrue(new File(backup, "a.jpg").isFile());
		assertTrue(new File(backup, "photos/sub/y.jpg").isFile());
		// photos/x.jpg lands in backup/photos, not flattened into backup.
		assertFalse(new File(backup, "x.jpg").exists());
	}

	@Test
	public void copyEngineReportsProgressAndFatalError() throws Exception {
		final List<String> events = new ArrayList<String>();
		FileCopyEngine engine = new FileCopyEngine();
		engine.setListener(new FileCopyEngine.FileCopyListener() {
			public void onCopyFatalError(Exception e) { events.add("error"); }
			public void onCopyCanceled() { events.add("canceled"); }
			public void onCopyStart() { events.add("start"); }
			public void onFilesListUpdate(List<String> names) { events.add(names.toString()); }
			public void onCopyProgress(int percentage) { events.add(percentage + "%"); }
			public void onCopyEnd() { events.add("end"); }
		});
		// The folder expands to itself and y.jpg, so three entries; the events give each step as
		// its count times 100 over 3, truncated: 33, 66, 100. The folder lands under its last
		// name, giving backup/sub/y.jpg.
		engine.copy(Arrays.asList("photos/sub/", "a.jpg"), "backup/", st.acc);
		TestStorage.waitFor(() -> events.contains("end"));
		assertEquals(Arrays.asList("start", "[photos/sub, photos/sub/y.jpg, a.jpg]", "33%", "66%", "100%", "end"), events);
		assertTrue(new File(st.container, "backup/sub/y.jpg").isFile());

		events.clear();
		// A missing source ends in a fatal error right after the list update, with no percentage,
		// end or cancel event.
		engine.copy(Arrays.asList("nothere.jpg"), "backup", st.acc);
		TestStorage.waitFor(() -> events.contains("error"));
		assertEquals(Arrays.asList("start", "[nothere.jpg]", "error"), events);
	}
}
