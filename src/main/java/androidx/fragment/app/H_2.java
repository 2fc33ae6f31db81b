package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Kind 1 picks a contact (a Uri, or null), 3 requests one permission (a Boolean), and any other
 * kind, 4 in the app, starts an activity for its result.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class H_2 extends ActivityResultContract<Object, Object> {
	
	public final ActivityResultContract contract;
	
	public H_2(int kind) {
		switch (kind)
		{
			case 1:
				contract = new ActivityResultContracts.PickContact();
				break;
			case 3:
				contract = new ActivityResultContracts.RequestPermission();
				break;
			default:
				contract = new ActivityResultContracts.StartActivityForResult();
		}
	}
	
	@Override
	public Intent createIntent(Context context, Object input) {
		return contract.createIntent(context, input);
	}
	
	@Override
	public Object parseResult(int resultCode, Intent intent) {
		return contract.parseResult(resultCode, intent);
	}
	
	@Override
	public SynchronousResult<Object> getSynchronousResult(Context context, Object input) {
		return contract.getSynchronousResult(context, input);
	}
}
