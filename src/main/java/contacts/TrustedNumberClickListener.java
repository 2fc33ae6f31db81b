/*
 * A short tap on a trusted contact only shows a toast pointing to the long press, which is what
 * removes the contact.
 */
package contacts;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

public final class TrustedNumberClickListener implements AdapterView.OnItemClickListener
{
	
	public final ContactsFragment fragment;
	
	public TrustedNumberClickListener(ContactsFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Toast.makeText(fragment.requireContext(), "Long press to remove this contact.", Toast.LENGTH_SHORT).show();
	}
}
