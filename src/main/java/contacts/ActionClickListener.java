/*
 * Handles taps on a RequestFragment's action buttons, with kind choosing the action. Kind 0 opens
 * the contact picker once READ_CONTACTS is granted. Kinds 1 and 2 pass a two-word command list,
 * such as ["fmdoff", "ring"], to confirmRequest.
 */
package contacts;

import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.content.ContextCompat;

import kotlin.collections.CollectionsKt;

public final class ActionClickListener implements View.OnClickListener {
	
	public final int kind;
	public final RequestFragment fragment;
	
	public ActionClickListener(RequestFragment fragment, int kind) {
		this.kind = kind;
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view) {
		switch (kind)
		{
			case 0: {
				RequestFragment owner = fragment;
				// Without the permission, the picker opens from the permission
				// callback instead.
				if (ContextCompat.checkSelfPermission(owner.requireContext(), "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED)
				{
					owner.requestPermissionLauncher.launch("android.permission.READ_CONTACTS");
					return;
				}
				owner.contactPickerLauncher.launch(null);
				return;
			}
			case 1:
				fragment.confirmRequest(CollectionsKt.listOf(new String[]{"fmdoff", "ring"}));
				break;
			case 2:
				fragment.confirmRequest(CollectionsKt.listOf(new String[]{"fmdoff", "info"}));
				break;
			// Any kind other than 0, 1 or 2 lands here, so an unexpected kind still sends the lock
			// command.
			default:
				fragment.confirmRequest(CollectionsKt.listOf(new String[]{"fmdoff", "lock"}));
		}
	}
	
}
