/*
 * Full-screen image viewer that pages through the PATHS list from the intent, starting at
 * POSITION, with an optional timed slideshow. One Handler drives both timers: message 0 advances a
 * page and re-posts itself after mDelay, and message 1 hides the action bar and system bars.
 * Touches cancel or re-arm message 1. The slideshow delay and loop flag live in the default shared
 * preferences, so they carry over between openings.
 */
package com.meldato;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import hubic.Access;

import java.util.ArrayList;

public class PictureActivity extends Activity {
	
	ViewPager viewPager;
	FullScreenImageAdapter adapter;
	ArrayList<String> paths;
	Access acc;
	long mDelay=0;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		SubMenu sub = menu.addSubMenu("Slideshow");
		// addSubMenu with only a title gives the submenu item id 0, so this pins the Slideshow
		// entry to the action bar.
		menu.findItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		sub.add(0, 1, 0, "change every 10 secs");
		sub.add(0, 2, 0, "change every 30 secs");
		sub.add(0, 3, 0, "change every 1 mins");
		sub.add(0, 4, 0, "change every 5 mins");
		sub.add(0, 5, 0, "change every 10 mins");
		sub.add(0, 6, 0, "Custom");
		sub.add(0, 7, 0, "Loop").setCheckable(true).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("LOOP_SLIDESHOW", false));
		sub.add(0, 8, 0, "Stop");
		return true;
	}
	private boolean mLoop;
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Every selection first cancels a pending advance. Only ids 1 to 5 re-post it below, and
		// the custom dialog re-posts on OK, so choosing Loop or Stop leaves the slideshow stopped.
		mHandler.removeMessages(0);
		
		Log.d("viewerdebug", "id" + item.getItemId());
		switch(item.getItemId())
		{
		// Delays are in milliseconds: 10 s, 30 s, 1 min, 5 min and 10 min.
		case 1:
			mDelay=10000;
			break;
		case 2:
			mDelay=30000;
			break;
		case 3:
			mDelay=60000;
			break;

		case 4:
			mDelay=300000;
			break;
		case 5:
			mDelay=600000;
			break;

		case 6:
			displayCustomDialog();
			break;
		case 7:
			// The toggled value is persisted and takes effect the next time the last page is
			// reached.
			mLoop=!mLoop;
			item.setChecked(mLoop);
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("LOOP_SLIDESHOW", mLoop).commit();
			break;
		case 8:
			mHandler.removeMessages(0);
			break;
		}
		if(item.getItemId()<6&&item.getItemId()>0)
			mHandler.sendEmptyMessageDelayed(0, mDelay);
		return true;
	}

	private void displayCustomDialog() {

		final EditText et=new EditText(this);
		// Prefilled in whole seconds, e.g. 30000 ms shows 30.
		et.setText(""+(mDelay/1000));
		et.setInputType(InputType.TYPE_CLASS_NUMBER);
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("Delay (seconds)");
		b.setView(et);
		b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try
				{
					Log.d("delaydebug", "" + mDelay);
					// Entering 45 gives 45000 ms. Empty or non-numeric text throws
					// NumberFormatException, which is caught. mDelay stays unchanged, and the
					// slideshow stays stopped because choosing Custom already cancelled it.
					mDelay=Integer.parseInt(et.getText().toString())*1000;
					Log.d("delaydebug", "" + mDelay);
					mHandler.removeMessages(0);
					mHandler.sendEmptyMessageDelayed(0, mDelay);
					PreferenceManager.getDefaultSharedPreferences(PictureActivity.this).edit().putLong("SLIDESHOW_DELAY", mDelay).commit();
					hide();
				}
				catch(NumberFormatException e)
				{

				}
			}
		});
		b.setNegativeButton(android.R.string.cancel, null);
		b.create().show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture);
		

		mLoop=PreferenceManager.getDefaultSharedPreferences(this).getBoolean("LOOP_SLIDESHOW", false);
		mDelay=PreferenceManager.getDefaultSharedPreferences(this).getLong("SLIDESHOW_DELAY", 0);
		Bundle b=getIntent().getExtras();
		// getExtras() is dereferenced unconditionally, so the intent must carry extras; a missing
		// PATHS or ACCESS leaves that field null.
		if(b.get("PATHS")!=null)
			paths=(ArrayList<String>)b.get("PATHS");
		if(b.get("ACCESS")!=null)
			acc=(Access)b.get("ACCESS");
		
		viewPager = (ViewPager) findViewById(R.id.pager);
		int position=getIntent().getIntExtra("POSITION", 0);
		adapter = new FullScreenImageAdapter(PictureActivity.this,viewPager,acc,
               paths);
		
		
		viewPager.setAdapter(adapter);
		
		viewPager.setOnPageChangeListener(adapter);
		viewPager.setCurrentItem(position);
		mVisible=true;
		// The UI starts visible and hides itself after HIDE_DELAY (3000 ms) unless a touch cancels
		// that first.
		mHandler.sendEmptyMessageDelayed(1, HIDE_DELAY);
		
	}
	public View getActionBarView() {
	    Window window = getWindow();
	    View v = window.getDecorView();
	    int resId = getResources().getIdentifier("action_bar_container", "id", "android");
	    return v.findViewById(resId);
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
	}
	private boolean mVisible;
	// Message 0 advances the slideshow, any other message hides the UI.
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0)
			{
			mHandler.removeMessages(0);
			// With 5 paths, page 3 moves to 4 and re-posts. On page 4 it wraps to 0 only if Loop
			// is on; otherwise nothing is re-posted and the slideshow ends.
			if(viewPager.getCurrentItem()+1<paths.size())
			{
				viewPager.setCurrentItem(viewPager.getCurrentItem()+1, true);
				mHandler.sendEmptyMessageDelayed(0, mDelay);
			}
			else if(mLoop&&paths.size()>0)
			{
				viewPager.setCurrentItem(0, true);
				mHandler.sendEmptyMessageDelayed(0, mDelay);
			}
			}
			else
			{
				mHandler.removeMessages(1);
				hide();
			}
		}
	};
	private static final int HIDER_FLAGS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
	/**
	 * The hide systemUI delay.
	 */
	private static int HIDE_DELAY = 3000;
	public void hide() {
		// Hide UI
		if (mVisible) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
			getActionBar().hide();
		}
		mVisible = false;

	}
	private int mlastEvent=-1;
	
	/**
	 * A tap while hidden (an UP right after a DOWN) shows the UI, re-arms the hide timer and is
	 * consumed, so the pager never sees that UP. Any other event cancels the pending hide, so once
	 * shown the UI stays up while the user keeps touching.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Log.d("touchdebug", "touching");
		if(ev.getAction()==MotionEvent.ACTION_UP&&mlastEvent!=-1&&mlastEvent==MotionEvent.ACTION_DOWN&&mVisible==false)
		{
			mHandler.removeMessages(1);
			show();
			mHandler.sendEmptyMessageDelayed(1, HIDE_DELAY);
			return true;
		}
		mHandler.removeMessages(1);
		if(mlastEvent!=-1)
			Log.d("touchdebug", ev.getAction()+"touching"+mlastEvent);
		// Lets the next event tell whether it completes a DOWN-UP tap; the value is -1 until the
		// first touch.
		mlastEvent=ev.getAction();
		return super.dispatchTouchEvent(ev);
	};
	public void show() {
	        if(!mVisible){
	            getWindow().setFlags(0,
	                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
	            getActionBar().show();
	            }
	        mVisible = true;
	        }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter and the pending slideshow and hide messages are released together with the
		// activity.
		adapter.onDestroy();		
		mHandler.removeCallbacksAndMessages(null);
	}
}
