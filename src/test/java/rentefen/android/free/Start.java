package rentefen.android.free;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (not a test): starts the app as a user does, lays the GL view out at 800x480,
 * draws a few frames with the GL10 stand-in and prints the buttons on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends AppHarness {
	@Test
	public void start() {
		frames(3);
		System.out.println("view " + view.getWidth() + "x" + view.getHeight() + " banner " + activity.adview.getHeight());
		System.out.println("Screen " + W + "x" + H + ", menu " + render.typeMainMenu + ", ad banner "
				+ (activity.adview.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		for (Switch s : render.switches)
			if (title(s) != null)
				System.out.println("  [" + s.getClass().getSimpleName() + "] " + title(s));
	}
}
