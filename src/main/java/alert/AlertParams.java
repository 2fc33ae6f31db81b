/*
 * Collects what a dialog is to show as public fields, set one by one by the caller before the
 * dialog is built; only the context and its inflater are fixed at construction.
 */
package alert;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

/**
 * What a dialog is to show, read by DialogBuilder.create().
 */
public class AlertParams {
	
	public final Context context;
	public final LayoutInflater inflater;
	public View customTitleView;
	public CharSequence title;
	public Drawable icon;
	public CharSequence negativeButtonText;
	public DialogInterface.OnClickListener negativeButtonListener;
	public ListAdapter adapter;
	public boolean isSingleChoice;
	/**
	 * Starts at -1, the same "no row checked" value that DialogController.checkedItem starts with.
	 */
	public int checkedItem = -1;
	public DialogInterface.OnClickListener onClickListener;
	public View view;
	public DialogInterface.OnKeyListener onKeyListener;
	
	public AlertParams(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
}
