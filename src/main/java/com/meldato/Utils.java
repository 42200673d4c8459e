/*
 * Classifies paths by extension, ignoring case, and writes small thumbnail copies of pictures:
 * resizeToThumb decodes the picture, scales it and compresses it to a format chosen by the
 * destination's extension.
 */
package com.meldato;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * File type checks by extension (case-insensitive), and thumbnails.
 */
public class Utils {

	private static final int THUMB_SIZE = 128;

	public static boolean isPictureFile(String path) {
		return hasExtension(path, "jpg", "jpeg", "png", "gif", "bmp", "tif", "tiff");
	}

	public static boolean isMusicFile(String path) {
		return hasExtension(path, "mp3", "ogg", "wav", "flac", "m4a", "aac");
	}

	public static boolean isVideoFile(String path) {
		return hasExtension(path, "mp4", "avi", "mkv", "3gp", "webm", "mov");
	}

	private static boolean hasExtension(String path, String... extensions) {
		// A fixed locale keeps the match independent of the device language, and the dot prefix
		// stops "xmp3" from matching "mp3".
		String lower = path.toLowerCase(Locale.US);
		for (String extension : extensions) {
			if (lower.endsWith("." + extension))
				return true;
		}
		return false;
	}

	/**
	 * Writes at dest a copy of the picture src scaled down to fit THUMB_SIZE x THUMB_SIZE.
	 */
	public static void resizeToThumb(String src, String dest) throws IOException {
		Bitmap b = BitmapFactory.decodeFile(src);
		if (b == null)
			throw new IOException("Not a picture: " + src);
		// The scale never exceeds 1, so small pictures keep their size; a 400x300 picture gets
		// 128/400 = 0.32 and becomes 128x96.
		float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(b.getWidth(), b.getHeight()));
		// Math.max(1, ...) stops a very thin picture from rounding one side down to zero.
		Bitmap thumb = Bitmap.createScaledBitmap(b, Math.max(1, Math.round(b.getWidth() * scale)),
				Math.max(1, Math.round(b.getHeight() * scale)), true);
		// Makes the parent folders first, so that the output stream can open.
		new File(dest).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(dest);
		try {
			// PNG when dest ends in .png; otherwise JPEG at quality 90.
			thumb.compress(dest.toLowerCase(Locale.US).endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}
}
