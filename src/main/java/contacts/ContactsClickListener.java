/*
 * Performs the contacts screen's button actions, choosing by kind, on the owning
 * ContactsFragment's fields, launchers, DAO and preferences. Saving inserts on a background thread
 * and posts the list update back through the view, and the PIN dialog's OK button hands its text
 * to savePin.
 */
package contacts;

import android.content.pm.PackageManager;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import dev.pages.fmdoffweb.SmsReceiver;
import dev.pages.fmdoffweb.database.TrustedContact;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * The contacts screen's buttons: 0 picks a contact, 1 saves it, 2 deletes the PIN, 3 clears the
 * fields and 4 sets the PIN.
 */
public final class ContactsClickListener implements View.OnClickListener {
	
	public final int kind;
	public final ContactsFragment fragment;
	
	public ContactsClickListener(ContactsFragment fragment, int kind) {
		this.kind = kind;
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view) {
		ContactsFragment owner = fragment;
		switch (kind)
		{
			case 0:
				// Without the permission the picker is not started; the fragment's permission
				// launcher runs instead and this click ends there.
				if (ContextCompat.checkSelfPermission(owner.requireContext(), "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
					owner.permissionLauncher.launch("android.permission.READ_CONTACTS");
					return;
				}
				owner.contactPickerLauncher.launch(null);
				return;
			case 1: {
				String name = owner.contactNameField.getText().toString();
				String phone = owner.contactNumberField.getText().toString();
				if (name.isEmpty() || phone.isEmpty()) {
					Toast.makeText(owner.requireContext(), "Please enter a name and a number.", Toast.LENGTH_SHORT).show();
					return;
				}
				// Five is the cap: with 5 already listed, a sixth is refused before any database
				// work.
				if (owner.trustedNumbers.size() >= 5) {
					Toast.makeText(owner.requireContext(), "You can save at most 5 trusted contacts.", Toast.LENGTH_SHORT).show();
					return;
				}
				TrustedContact contact = new TrustedContact(name, phone);
				// Room does not allow queries on the main thread by default, so the insert runs on
				// a new thread.
				new Thread(() -> {
					// The row id Room returns is kept on the contact so that a later delete can
					// find its row.
					contact.id = (int) owner.contactDao.insert(contact);
					// The list and the fields belong to the UI thread, so the update is posted
					// back through the view.
					view.post(() -> {
						owner.trustedNumbers.add(contact);
						owner.refreshTrustedNumbers();
						owner.contactNameField.setText("");
						owner.contactNumberField.setText("");
					});
				}).start();
				return;
			}
			case 2:
				// Removing the PIN also resets the attempt count to 0.
				owner.preferences.edit().remove("pin").putInt("pin_attempt", 0).apply();
				Toast.makeText(owner.requireContext(), "PIN deleted", Toast.LENGTH_SHORT).show();
				return;
			case 3:
				owner.contactNameField.setText("");
				owner.contactNumberField.setText("");
				return;
			// Any kind above 3 lands here and opens the PIN dialog.
			default: {
				EditText pinField = new EditText(owner.requireContext());
				pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
				new AlertDialog.Builder(owner.requireContext())
						.setTitle("Set PIN")
						.setView(pinField)
						.setPositiveButton("OK", (dialog, which) -> savePin(pinField.getText().toString()))
						.setNegativeButton("Cancel", new DismissListener(1))
						.show();
			}
		}
	}
	
	/**
	 * Stores the PIN as SmsReceiver reads it: Base64 of the 12-byte IV followed by the AES/GCM
	 * ciphertext, under SmsReceiver's PIN key.
	 */
	public void savePin(String pin) {
		if (pin.isEmpty()) {
			Toast.makeText(fragment.requireContext(), "The PIN cannot be empty.", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			SecretKey secretKey = SmsReceiver.pinKey();
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			// No IV is passed to init, so the cipher chooses one; it is read back here and stored
			// ahead of the ciphertext so that it is there for decryption.
			byte[] iv = cipher.getIV();
			byte[] encrypted = cipher.doFinal(pin.getBytes(StandardCharsets.UTF_8));
			// For a 12-byte IV and 20 bytes of ciphertext, stored is 32 bytes long, with the
			// ciphertext starting at index 12.
			byte[] stored = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, stored, 0, iv.length);
			System.arraycopy(encrypted, 0, stored, iv.length, encrypted.length);
			fragment.preferences.edit()
					.putString("pin", Base64.encodeToString(stored, Base64.DEFAULT))
					.putInt("pin_attempt", 0)
					.apply();
			Toast.makeText(fragment.requireContext(), "PIN saved", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			// Any cipher or key failure becomes an unchecked exception instead of a toast.
			throw new IllegalStateException(e);
		}
	}
}
