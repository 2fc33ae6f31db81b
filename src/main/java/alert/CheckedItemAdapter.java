/*
 * An array adapter whose item id is its position, so a position always reports the same id, as
 * hasStableIds promises.
 */
package alert;

import android.content.Context;
import android.widget.ArrayAdapter;

public class CheckedItemAdapter extends ArrayAdapter<Object> {
	
	public CheckedItemAdapter(Context context, int resource, int textViewResourceId, Object[] objects) {
		super(context, resource, textViewResourceId, objects);
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
}
