/*
 * Holds one part of a Mesh3D: fixed-point vertex, normal and texture-coordinate arrays, an index
 * list and the Primitive3D pieces that draw them, linked to parent and child parts. Data is either
 * read from a SimpleInputStream, which also widens the mesh's bounding box, or written vertex by
 * vertex with push. createBuffers copies the arrays into direct buffers that draw and drawShadow
 * hand to OpenGL, and draw then recurses into the children. The transform comes from the nearest
 * Section3D found from this part up the parent chain.
 */
package rentefen.android.free;

import android.content.Context;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

class SubMesh3D {
	
	public Mesh3D mesh; /* Mesh a la que pertenece esta submesh. */
	public ArrayList<SubMesh3D> children;
	public SubMesh3D parent;
	public int FVF;
	public String name;
	/**
	 * Vertex count of the inline vertex block when the stream carries one.
	 */
	public int size;
	public int nindex;
	public int cull;
	public int stride;
	/**
	 * Converts to 16.16 fixed point as GL_FIXED expects, truncating toward zero; e.g. 1.5f becomes
	 * 98304 and -0.25f becomes -16384.
	 */
	private int asIntCoord(float a) {
		return (int) (a * 0x10000);  
	}
	public IntBuffer vertexBuffer = null;
	public IntBuffer normals;
	public IntBuffer tcd;
	public int numVertex;
	public short []indices;
	public Section3D section; /* Section (forma parte del sectio). */
	public int [] vertices;
	public int [] normales;
	public int [] tcds;
	public Primitive3D []primitivas;
	public boolean visible;
	public int idparent;
	public float []matrix;
	public int position;
	public static final int SolidColor = 0xFFFF;

	/**
	 * Builds an empty part sized for _numVertex vertices; position starts at 0, so at most
	 * _numVertex calls to push fit in the arrays.
	 */
	SubMesh3D(Mesh3D _mesh, int _numVertex) {
		children = new ArrayList<SubMesh3D>();
		vertexBuffer = null;
		mesh = _mesh;
		numVertex = _numVertex;
		vertices = new int[numVertex * 3];
		normales = new int[numVertex * 3];
		tcds = new int[numVertex * 2];
		position = 0;
	}
	/**
	 * The reads must stay in this order: id, name, index count, cull, FVF, stride, size,
	 * visibility, 16 matrix floats, parent id, then the optional vertex and index blocks and the
	 * primitives. The part registers itself in mesh.subMeshes under its id before the rest is
	 * read.
	 */
	SubMesh3D(Mesh3D _mesh, SimpleInputStream f) throws Exception {
		children = new ArrayList<SubMesh3D>();
		vertexBuffer = null;
		int i;
		mesh = _mesh;
		int id = f.readInt();
		mesh.subMeshes.put(Integer.valueOf(id), this);
		name = f.readString();
		nindex = f.readInt();
		assert(nindex >= 0 && nindex < 1000000);
		cull = f.readInt();	// Cull mode
		FVF = f.readInt();
		stride = f.readInt(); 
		size = f.readInt(); 
		section = null;
		visible = f.readBool(); /* Mostrar / Ocultar. */
		matrix = new float[16];
		for (i = 0; i < 16; i++)
			matrix[i] = f.readFloat();
		// The 16 floats are consumed either way to keep the stream aligned, then replaced by
		// identity when the mesh is not hierarchical.
		if (!mesh.bJerarquico)
			Matrix.setIdentityM(matrix, 0);
		idparent = f.readInt();
		parent = null;
		// A non-zero short flags an inline block of size vertices, each stored as eight floats:
		// position, normal, texture u and v.
		if (f.readShort() != 0) {  
			numVertex = size;
			assert(numVertex >= 0);
			vertices = new int[numVertex * 3];
			normales = new int[numVertex * 3];
			tcds = new int[numVertex * 2];
			int nvertex = 0, nnormal = 0, ntcd = 0;
			for (i = 0; i < numVertex; i++) {
				vertices[nvertex++] = asIntCoord(f.readFloat());
				vertices[nvertex++] = asIntCoord(f.readFloat());
				vertices[nvertex++] = asIntCoord(f.readFloat());
				normales[nnormal++] = asIntCoord(f.readFloat());
				normales[nnormal++] = asIntCoord(f.readFloat());
				normales[nnormal++] = asIntCoord(f.readFloat());
				tcds[ntcd++] = asIntCoord(f.readFloat());
				tcds[ntcd++] = asIntCoord(f.readFloat());
				// Mesh bounds widen across every part loaded into the same mesh; bounds and
				// centroid sums stay in the fixed-point units of vertices.
				_mesh.minX = Math.min(_mesh.minX, vertices[nvertex - 3]);
				_mesh.maxX = Math.max(_mesh.maxX, vertices[nvertex - 3]);
				_mesh.minY = Math.min(_mesh.minY, vertices[nvertex - 2]);
				_mesh.maxY = Math.max(_mesh.maxY, vertices[nvertex - 2]);
				_mesh.minZ = Math.min(_mesh.minZ, vertices[nvertex - 1]);
				_mesh.maxZ = Math.max(_mesh.maxZ, vertices[nvertex - 1]);
				centroid_x += vertices[nvertex - 3];
				centroid_y += vertices[nvertex - 2];
				centroid_z += vertices[nvertex - 1];
			}
		}
		// The sums become a mean; e.g. x values 0 and 131072 give centroid_x 65536.
		centroid_x /= numVertex;
		centroid_y /= numVertex;
		centroid_z /= numVertex;
		// A second non-zero short flags nindex indices stored as shorts.
		if (f.readShort() != 0) {
			indices = new short[nindex];
			for (i = 0; i < nindex; i++)
				indices[i] = f.readShort(); 
		}
		short numprimitivas = f.readShort();  
		assert (numprimitivas >= 0);  
		primitivas = new Primitive3D[numprimitivas];
		for (i = 0; i < numprimitivas; i++) {
			primitivas[i] = new Primitive3D(mesh, f);
			primitivas[i].create(this);
		}
		position = -1;
	}	
	public float centroid_x;
	public float centroid_y;
	public float centroid_z;
	/**
	 * Scales positions and centroid, truncating each coordinate; e.g. 98304 times 0.5 gives 49152.
	 * Normals and texture coordinates are untouched, and the GL buffers keep their old copy until
	 * createBuffers runs again.
	 */
	public void zoom(float factor) {
		for (int i = 0; i < numVertex * 3; i++) {
			vertices[i] = (int)(vertices[i] * factor);
		}
		centroid_x *= factor;
		centroid_y *= factor;
		centroid_z *= factor;
	}
	public void push(float vx, float vy, float vz, float nx, float ny, float nz, float tu, float tv) {
		vertices[position * 3] = asIntCoord(vx);
		vertices[position * 3 + 1] = asIntCoord(vy);
		vertices[position * 3 + 2] = asIntCoord(vz);
		normales[position * 3] = asIntCoord(nx);
		normales[position * 3 + 1] = asIntCoord(ny); 
		normales[position * 3 + 2] = asIntCoord(nz);
		tcds[position * 2] = asIntCoord(tu);
		tcds[position * 2 + 1] = asIntCoord(tv);
		position++;
	}
	/**
	 * Scores each vertex with Mesh3D.mulNormal against normal and keeps the highest score above
	 * maxdis, writing that vertex, this part's name and this part into ptligadura. The returned
	 * score can be passed as maxdis to the next part so one search spans many parts.
	 */
	public float createLigaduras(PtLigadura ptligadura, float maxdis, PtLigadura normal) {
		int v;
		if (vertices == null) return maxdis;
		for (v = 0; v < vertices.length; v += 3) {
			float x = vertices[v];
			float y = vertices[v + 1];
			float z = vertices[v + 2];
			float dis = Mesh3D.mulNormal(x, normal.x, y, normal.y, z, normal.z);
			if (dis > maxdis) {
				maxdis = dis;
				ptligadura.x = x;
				ptligadura.y = y;
				ptligadura.z = z;
				ptligadura.name = name;
				ptligadura.param = this;
			} 
		} 
		return maxdis;
	}
	public void createBuffers() {
		// A submesh without its own vertex block keeps no buffers and draws from the mesh's.
		if (vertices == null) return;
		// Four bytes per int; native byte order and the position reset to 0 let OpenGL read the
		// values from the start.
		ByteBuffer vbb = ByteBuffer.allocateDirect(((numVertex * 3) * 4));
		vbb.order(ByteOrder.nativeOrder());  
		vertexBuffer = vbb.asIntBuffer();
		ByteBuffer nbb = ByteBuffer.allocateDirect(((numVertex * 3) * 4));
		nbb.order(ByteOrder.nativeOrder());  
		normals = nbb.asIntBuffer();
		ByteBuffer tbb = ByteBuffer.allocateDirect(((numVertex * 2) * 4));
		tbb.order(ByteOrder.nativeOrder());  
		tcd = tbb.asIntBuffer();
		vertexBuffer.put(vertices);
		normals.put(normales);
		tcd.put(tcds);
		((Buffer) vertexBuffer).position(0);
		((Buffer) normals).position(0);
		((Buffer) tcd).position(0);
	}
	public void onResume(Context c) throws Exception {
		createBuffers();
		for (Primitive3D p : primitivas)
			p.onResume(c, this);
	}
	/**
	 * Like getSection, but starts at the parent, skipping this part's own section.
	 */
	public Section3D getSectionParent() {
		SubMesh3D m = parent;
		while (m != null) {
			if (m.section != null)
				return m.section;
			m = m.parent;
		}
		return null;
	}
	public Section3D getSection() {
		SubMesh3D m = this;
		while (m != null) {
			if (m.section != null)
				return m.section;
			m = m.parent;
		}
		return null;
	}
	/**
	 * Applies the section matrix only while that section is bActiva; the push/pop pair keeps it
	 * from reaching later parts.
	 */
	public void drawShadow(GL10 gl) {
		gl.glPushMatrix();
		if (vertexBuffer != null) {
			gl.glVertexPointer(3, GL10.GL_FIXED, 0, vertexBuffer);
			gl.glNormalPointer(GL10.GL_FIXED, 0, normals);
			gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, tcd);
		}
		Section3D sec = getSection();
		if (sec != null && sec.bActiva)
			gl.glMultMatrixf(sec.matrix, 0);
		for (Primitive3D prim : primitivas)
			prim.drawShadow(gl);
		gl.glPopMatrix();
	}
	/**
	 * Pass 0 draws primitives whose diffuse alpha is at least SolidColor, any other pass those
	 * below it; e.g. alpha 0x10000 is drawn in pass 0, alpha 0x8000 in pass 1. The pre-scan skips
	 * binding and transforming when nothing matches.
	 */
	public void draw(GL10 gl, int fase) {
		boolean render = false;
		for (Primitive3D prim : primitivas)
			if ((fase == 0) ^ (prim.diffuse.values[3] < SolidColor)) {
				render = true;
				break;
			}
		gl.glPushMatrix();
		if (render) {
			if (vertexBuffer != null) {
				gl.glVertexPointer(3, GL10.GL_FIXED, 0, vertexBuffer);
				gl.glNormalPointer(GL10.GL_FIXED, 0, normals);
				gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, tcd);
			}
			Section3D sec = getSection();
			if (sec != null && sec.bActiva)
				gl.glMultMatrixf(sec.matrix, 0);
			for (Primitive3D prim : primitivas) {
				if ((fase == 0) ^ (prim.diffuse.values[3] < SolidColor)) {
					prim.draw(gl);
				}
			}
		} 
		gl.glPopMatrix();
		// Children are drawn after the pop, so they do not inherit this section matrix, and are
		// skipped when this part's section has a blur in a mode other than BlurNone or BlurBoth.
		for (int i = 0; i < children.size(); i++) {
			SubMesh3D m = children.get(i);
			if (section == null || section.blur == null || section.blurMode == BlurMode.BlurNone || section.blurMode == BlurMode.BlurBoth)
				m.draw(gl, fase);
		}
	}
}
