/*
 * Shows a picture file decoded in two passes: the first reads only its dimensions, the second
 * decodes it subsampled by the largest power of two that still covers the requested size.
 */
package com.meldato;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a picture file, decoded no larger than it needs to be to fill the given size.
 */
public class TouchImageView extends ImageView {

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void SetImage(String path, int width, int height) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		o.inSampleSize = 1;
		// Doubles the sample size while halving again would still cover both sides; 4000x3000 into
		// 1000x700 stops at 4 and gives 1000x750.
		while (o.outWidth / (o.inSampleSize * 2) >= width && o.outHeight / (o.inSampleSize * 2) >= height)
			o.inSampleSize *= 2;
		o.inJustDecodeBounds = false;
		setImageBitmap(BitmapFactory.decodeFile(path, o));
	}
}
