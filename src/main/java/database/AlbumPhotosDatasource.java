/*
 * Stores and reads rows of the album_photo table, each linking an album id to an access id and a
 * path. Call open before any insert, delete or query, because the database field is only set
 * there. Call close to release the helper. Reads return (access id, path) pairs built from the
 * columns in allColumns order.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class AlbumPhotosDatasource {

	private SQLiteDatabase database;
	private SQLiteHelper dbHelper;
	private Context context;
	/**
	 * Column order matters: cursorToPhoto reads access_id at index 1 and path at index 2.
	 */
	private String[] allColumns = { "album_id", "access_id", "path" };
	
	public AlbumPhotosDatasource(Context context) {
		this.dbHelper = new SQLiteHelper(context);
		this.context = context;
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Adds a photo reference to an album.
	 * @return the row id of the inserted reference
	 */
	public long addPhotoToAlbum(int albumID, int accessID, String path) {
		ContentValues values = new ContentValues();
		values.put("album_id", albumID);
		values.put("access_id", accessID);
		values.put("path", path);
		// insert returns the new row id, or -1 if the insert fails, and that value is passed back
		// to the caller unchanged.
		long insertId = database.insert("album_photo", null, values);
		Log.d("albumdebug", "adding " + accessID + path + " to " + albumID);
		
		return insertId;
	}

	/**
	 * Deletes all photo references of an album.
	 */
	public void deleteAlbum(long id) {
		String[] whereArgs = {""+id};
		
		// Removes every reference whose album_id matches, and returns nothing about how many rows
		// went.
		database.delete("album_photo", "album_id" + " = ?", whereArgs);
	}

	public void deletePhotoReference(int album_id, int access_id, String path) {
		String[] whereArgs = {""+album_id, ""+access_id, path};
		// All three columns must match, so only that exact reference is removed; result counts the
		// deleted rows and is 0 when none match.
		int result = database.delete("album_photo", "album_id" +" = ?"+" AND "+ "access_id"+" = ?"+" AND "+"path"+" = ?", whereArgs);
		Log.d("deletedebug","album_id = " + album_id + " AND "+ 
				"access_id"+" = " + access_id + "  AND "+ "path" + " = "+path+" ");
		Log.d("deletedebug","affected : "+result);
	}

	public List<Pair<Integer, String>> getAllPhotoReferencesFromAlbum(int album_id) {
		List<Pair<Integer, String>> references = new ArrayList<Pair<Integer, String>>();
		String[] whereArgs = {""+album_id};

		Cursor cursor = database.query("album_photo", allColumns, "album_id" +" = ?", whereArgs, null, null, null);

		// On an empty result moveToFirst leaves the cursor past the end, so the loop is skipped
		// and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			references.add(cursorToPhoto(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return references;
	}
	
	private Pair<Integer, String> cursorToPhoto(Cursor cursor) {
		return new Pair<Integer, String>(
				cursor.getInt(1),//access id
				cursor.getString(2)//path
				);
	}

	/**
	 * Narrows access_id to int before delegating, so the match uses the int value.
	 */
	public void deletePhotoAlbum(int id, long access_id, String path) {
		deletePhotoReference(id, (int) access_id, path);
	}
}
