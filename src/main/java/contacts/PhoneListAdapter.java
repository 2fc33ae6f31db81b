/*
 * Shows each trusted contact in the platform's two-line row, with the name on top and the number
 * below.
 */
package contacts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dev.pages.fmdoffweb.database.TrustedContact;

import java.util.ArrayList;

/**
 * A row for each trusted contact with its name and number.
 */
public final class PhoneListAdapter extends ArrayAdapter<TrustedContact>
{
	
	public PhoneListAdapter(Context context, ArrayList contacts)
	{
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, contacts);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The super call fills text1 with the item's toString, which the next lines replace with
		// the name; text2 is set only here.
		View view = super.getView(position, convertView, parent);
		TrustedContact contact = getItem(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(contact.name);
		((TextView) view.findViewById(android.R.id.text2)).setText(contact.phone);
		return view;
	}
}
