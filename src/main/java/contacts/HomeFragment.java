package contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.t_2;

import dev.pages.fmdoffweb.R;

/**
 * The home screen: leads to the trusted-contacts screen and to the request screen.
 */
public final class HomeFragment extends t_2
{
	
	@Override
	public final View x(LayoutInflater inflater, ViewGroup container)
	{
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		view.findViewById(R.id.trusted_contacts_btn).setOnClickListener(v -> open(new ContactsFragment()));
		view.findViewById(R.id.request_btn).setOnClickListener(v -> open(new RequestFragment()));
		return view;
	}
	
	private void open(Fragment fragment)
	{
		getParentFragmentManager().beginTransaction().replace(R.id.main, fragment, null).addToBackStack(null).commit();
	}
}
