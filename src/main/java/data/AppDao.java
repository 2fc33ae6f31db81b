/*
 * Looks up a trusted contact by an exact match on its phone string; LIMIT 1 returns a single row
 * even if several share the number.
 */
package data;

import androidx.room.Dao;
import androidx.room.Query;

import dev.pages.fmdoffweb.database.TrustedContact;

@Dao
public interface AppDao {
	
	/**
	 * The trusted contact with this number, or null.
	 */
	@Query("SELECT * FROM trusted_contacts WHERE phone = :phone LIMIT 1")
	TrustedContact findByPhone(String phone);
}
