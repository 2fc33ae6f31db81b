package androidx.fragment.app;

import android.content.Context;

/**
 * A fragment's host; d is its Context.
 */
public final class v_2 {
	
	public final Context d;
	
	public v_2(Context d) {
		this.d = d;
	}
}
