/*
 * The Room database with the single trusted_contacts entity, which exposes both DAOs over that
 * table; it is schema version 1 and writes no exported schema file.
 */
package dev.pages.fmdoffweb.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import dao.ContactDao;
import data.AppDao;

@Database(entities = {TrustedContact.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
	
	public abstract ContactDao contactDao();
	
	public abstract AppDao appDao();
}
