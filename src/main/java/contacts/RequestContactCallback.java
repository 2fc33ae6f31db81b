/*
 * Receives activity results for RequestFragment, with kind choosing how obj is read: kind 0 takes
 * the picked contact's Uri, and any other kind takes the Boolean permission answer. For a contact,
 * it checks has_phone_number, queries phone rows by contact id and puts the first number into the
 * fragment's phone field. A granted permission launches the contact picker, and a denied one shows
 * a toast.
 */
package contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

public final class RequestContactCallback implements ActivityResultCallback {
	public final int kind;
	public final RequestFragment fragment;
	
	public RequestContactCallback(RequestFragment fragment, int kind) {
		this.kind = kind;
		this.fragment = fragment;
	}
	
	@Override
	public void onActivityResult(Object obj) {
		
		switch (kind)
		{
			case 0: {
				Uri result = (Uri) obj;
				if (result != null) {
					RequestFragment owner = fragment;
					ContentResolver cr = owner.requireContext().getContentResolver();
					try (Cursor contactCursor = cr.query(
							/* uri= */ result,
							/* projection= */ null,
							/* selection= */ null,
							/* selectionArgs= */ null,
							/* sortOrder= */ null
					)) {
						// A null or empty contact cursor ends here without changing the phone
						// field.
						if (contactCursor != null && contactCursor.moveToFirst()) {
							String contactId = contactCursor.getString(contactCursor.getColumnIndexOrThrow("_id"));
							String name = contactCursor.getString(contactCursor.getColumnIndexOrThrow("display_name"));
							String hasPhone = contactCursor.getString(contactCursor.getColumnIndexOrThrow("has_phone_number"));
							// has_phone_number is read as text and parsed; a value of 0 shows a
							// toast with the contact name and skips the phone query.
							int phoneCount = Integer.parseInt(hasPhone);
							if (phoneCount <= 0) {
								String message = "Contact: " + name + " has no phone number";
								Toast.makeText(owner.requireContext(), message, Toast.LENGTH_LONG).show();
								return;
								
							}
							ContentResolver cr2 = owner.requireContext().getContentResolver();
							// Bound by contact id, and only the first phone row is used, so
							// contacts with several numbers fill in one.
							try (Cursor phoneCursor = cr2.query(
									/* uri= */ ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									/* projection= */ null,
									/* selection= */ "contact_id = ?",
									/* selectionArgs= */ new String[]{contactId},
									/* sortOrder= */ null
							)) {
								if (phoneCursor != null && phoneCursor.moveToFirst()) {
									String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndexOrThrow("data1"));
									EditText phoneField = owner.phoneNumberField;
									phoneField.setText(phoneNumber);
								}
							}
						}
					}
				}
				return;
			}
			default: {
				// Unboxes the permission result; true launches the picker, so picking continues
				// right after the user grants access.
				boolean granted = (Boolean) obj;
				RequestFragment owner = fragment;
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
