/*
 * Turns one Faceta polygon into renderable form. It copies the face attributes and unpacks the
 * palette colour into 16-bit channels. If the face carries bitmap data it loads a texture. It
 * works out texture coordinates for each point from the mapping quadrilateral, adds each point as
 * a vertex to the owning Object3D, and splits the polygon into a fan of triangle indices.
 * bindSection later links the face to the Seccion with the matching id, and draw applies that
 * section's matrix while the section is active.
 */
package rentefen.android.free;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

class Fac3D
{
	public int[] color=new int[4];	
	public Seccion section=null;
	public short familia;
	public int tex;
	public int complejidad;	
	public int especial;
	public short nsection;
	public ShortBuffer triangles;
	public int ntriangles;

	/**
	 * The first section with a matching id wins; if none matches, the method returns null and
	 * leaves section as it was.
	 */
	public Seccion bindSection(Object3D obj)
	{
		for (Seccion s : obj.sections)
		{
			if (s.id==nsection)
			{
				section=s;
				return section;
			}
		}
		return null;
	}
	Fac3D(Object3D obj,Faceta f) throws Exception
	{
		FloatPoint v1=new FloatPoint();
		FloatPoint v2=new FloatPoint();
		familia=f.familia;
		tex=-1;
		complejidad=f.complejidad;
		especial=f.especial;
		nsection=f.seccion;
		int fcolor=Object3D.paleta[f.color+Object3D.ColorOffset];
		// Each 8-bit channel times 257 fills 0..65535: 255 gives 65535 and 128 gives 32896. Red
		// comes from the lowest byte and alpha from the highest.
		color[0]=(fcolor&255)*257;
		color[1]=((fcolor&65280)>>>8)*257;
		color[2]=((fcolor&16711680)>>>16)*257;
		color[3]=((fcolor&-16777216)>>>24)*257;		
		short[] idxVertex=new short[f.puntos.length];
		if (f.bits!=null)
		{
			tex=Object3D.gettexture(f.bits, f.sizex, f.sizey);
		}
		Point normal=new Point();
		// Texture axes taken from the first three corners of the mapping quadrilateral
		v1.x=f.cuadrilatero[1].x-f.cuadrilatero[0].x;
		v1.y=f.cuadrilatero[1].y-f.cuadrilatero[0].y;
		v1.z=f.cuadrilatero[1].z-f.cuadrilatero[0].z;
		v2.x=f.cuadrilatero[2].x-f.cuadrilatero[0].x;
		v2.y=f.cuadrilatero[2].y-f.cuadrilatero[0].y;
		v2.z=f.cuadrilatero[2].z-f.cuadrilatero[0].z;
		// d1, d3 and the negated d2 are the z, x and y parts of v1×v2, which are the area
		// determinants on the xy, yz and xz planes.
		float d2=v1.x*v2.z-v1.z*v2.x;
		float d1=v1.x*v2.y-v1.y*v2.x;
		float d3=v1.y*v2.z-v1.z*v2.y;
		for (int i=0;i<f.puntos.length;i++)
		{
			Point p=f.puntos[i];
			float tu=0;
			float tv=0;
			FloatPoint pt=new FloatPoint();
			pt.x=p.x-f.cuadrilatero[0].x;
			pt.y=p.y-f.cuadrilatero[0].y;
			pt.z=p.z-f.cuadrilatero[0].z;
			// Solve the texture coordinates on the projection plane with the largest determinant
			if (d1!=0 || d2!=0 || d3!=0)
			{
				if (Math.abs(d1)>Math.abs(d2) && Math.abs(d1)>Math.abs(d3))
				{
					// Cramer's rule solves pt = tv*v1 + tu*v2 on the chosen plane. For v1=(1,0,0),
					// v2=(0,1,0) and pt=(0.25,0.5,0), d1=1 gives tv=0.25 and tu=0.5. If all three
					// determinants are zero, both coordinates stay 0.
					tv=(pt.x*v2.y-pt.y*v2.x)/d1;
					tu=(pt.y*v1.x-pt.x*v1.y)/d1;
				}
				else if (Math.abs(d2)>Math.abs(d3))
				{
					tv=(pt.x*v2.z-pt.z*v2.x)/d2;
					tu=(pt.z*v1.x-pt.x*v1.z)/d2;
				}
				else
				{
					tv=(pt.y*v2.z-pt.z*v2.y)/d3;
					tu=(pt.z*v1.y-pt.y*v1.z)/d3;
				}
			}
			// When gouraud is null, every vertex gets the Point created above as its normal.
			if (f.gouraud!=null)
				normal=f.gouraud[i];
			// Position and normal are scaled by FACTORSIZEVERTEX, and texture coordinates become
			// 16.16 fixed point, so 0.5 becomes 32768. addVertex returns the index used in the
			// triangle list.
			idxVertex[i]=obj.addVertex(new Vertex(p.x*Object3D.FACTORSIZEVERTEX,p.y*Object3D.FACTORSIZEVERTEX,p.z*Object3D.FACTORSIZEVERTEX,normal.x*Object3D.FACTORSIZEVERTEX,normal.y*Object3D.FACTORSIZEVERTEX,normal.z*Object3D.FACTORSIZEVERTEX,(int)(0x10000*tu),(int)(0x10000*tv)));
		}
		// An n-point polygon gives n-2 triangles of three 2-byte indices, so a quad needs 12
		// bytes; the buffer uses native byte order for GL.
		ByteBuffer tbb=ByteBuffer.allocateDirect((f.puntos.length-2)*3*2);
		tbb.order(ByteOrder.nativeOrder());
		triangles=tbb.asShortBuffer();
		ntriangles=0;
		int n=0;
		// Triangle fan around the first vertex
		for (int t=2;t<f.puntos.length;t++)
		{
			triangles.put(n++,idxVertex[0]);
			triangles.put(n++,idxVertex[t-1]);
			triangles.put(n++,idxVertex[t]);
			ntriangles++;
		}
		((Buffer)triangles).position(0);
	}
	public void draw(GL10 gl)
	{
		gl.glPushMatrix();
		// The section matrix is applied between push and pop, so it affects only this face.
		if (section!=null && section.bActiva)
			gl.glMultMatrixf(section.matrix,0);
		gl.glDrawElements(GL10.GL_TRIANGLES,ntriangles*3,GL10.GL_UNSIGNED_SHORT,triangles);
		gl.glPopMatrix();
	}
}
