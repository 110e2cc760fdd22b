/*
 * A FloatPoint created zeroed or from three floats read x, y, z, and copyable from another vector.
 */
package rentefen.android.free;

import java.io.IOException;

class Vector3D extends FloatPoint {

	 Vector3D(SimpleInputStream f) throws IOException {
		super();
		x = f.readFloat();
		y = f.readFloat();
		z = f.readFloat();
	}
	 Vector3D() {
		z = y = x = 0;
	}
	 public void copy(Vector3D base) {
		 x = base.x;
		 y = base.y;
		 z = base.z;
	 }
}
