/*
 * Screen for keeping trusted contacts: the user picks a contact or types a name and number, and a
 * list shows the entries held in trustedNumbers. The constructor registers the permission and
 * picker launchers, which AndroidX requires before the fragment is created. onCreateView loads
 * preferences and the DAO, wires fields and buttons to ContactsClickListener kinds 0 to 4, binds
 * the list to trustedNumbers, and starts ContactsLoadTask. refreshTrustedNumbers redraws the
 * counter and list after trustedNumbers changes.
 */
package contacts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwnerKt;

import app.util.AppHelper;
import dao.ContactDao;
import dev.pages.fmdoffweb.MainActivity;
import dev.pages.fmdoffweb.R;
import dev.pages.fmdoffweb.database.AppDatabase;

import java.util.ArrayList;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ContactsFragment extends Fragment
{
	
	/**
	 * Backing list handed to the adapter at creation, so edits to it show up once
	 * notifyDataSetChanged runs.
	 */
	public final ArrayList trustedNumbers;
	public EditText contactNameField;
	public EditText contactNumberField;
	public TextView trustedNumbersCount;
	public PhoneListAdapter phoneNameListViewAdapter;
	public final ActivityResultLauncher<Void> contactPickerLauncher;
	public final ActivityResultLauncher<String> permissionLauncher;
	public SharedPreferences preferences;
	public AppHelper permissionRequester;
	public ContactDao contactDao;
	
	public ContactsFragment()
	{
		super();
		// Kind 1 makes ContactPickerCallback treat the result as the permission answer; kind 0 on
		// the next launcher makes it read the picked contact Uri.
		permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ContactPickerCallback(this, 1));
		contactPickerLauncher = registerForActivityResult(new ActivityResultContracts.PickContact(), new ContactPickerCallback(
				this, 0));
		trustedNumbers = new ArrayList();
	}
	
	/**
	 * Updates the trusted contacts counter and refreshes the list of trusted numbers.
	 */
	public final void refreshTrustedNumbers()
	{
		// Must run only after onCreateView() has set the counter view and the adapter, or it throws
		// NullPointerException.
		int i = this.trustedNumbers.size();
		StringBuilder stringbuilder = new StringBuilder();
		stringbuilder.append("Trusted contacts ");
		stringbuilder.append(i);
		// For three entries the text reads "Trusted contacts 3/5"; the 5 is only text here and
		// this method enforces no limit.
		stringbuilder.append("/5");
		String contactsNumberText = stringbuilder.toString();
		TextView trustedNumbersCount = this.trustedNumbersCount;
		trustedNumbersCount.setText((CharSequence) contactsNumberText);
		PhoneListAdapter phoneListViewAdapter = this.phoneNameListViewAdapter;
		phoneListViewAdapter.notifyDataSetChanged();
	}
	
	@Override
	public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle savedInstanceState)
	{
		View view = layoutinflater.inflate(R.layout.fragment_contacts, viewgroup, false);
		SharedPreferences sharedPreferences = requireContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
		this.preferences = sharedPreferences;
		this.permissionRequester = new AppHelper(3);
		// MainActivity.database is a static field read directly; if it is still null, contactDao()
		// throws NullPointerException.
		AppDatabase appDatabase = MainActivity.database;
		this.contactDao = appDatabase.contactDao();
		View field1 = view.findViewById(R.id.trusted_count_tv);
		this.trustedNumbersCount = (TextView) field1;
		View field2 = view.findViewById(R.id.contact_name_field);
		this.contactNameField = (EditText) field2;
		View field3 = view.findViewById(R.id.contact_number_field);
		this.contactNumberField = (EditText) field3;
		((Button) view.findViewById(R.id.pick_contact_btn_contacts)).setOnClickListener(new ContactsClickListener(this, 0));
		((Button) view.findViewById(R.id.save_btn)).setOnClickListener(new ContactsClickListener(this, 1));
		((Button) view.findViewById(R.id.delete_pin_btn)).setOnClickListener(new ContactsClickListener(this, 2));
		// The adapter and the list listeners are set up before the load task is launched below.
		this.phoneNameListViewAdapter = new PhoneListAdapter(requireContext(), trustedNumbers);
		ListView list = (ListView) view.findViewById(R.id.contacts_list);
		PhoneListAdapter phoneListViewAdapter = this.phoneNameListViewAdapter;
		list.setAdapter(phoneListViewAdapter);
		list.setOnItemLongClickListener(new TrustedNumberLongClickListener(this));
		list.setOnItemClickListener(new TrustedNumberClickListener(this));
		((Button) view.findViewById(R.id.clear_btn)).setOnClickListener(new ContactsClickListener(this, 3));
		// Launched in the fragment's lifecycle scope, so the coroutine is cancelled when the
		// fragment is destroyed.
		BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ContactsLoadTask(this));
		((Button) view.findViewById(R.id.set_pin_btn)).setOnClickListener(new ContactsClickListener(this, 4));
		return view;
	}
}
