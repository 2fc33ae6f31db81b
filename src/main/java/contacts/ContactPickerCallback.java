/*
 * Receives activity results for ContactsFragment, with kind choosing how obj is read: kind 0 takes
 * the picked contact's Uri, and any other kind takes the Boolean permission answer. For a contact,
 * it reads the id, name and has_phone_number from the contact row. It then looks up a phone row by
 * contact id and fills the fragment's name and number fields. A granted permission launches the
 * picker, so the pick continues after the permission prompt.
 */
package contacts;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import java.util.Objects;

public final class ContactPickerCallback implements ActivityResultCallback {
	
	public final int kind;
	public final ContactsFragment fragment;
	
	public ContactPickerCallback(ContactsFragment fragment, int kind) {
		this.kind = kind;
		this.fragment = fragment;
	}
	
	@Override
	public void onActivityResult(Object obj) {
		switch (kind)
		{
			case 0: {
				Uri contactUri = (Uri) obj;
				if (contactUri != null) {
					ContactsFragment owner = fragment;
					try (Cursor cursor = owner.requireContext().getContentResolver().query(contactUri, null, null, null, null)) {
						if (cursor != null) {
							String contactId, contactName;
							// An empty contact cursor returns before any field is touched.
							if (!cursor.moveToFirst())
								return;
							String string = cursor.getString(
									cursor.getColumnIndexOrThrow("_id"));
							contactId = string;
							contactName = cursor.getString(
									cursor.getColumnIndexOrThrow("display_name"));
							string = cursor.getString(
									cursor.getColumnIndexOrThrow("has_phone_number"));
							// has_phone_number comes back as text, so it is parsed; a value of 0
							// shows a toast and stops before the phone query.
							int phoneCount = Integer.parseInt(string);
							if (phoneCount <= 0) {
								Toast
										.makeText(owner.requireContext(), "Contact: " + contactName + " has no phone number", Toast.LENGTH_LONG)
										.show();
								return;
							}
							// Only the first matching phone row is read, so a contact with several
							// numbers fills in just one.
							try (Cursor phoneCursor = owner.requireContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = ?", new String[]{contactId}, null)) {
								if (phoneCursor != null && phoneCursor.moveToFirst()) {
									String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndexOrThrow("data1"));
									// When the display name is just the number, e.g. name
									// "5551234" and number "5551234", the name field gets
									// "Unknown" instead.
									if (Objects.equals(contactName, phoneNumber))
										contactName = "Unknown";
									EditText editText = owner.contactNameField;
									editText.setText(contactName);
									editText = owner.contactNumberField;
									editText.setText(phoneNumber);
								}
							}
						}
					}
				}
				return;
			}
			default: {
				boolean granted = (Boolean)obj;
				ContactsFragment owner = fragment;
				if (granted) {
					owner.contactPickerLauncher.launch(null);
					return;
				}
				Toast
						.makeText(owner.requireContext(), "Permission denied to read contacts. Try again or goto settings and allow it manually.", Toast.LENGTH_SHORT)
						.show();
				return;
			}
		}
	}
	
}
