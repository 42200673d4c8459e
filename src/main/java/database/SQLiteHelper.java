/*
 * Creates the albums database: an album table and an album_photo table that links an album id to
 * an access id and a path. Any version change drops both tables and recreates them, which discards
 * the stored rows.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The albums database: album(id, name) and album_photo(album_id, access_id, path).
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "albums.db";
	private static final int DATABASE_VERSION = 1;

	public SQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE album (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)");
		// album_photo has no key, so the same album, access id and path can be stored more than
		// once.
		db.execSQL("CREATE TABLE album_photo (album_id INTEGER NOT NULL, access_id INTEGER NOT NULL, path TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS album_photo");
		db.execSQL("DROP TABLE IF EXISTS album");
		onCreate(db);
	}
}
