/*
 * Copies objects inside the remote store on a background thread and reports to a listener through
 * the main thread. copy starts a CopyThread that first flattens the keys into parallel source and
 * target lists. Each folder key, marked by a trailing "/", is expanded with every child from a
 * recursive listing. The thread then reports the start and the source names, copies each pair
 * through an OpenstackConnector rooted at "default" with a progress report after each, and reports
 * the end. Any exception stops the run and is reported as a fatal error.
 */
package com.meldato;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import hubic.Access;
import hubic.OpenstackConnector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileCopyEngine {
	private FileCopyListener mListener;
	/**
	 * Bound to the main looper, so callbacks reach the UI thread whichever thread built the
	 * engine.
	 */
	private Handler mUiHandler;

	/**
	 * Callbacks a copy reports to, delivered on the UI thread.
	 */
	public interface FileCopyListener {
		public void onCopyFatalError(Exception e);

		public void onCopyCanceled();

		public void onCopyStart();

		public void onFilesListUpdate(List<String> names);

		public void onCopyProgress(int percentage);

		public void onCopyEnd();

	}

	public FileCopyEngine() {
		mUiHandler = new Handler(Looper.getMainLooper());
	}


	public void setListener(FileCopyListener listener) {
		mListener = listener;
	}

	/**
	 * Each call starts its own thread; calls are not queued against each other.
	 */
	public void copy(List<String> toCopy,  String target, Access acc) {
		CopyThread thread = new CopyThread();
		thread.setCopy(toCopy, target, acc);
		thread.start();
	}

	private void report(Runnable callback) {
		// With no listener nothing is posted, so the listener must be set before copy.
		if (mListener != null)
			mUiHandler.post(callback);
	}

	final class CopyThread extends Thread {
		List<String> mToCopy;
		String mTarget;
		Access mAcc;
		/**
		 * Kept in the same order as mFullCopyList: the source at index i is copied to the target
		 * at index i.
		 */
		private ArrayList<Uri> mFullTargetsList;
		List<Uri> mFullCopyList;
		public void setCopy(List<String> data, String url, Access acc) {
			mToCopy = data;
			mTarget = url;
			mAcc = acc;
			
		}
	
		@Override
		public void run() {
			try {
				copyAll();
			} catch (final Exception e) {
				report(() -> mListener.onCopyFatalError(e));
			}
		}

		private void copyAll() throws IOException {
			boolean isDir = false;
			mFullCopyList = new ArrayList<Uri>();
			mFullTargetsList = new ArrayList<Uri>();
			for (String key : mToCopy) {
				isDir = false;
				if (key.endsWith("/")) {
					isDir = true;
					key = key.substring(0, key.length()-1);
				}
				
				mFullCopyList.add(Uri.parse(key));
				// E.g. target "dst" and folder key "a/b" give "dst/b".
				Uri targ = createTarget(mTarget, key, null);
				mFullTargetsList.add(targ);
				if (isDir) {
					ArrayList<String> subDirList = getChildrenOf(key);
					// Children keep their path below the folder's parent, so they land under the
					// folder's copy.
					String root = key.substring(0, key.lastIndexOf('/') + 1);
					// E.g. root "a/" and child "a/b/c.txt" give "dst/b/c.txt".
					if (subDirList != null) {
						for (String subKey : subDirList) {
							if (subKey.endsWith("/")) {
								subKey = subKey.substring(0, subKey.length()-1);
							}
							mFullCopyList.add(Uri.parse(subKey));
							targ = createTarget(mTarget, subKey, root);
							mFullTargetsList.add(targ);
						}
					}
				}
			}
			final List<String> names = new ArrayList<String>();
			for (Uri u : mFullCopyList)
				names.add(u.toString());
			report(() -> mListener.onCopyStart());
			report(() -> mListener.onFilesListUpdate(names));
			OpenstackConnector osc = connector();
			for (int i = 0; i < mFullCopyList.size(); i++) {
				osc.copy(mFullCopyList.get(i).toString(), mFullTargetsList.get(i).toString());
				// Integer percent of items done; e.g. 3 items report 33, 66 and 100.
				final int percentage = (i + 1) * 100 / mFullCopyList.size();
				report(() -> mListener.onCopyProgress(percentage));
			}
			report(() -> mListener.onCopyEnd());
		}

		private OpenstackConnector connector() {
			OpenstackConnector osc = new OpenstackConnector(mAcc);
			osc.setRoot("default");
			return osc;
		}

		/**
		 * Every file and folder under the folder key, at any depth.
		 */
		private ArrayList<String> getChildrenOf(String key) throws IOException {
			return connector().listAll(key + "/");
		}
	
		
	}

	// Trailing slashes are dropped; the target gets the part of copyPath
	// after root if root is given, otherwise the last segment of copyPath.
	public Uri createTarget(String targetPath, String copyPath, String root) {
		if (copyPath.endsWith("/"))
			copyPath = copyPath.substring(0, copyPath.length() - 1);
		if (targetPath.endsWith("/"))
			targetPath = targetPath.substring(0, targetPath.length() - 1);
		// Without root, "x/y/z" under "dst/" gives "dst/z"; with root "x/" it gives "dst/y/z", so
		// copyPath must start with root.
		return Uri.parse(targetPath + "/" + (root != null ? 
						copyPath.substring(root.length()) : 
						Uri.parse(copyPath).getLastPathSegment()));
	}
	

}
