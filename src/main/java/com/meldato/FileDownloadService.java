/*
 * Bound service that downloads a batch of ItemExplorer entries to each account's local storage on
 * a worker thread. Clients bind, take the service from the binder, set a listener and call
 * download. After each item the thread marks it synced if the download succeeded and posts update
 * through the handler.
 */
package com.meldato;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import hubic.OpenstackConnector;

import java.util.ArrayList;

public class FileDownloadService extends Service {
	private IBinder localBinder = new FileDownloadLocalBinder();
	Handler handler;
	
	private DownloadServiceListener mListener;
	private boolean isDownloading;
	private DownloadThread mDownloadThread;
	private ArrayList<ItemExplorer> mToDownload;
	
	
	public interface DownloadServiceListener {
		public void update();
	}
	
	public void setListener(DownloadServiceListener listener) {
		mListener = listener;
	}
	
	@Override
	public void onCreate() {
		handler = new Handler();
	}

	/**
	 * A batch given while one runs is ignored, not queued.
	 */
	public void download(ArrayList<ItemExplorer> toDownload) {
		if (!isDownloading) {
			mToDownload = toDownload;
			isDownloading = true;
			mDownloadThread = new DownloadThread();
			mDownloadThread.start();
		}
		
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return localBinder;
	}

	public ArrayList<ItemExplorer> getItems() {
		return mToDownload;
	}
	
	public class FileDownloadLocalBinder extends Binder {
		public FileDownloadService getService() {
			return FileDownloadService.this;
		}
	}

	public class DownloadThread extends Thread {
		@Override
		public void run() {
			for (ItemExplorer toDl : mToDownload) {
				OpenstackConnector osc = new OpenstackConnector(toDl.getAccess());
				osc.setRoot("default");
				// The local file path is the account's local storage joined with the remote path.
				if (osc.DownloadFile(toDl.getPath(), toDl.getAccess().getLocalStorage() + toDl.getPath(), "", ""))
					toDl.setSync(true);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (mListener != null)
							mListener.update();
					}
				});
			}
			// Cleared only after the whole batch, so from here on download accepts a new one.
			isDownloading = false;
		}
	}
	
}
