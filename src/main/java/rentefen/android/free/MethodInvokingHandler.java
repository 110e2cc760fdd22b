/*
 * Handler for two kinds of message. For an Object[] payload with what 4, it converts params[0], a
 * DOM Document, through Aircraft.fillDoc and passes the resulting list to the stored method on the
 * receiver; other what values are ignored. Any other payload is shown as an alert with an Exit
 * button, and then the renderer's menuStart is called.
 */
package rentefen.android.free;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;

class MethodInvokingHandler extends Handler {
	private final Method method;
	private final Object receiver;
	MethodInvokingHandler(Method method, Object receiver) {
		this.method = method;
		this.receiver = receiver;
	}
	public void handleMessage(Message msg) {
		if (msg.obj instanceof Object[]) {
			Object[] params = (Object[]) msg.obj;
			switch (msg.what) {
				case 4:
					ArrayList<HashMap<String, Object>> el
						= Aircraft.fillDoc((Document) params[0]);
					try {
						// Any exception from the invoke, including a parameter type mismatch, is
						// printed and not propagated.
						method.invoke(receiver, el);
					} catch (Exception e) {e.printStackTrace();}
				break;

			}
		}else{

			AlertDialog alert= new AlertDialog.Builder(RentefenActivity.singleton).create();
			alert.setTitle(RentefenActivity.singleton.getString(R.string.warning));
			alert.setMessage(msg.obj.toString());
	    	alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Exit", new ExitClickListener(this));
			alert.show();
			((LeoRCRender) RentefenView.theRentefenView.render).menuStart();
		}
	}
}
