package rentefen.android.free;

import android.view.View;

import java.lang.reflect.Field;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import rentefen.android.gl.GL10Stub;

/**
 * The start command (not a test): starts the app as a user does, lays the GL view out at 800x480,
 * draws a few frames with the GL10 stand-in and prints the buttons on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		RentefenActivity activity = Robolectric.buildActivity(RentefenActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		RentefenView view = activity.openglsurface;
		view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 800, 480);
		LeoRCRender render = (LeoRCRender) view.render;
		GL10 gl = GL10Stub.create();
		render.onSurfaceCreated(gl, null);
		render.onSurfaceChanged(gl, 800, 480);
		for (int i = 0; i < 5; i++) {
			render.onDrawFrame(gl);
			ShadowLooper.idleMainLooper();
		}
		System.out.println("Screen 800x480, menu " + render.typeMainMenu + ", ad banner "
				+ (activity.adview.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		for (Switch s : render.switches) {
			Object title = s == null ? null : title(s);
			if (title != null) System.out.println("  [" + s.getClass().getSimpleName() + "] " + title);
		}
	}

	/** The button's title or text, else the switch's label; null for a plain box. */
	private static Object title(Switch s) throws Exception {
		for (Class<?> c = s.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (String name : new String[] { "title", "text" }) {
				try {
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return f.get(s);
				} catch (NoSuchFieldException e) {
				}
			}
		}
		return s.label;
	}
}
