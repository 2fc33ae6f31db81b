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
		if (((resId >>> 24) & 0xff) >= 1) {
			return resId;
		}
		TypedValue outValue = new TypedValue();
		context.getTheme().resolveAttribute(androidx.appcompat.R.attr.alertDialogTheme, outValue, true);
		return outValue.resourceId;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DialogController c = controller;
		if (c.customTitleView != null) {
			setCustomTitle(c.customTitleView);
		} else {
			setTitle(c.title);
			setIcon(c.icon);
		}
		if (c.listView != null || c.view != null) {
			LinearLayout content = new LinearLayout(getContext());
			content.setOrientation(LinearLayout.VERTICAL);
			if (c.listView != null) {
				c.listView.setAdapter(c.adapter);
				if (c.checkedItem > -1) {
					c.listView.setItemChecked(c.checkedItem, true);
				}
				content.addView(c.listView);
			}
			if (c.view != null) {
				content.addView(c.view);
			}
			setView(content);
		}
		if (c.negativeButtonText != null) {
			setButton(BUTTON_NEGATIVE, c.negativeButtonText, c.negativeButtonMessage);
		}
		super.onCreate(savedInstanceState);
		c.titleView = findViewById(androidx.appcompat.R.id.alertTitle);
		c.iconView = findViewById(android.R.id.icon);
	}
}
