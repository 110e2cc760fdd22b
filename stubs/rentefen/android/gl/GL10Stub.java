// Stand-in for the OpenGL ES 1.0 renderer (javax.microedition.khronos.opengles.GL10) used to
// drive the renderer where nothing is drawn (Robolectric): glGenTextures hands out increasing
// names, every other call does nothing and answers 0, false or "".
package rentefen.android.gl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GL10Stub implements InvocationHandler {
	private int nextName = 1;

	public static GL10 create() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, new GL10Stub());
	}

	public Object invoke(Object proxy, Method m, Object[] args) {
		String name = m.getName();
		if (name.equals("glGenTextures")) {
			int n = (Integer) args[0];
			for (int i = 0; i < n; i++) {
				if (args[1] instanceof IntBuffer) {
					IntBuffer b = (IntBuffer) args[1];
					b.put(b.position() + i, nextName++);
				} else {
					((int[]) args[1])[(Integer) args[2] + i] = nextName++;
				}
			}
			return null;
		}
		if (name.equals("equals")) return proxy == args[0];
		if (name.equals("hashCode")) return System.identityHashCode(proxy);
		if (name.equals("toString")) return "GL10Stub";
		Class<?> r = m.getReturnType();
		if (r == boolean.class) return false;
		if (r == int.class) return 0;
		if (r == float.class) return 0f;
		if (r == long.class) return 0L;
		if (r == String.class) return "";
		return null;
	}
}
