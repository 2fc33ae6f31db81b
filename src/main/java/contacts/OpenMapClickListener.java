/*
 * On a tap, turns the "lat,lng" coordinates text into a geo: Uri and opens it in the Google Maps
 * app. It only logs a message when no Maps activity can handle the intent.
 */
package contacts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.List;

import kotlin.text.StringsKt;

public final class OpenMapClickListener implements View.OnClickListener {
	
	public final String coordinates;
	public final RequestFragment fragment;
	
	public OpenMapClickListener(String coordinates, RequestFragment fragment) {
		super();
		this.coordinates = coordinates;
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view) {
		String delimiters = ",";
		// Splits on commas; text with no comma makes coords.get(1) throw
		// IndexOutOfBoundsException. For "52.5,13.4" the Uri becomes geo:52.5,13.4?q=52.5,13.4.
		List coords = StringsKt.split(coordinates, new String[]{delimiters}, false, 0);
		String lat = (String) coords.get(0);
		String lng = (String) coords.get(1);
		Uri gmmIntentUri= Uri.parse("geo:" +lat + "," + lng + "?q=" +lat + "," + lng);
		
		String location = "Opening Google Maps...";
		Log.d( "GetInfoActivity", location);
		Intent mapIntent = new Intent(
				Intent.ACTION_VIEW, gmmIntentUri
		);
		// Limiting the intent to the Maps package makes resolveActivity return null when Maps is
		// not installed, which sends control to the log branch.
		mapIntent.setPackage("com.google.android.apps.maps");
		if (mapIntent.resolveActivity(fragment.requireContext().getPackageManager()) != null) {
			Context context = fragment.getContext();
			if (context != null) {
				context.startActivity(mapIntent, (Bundle) null);
				return;
			}
			throw new IllegalStateException("Fragment " + fragment + " not attached to Activity");
		} else {
			String notInstalled = "Google Maps is not installed";
			Log.d("GetInfoActivity", notInstalled);
			return;
		}
		
	}
}
