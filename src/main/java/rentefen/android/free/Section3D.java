package rentefen.android.free;

import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

/**
 * A moving part of a Mesh3D: its submesh (and the children) turn angle degrees about axis, and
 * angle2 about axis2, through pivot. Propellers and rotors may carry a blur disk.
 */
class Section3D
{
	public TypeSection type;
	public int ncanal;
	public float angle,angle2;
	public Curve curve;
	public float[] parametros;
	public SubMesh3D blur=null;
	public BlurMode blurMode=BlurMode.BlurNone;
	public boolean bActiva=true;
	public float[] matrix=new float[16];
	public SubMesh3D submesh;
	// pivote y ejes en metros
	float px,py,pz;
	float ax,ay,az;
	float bx,by,bz;
	private float[] local=new float[16];

	/**
	 * Reads the submesh id, type, channel, angles, pivot, the two axes, the curve, the parameters
	 * and, when flagged, the blur disk; the submeshes must be read already.
	 */
	Section3D(Mesh3D mesh,SimpleInputStream is) throws Exception
	{
		submesh=mesh.subMeshes.get(Integer.valueOf(is.readInt()));
		if (submesh!=null)
			submesh.section=this;
		int t=is.readInt();
		type=(t>=0 && t<TypeSection.values().length) ? TypeSection.values()[t] : TypeSection.TypeNull;
		ncanal=is.readInt();
		angle=is.readFloat();
		angle2=is.readFloat();
		px=is.readFloat();
		py=is.readFloat();
		pz=is.readFloat();
		ax=is.readFloat();
		ay=is.readFloat();
		az=is.readFloat();
		bx=is.readFloat();
		by=is.readFloat();
		bz=is.readFloat();
		curve=new Curve(is);
		parametros=new float[is.readInt()];
		for (int i=0;i<parametros.length;i++)
			parametros[i]=is.readFloat();
		if (is.readShort()!=0)
			blur=new SubMesh3D(mesh,is);
		computeMatrix();
	}

	/**
	 * Turns about pivot, after the matrix of the section above, so parents are computed first.
	 */
	public void computeMatrix()
	{
		// Las hélices acumulan el ángulo: se recorta para no perder precisión
		angle%=360;
		Matrix.setIdentityM(local,0);
		Matrix.translateM(local,0,px,py,pz);
		if (ax!=0 || ay!=0 || az!=0)
			Matrix.rotateM(local,0,angle,ax,ay,az);
		if (bx!=0 || by!=0 || bz!=0)
			Matrix.rotateM(local,0,angle2,bx,by,bz);
		Matrix.translateM(local,0,-px,-py,-pz);
		Section3D parent=(submesh!=null) ? submesh.getSectionParent() : null;
		if (parent!=null && parent.bActiva)
			Matrix.multiplyMM(matrix,0,parent.matrix,0,local,0);
		else
			System.arraycopy(local,0,matrix,0,16);
	}

	// Dibuja el disco de la hélice girando
	public void draw(GL10 gl)
	{
		if (blur==null || blurMode==BlurMode.BlurNone)
			return;
		if (blur.vertexBuffer==null)
			blur.createBuffers();
		gl.glPushMatrix();
		gl.glVertexPointer(3,GL10.GL_FIXED,0,blur.vertexBuffer);
		gl.glNormalPointer(GL10.GL_FIXED,0,blur.normals);
		gl.glTexCoordPointer(2,GL10.GL_FIXED,0,blur.tcd);
		if (bActiva)
			gl.glMultMatrixf(matrix,0);
		for (Primitive3D p:blur.primitivas)
			p.draw(gl);
		gl.glPopMatrix();
	}

	public void zoom(float f)
	{
		px*=f;
		py*=f;
		pz*=f;
		if (blur!=null)
			blur.zoom(f);
	}
}
