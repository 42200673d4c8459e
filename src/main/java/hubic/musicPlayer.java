/*
 * Started service that owns one MediaPlayer and the track list carried by its start Intent.
 * play(index) reads the artist and album with MediaMetadataRetriever, resets and prepares the
 * player synchronously, starts it, and then posts a statusChange to the listener. Bound clients
 * reach the instance through LocalBinder and drive it with pause, next, previous and seek. When a
 * track ends, onCompletion moves to the next one until the last.
 */
package hubic;

import android.app.Service;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.meldato.MusicVueInterface;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays a list of tracks (local files or URLs) with MediaPlayer. The Intent that starts the service
 * brings them: TRACKS in order, and POSITION, the one to start with. Every change of track or of
 * play state is told to the change listener on the main thread.
 */
public class musicPlayer extends Service implements MediaPlayer.OnCompletionListener {

	public static final String TRACKS = "TRACKS";
	public static final String POSITION = "POSITION";

	private final IBinder localBinder = new LocalBinder();
	/**
	 * Bound to the main looper, so statusChange reaches the listener on the UI thread whichever
	 * thread called play.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaPlayer mPlayer;
	/**
	 * Starts empty, so playNext and playPrevious do nothing before the first start command.
	 */
	private ArrayList<String> mTracks = new ArrayList<String>();
	/**
	 * Index in mTracks of the track last passed to play.
	 */
	private int mCurrent;
	/**
	 * mArtist and mAlbum are null when the metadata could not be read.
	 */
	private String mArtist;
	private String mAlbum;
	private MusicVueInterface mListener;

	public class LocalBinder extends Binder {
		public musicPlayer getService() {
			return musicPlayer.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return localBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A redelivered null Intent, or one without TRACKS, keeps the current list and playback.
		if (intent != null && intent.getStringArrayListExtra(TRACKS) != null) {
			mTracks = intent.getStringArrayListExtra(TRACKS);
			// POSITION defaults to 0; an index outside the list makes mTracks.get throw.
			play(intent.getIntExtra(POSITION, 0));
		}
		return START_STICKY;
	}

	public void setChangeListener(MusicVueInterface listener) {
		mListener = listener;
	}

	/**
	 * Duration of the current track in milliseconds, 0 when there is none.
	 */
	public int getDuration() {
		return mPlayer != null ? mPlayer.getDuration() : 0;
	}

	public int getCurrentPosition() {
		return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
	}

	public void seekTo(int msec) {
		if (mPlayer != null)
			mPlayer.seekTo(msec);
	}

	public boolean isPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}

	/**
	 * Pauses a playing track, or resumes a paused one.
	 */
	public void pauseSong(View v) {
		// v is never read.
		if (mPlayer == null)
			return;
		if (mPlayer.isPlaying())
			mPlayer.pause();
		else
			mPlayer.start();
		// Posts a change after either toggle.
		notifyChange();
	}

	public void playNext() {
		// Stops at the last track rather than wrapping; playPrevious stops at index 0 in the same
		// way.
		if (mCurrent + 1 < mTracks.size())
			play(mCurrent + 1);
	}

	public void playPrevious() {
		if (mCurrent > 0)
			play(mCurrent - 1);
	}

	public String getArtist() {
		return mArtist;
	}

	public String getAlbum() {
		return mAlbum;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// After the last track nothing more plays, but the listener is still told so it can show
		// the stopped state.
		if (mCurrent + 1 < mTracks.size())
			playNext();
		else
			notifyChange();
	}

	private void play(int index) {
		mCurrent = index;
		String track = mTracks.get(index);
		// The retriever is closed after use; if setDataSource or extraction fails, both fields are
		// cleared so values from the previous track never remain.
		try (MediaMetadataRetriever mmr = new MediaMetadataRetriever()) {
			mmr.setDataSource(track);
			mArtist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			mAlbum = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
		} catch (RuntimeException | IOException e) {
			mArtist = null;
			mAlbum = null;
		}
		// One MediaPlayer is created on first use and then reused; reset returns it to the idle
		// state so a new data source can be set whatever state it was left in.
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			mPlayer.setOnCompletionListener(this);
		}
		mPlayer.reset();
		try {
			mPlayer.setDataSource(track);
			// prepare blocks the calling thread until the track is ready.
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
			// A track that fails to load is only logged, and the listener is still notified below.
			Log.e("musicPlayer", "cannot play " + track, e);
		}
		notifyChange();
	}

	private void notifyChange() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// mListener is read when the Runnable runs, not when it was posted.
				if (mListener != null)
					mListener.statusChange();
			}
		});
	}

	@Override
	public void onDestroy() {
		if (mPlayer != null)
			mPlayer.release();
	}
}
