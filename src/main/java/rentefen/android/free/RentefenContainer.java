package rentefen.android.free;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The activity's root view: the ad banner above the GL view.
 */
public class RentefenContainer extends LinearLayout {
	public RentefenContainer(Context context) {
		super(context);
	}
}
