/*
 * Shows a dialog whose title, icon, list, extra view and negative button come from its
 * DialogController, which the caller fills after construction and before the dialog is first
 * shown. onCreate copies those fields into the appcompat dialog, then stores the created title and
 * icon views back on the controller.
 */
package alert;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

/**
 * An appcompat AlertDialog that shows what its controller holds.
 */
public class AppAlertDialog extends AlertDialog {
	
	public final DialogController controller = new DialogController(this);
	
	public AppAlertDialog(Context context, int theme) {
		super(context, resolveDialogTheme(context, theme));
	}
	
	/**
	 * A resource id is kept; anything else gives the theme's alertDialogTheme.
	 */
	public static int resolveDialogTheme(Context context, int resId) {
		// The top byte of a resource id is its package id, which is nonzero for any real resource,
		// so 0 or any small int falls through to the theme lookup.
		if (((resId >>> 24) & 0xff) >= 1) {
			return resId;
		}
		TypedValue outValue = new TypedValue();
		context.getTheme().resolveAttribute(androidx.appcompat.R.attr.alertDialogTheme, outValue, true);
		return outValue.resourceId;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (controller.customTitleView != null) {
			setCustomTitle(controller.customTitleView);
		} else {
			setTitle(controller.title);
			setIcon(controller.icon);
		}
		if (controller.listView != null || controller.view != null) {
			LinearLayout content = new LinearLayout(getContext());
			content.setOrientation(LinearLayout.VERTICAL);
			if (controller.listView != null) {
				controller.listView.setAdapter(controller.adapter);
				if (controller.checkedItem > -1) {
					controller.listView.setItemChecked(controller.checkedItem, true);
				}
				content.addView(controller.listView);
			}
			if (controller.view != null) {
				content.addView(controller.view);
			}
			setView(content);
		}
		if (controller.negativeButtonText != null) {
			setButton(BUTTON_NEGATIVE, controller.negativeButtonText, controller.negativeButtonMessage);
		}
		// Everything above has to be set before this call, since appcompat's AlertDialog builds
		// its layout here; the two lookups below only find views after it.
		super.onCreate(savedInstanceState);
		controller.titleView = findViewById(androidx.appcompat.R.id.alertTitle);
		controller.iconView = findViewById(android.R.id.icon);
	}
}
