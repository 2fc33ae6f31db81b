package androidx.fragment.app;

import androidx.activity.result.ActivityResultLauncher;

/**
 * A registered activity result launcher.
 */
public final class n_2 {
	
	public final ActivityResultLauncher<Object> launcher;
	
	public n_2(ActivityResultLauncher<Object> launcher) {
		this.launcher = launcher;
	}
	
	public final void a(Object input) {
		launcher.launch(input);
	}
}
