/*
 * Inflates the home layout and wires its two buttons, each of which swaps the fragment in the main
 * container for a new screen.
 */
package contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import dev.pages.fmdoffweb.R;

/**
 * The home screen: leads to the trusted-contacts screen and to the request screen.
 */
public final class HomeFragment extends Fragment
{
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		view.findViewById(R.id.trusted_contacts_btn).setOnClickListener(v -> open(new ContactsFragment()));
		view.findViewById(R.id.request_btn).setOnClickListener(v -> open(new RequestFragment()));
		return view;
	}
	
	private void open(Fragment fragment)
	{
		// The transaction is added to the back stack, so Back returns to the home screen; each tap
		// builds a new fragment instead of reusing one.
		getParentFragmentManager().beginTransaction().replace(R.id.main, fragment, null).addToBackStack(null).commit();
	}
}
