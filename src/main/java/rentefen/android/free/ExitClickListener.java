/*
 * Negative-button listener of MethodInvokingHandler's warning dialog; it holds that handler.
 */
package rentefen.android.free;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
	final MethodInvokingHandler handler;
	ExitClickListener(MethodInvokingHandler handler) {
		this.handler = handler;
	}
	// Only dismisses the dialog
	public void onClick(DialogInterface dialog, int which) {
    }
}
