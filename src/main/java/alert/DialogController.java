/*
 * Holds a dialog's content as public fields that AppAlertDialog reads in onCreate, and afterwards
 * receives the title and icon views that creation produced; its handler turns a button's Message
 * into a click on the owning dialog.
 */
package alert;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * What an AppAlertDialog shows once it is created.
 */
public class DialogController {
	
	public final AppAlertDialog dialog;
	public final int listLayout = androidx.appcompat.R.layout.abc_select_dialog_material;
	public final int listItemLayout = androidx.appcompat.R.layout.select_dialog_item_material;
	public final int singleChoiceItemLayout = androidx.appcompat.R.layout.select_dialog_singlechoice_material;
	public View customTitleView;
	public CharSequence title;
	/**
	 * Null until the dialog's onCreate has run; iconView follows the same rule.
	 */
	public TextView titleView;
	public Drawable icon;
	public int iconId;
	public ImageView iconView;
	public CharSequence negativeButtonText;
	public Message negativeButtonMessage;
	public Drawable negativeButtonIcon;
	public ListAdapter adapter;
	public int checkedItem = -1;
	public ListView listView;
	public View view;
	public int viewLayoutResId;
	public boolean viewSpacingSpecified;
	/**
	 * Runs the DialogInterface.OnClickListener that a button's message carries, for this dialog.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		// msg.obj has to be a DialogInterface.OnClickListener or the cast throws, and msg.what is
		// passed on as the button id, for example BUTTON_NEGATIVE; the main looper makes onClick
		// run on the UI thread.
		@Override
		public void handleMessage(Message msg) {
			((DialogInterface.OnClickListener) msg.obj).onClick(dialog, msg.what);
		}
	};
	
	public DialogController(AppAlertDialog dialog) {
		this.dialog = dialog;
	}
}
