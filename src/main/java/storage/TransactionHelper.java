package storage;

import android.content.Context;

import androidx.room.Room;

import dev.pages.fmdoffweb.database.AppDatabase;

/**
 * Builds the app's one database, once per process, on the application context.
 */
public final class TransactionHelper {
	
	private static TransactionHelper instance;
	private final AppDatabase database;
	
	private TransactionHelper(Context context) {
		database = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "fmdoff.db").build();
	}
	
	public static synchronized TransactionHelper getInstance(Context context) {
		if (instance == null) {
			instance = new TransactionHelper(context);
		}
		return instance;
	}
	
	public static TransactionHelper forContext(Context context) {
		return getInstance(context);
	}
	
	public AppDatabase getInstance() {
		return database;
	}
	
	public AppDatabase getDatabase() {
		return database;
	}
}
