package rentefen.android.free;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import rentefen.android.gl.GL10Stub;

/**
 * Starts the app as Robolectric hosts it: the activity created on an 800x530 screen (the GL view
 * gets 800x480 below the banner) and its renderer driven frame by frame with the GL10 stand-in, 30 ms apart.
 */
public abstract class AppHarness {
	static final int W = 800, H = 480;
	ActivityController<RentefenActivity> controller;
	RentefenActivity activity;
	RentefenView view;
	LeoRCRender render;
	GL10 gl = GL10Stub.create();

	@Before
	public void startApp() {
		controller = Robolectric.buildActivity(RentefenActivity.class).setup();
		activity = controller.get();
		ShadowLooper.idleMainLooper();
		view = activity.openglsurface;
		render = (LeoRCRender) view.render;
		render.onSurfaceCreated(gl, null);
		render.onSurfaceChanged(gl, W, H);
		frames(2);
	}

	/** Shows the test each GL call, by name and arguments, before the stand-in takes it. */
	void watchGL(final BiConsumer<String, Object[]> watcher) {
		final GL10 stub = gl;
		gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) -> {
			watcher.accept(m.getName(), a);
			return m.invoke(stub, a);
		});
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) {
			ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
			render.onDrawFrame(gl);
		}
	}

	void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	static String title(Switch s) {
		if (s instanceof MenuButton) return ((MenuButton) s).title;
		if (s instanceof ItemButton) return ((ItemButton) s).title;
		return s.label;
	}

	Switch find(String title) {
		for (Switch s : render.switches)
			if (title.equals(title(s))) return s;
		throw new AssertionError("no button " + title + " in " + render.typeMainMenu);
	}

	/** Taps the button or switch with this title, as a finger down and up at its centre. */
	void tap(String title) {
		Switch s = find(title);
		float x, y;
		if (s instanceof GLButton) {
			GLButton b = (GLButton) s;
			x = (b.mx + b.Mx) / 2f;
			y = (b.my + b.My) / 2f;
		} else {
			x = s.cix;
			y = s.ciy;
		}
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(1);
	}

	/** From the start menu, closes it and flies. */
	void fly() {
		tap("Fly");
	}
}
