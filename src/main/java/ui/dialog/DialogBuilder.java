/*
 * Copies dialog settings from an AlertParams into a new AppAlertDialog and its DialogController.
 * The target field is typed Object, and only the Context constructor stores an AlertParams there.
 * create casts target to AlertParams, so it throws ClassCastException for a builder whose target
 * holds something else. themeResId is the theme id resolved from the context and handed to the
 * dialog, and LruMap reads the same field as its size limit.
 */
package ui.dialog;

import items.ListItem;

import app.util.Options;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import android.widget.ListView;

import alert.AlertParams;
import alert.AppAlertDialog;
import alert.CheckedItemAdapter;
import alert.DialogController;
import alert.ListItemClickListener;

import java.util.Objects;

/**
 * Holds a target object and an int value; builds an {@link AppAlertDialog} from {@link AlertParams}.
 */
public final class DialogBuilder
{
	public Object target;
	public int themeResId;
	
	public DialogBuilder(final Options target, final int initialCacheSize) {
		super();
		Objects.requireNonNull(target);
		this.target = target;
		this.themeResId = initialCacheSize;
	}
	
	/**
	 * Creates a builder whose theme is resolved from the given context.
	 *
	 * @param context the parent {@link Context}
	 */
	public DialogBuilder(Context context)
	{
		super();
		// The id resolved from 0 is kept for create and is also passed to resolveDialogTheme again
		// to build the themed context wrapper.
		final int resId = AppAlertDialog.resolveDialogTheme(context, 0);
		this.target = new AlertParams(new ContextThemeWrapper(context, AppAlertDialog.resolveDialogTheme(context, resId)));
		this.themeResId = resId;
	}
	
	public DialogBuilder(int initialCacheSize, ListItem[] applications)
	{
		super();
		this.themeResId = initialCacheSize;
		target = applications;
	}
	
	public AppAlertDialog create()
	{
		AlertParams params = (AlertParams) this.target;
		AppAlertDialog dialog = new AppAlertDialog((ContextThemeWrapper) params.context, this.themeResId);
		DialogController controller = dialog.controller;
		View view = params.customTitleView;
		// A custom title view wins: the title text and icon from params are then skipped.
		if (view != null) {
			controller.customTitleView = view;
		} else {
			if (params.title != null) {
				controller.title = params.title;
				TextView textView = controller.titleView;
				if (textView != null) {
					textView.setText(params.title);
				}
			}
			if (params.icon != null) {
				controller.icon = params.icon;
				// A drawable icon replaces any icon resource, so the id is reset to 0.
				controller.iconId = 0;
				ImageView imageView = controller.iconView;
				if (imageView != null) {
					// Shown, because the icon view may have been hidden before an icon
					// existed.
					imageView.setVisibility(View.VISIBLE);
					controller.iconView.setImageDrawable(params.icon);
				}
			}
		}
		// Only the negative button is copied from params; no positive or neutral button is set
		// here.
		if (params.negativeButtonText != null) {
			Message message = null;
			DialogInterface.OnClickListener listener = params.negativeButtonListener;
			if (listener != null) {
				// With no listener the message stays null
				// and the button does nothing.
				message = controller.handler.obtainMessage(DialogInterface.BUTTON_NEGATIVE, listener);
			}
			controller.negativeButtonText = params.negativeButtonText;
			controller.negativeButtonMessage = message;
			controller.negativeButtonIcon = null;
		}
		if (params.adapter != null) {
			ListView listView = (ListView) params.inflater.inflate(controller.listLayout, null);
			int layout;
			if (params.isSingleChoice) {
				layout = controller.singleChoiceItemLayout;
			} else {
				layout = controller.listItemLayout;
			}
			ListAdapter listAdapter = params.adapter;
			if (listAdapter == null) {
				listAdapter = new CheckedItemAdapter(params.context, layout, android.R.id.text1, null);
			}
			controller.adapter = listAdapter;
			// The list view, adapter and checked item go to the controller; a click listener is
			// attached only when params has one.
			controller.checkedItem = params.checkedItem;
			if (params.onClickListener != null) {
				listView.setOnItemClickListener(new ListItemClickListener(params, controller));
			}
			if (params.isSingleChoice) {
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			}
			controller.listView = listView;
		}
		View view2 = params.view;
		if (view2 != null) {
			controller.view = view2;
			controller.viewLayoutResId = 0;
			controller.viewSpacingSpecified = false;
		}
		// These settings hold for every dialog built here, whatever params holds: it is always
		// cancelable, also by touching outside, and has no cancel or dismiss listener.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(null);
		dialog.setOnDismissListener(null);
		DialogInterface.OnKeyListener onKeyListener = params.onKeyListener;
		if (onKeyListener != null) {
			dialog.setOnKeyListener(onKeyListener);
		}
		return dialog;
	}
	
	/**
	 * Leaves target null, so create throws NullPointerException unless target is set to an
	 * AlertParams first.
	 */
	public DialogBuilder() {}
	
}
