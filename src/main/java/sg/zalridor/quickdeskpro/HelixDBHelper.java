/*
 * Creates and opens the launcher.db SQLite database at version 1. On first creation it makes a
 * favorites table whose rows hold only an id and a screen number. An upgrade does nothing, so a
 * higher version keeps the old table.
 */
package sg.zalridor.quickdeskpro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the dashboard database, whose favorites table holds the desktop items by screen.
 */
public class HelixDBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "launcher.db";
	private static final int DATABASE_VERSION = 1;

	public HelixDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, screen INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
