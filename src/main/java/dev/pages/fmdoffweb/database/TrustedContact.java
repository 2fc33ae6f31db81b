/*
 * A Room entity stored in trusted_contacts; id stays 0 until an insert, when Room generates it,
 * and delete matches rows by that id.
 */
package dev.pages.fmdoffweb.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A trusted contact: a phone number whose SMS commands are run without the PIN.
 */
@Entity(tableName = "trusted_contacts")
public class TrustedContact {
	
	@PrimaryKey(autoGenerate = true)
	public int id;
	public String name;
	public String phone;
	
	public TrustedContact(String name, String phone) {
		this.name = name;
		this.phone = phone;
	}
}
