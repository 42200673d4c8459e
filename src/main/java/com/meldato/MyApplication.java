/*
 * Application object that, as soon as the process creates it, starts and binds three services:
 * musicPlayer, MeldaToService and MediaRedirection. It keeps each bound instance for screens to
 * fetch. Each service is started before it is bound, so it keeps running when bindings go away.
 * Each getter returns null until the matching connection callback fires, so callers must handle a
 * service that is not bound yet. A screen that needs the player before it connects can leave a
 * ServiceConnection through the setter overload of getMusicPlayer, and the player's connect event
 * is forwarded to it.
 */
package com.meldato;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import hubic.musicPlayer;

import service.MeldaToService;
import service.MediaRedirection;

public class MyApplication extends Application {

    private String someVariable;


	public String getSomeVariable() {
        return someVariable;
    }
    private musicPlayer mp3Service;
	private MeldaToService meldaToService;
	private MediaRedirection redirectService;
	/**
	 * Shared by all three connections, so it records only the latest connect or disconnect of any
	 * of them, not whether one particular service is bound.
	 */
	private boolean mBound;
	private ServiceConnection mp3PlayerServiceConnection = new ServiceConnection() {
	    public void onServiceConnected(ComponentName className,IBinder serviceBinder) {
	        mp3Service = ((musicPlayer.LocalBinder) serviceBinder).getService();
	        // Only one listener is kept, and it hears only connect events that happen after it was
	        // registered, which is why PlayerActivity checks getMusicPlayer() for null before
	        // registering.
	        if(mMusicPlayerListener!=null)
	        	mMusicPlayerListener.onServiceConnected(className, serviceBinder);
	        mBound = true;
	        }
	    public void onServiceDisconnected(ComponentName arg0) {
	        mBound = false;
	    }
	};
	
	private ServiceConnection meldaToServiceConnection = new ServiceConnection() {
	    public void onServiceConnected(ComponentName className,IBinder serviceBinder) {
	        meldaToService = ((MeldaToService.HSLocalBinder) serviceBinder).getService();
	        
	        mBound = true;
	        }
	    public void onServiceDisconnected(ComponentName arg0) {
	        mBound = false;
	    }
	};
	private ServiceConnection mediaRedirectionConnection=new ServiceConnection() {
	    public void onServiceConnected(ComponentName className,IBinder serviceBinder) {
	        redirectService = ((MediaRedirection.RSLocalBinder) serviceBinder).getService();
	        
	        mBound = true;
	        }
	    public void onServiceDisconnected(ComponentName arg0) {
	        mBound = false;
	    }
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		bindToMp3Service();
		bindToSyncService();
		bindToRedirectService();
	}

	public void bindToMp3Service() {
        startService(new Intent(this, musicPlayer.class));
        Intent svc = new Intent(this, musicPlayer.class);
        bindService(svc, mp3PlayerServiceConnection, Context.BIND_AUTO_CREATE);
    }
	
	public void bindToSyncService() {
        startService(new Intent(this, MeldaToService.class));
        Intent svc = new Intent(this, MeldaToService.class);
        bindService(svc, meldaToServiceConnection, Context.BIND_AUTO_CREATE);
    }
	public void bindToRedirectService() {
        startService(new Intent(this, MediaRedirection.class));
        Intent svc = new Intent(this, MediaRedirection.class);
        bindService(svc, mediaRedirectionConnection, Context.BIND_AUTO_CREATE);
    }
	public musicPlayer getMusicPlayer()
	{
		return mp3Service;
	}

	private ServiceConnection mMusicPlayerListener=null;
	/**
	 * Despite its name this registers rather than returns: svc replaces any earlier listener and
	 * is forwarded the player's next connect event.
	 */
	public void getMusicPlayer(ServiceConnection svc)
	{
		mMusicPlayerListener=svc;
	}
	
	
	public MeldaToService getMeldaToService()
	{
		return meldaToService;
	}

	public MediaRedirection getRedirectService() {
		return redirectService;
	}
	


}
