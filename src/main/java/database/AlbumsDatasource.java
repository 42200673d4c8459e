/*
 * Manages the album table of id and name rows, reaching the database through the helper once open
 * is called. Deleting an album first opens a separate photo-reference datasource to remove that
 * album's photo references, then deletes the album row. Listing returns a map from album id to
 * name.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Pair;

import java.util.HashMap;

public class AlbumsDatasource {

	private SQLiteDatabase database;
	private SQLiteHelper dbHelper;
	private Context context;
	/**
	 * getAllAlbums reads index 0 as the id and index 1 as the name.
	 */
	private String[] allColumns = { "id", "name"};

	public AlbumsDatasource(Context context) {
		this.dbHelper = new SQLiteHelper(context);
		this.context = context;
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public long addAlbum(String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		Log.d("albumdebug", "adding");
		// Returns the new album's row id, or -1 if the insert fails.
		return database.insert("album", null, values);
	}
	
	public void deleteAlbum(long id) {
		AlbumPhotosDatasource apd = new AlbumPhotosDatasource(context);
		apd.open();
		apd.deleteAlbum(id);
		apd.close();
		database.delete("album", "id" + " = " + id, null);
	}

	public HashMap<Integer, String> getAllAlbums() {
		HashMap<Integer, String> albums = new HashMap<Integer, String>();

		Cursor cursor = database.query("album",
				allColumns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Ids are map keys, so a repeated id keeps only the last name read; an empty table
			// yields an empty map.
			albums.put(cursor.getInt(0), cursor.getString(1));
			Log.d("albumdebug", "retrieving " + cursor.getString(1) );
			cursor.moveToNext();
		}
		cursor.close();
		return albums;
	}
	
	private Pair<Integer, String> cursorToAlbum(Cursor cursor) {
		return new Pair<Integer, String>(
				cursor.getInt(0),//id
				cursor.getString(1)//name
				);
	}
}
