/*
 * Shows a progress dialog for one transfer, labelled with the path from the PATH argument, and
 * implements the Connection progress listener: update moves the bar, and hasToStop reports whether
 * the cancel button was pressed.
 */
package com.meldato;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import hubic.Connection;

public class DownloadDialog extends DialogFragment implements Connection.ProgressListener{
	
	protected static final String PATH= "path";

	private ProgressBar mProgress;

	private TextView mPathView;

	/**
	 * Set by the button on the UI thread and read through hasToStop; volatile so a reader on
	 * another thread sees the change.
	 */
	protected volatile boolean mHasToStop;
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.download_dialog, null);

    	mHasToStop = false;

        mProgress = (ProgressBar) v.findViewById(R.id.progress);
        mPathView = (TextView) v.findViewById(R.id.path);
    	// getArguments must be non-null; without a PATH entry the label is empty.
    	mPathView.setText(getArguments().getString(PATH, ""));
        builder.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mHasToStop = true;
			}
		});
		builder.setView(v);
		final Dialog d = builder.create();
		// Stops a touch outside from closing the dialog, which would not raise the stop flag.
		d.setCanceledOnTouchOutside(false);
        return d;
    }

	@Override
	public void update(final int progress, final int total) {
		if (mProgress != null) {
			// Posted to the view's thread because update can arrive off the UI thread; setMax runs
			// first so a progress above the old maximum is not clamped, e.g. 150 of 200 after a
			// maximum of 100.
			mProgress.post(new Runnable() {
				
				@Override
				public void run() {
					mProgress.setMax(total);
					mProgress.setProgress(progress);
				}
			});
		}
	}

	@Override
	public boolean hasToStop() {
		return mHasToStop;
	}
}
