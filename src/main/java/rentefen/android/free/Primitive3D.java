package rentefen.android.free;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A run of triangles of a SubMesh3D with one material: diffuse colour and texture.
 */
class Primitive3D
{
	public Color3D diffuse;
	public Mesh3D mesh;
	public short idtextura;
	public int start,count;
	public ShortBuffer indices;

	/**
	 * Reads diffuse, the texture name ("" for none), the first index and the number of indices.
	 */
	Primitive3D(Mesh3D _mesh,SimpleInputStream is) throws Exception
	{
		mesh=_mesh;
		diffuse=new Color3D(is);
		String name=is.readString();
		idtextura=(name.length()>0) ? mesh.putTexture(name) : -1;
		start=is.readInt();
		count=is.readInt();
	}

	/**
	 * Copies its range of the submesh's indices; a submesh without indices is drawn in vertex
	 * order.
	 */
	public void create(SubMesh3D sm)
	{
		ByteBuffer bb=ByteBuffer.allocateDirect(count*2);
		bb.order(ByteOrder.nativeOrder());
		indices=bb.asShortBuffer();
		for (int i=0;i<count;i++)
			indices.put(i,(sm.indices!=null) ? sm.indices[start+i] : (short)(start+i));
		indices.position(0);
	}

	/**
	 * The texture is looked up through the mesh at each draw, so after Mesh3D.onResume it is the
	 * new one; only the index buffer is rebuilt here.
	 */
	public void onResume(Context c,SubMesh3D sm)
	{
		create(sm);
	}

	public void draw(GL10 gl)
	{
		gl.glMaterialxv(GL10.GL_FRONT_AND_BACK,GL10.GL_AMBIENT_AND_DIFFUSE,diffuse.values,0);
		gl.glColor4x(diffuse.values[0],diffuse.values[1],diffuse.values[2],diffuse.values[3]);
		Object3D.enableTexture(gl,mesh.getTexture(idtextura));
		gl.glDrawElements(GL10.GL_TRIANGLES,count,GL10.GL_UNSIGNED_SHORT,indices);
	}

	public void drawShadow(GL10 gl)
	{
		gl.glDrawElements(GL10.GL_TRIANGLES,count,GL10.GL_UNSIGNED_SHORT,indices);
	}
}
