package androidx.biometric;

import android.content.DialogInterface;

/**
 * The listener of a dialog's negative button.
 */
public interface u_2 extends DialogInterface.OnClickListener {
}
