/*
 * Builds each explorer row from an ItemExplorer: the name, a "sync" label when the item is synced,
 * a conflict marker, and an icon picked from the path. A picture file gets a thumbnail named
 * "small_" plus the file name, kept in the external cache under the account name and the item
 * path. The thumbnail is made once, from the cached copy or else from the local storage copy. Its
 * decoded bitmap stays in the ImageView's tag so it can be recycled when the row is reused.
 */
package com.meldato;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import hubic.Access;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ExplorerListAdapter extends ArrayAdapter<ItemExplorer> {

	private Context context;
	private int id;
	private List<ItemExplorer> items;
	private Access acc;
	
	public ExplorerListAdapter(Context context, int textViewResourceId, List<ItemExplorer> objects, Access acc) {
	        super(context, textViewResourceId, objects);
	        this.context = context;
	        this.id = textViewResourceId;
	        items = objects;
	        this.acc = acc;
	}

	@Override
	public ItemExplorer getItem(int position) {
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Inflate only when the list offers no recycled row to reuse.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(id, null);
		}
		final ItemExplorer o = items.get(position);
		// The cache and local paths below use the item's own Access.
		Access acc = o.getAccess();
		if (o != null) {
			TextView t1 = (TextView) v.findViewById(R.id.TextView01);
			TextView t2 = (TextView) v.findViewById(R.id.TextView02);

			if (o.getConflict() > 0) {

				v.findViewById(R.id.conflict).setVisibility(View.VISIBLE);
				v.findViewById(R.id.conflict).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Toast.makeText(context, R.string.conflict_detected, Toast.LENGTH_SHORT).show();
					}
				});
			}
			else {
				// Hidden explicitly because a recycled row may still show the previous item's
				// marker.
				v.findViewById(R.id.conflict).setVisibility(View.GONE);
			}
			// E.g. account "main" and path "pics/a.jpg" give <cache>/main/pics/a.jpg and the
			// thumbnail <cache>/main/pics/small_a.jpg.
			File f = new File(getContext().getExternalCacheDir().getAbsolutePath() + "/" + acc.getName() + "/" + o.getPath());
			File f1 = new File(f.getParent() + "/small_" + f.getName());
			// Build the thumbnail from the cached copy, or else from the local storage copy
			if (Utils.isPictureFile(o.getPath()) && !f1.exists()) {
				if (f.exists()){
					try {
						Utils.resizeToThumb(f.getAbsolutePath(), f1.getAbsolutePath());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				else {
					// Joined without a separator, so the local storage string and the path must
					// supply the slash between them.
					File f2 = new File(acc.getLocalStorage() + o.getPath());
					if (f2.exists()) {
						try {
							Utils.resizeToThumb(f2.getAbsolutePath(), f1.getAbsolutePath());
						} catch (IOException e) {
							e.printStackTrace();
						}
					}	
				}
				
			}
        	
			// ".." never gets a thumbnail; if resizing failed, the thumbnail is missing and the
			// row falls through to the type icons.
			if (f1.exists() && Utils.isPictureFile(o.getPath()) && !o.getName().equals("..")) {
				Log.d("picturedebug", f1.getAbsolutePath());
				System.out.println(f1.getAbsolutePath());
				ImageView iv = (ImageView) v.findViewById(R.id.fd_Icon1);
				// Recycles the bitmap this reused row showed before, which the tag holds.
				if (iv.getTag() != null)
					((Bitmap)iv.getTag()).recycle();
				Bitmap myBitmap = BitmapFactory.decodeFile(f1.getAbsolutePath());
				iv.setImageBitmap(myBitmap);
				iv.setTag(myBitmap);
			}
			else if (Utils.isMusicFile(o.getPath()))
				((ImageView)v.findViewById(R.id.fd_Icon1)).setImageResource(R.drawable.music);
			else if (Utils.isVideoFile(o.getPath()))
				((ImageView)v.findViewById(R.id.fd_Icon1)).setImageResource(R.drawable.video);
			else if (o.getPath().endsWith("/") || o.getName().equals(".."))
				((ImageView)v.findViewById(R.id.fd_Icon1)).setImageResource(R.drawable.diretory_icon);
			else
				((ImageView)v.findViewById(R.id.fd_Icon1)).setImageResource(R.drawable.file_icon);
			if (t1 != null)
				t1.setText(o.getName());
			if (t2 != null) {
				if (o.getSync())
					t2.setText("sync");
				else
					t2.setText("");
			}
			
		}
		return v;
	}
}
