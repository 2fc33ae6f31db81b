/*
 * Runs the request screen. Its four buttons (pick contact, ring, info, lock) each get an
 * ActionClickListener with their index as kind, and confirmRequest asks before a command is sent.
 * A receiver that is registered only between onStart and onStop turns info answers into cards.
 * Cards are inserted at index 0, so the newest is always on top.
 */
package contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import dev.pages.fmdoffweb.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;

/**
 * Sends ring, info and lock commands by SMS to another phone and lists the requests and the info
 * answers as cards, newest first.
 */
public final class RequestFragment extends Fragment
{
	
	public EditText phoneNumberField;
	public LinearLayout reqRespContainer;
	/**
	 * Day, short month name in the device locale, year, then a 24-hour time with seconds.
	 */
	public final DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm:ss", Locale.getDefault());
	/**
	 * Both launchers are registered as field initializers because registerForActivityResult has to
	 * be called before the fragment is created.
	 */
	public final ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new RequestContactCallback(this, 1));
	public final ActivityResultLauncher<Void> contactPickerLauncher = registerForActivityResult(new ActivityResultContracts.PickContact(), new RequestContactCallback(this, 0));
	/**
	 * Adds a card for an info answer that SmsReceiver hands on; its button opens the map at the
	 * "lat,lng" that follows the info link.
	 */
	public final BroadcastReceiver infoResponseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String uri = intent.getStringExtra("uri");
			View card = LayoutInflater.from(requireContext()).inflate(R.layout.request_card, reqRespContainer, false);
			((TextView) card.findViewById(R.id.card_title)).setText("Information received");
			((TextView) card.findViewById(R.id.card_time)).setText(dateFormat.format(new Date()));
			View mapButton = card.findViewById(R.id.open_map_btn);
			mapButton.setVisibility(View.VISIBLE);
			// "/info/" is 6 characters long, so for an answer ending in "/info/52.5,13.4" the text
			// passed on is "52.5,13.4".
			mapButton.setOnClickListener(new OpenMapClickListener(uri.substring(uri.indexOf("/info/") + 6).trim(), RequestFragment.this));
			reqRespContainer.addView(card, 0);
		}
	};
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_request, container, false);
		phoneNumberField = view.findViewById(R.id.phone_number_field);
		reqRespContainer = view.findViewById(R.id.req_resp_container);
		int[] buttons = {R.id.pick_contact_btn, R.id.ring_btn, R.id.info_btn, R.id.lock_btn};
		for (int kind = 0; kind < buttons.length; kind++) {
			view.findViewById(buttons[kind]).setOnClickListener(new ActionClickListener(this, kind));
		}
		return view;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		IntentFilter filter = new IntentFilter("fmdoff_info_response");
		// The flag argument exists from API 33 on; RECEIVER_NOT_EXPORTED keeps broadcasts from
		// other apps from reaching the receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			requireContext().registerReceiver(infoResponseReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			requireContext().registerReceiver(infoResponseReceiver, filter);
		}
	}
	
	@Override
	public void onStop()
	{
		// Matches the registration in onStart, so the receiver is never registered twice and adds
		// no cards while the screen is stopped.
		requireContext().unregisterReceiver(infoResponseReceiver);
		super.onStop();
	}
	
	/**
	 * Asks whether to send the words as one SMS to the number in the field.
	 */
	public final void confirmRequest(List words)
	{
		String number = phoneNumberField.getText().toString();
		// An empty field stops here with a toast and shows no dialog, so nothing is sent.
		if (number.isEmpty()) {
			Toast.makeText(requireContext(), "Please enter a phone number.", Toast.LENGTH_SHORT).show();
			return;
		}
		// joinToString with a limit of -1 never truncates, so the words ["a", "b"] show as "a b";
		// the send listener gets its own copy of the list.
		new AlertDialog.Builder(requireContext())
				.setTitle("Confirm request")
				.setMessage("Send \"" + CollectionsKt.joinToString(words, " ", "", "", -1, "...", null) + "\" to " + number + "?")
				.setPositiveButton("Send", new SendConfirmListener(this, new ArrayList(words)))
				.setNegativeButton("Cancel", new DismissListener(0))
				.show();
	}
}
