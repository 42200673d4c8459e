/*
 * Exercises musicPlayer through MyApplication and PlayerActivity, using Robolectric's shadow media
 * player and metadata retriever. The first test checks that the application binds the music,
 * MeldaTo and redirection services once the main looper runs. The second registers two fake
 * tracks, starts playback through onStartCommand, and checks that the player screen follows every
 * change: seek bar maximum from the duration, play and pause icon, cover picture or vinyl
 * fallback, seeking by drag, and the settings menu. It also checks that nothing reaches the screen
 * after the screen is destroyed.
 */
package com.meldato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSeekBar;
import org.robolectric.shadows.util.DataSource;

import hubic.musicPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

	@Test
	public void applicationBindsTheServices() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		final ComponentName[] heard = new ComponentName[1];
		app.getMusicPlayer(new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				heard[0] = name;
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		});
		// Binding is asynchronous, so there is no player until the main looper delivers the
		// connection.
		assertNull(app.getMusicPlayer());
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(app.getMusicPlayer());
		assertNotNull(app.getMeldaToService());
		assertNotNull(app.getRedirectService());
		assertEquals(musicPlayer.class.getName(), heard[0].getClassName());
	}

	private static void track(String path, int duration, String artist, String album) {
		// The shadow player knows only durations registered per data source, and the shadow
		// retriever returns only metadata registered per path.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
	}

	private static int shownResource(ImageView v) {
		// The resource id the drawable was created from, which tells which icon is showing.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void playerScreenControlsTheTracks() throws Exception {
		track("/music/one.mp3", 200000, "X", "Y");
		track("/music/two.mp3", 100000, "Z", "W");
		// Cover for artist X and album Y of one.mp3; its width of 30 identifies it on screen.
		File cover = TestStorage.picture(new File(Environment.getExternalStorageDirectory(), "hubicmusic/X/Y.jpg"), 30, 20);
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// The screen opens before the music service is bound, and is wired once it is.
		ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class).setup();
		PlayerActivity a = c.get();
		shadowOf(Looper.getMainLooper()).idle();
		musicPlayer mp = app.getMusicPlayer();
		// Flags 0 and startId 1; without POSITION, playback begins at index 0.
		mp.onStartCommand(new Intent(app, musicPlayer.class).putStringArrayListExtra(musicPlayer.TRACKS,
				new ArrayList<String>(Arrays.asList("/music/one.mp3", "/music/two.mp3"))), 0, 1);
		shadowOf(Looper.getMainLooper()).idle();

		SeekBar seekBar = (SeekBar) a.findViewById(R.id.seekBar1);
		ImageButton play = (ImageButton) a.findViewById(R.id.imageButton1);
		ImageView coverView = (ImageView) a.findViewById(R.id.conflict);
		// The maximum equals the 200000 ms registered for one.mp3.
		assertEquals(200000, seekBar.getMax());
		// The pause icon shows while a track plays.
		assertEquals(R.drawable.pause, shownResource(play));
		assertEquals(30, ((BitmapDrawable) coverView.getDrawable()).getBitmap().getWidth());

		play.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(mp.isPlaying());
		assertEquals(R.drawable.play, shownResource(play));
		play.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mp.isPlaying());
		assertEquals(R.drawable.pause, shownResource(play));

		a.findViewById(R.id.imageButtonNext).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(100000, seekBar.getMax());
		// two.mp3 (artist Z, album W) has no cover file, so the vinyl drawable is shown instead.
		assertEquals(R.drawable.vinyl, shownResource(coverView));
		a.findViewById(R.id.imageButtonPrevious).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(200000, seekBar.getMax());
		// Going back restores one.mp3's metadata in the service as well.
		assertEquals("X", mp.getArtist());

		SeekBar.OnSeekBarChangeListener drag = ((ShadowSeekBar) Shadow.extract(seekBar)).getOnSeekBarChangeListener();
		// The listener calls of a user drag, made by hand: start tracking, set progress, stop
		// tracking; the player must end at 50000 ms.
		drag.onStartTrackingTouch(seekBar);
		seekBar.setProgress(50000);
		drag.onStopTrackingTouch(seekBar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(50000, mp.getCurrentPosition());

		// The cover is removed here; delete returning true also confirms the file existed.
		assertTrue(cover.delete());
		shadowOf(a).clickMenuItem(R.id.action_settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Once the screen is closed, the player reaches neither it nor its seek bar.
		c.pause().stop().destroy();
		// Real-time waits before and after let work that runs off the main looper happen too.
		Thread.sleep(50);
		mp.seekTo(20000);
		mp.pauseSong(null);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(100);
		// The progress stays at the 50000 set by the drag, not the 20000 sought after the screen
		// was destroyed.
		assertEquals(50000, seekBar.getProgress());
	}
}
