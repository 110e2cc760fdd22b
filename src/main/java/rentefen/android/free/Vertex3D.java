/*
 * Float vertex read from the stream as eight floats in order: position, normal, then texture u and
 * v.
 */
package rentefen.android.free;

import java.io.IOException;

class Vertex3D {
	float x;
	float y;
	float z;
	float nx;
	float ny; 
	float nz;
	float tu;
	float tv;
	Vertex3D(SimpleInputStream f) throws IOException {
		x = f.readFloat();
		y = f.readFloat();
		z = f.readFloat();
		nx = f.readFloat();
		ny = f.readFloat(); 
		nz = f.readFloat();
		tu = f.readFloat();
		tv = f.readFloat();
	}	
}
