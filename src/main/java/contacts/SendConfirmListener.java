/*
 * Runs when the confirm button of a dialog is pressed. It sends the command words as one
 * space-joined text to the number in the fragment's phone field. It then adds a card with a title
 * and the current time at the top of reqRespContainer.
 */
package contacts;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppHelper;
import dev.pages.fmdoffweb.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class SendConfirmListener implements DialogInterface.OnClickListener {
	
	public final RequestFragment fragment;
	public final List messages;
	
	public SendConfirmListener(RequestFragment fragment, ArrayList message) {
		super();
		this.fragment = fragment;
		this.messages = message;
	}
	
	@Override
	public void onClick(DialogInterface anInterface, int which) {
		RequestFragment owner = fragment;
		List message = messages;
		Context context = owner.requireContext();
		EditText editText = owner.phoneNumberField;
		AppHelper.sendMessage(context, editText.getText().toString(),
				CollectionsKt.joinToString(message, " ", "", "", -1, "...", null));
		String command = (String) message.get(1);
		
		String type = "";
		// String-switch form: each hash match is checked again with equals, giving titles for
		// ring, lock and info, while any other word leaves the title empty.
		int code = command.hashCode();
		if (code != 3237038) {
			
			if (code != 3327275) {
				if (code == 3500592 && command.equals("ring")) {
					type = "Requesting ring";
				}
			} else if (command.equals("lock")) {
				type = "Requesting lock";
			}
		} else if (command.equals("info")) {
			type = "Requesting information";
		}
		
		LayoutInflater inflater = LayoutInflater.from(owner.requireContext());
		LinearLayout empty = owner.reqRespContainer;
		View responseCard = inflater.inflate(R.layout.request_card, empty, false);
		((TextView) responseCard.findViewById(R.id.card_title)).setText(type);
		TextView time = responseCard.findViewById(R.id.card_time);
		String formattedDate = owner.dateFormat.format(new Date());
		time.setText(formattedDate);
		LinearLayout empty2 = owner.reqRespContainer;
		// Index 0 puts the newest card above the older ones.
		empty2.addView(responseCard, 0);
	}
}
