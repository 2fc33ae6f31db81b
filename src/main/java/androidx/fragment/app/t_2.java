package androidx.fragment.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import result.ResultCallback;

/**
 * The app's fragment base: x() builds the view, J() registers for an activity result, and u is the
 * host while the fragment is attached.
 */
public class t_2 extends Fragment {
	
	public v_2 u;
	
	public final Context L() {
		return requireContext();
	}
	
	public final n_2 J(H_2 contract, ResultCallback callback) {
		return new n_2(registerForActivityResult(contract, callback::onResult));
	}
	
	public View x(LayoutInflater inflater, ViewGroup container) {
		return null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return x(inflater, container);
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		u = new v_2(context);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		u = null;
	}
}
