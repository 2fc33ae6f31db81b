/*
 * Connects a tap on a list row to the listener kept in AlertParams, handing it the row position in
 * the place where a button listener gets its button id; the dialog it dismisses is the one
 * DialogController holds.
 */
package alert;

import android.view.View;
import android.widget.AdapterView;

/**
 * Runs the list's click listener with the item's position; a list that is not single choice then
 * dismisses its dialog.
 */
public final class ListItemClickListener implements AdapterView.OnItemClickListener {
	
	public final AlertParams params;
	public final DialogController controller;
	
	public ListItemClickListener(AlertParams params, DialogController controller) {
		this.params = params;
		this.controller = controller;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		params.onClickListener.onClick(controller.dialog, position);
		if (!params.isSingleChoice) {
			controller.dialog.dismiss();
		}
	}
}
