/*
 * Keeps one lazily built Room database per process; getInstance is synchronized so that two
 * threads cannot both build it.
 */
package storage;

import android.content.Context;

import androidx.room.Room;

import dev.pages.fmdoffweb.database.AppDatabase;

/**
 * Builds the app's one database, once per process, on the application context.
 */
public final class DatabaseProvider {
	
	private static DatabaseProvider instance;
	private final AppDatabase database;
	
	private DatabaseProvider(Context context) {
		// The application context is used, so the database never holds on to an activity; later
		// getInstance calls ignore the context they pass.
		database = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "fmdoff.db").build();
	}
	
	public static synchronized DatabaseProvider getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseProvider(context);
		}
		return instance;
	}
	
	public AppDatabase getDatabase() {
		return database;
	}
}
