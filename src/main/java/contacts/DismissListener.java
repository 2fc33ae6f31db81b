/*
 * Dialog button listener that closes the dialog; both branches call dismiss, so kind does not
 * change what happens.
 */
package contacts;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {
	
	public final int kind;
	
	public DismissListener(int kind) {
		this.kind = kind;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (kind)
		{
			case 0: {
				dialog.dismiss();
				return;
			}
			default: {
				dialog.dismiss();
				return;
			}
		}
	}
}
