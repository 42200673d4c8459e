/*
 * Screen with the now-playing controls of the music player service, held in a single fragment. The
 * fragment fetches the service from MyApplication. If it is not bound yet, the fragment waits for
 * the connect event and replaces itself with a fresh fragment. Otherwise it wires the seek bar,
 * the play, next and previous buttons, and the cover image to the service. It registers as the
 * service's change listener, so statusChange redraws cover, seek bar and play icon, while a timer
 * polls the playback position. onDestroyView stops the timer and unregisters the listener.
 */
package com.meldato;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import hubic.musicPlayer;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivity extends Activity {
    protected musicPlayer mp3Service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.player, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
        	Intent intent = new Intent(this, SettingsActivity.class);
    		startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment implements MusicVueInterface{
    	musicPlayer mp3Service;

        public PlaceholderFragment() {
        }
        /**
         * True while the user drags the seek bar, so the polling timer does not move the thumb
         * mid-drag.
         */
        boolean isChanging=false;
        Timer mTimer;
		
		@Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_player, container, false);
            final SeekBar seekbar=(SeekBar)rootView.findViewById(R.id.seekBar1);
            // Until the music service is bound the view stays unwired; once it is, a new fragment
            // takes this one's place.
            mp3Service=((MyApplication)getActivity().getApplication()).getMusicPlayer();
            if(mp3Service==null)
            {
            	((MyApplication)getActivity().getApplication()).getMusicPlayer(new ServiceConnection() {
					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
						// The callback can arrive after this fragment was removed; isAdded guards
						// the replace, and commitAllowingStateLoss lets it run after the activity
						// has saved its state.
						if(isAdded())
							getFragmentManager().beginTransaction().replace(getId(), new PlaceholderFragment()).commitAllowingStateLoss();
					}

					@Override
					public void onServiceDisconnected(ComponentName name) {
					}
				});
            	return rootView;
            }
            mp3Service.setChangeListener(this);
            seekbar.setMax(mp3Service.getDuration());
            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Seeks only when the drag ends, to the final thumb position.
					mp3Service.seekTo(seekBar.getProgress());
				isChanging=false;					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				isChanging=true;					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					
				}
			});
            ImageButton imageButtonPlay= (ImageButton)rootView.findViewById(R.id.imageButton1);
            if(imageButtonPlay!=null)
            {
            	imageButtonPlay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(mp3Service!=null)
						{
							mp3Service.pauseSong(null);
							
						}
					}
				});
            	 // Next and previous are wired only inside the play-button check, so a layout
            	 // without imageButton1 leaves all three unwired.
            	 ImageButton imageButtonNext=(ImageButton)rootView.findViewById(R.id.imageButtonNext);
            	 if(imageButtonNext!=null)
            	 {
            	 imageButtonNext.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mp3Service!=null)
						{
							mp3Service.playNext();
						
						}
					}
				});
            	 }
            	 ImageButton imageButtonPrevious=(ImageButton)rootView.findViewById(R.id.imageButtonPrevious);
            	 if(imageButtonPrevious!=null)
            	 {
            	imageButtonPrevious.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mp3Service!=null)
						{
							mp3Service.playPrevious();
						
						}
					}
				});
            	 }
            }
            // Cover art is found by artist and album: artist A and album B give <external
            // storage>/hubicmusic/A/B.jpg; when that file is absent the vinyl drawable is shown.
            File f=new File(Environment.getExternalStorageDirectory()+"/hubicmusic/"+mp3Service.getArtist()+"/"+mp3Service.getAlbum()+".jpg");
          
				ImageView i=(ImageView) rootView.findViewById(R.id.conflict);
				if(f.exists())
				{
					
					if(i!=null)
					{
						
						Bitmap myBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
				    	i.setImageBitmap(myBitmap);
					}
				}
				else
				{
					
					if(i!=null)
						i.setImageResource(R.drawable.vinyl);
				}

			// Shows the pause icon while playing and the play icon otherwise; this brace-less if
			// governs the whole if/else below.
			if(imageButtonPlay!=null)
	            if (mp3Service.isPlaying()) {
					imageButtonPlay.setImageResource(R.drawable.pause);
				} else {
					imageButtonPlay.setImageResource(R.drawable.play);
				}
            mTimer = new Timer();
            TimerTask mTimerTask = new TimerTask() {
                @Override
                public void run() {
                	if(!isChanging)
                	seekbar.setProgress(mp3Service.getCurrentPosition());
                }
            };
            // Polls every 10 ms from the start, on the Timer's own thread, and skips the update
            // while isChanging is set.
            mTimer.schedule(mTimerTask, 0,10);
            return rootView;
        }
		@Override
		public void onDestroyView() {
			super.onDestroyView();
			if(mTimer!=null)
				mTimer.cancel();
			// Clearing the listener stops the service from calling statusChange on this fragment
			// once its view is gone.
			if(mp3Service!=null)
				mp3Service.setChangeListener(null);
		}
		@Override
		public void statusChange() {
			// Views are looked up through the activity, so a change reported after the fragment has
			// left it is dropped.
			if(getActivity()==null)
				return;
			File f=new File(Environment.getExternalStorageDirectory()+"/hubicmusic/"+mp3Service.getArtist()+"/"+mp3Service.getAlbum()+".jpg");
			
		
				ImageView i=(ImageView)getActivity().findViewById(R.id.conflict);
				if(f.exists())
				{
					
					if(i!=null)
					{
						
						Bitmap myBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
				    	i.setImageBitmap(myBitmap);
					}
				}
				else
				{
					
					if(i!=null)
						i.setImageResource(R.drawable.vinyl);
				}
				SeekBar seekbar=(SeekBar)getActivity().findViewById(R.id.seekBar1);
	                	// A new track may have a different length, so the max is reset before the
	                	// progress.
	                	seekbar.setMax(mp3Service.getDuration());
	                	seekbar.setProgress(mp3Service.getCurrentPosition());
	            ImageButton imageButtonPlay=(ImageButton)getActivity().findViewById(R.id.imageButton1);
	            if(imageButtonPlay!=null)
	            	
	            if (mp3Service.isPlaying()) {
					imageButtonPlay.setImageResource(R.drawable.pause);
				} else {
					imageButtonPlay.setImageResource(R.drawable.play);
				}
            
			
			
		}
    }
}
