/*
 * The Room DAO for trusted_contacts: it reads every row, inserts one row and returns its new row
 * id, and deletes the row that matches a contact's primary key.
 */
package dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import dev.pages.fmdoffweb.database.TrustedContact;

import java.util.List;

/**
 * The contacts screen's reads and writes of trusted contacts.
 */
@Dao
public interface ContactDao {
	
	@Query("SELECT * FROM trusted_contacts")
	List<TrustedContact> getAll();
	
	@Insert
	long insert(TrustedContact contact);
	
	@Delete
	void delete(TrustedContact contact);
}
