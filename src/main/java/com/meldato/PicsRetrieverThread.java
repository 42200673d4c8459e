/*
 * Downloads preview images for a list of explorer items on a background thread, unless the
 * pref_preview_pics preference is off. For each path ending in jpg, png or tif (any case) with no
 * cached or local copy, it fetches a thumbnail or a copy requested with size=1920x1920 into the
 * external cache, then calls up.update with that path. isWorkingOn reports the path being fetched,
 * and stopDl makes the loop skip every remaining download.
 */
package com.meldato;

import android.content.Context;
import android.preference.PreferenceManager;

import hubic.Access;
import hubic.OpenstackConnector;

import java.io.File;
import java.util.ArrayList;

public class PicsRetrieverThread {

	private Access acc;
	private ArrayList<ItemExplorer> items;
	private Updatable up;
	private Context ct;
	private int quality;
	private volatile boolean cont;
	
	public PicsRetrieverThread(Access a,ArrayList<ItemExplorer> items,Updatable up,Context c,int quality)
	{
		acc=a;
		this.items=items;
		this.up=up;
		ct=c;
		this.quality=quality;
		cont=true;
	}
	public void addItem(ItemExplorer item)
	{
		if(items==null)
		{
				items=new ArrayList<>();
		}
		items.add(item);
	}
	public void stopDl()
	{
		cont=false;
	}
	public void start()
	{
		// A finished Thread cannot be started again, so a fresh one replaces it once it has ended;
		// a thread still running is left alone.
		if(mThread==null||mThread.isAlive()==false)
			mThread=new retrieverThread();
			if(mThread.isAlive()==false)
				mThread.start();
	}
	private String mWorkingOn=null;

	public boolean isWorkingOn(String curPath 
			) {
		return mWorkingOn!=null&&mWorkingOn.equals(curPath);
	}
	Thread mThread=new retrieverThread();
	private class retrieverThread extends Thread
	{
		@Override
		public void run() {
			
			if(PreferenceManager.getDefaultSharedPreferences(ct).getBoolean("pref_preview_pics",true))
			{
			for(ItemExplorer i:items)
			{
				mWorkingOn=i.getPath();
				OpenstackConnector osc=new OpenstackConnector(i.getAccess());
				osc.setRoot("default");
			
				if(cont&&(i.getPath().toLowerCase().endsWith("jpg")||
						i.getPath().toLowerCase().endsWith("png")||
						i.getPath().toLowerCase().endsWith("tif")))
				{
					// Example: access name n and path dir/a.jpg give f3 = <cache>/n/dir/a.jpg and,
					// with quality 3, f = <cache>/n/dir/small_a.jpg; f2 is the path under the
					// access's local storage.
					File f3=new File(ct.getExternalCacheDir().getAbsolutePath()+"/"+i.getAccess().getName()+"/"+i.getPath());
					// quality 3 stores a thumbnail with a "small_" prefix
					File f=new File(f3.getParent()+"/"+(quality==3?"small_":"")+f3.getName());
					System.out.println(f.getAbsolutePath());
					File f2=new File(i.getAccess().getLocalStorage()+i.getPath());
					if(!f.exists()&&!f2.exists()&&!f3.exists())
					{
						if(quality==3)
							osc.DownloadThumb(i.getPath(), f.getAbsolutePath());
						else
							osc.DownloadFile(i.getPath(), f.getAbsolutePath(), "?size=1920x1920", "");
						mWorkingOn=null;
						up.update(i.getPath());
					}
					
				}
				mWorkingOn=null;
			}
			}
		}
	}
	
}
