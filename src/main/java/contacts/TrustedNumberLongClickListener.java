/*
 * Drops the contact from the in-memory list and redraws at once, while the database delete runs on
 * its own thread because Room rejects main-thread queries.
 */
package contacts;

import android.view.View;
import android.widget.AdapterView;

import dev.pages.fmdoffweb.database.TrustedContact;

/**
 * A long press deletes the contact from the database and from the list.
 */
public final class TrustedNumberLongClickListener implements AdapterView.OnItemLongClickListener
{
	
	public final ContactsFragment fragment;
	
	public TrustedNumberLongClickListener(ContactsFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		TrustedContact contact = (TrustedContact) fragment.trustedNumbers.remove(position);
		new Thread(() -> fragment.contactDao.delete(contact)).start();
		fragment.refreshTrustedNumbers();
		// Returning true consumes the long press, so no click follows it.
		return true;
	}
}
