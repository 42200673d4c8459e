/*
 * Full-screen pager over the picture files among the given paths. A page first shows the cached
 * "small_" thumbnail. Selecting it sends message 4 with its path after 500 ms. If that path is
 * still current, the handler loads the full image from local storage or the cache into the view
 * tagged with the path. A PicsRetrieverThread started by the constructor fetches the images and
 * calls update, which sends the message at once for a known path; onDestroy stops the thread and
 * drops pending messages.
 */
package com.meldato;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hubic.Access;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FullScreenImageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, Updatable{

	private Activity _activity;
	private ArrayList<String> _imagePaths;
	private LayoutInflater inflater;
    private PicsRetrieverThread mRetrieverThread;
	private String curPath;
	private Access acc;
	private HashMap<Integer, Bitmap> bits;
	private ViewPager mViewPager;

	// constructor
	public FullScreenImageAdapter(Activity activity,
			ViewPager viewPager, Access acc,
			ArrayList<String> imagePathsNew) {
		this._activity = activity;
		this.acc = acc;
		this.mViewPager = viewPager;
		this._imagePaths = new ArrayList<String>();
		for(String imagePath : imagePathsNew) {
			if (Utils.isPictureFile(imagePath))
				_imagePaths.add(imagePath);
		}
		ArrayList<ItemExplorer> items = new ArrayList<ItemExplorer>();
        for(String imagePath : _imagePaths) {
        	ItemExplorer item = new ItemExplorer(imagePath, imagePath, imagePath, false, 0, acc);
        	items.add(item);
        }
        mRetrieverThread = new PicsRetrieverThread(acc, items, this, _activity, 1);
        mRetrieverThread.start();
        // Needs at least one picture path, or get(0) throws.
        curPath = _imagePaths.get(0);
        bits = new HashMap<Integer, Bitmap>();
    }
	
	@Override
	public int getCount() {
		return this._imagePaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * The first page built gets no onPageSelected call, so instantiateItem schedules its load
	 * once.
	 */
	private boolean firstInstance = true;
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final String path = this._imagePaths.get(position);
		TouchImageView imgDisplay;
		inflater = (LayoutInflater) _activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image, container,
				false);

		imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);

		// The tag lets the handler find this page's view with findViewWithTag.
		imgDisplay.setTag(path);
		File f = new File(_activity.getExternalCacheDir().getAbsolutePath() + "/" + acc.getName() + "/" + path);
		File f1 = new File(f.getParent() + "/small_" + f.getName());
		if (f1.exists()) {
			imgDisplay.SetImage(f1.getAbsolutePath(), _activity.getWindowManager().getDefaultDisplay().getWidth(), _activity.getWindowManager().getDefaultDisplay().getHeight());
		}		
		container.addView(viewLayout);
		if (firstInstance) {
			firstInstance = false;
			curPath = _imagePaths.get(position);
			handler.removeMessages(4);
			handler.sendMessageDelayed(handler.obtainMessage(4, curPath), 500);
		}
		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	public void onDestroy() {
		mRetrieverThread.stopDl();
		handler.removeCallbacksAndMessages(null);
	}
	

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged rebuild every page.
		return POSITION_NONE;
	}

	@Override
	public void onPageSelected(int position) {
		curPath = _imagePaths.get(position);
		// Removing the pending message first means only the last page selected within 500 ms
		// loads; e.g. swiping past page 2 to page 3 loads only page 3.
		handler.removeMessages(4);
		handler.sendMessageDelayed(handler.obtainMessage(4, _imagePaths.get(position)), 500);
	}
	
	final Handler handler = new Handler() {
		@Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        if (msg.what == 4) {
	        	// Messages for a page already left are dropped.
	        	if (curPath.equals(msg.obj)) {
	        		
	        		Log.d("changedebug", "changing");
	        		File f = new File(acc.getLocalStorage() + curPath);
	        		// If the retriever is still on this path, f stays the missing local file, so
	        		// nothing loads until update sends the message again.
	        		if (!f.exists()) {
		        		if (!mRetrieverThread.isWorkingOn(curPath)) {
				        	f = new File(_activity.getExternalCacheDir().getAbsolutePath() + "/" + acc.getName() + "/" + curPath);
		        		}
	        		}
	        		if (f.exists()) {
	        			if (mViewPager != null && mViewPager.findViewWithTag(curPath) != null) {
	        				((TouchImageView)mViewPager.findViewWithTag(curPath)).SetImage(f.getAbsolutePath(), _activity.getWindowManager().getDefaultDisplay().getWidth(), _activity.getWindowManager().getDefaultDisplay().getHeight());
	        			}
	        		}
	        	}
	        	return;
	        }
	        // Any other message code refreshes all pages.
	        notifyDataSetChanged();
	    }
	};

	@Override
	public void update(String path) {
		int p = -1;
		int i = 0;
		for (String img : _imagePaths) {
			if (img.equals(path))
				p = i;
			i++;
		}
		// p only marks found or not found; paths that are not pictures of this pager are ignored.
		if (p > -1) {
			handler.removeMessages(4);
			handler.sendMessage(handler.obtainMessage(4, path));
		}
	}
	
}
