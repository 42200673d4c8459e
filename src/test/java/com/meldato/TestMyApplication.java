/*
 * Maps each service class to a binder from a Robolectric-made instance before
 * MyApplication.onCreate runs, so the binds made there are answered at once.
 */
package com.meldato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;

import hubic.musicPlayer;
import service.MediaRedirection;
import service.MeldaToService;

/**
 * Robolectric takes this as the application: it registers the three services with the host, as
 * Android would find them, before MyApplication binds them. MediaRedirection is not created, so
 * that its server on port 2013 starts only in its own test.
 */
public class TestMyApplication extends MyApplication {

	@Override
	public void onCreate() {
		register(musicPlayer.class, Robolectric.setupService(musicPlayer.class));
		register(MeldaToService.class, Robolectric.setupService(MeldaToService.class));
		// buildService(...).get() gives the instance without calling its onCreate, unlike
		// setupService; its onBind is still asked for the binder.
		register(MediaRedirection.class, Robolectric.buildService(MediaRedirection.class).get());
		super.onCreate();
	}

	/**
	 * The binder is fetched once here, and any bindService with an intent for class c receives
	 * that same binder.
	 */
	private void register(Class<? extends Service> c, Service s) {
		shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(new Intent(this, c),
				new ComponentName(this, c), s.onBind(null));
	}
}
