/*
 * Turns a model read by Object3DReader into faces, families and sections. It gathers their
 * vertices into one deduplicated list and packs positions, normals and texture coordinates into
 * direct int buffers that OpenGL ES reads as 16.16 fixed point. Textures take two steps: the
 * gettexture overloads queue a TempTex and return its queue index, then physicalizeTextures, run
 * with a GL context, makes one texture name per queued entry in the same order, uploads each and
 * empties the queue. The static objects table caches models by resource id, and onResume clears
 * the queue and rebuilds each cached model. draw and drawShadow pick faces by their especial bits
 * and renderMode, and draw also sets lighting, texture, colour and blending per face.
 */
package rentefen.android.free;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.ETC1Util;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.microedition.khronos.opengles.GL10;

public class Object3D {

	public int size;
	public Fac3D[] facs;
	public Seccion[] sections;
	public Fam3D[] fams;
	public short numVertex;
	/**
	 * Chooses which faces draw and drawShadow keep: when true, faces with especial bit 2 are
	 * skipped; when false, faces with bit 4 are skipped.
	 */
	public boolean internalView;
	
	/**
	 * GL texture names filled by physicalizeTextures, shared by all objects; entry i belongs to
	 * the i-th queued TempTex at that call.
	 */
	public static IntBuffer textures;

	// buffer for vertex-array
	public IntBuffer vertex;
	public IntBuffer normals;
	/**
	 * Two fixed-point texture coordinates per vertex, in the same vertex order as vertex and
	 * normals.
	 */
	public IntBuffer tcd;
	/**
	 * Deduplicated vertex list; its order defines the indices returned by addVertex and the layout
	 * of all three buffers.
	 */
	public ArrayList<Vertex> vertices;


	/**
	 * Count of valid names in textures; enableTexture and draw treat any index outside 0 to
	 * numtextures-1 as no texture.
	 */
	public static int numtextures = 0;

	public static final int FACTORSIZEVERTEX = 512;

	/**
	 * Family id to family, filled in load and read by draw; a repeated id keeps the later family.
	 */
	private Hashtable<Short, Fam3D> mapfams;

	public int resid;
	
	/**
	 * Pending textures; a position in this list is the index gettexture returns and the slot
	 * physicalizeTextures uploads into.
	 */
	private static ArrayList<TempTex> temptextures = new ArrayList<TempTex>();
	
	public static Hashtable<Integer,Object3D> objects = new Hashtable<Integer,Object3D>();

	public int advertisementTex = -1;
	
	Object3D(Context c, int id) throws Exception
	{
		load(c, id);
	}
	
	/**
	 * Kept so onResume can pass it back to the constructor when it rebuilds a cached object.
	 */
	public String zip = null;
	public Object3D(Context c, int id, String zipfile) throws Exception
	{
		zip = zipfile;
		load(c, id);
	}
	
	/**
	 * Loads a model once per resource id and returns the cached object afterwards; a failed load
	 * throws and caches nothing.
	 */
	public static Object3D get(Context c, int id) throws Exception
	{
	  Integer sid = id;
	  if (!objects.containsKey(sid))
		  objects.put(sid, new Object3D(c, id));
	  return objects.get(sid);
	}
	
	/**
	 * Bypasses the cache: each call loads a fresh object, which onResume will not rebuild.
	 */
	public static Object3D get(Context c, int id, String zipfile) throws Exception
	{
      return new Object3D(c, id, zipfile);
	}
	
	/**
	 * Empties the texture queue first, then reloads every cached object; one that fails prints its
	 * error and keeps its old instance.
	 */
	public static void onResume(Context c)
	{
		Object3D.clearTextures();
		Enumeration<Integer> e = objects.keys();
		while (e.hasMoreElements())
		{
			Integer sid = e.nextElement();
			try
			{
				Object3D tmp = objects.get(sid);
				// tmp.zip is null for objects cached through get(Context,int), so those reload
				// through the same path as the two-argument constructor.
				objects.put(sid, new Object3D(c,sid, tmp.zip));
			} catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Sets, rather than adds, an angle step of valor/90 truncated toward zero on every face whose
	 * section matches; e.g. valor 180 gives alpha 2 and valor 89 gives 0.
	 */
	public void computeSection(int nsection, float valor) 
	{
		for (Fac3D f:facs)
			if (f.section!=null && f.section.id == nsection)
				f.section.alpha = (int)(valor/90f);
	}
	
	public void rotateSection(int nsection, float valor) 
	{
		// The faces share their section, so alpha is increased once, at the first face found.
		for (Fac3D f:facs)
			if (f.section!=null && f.section.id == nsection)
			{
				// Truncation means valor 270 adds 3, -100 subtracts 1, and any valor between -90
				// and 90 exclusive adds nothing.
				f.section.alpha += (int)(valor/90f);
				break;
			}
	}
	
	/**
	 * Builds faces, then families, then takes the sections and fills the buffers; errors from the
	 * reader or constructors propagate, and otherwise the result is true.
	 */
	private boolean load(Context c, int id) throws Exception 
	{
		Object3DReader reader = new Object3DReader(c, id);
		resid = id;

		this.size = reader.size;
		// Created before faces and families are built and read by createVertexBuffers after them,
		// so vertices added through addVertex during construction land in the buffers.
		vertices = new ArrayList<Vertex>();

		facs = new Fac3D[reader.faceta.length];

		for (int i = 0; i < reader.faceta.length; i++) 
		{
			Faceta f = reader.faceta[i];
			facs[i] = new Fac3D(this,f);
		}

		fams = new Fam3D[reader.familias.length];
		mapfams = new Hashtable<Short, Fam3D>();

		for (int i = 0; i < reader.familias.length; i++) 
		{
			Familia f = reader.familias[i];
			fams[i] = new Fam3D(this, reader, f);
			mapfams.put(fams[i].id, fams[i]);
		}

		sections = reader.secciones;
		// Must follow both loops: the buffers are sized from the vertex list at this moment, and
		// later additions would not be in them.
		createVertexBuffers();
		return true;
	}

	/**
	 * Shared scratch matrix, overwritten by each call to shadowProjection.
	 */
	private static final int[] shadowMat = new int[16];
	
	/**
	 * Builds a planar shadow projection: with d the dot product of plane and light, the entry at
	 * index 4i+j is d when i equals j, minus lightpos[i] times groundplane[j]. Both arrays hold
	 * 16.16 fixed-point values.
	 */
	public static void shadowProjection(GL10 gl, int[]groundplane, int[] lightpos)
	{
        int dot = mul(groundplane[0], lightpos[0]) +
                  mul(groundplane[1], lightpos[1]) +
                  mul(groundplane[2], lightpos[2]) +
                  mul(groundplane[3], lightpos[3]);

        shadowMat[0] = dot - mul(lightpos[0], groundplane[0]);
        shadowMat[1] =     - mul(lightpos[0], groundplane[1]);
        shadowMat[2] =     - mul(lightpos[0], groundplane[2]);
        shadowMat[3] =     - mul(lightpos[0], groundplane[3]);

        shadowMat[4] =     - mul(lightpos[1], groundplane[0]);
        shadowMat[5] = dot - mul(lightpos[1], groundplane[1]);
        shadowMat[6] =     - mul(lightpos[1], groundplane[2]);
        shadowMat[7] =     - mul(lightpos[1], groundplane[3]);

        shadowMat[8] =     - mul(lightpos[2], groundplane[0]);
        shadowMat[9] =     - mul(lightpos[2], groundplane[1]);
        shadowMat[10]= dot - mul(lightpos[2], groundplane[2]);
        shadowMat[11]=     - mul(lightpos[2], groundplane[3]);

        shadowMat[12]=     - mul(lightpos[3], groundplane[0]);
        shadowMat[13]=     - mul(lightpos[3], groundplane[1]);
        shadowMat[14]=     - mul(lightpos[3], groundplane[2]);
        shadowMat[15]= dot - mul(lightpos[3], groundplane[3]);

        // Multiplies onto the current matrix rather than loading it, so it composes with the
        // transform already active.
        gl.glMultMatrixx(shadowMat,0);
	}

	/**
	 * 16.16 fixed-point product: shifting each operand right by 2 and the product by 12 equals
	 * x*y>>16 with two low bits of each operand dropped. Example: 2.0*3.0 is 131072 and 196608,
	 * giving 32768*49152 = 1610612736, >>12 = 393216, which is 6.0. The intermediate int overflows
	 * once |x*y| reaches 8.0.
	 */
	private static int mul(int x,int y)
	{
		return ((x>>2)*(y>>2))>>12;
	}
	
	/**
	 * Copies x,y,z, then nx,ny,nz, then tu,tv of each vertex into three buffers in the same order,
	 * so vertex k uses entry k of each.
	 */
	private void createVertexBuffers() 
	{
		// Direct buffer in native byte order, as GL client arrays need; three 4-byte ints per
		// vertex.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.size()*3*4);
		vbb.order(ByteOrder.nativeOrder());
		vertex = vbb.asIntBuffer();

		int n = 0;
		int i;
		for (i=0;i<vertices.size();i++) 
		{
			Vertex v = vertices.get(i);
			vertex.put(n++,v.x);
			vertex.put(n++,v.y);
			vertex.put(n++,v.z);
		}
		vertex.position(0);

		ByteBuffer nbb = ByteBuffer.allocateDirect(vertices.size()*3*4);
		nbb.order(ByteOrder.nativeOrder());
		normals = nbb.asIntBuffer();

		n = 0;
		for (i=0;i<vertices.size();i++) 
		{
			Vertex v = vertices.get(i);
			normals.put(n++,v.nx);
			normals.put(n++,v.ny);
			normals.put(n++,v.nz);
		}
		normals.position(0);

		ByteBuffer tbb = ByteBuffer.allocateDirect(vertices.size()*2*4);
		tbb.order(ByteOrder.nativeOrder());
		tcd = tbb.asIntBuffer();

		n = 0;
		for (i=0;i<vertices.size();i++) 
		{
			Vertex v = vertices.get(i);
			tcd.put(n++,v.tu);
			tcd.put(n++,v.tv);
		}
		tcd.position(0);

		// Runs for every face once all three buffers exist.
		for (Fac3D f:facs)
			f.bindSection(this);
	}
	
	/**
	 * After this, addVertex and createLigaduras cannot run since both read the list; the GL
	 * buffers stay allocated.
	 */
	public void dispose()
	{
		// TODO liberar el buffer y setearlo a null
		vertices = null;
	}

	/**
	 * texture is an index into textures, not a GL name; e.g. -1 or numtextures disables 2D
	 * texturing instead of binding.
	 */
	public static void enableTexture(GL10 gl,int texture) 
	{
		if (texture>=0 && texture<numtextures) 
		{
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glBindTexture(GL10.GL_TEXTURE_2D,textures.get(texture));
		} 
		else 
		{
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
	}

	public static void disableTexture(GL10 gl)
	{
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	/**
	 * Returns the index of an equal vertex already in the list, or appends v; the linear scan
	 * makes building n vertices cost O(n²) equals calls. Indices fit a short only up to 32767
	 * vertices.
	 */
	public short addVertex(Vertex v)
	{
		short i;
		for (i=0;i<vertices.size();i++) 
		{
			if (v.equals(vertices.get(i))) return i;
		}
		vertices.add(v);
		return (short)(vertices.size()-1);
	}

	/**
	 * Counter-clockwise is front, so clockwise faces are culled.
	 */
	public static void cull(GL10 gl)
	{
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glFrontFace(GL10.GL_CCW);
	}

	/**
	 * Reverses the front winding, so counter-clockwise faces are culled instead.
	 */
	public static void invcull(GL10 gl)
	{
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glFrontFace(GL10.GL_CW);
	}

	public static void nocull(GL10 gl)
	{
		gl.glDisable(GL10.GL_CULL_FACE);
	}

	public static void clear(GL10 gl)
	{
		gl.glClear(GL10.GL_DEPTH_BUFFER_BIT|GL10.GL_COLOR_BUFFER_BIT);
	}
	
	public static void clearDepth(GL10 gl)
	{
		gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
	}

	/**
	 * Called at the start of draw and drawShadow so section matrices follow the current alpha
	 * values each time the object is drawn.
	 */
	public void computeSections()
	{
		for (Seccion s:sections)
			s.computeMatrix();
	}
	
	/**
	 * Draws the kept faces in one flat translucent colour, without the texture-coordinate array,
	 * using the same face filter as draw.
	 */
	public void drawShadow(GL10 gl) 
	{
		computeSections();

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);

		gl.glVertexPointer(3, GL10.GL_FIXED, 0, vertex);
		gl.glNormalPointer(GL10.GL_FIXED, 0, normals);

		gl.glDisable(GL10.GL_LIGHTING);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		// Fixed-point colour: 1<<14 is 0.25 and 1<<15 is 0.5, so a dark grey at half opacity.
		gl.glColor4x(1<<14,1<<14,1<<14,1<<15);
		
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// Bit 0x20 always hides a face; a face is drawn only if complejidad shares a bit with
		// renderMode, e.g. with renderMode 2, complejidad 3 draws and 1 does not.
		for (Fac3D f:facs)
			if ((!internalView || (f.especial & 2)==0)
			 && (internalView || (f.especial & 4)==0)
			 && (f.especial & 0x20) == 0)
				if ((f.complejidad & renderMode)!=0)	
					f.draw(gl);
	}
	
	/**
	 * Enables vertex, normal and texture-coordinate arrays pointing at this object's buffers, then
	 * filters faces as drawShadow does.
	 */
	public void draw(GL10 gl) 
	{
		computeSections();

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glVertexPointer(3, GL10.GL_FIXED, 0, vertex);
		gl.glNormalPointer(GL10.GL_FIXED, 0, normals);

		gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, tcd);
		
		// Tracks whether the material is currently white, so setColorBlanco runs only after an
		// untextured face has set its own colour.
		boolean colorBlanco = true;
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		// Qualified with the class because the local boolean above shadows the static colour
		// array.
		gl.glMaterialxv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT_AND_DIFFUSE, Object3D.colorBlanco, 0);
			
		for (Fac3D f:facs)
			if ((!internalView || (f.especial & 2)==0)
			 && (internalView || (f.especial & 4)==0)
			 && (f.especial & 0x20)==0)
				if ((f.complejidad & renderMode)!=0)	
				{
					// Only positive family ids are looked up; others, or an id missing from
					// mapfams, leave fam null.
					Fam3D fam = null;
					if (f.familia > 0)
						fam = mapfams.get(f.familia);

					// Bit 1 draws the face unlit.
					if ((f.especial & 1)==1)
						gl.glDisable(GL10.GL_LIGHTING);
					else
						gl.glEnable(GL10.GL_LIGHTING);
					
					// The face's own texture wins over its family's; an index at or past
					// numtextures changes no texture state, so the previous face's binding stays.
					if (f.tex >= 0) 
					{
						if (f.tex >= 0 && f.tex<numtextures) 
						{
							gl.glBindTexture(GL10.GL_TEXTURE_2D, textures.get(f.tex));
							gl.glEnable(GL10.GL_TEXTURE_2D);
							if (!colorBlanco)
							{
								setColorBlanco(gl);
							}
							colorBlanco = true;
						}
					} 
					else 
					if (fam != null) 
					{
						// Same range check for the family's texture; out of range also leaves the
						// earlier state in place.
						if (fam.tex >= 0 && fam.tex<numtextures) 
						{
							gl.glBindTexture(GL10.GL_TEXTURE_2D, textures.get(fam.tex));
							gl.glEnable(GL10.GL_TEXTURE_2D);
							if (!colorBlanco)
							{
								setColorBlanco(gl);
							}
							colorBlanco = true;
						}
					} 
					else 
					{
						// No face texture and no family: texturing goes off and the face colour
						// becomes the material, so the next textured face must restore white.
						gl.glDisable(GL10.GL_TEXTURE_2D);
						gl.glMaterialxv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT_AND_DIFFUSE, f.color, 0);
						colorBlanco = false;
					}
					

					// Bit 8 selects setBlend; every other face resets to opaque.
					if ((f.especial & 8) != 0)
						setBlend(gl);
					else
						resetBlend(gl);
						
					// Sets clamp-to-edge on whichever texture is bound before every face,
					// replacing the wrap mode physicalizeTextures chose for it.
					gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
					gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);					

					f.draw(gl);					
				}					
	}

	public final int	FamiliaBlend = 253;

	/**
	 * Opaque white in 16.16 fixed point, where 1<<16 is 1.0.
	 */
	static final int[] colorBlanco = new int[] {1<<16,1<<16,1<<16,1<<16};
	public static void setColorBlanco(GL10 gl)
	{
		
		gl.glMaterialxv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT_AND_DIFFUSE, colorBlanco, 0);
	}
	
	public static void setBlend(GL10 gl)
	{
		gl.glEnable(GL10.GL_BLEND);
		// Source weighted by its alpha and destination by its own alpha; the current colour's
		// alpha 1<<13 is 0.125.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_DST_ALPHA);
		gl.glColor4x(1<<16,1<<16,1<<16,1<<13);
	}

	/**
	 * Turns blending off and restores an opaque white current colour.
	 */
	public static void resetBlend(GL10 gl)
	{
		gl.glDisable(GL10.GL_BLEND);
		gl.glColor4x(1<<16,1<<16,1<<16,1<<16);
	}
	

	public final static short TIPOFACETASOLID = 0;
	public final static short TIPOFACETABITMAP = 1;
	public final static short TIPOFACETAESFERA = 2;
	public final static short TIPOFACETAOBJETOORIENTADO = 3;
	public final static short TIPOFACETALINEA     = 5;
	public final static short TIPOFACETACIRCULO = 6;


	/**
	 * Linear search over queued filenames; entries made from a bitmap, pixels or resource id never
	 * match. The index holds only until the queue is cleared.
	 */
	public static int findTexture(String name)
	{
		for (int i=0;i<temptextures.size();i++)
		{
			TempTex t = temptextures.get(i);
			if (t.filename!=null && t.filename.equals(name)) return i;
		}
		return -1;
	}
	
	/**
	 * Reuses a queued entry of the same name, so one file is uploaded once per physicalizeTextures
	 * call.
	 */
	public static synchronized int gettexture(String name, int sy) throws Exception
	{
	  int n = findTexture(name);
	  if (n==-1)
	  {
		  temptextures.add(new TempTex(name, 9999, sy));
		  return temptextures.size()-1;
	  }
	  else
		  return n;
	}

	/**
	 * No deduplication: each bitmap gets its own slot.
	 */
	public static synchronized int gettexture(Bitmap bmp)
	{
		temptextures.add(new TempTex(bmp));
		return temptextures.size()-1;
	}
	
	/**
	 * Each call queues a new entry, even for a resource id already queued.
	 */
	public static synchronized int gettexture(Context c,int resid, int sy) throws Exception
	{
		temptextures.add(new TempTex(c, resid, 9999, sy));
		return temptextures.size()-1;
	}

	/**
	 * Makes and uploads a texture at once, outside the queue, and returns the GL name itself
	 * rather than a queue index; needs a current GL context.
	 */
	public static synchronized int createTexture(GL10 gl, Bitmap bmp)
	{
		StockResources.numTextures++;
		int[] tex = new int[1];
		gl.glGenTextures(1,tex, 0);
		return rebuildTexture(gl, bmp, tex[0]);
	}
	
	/**
	 * Re-uploads bmp into an existing name with linear filtering and clamped edges, leaving it
	 * bound and 2D texturing enabled.
	 */
	public static synchronized int rebuildTexture(GL10 gl, Bitmap bmp, int texture)
	{
		gl.glBindTexture(GL10.GL_TEXTURE_2D,texture);

		gl.glEnable(GL10.GL_TEXTURE_2D);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		// Upload the bitmap into the bound texture
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D,0,bmp,0);
		return texture;
	}

	/**
	 * Converts palette-indexed bytes into colour ints and queues them; null bits returns -1, which
	 * enableTexture treats as no texture.
	 */
	public static synchronized int gettexture(byte[] bits, int sx, int sy) throws Exception
	{
		if (bits!=null) 
		{
			int pixels[] = new int[bits.length];

			// Checked only when assertions are enabled; the loops read sx*sy bytes.
			assert bits.length == sx*sy;
			for (int y=0;y<sy;y++) 
			{
				for (int x=0;x<sx;x++) 
				{
					int t = bits[y*sx+x];
					// Bytes are signed, so after adding ColorOffset a negative sum wraps by 256:
					// byte 5 gives 15, byte -3 gives 7, byte -20 gives -10 and then 246.
					t+=ColorOffset;
					if (t<0) t+=256;
					
					// An index at or past paleta.length throws at that byte; otherwise source row
					// y goes to row sy-y-1, e.g. with sy 4 row 0 becomes row 3.
					if (t>=0 && t<paleta.length) 
					{
						// rows are stored bottom-up
						pixels[(sy-y-1)*sx+x] = paleta[t];
					} 
					else
					{
						throw new Exception("Out of range");
					}
				}
			}
			temptextures.add(new TempTex(pixels, sx, sy));
			return temptextures.size()-1;
		}
		else
			return -1;
	}

	/**
	 * Empties the queue so indices start again at 0, and sets start on the activity's renderer.
	 */
	public static synchronized void clearTextures()
	{
		RentefenActivity.singleton.openglsurface.render.start = true;
		temptextures.clear();
	}
	
	/**
	 * Needs the GL context. Deletes the names from the previous call and adjusts
	 * StockResources.numTextures, then makes one name per queued entry so queue index i becomes
	 * textures.get(i). Each call replaces the whole set, so indices from the earlier batch no
	 * longer apply.
	 */
	public static synchronized void physicalizeTextures(GL10 gl, Context c)
	{
		if (textures!=null)
		{
			gl.glDeleteTextures(numtextures, textures);
			StockResources.numTextures -= numtextures;
		}
		numtextures = 0;
		textures = IntBuffer.wrap(new int[temptextures.size()]);
		gl.glGenTextures(temptextures.size(), textures);
		StockResources.numTextures += temptextures.size();
		numtextures = temptextures.size();
		textures.position(0);
		IntBuffer tbuf;

		for (int i=0;i<numtextures;i++) 
		{
			// Wrap mode defaults to repeat; only the filename path can switch it to clamp, through
			// loadImage's return value.
			boolean repeat = true;
			gl.glBindTexture(GL10.GL_TEXTURE_2D,textures.get(i));
			TempTex tt = temptextures.get(i);

			// Upload source is picked in this order: raw pixels, filename, bitmap, then resource
			// id with its context.
			if (tt.bits!=null) 
			{
				tbuf = IntBuffer.wrap(tt.bits); 
				tbuf.position(0);
				gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA,
						tt.sx, tt.sy, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, tbuf);
			} 			
			else 
			if (tt.filename!=null) 
			{
				try 
				{
					repeat = loadImage (gl, tt.filename, c);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					try {
						// If the named image throws, the slot is filled from R.drawable.stick
						// instead.
						loadImage (gl, R.drawable.stick,c);
					} 
					catch (Exception e1) 
					{
						e1.printStackTrace();
					}
				}
			}
			else
			if (tt.bitmap!=null)
			{
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, tt.bitmap,0);
				// Recycled right after upload, so this entry cannot be uploaded again.
				tt.bitmap.recycle();
			}
			else
			{
				try {
					loadImage (gl, tt.resid, tt.context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (repeat)
			{
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
			}
			else
			{
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			}
			// Linear filtering without mipmaps for every slot.
			gl.glTexParameterx(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
		}

		// Emptied so the next batch of gettexture calls starts at index 0.
		temptextures.clear();
	}

	/**
	 * Opens the stream named by fileName and uploads it into the bound texture; returns false when
	 * the texture should clamp rather than repeat. A '#' splits container from entry; otherwise a
	 * leading '&' means an asset, '@' a raw resource id, and anything else a file path, whose
	 * FileNotFoundException reaches the caller.
	 */
	public static boolean loadImage(GL10 gl, String fileName, Context c) throws FileNotFoundException
	{
		boolean repeat = true;
		InputStream inputStream=null;
		String ext = null;
		
		if (fileName.indexOf('#')>=0) 
		{
			int idxIma = -1;
			try
			{
				int n = fileName.indexOf('#');
				String zipfile = fileName.substring(0, n);
				String file = fileName.substring(n+1);

				// '@' container: a ';'-separated list of resource ids, and the entry after its
				// first character is a position in that list, e.g. @11;22#@1 opens resource 22.
				if (zipfile.charAt(0)=='@') 
				{
					int ntexture = Integer.parseInt(file.substring(1));
					String textures[] = zipfile.substring(1).split(";");
					int idres = Integer.parseInt(textures[ntexture]);
					inputStream = c.getResources().openRawResource(idres);
					// Peeks the first three bytes for the PKM tag and rewinds, so the stream is
					// passed on from its start.
					inputStream.mark(5);
					byte[] tag = new byte[3];
					inputStream.read(tag,0,3);
					inputStream.reset();
			        if(tag[0] == 'P' && tag[1] == 'K' && tag[2] == 'M')
			        {
			        	ext = "pkm";
			        }	
			        repeat = false;
				}
				else
				{

					// Entry @n selects by index n; any other entry is cut to its lowercase base
					// name, e.g. Dir\Wall.PNG becomes wall.
					if (file.charAt(0)=='@') 
					{
						idxIma = Integer.parseInt(file.substring(1));
					}
					else
					{
						if (file.lastIndexOf('\\')>=0) file = file.substring(file.lastIndexOf('\\')+1);
						if (file.lastIndexOf('.')>=0) file = file.substring(0,file.lastIndexOf('.'));
						file = file.toLowerCase();
					}
					// A container without a leading '&' is a zip file path; only entries with jpg,
					// bmp, png or pkm extensions can match.
					if (zipfile.charAt(0)!='&') 
					{
						ZipFile zip = new ZipFile(zipfile);
						Enumeration<? extends ZipEntry> e = zip.entries();
						while (e.hasMoreElements()) 
						{
							ZipEntry entry = e.nextElement();
							String name = entry.getName().toLowerCase();
							if (name.lastIndexOf('.')<0) continue;

							// ext keeps the extension of the last entry examined, which is the
							// matched one when a match is found.
							ext = name.substring(name.lastIndexOf('.')+1);
							name = name.substring(0,name.lastIndexOf('.'));

							// With no index, names must equal the base name; with an index, a name
							// need only contain '_' plus n, so n 1 also matches a name with _12,
							// and the first in zip order wins.
							if (idxIma==-1)
							{
								if (name.equals(file) &&
										(ext.equals("jpg") || ext.equals("bmp") || ext.equals("png") || ext.equals("pkm")) 
										)
								{
									inputStream = zip.getInputStream(entry);
									break;
								}
							}
							else
								if (name.contains("_"+Integer.toString(idxIma)) &&
										(ext.equals("jpg") || ext.equals("bmp") || ext.equals("png") || ext.equals("pkm"))
										)
								{
									inputStream = zip.getInputStream(entry);
									repeat = false;
									break;
								}

						}
					}
					else
					{		
						// '&' container: an assets path built from the container, e.g. &maps/tile
						// with index 3 gives maps/tile/tile_3, tried as .jpg and then .pkm.
						AssetManager assets = RentefenActivity.singleton.getAssets();
						String fname = zipfile.substring(zipfile.lastIndexOf('/')+1);
						String filename = zipfile.substring(1)+"/"+fname+"_"+Integer.toString(idxIma);

						
						try
						{
				           inputStream = assets.open(filename+".jpg");
						}
						catch (IOException exception)
						{
							// Only a missing jpg falls through to the pkm; if that is missing too,
							// the exception goes to the outer catch.
							ext = "pkm";
				            inputStream = assets.open(filename+".pkm");
						}												
					}
				}
			} catch (IOException e) 
			{
				// An IOException here leaves inputStream null, so nothing is uploaded and repeat
				// is returned as set so far.
				e.printStackTrace();
			}
		} 
		else if (fileName.charAt(0)=='&') 
		{
			try 
			{
				inputStream = c.getAssets().open(fileName.substring(1));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (fileName.charAt(0)=='@') 
		{
			inputStream = c.getResources().openRawResource(Integer.parseInt(fileName.substring(1)));
		} else 
		{
			inputStream = new FileInputStream(fileName);
		}				
		
		// A null ext means the stream is decoded as a bitmap.
		if (inputStream!=null)
		  loadImage(gl, inputStream, ext);
		
		return repeat;
	}

	/**
	 * Raw resources always go through bitmap decoding, never the PKM path.
	 */
	public static void loadImage (GL10 gl, int resid, Context c) throws FileNotFoundException
	{
		// Get the texture from the Android resource directory
		InputStream is = c.getResources().openRawResource(resid);
		loadImage (gl, is, null);
	}
	
	/**
	 * Uploads into the texture currently bound. PKM data goes through ETC1Util, which decodes into
	 * RGB 565 when the device lacks ETC1; failures there are only logged.
	 */
	public static void loadImage (GL10 gl, InputStream inputStream, String ext) throws FileNotFoundException
	{
		System.gc();
		if (ext!=null && ext.equals("pkm"))
		{
			try
			{
				ETC1Util.loadTexture(GL10.GL_TEXTURE_2D, 0, 0, GL10.GL_RGB, GL10.GL_UNSIGNED_SHORT_5_6_5, inputStream);
			}
			catch (Exception e)
			{
				Log.v("rentefen","error loading texture");
			}
		}
		else
		{			
			Bitmap image = BitmapFactory.decodeStream(inputStream);
			int maxRes = StockResources.maxRes();
			// Each side is capped at StockResources.maxRes() on its own, so the aspect ratio can
			// change: with a cap of 1024, 2048x512 becomes 1024x512.
			if (image.getWidth()>maxRes || image.getHeight()>maxRes)
			{
				int sx = Math.min(maxRes, image.getWidth());
				int sy = Math.min(maxRes, image.getHeight());
				Bitmap image2 = Bitmap.createScaledBitmap(image, sx, sy, true);
				image.recycle();
				image = image2;
			}

			// GL keeps its own copy of the pixels, so the bitmap is recycled right after.
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, image,0);
			image.recycle();
		}
		System.gc();
	}

	/**
	 * Bit mask compared with each face's complejidad; the three modes are the separate bits 1, 2
	 * and 4.
	 */
	public static int renderMode = Object3D.RenderModeComplex;

	final static int RenderModeSimple = 1;
	final static int RenderModeComplex = 2;
	final static int RenderModeMuySimple = 4;

	final static int[] colorSombra = new int[] {0x4000,0x10000,0x4000,0x6000};
	/**
	 * Added to every palette byte in gettexture(byte[],...) before it indexes paleta.
	 */
	final static int ColorOffset = 10;
	/**
	 * Colour ints looked up by palette index; the length bounds the indices gettexture(byte[],...)
	 * accepts.
	 */
	static final int[] paleta = new int[] {
		-16777216, -16777216, -16744448, -16744320, -8388608, -8388480, -8355840, -4144960,
		-4137792, -996698, -16777216, -1, -16114714, -10506883, -1095108, -10298145, -10197916, -1087018, -10531237,
		-8355712, -5194361, -7352420, -8429512, -6905746, -11501361, -13767697, -11836336, -9396256, -15694349,
		-16777216, -1184275, -16180778, -10968716, -2210761, -10760753, -10658467, -2203193, -10991532, -8947849,
		-5984131, -8011631, -9021132, -7629466, -11896896, -14034210, -12231350, -9923376, -15827998, -16777216,
		-2302756, -16246842, -11365013, -3260621, -11223360, -11119018, -3253576, -11386034, -9539986, -6773900,
		-8670586, -9612752, -8287649, -12226894, -14234930, -12560827, -10450495, -15895855, -16777216, -3487030,
		-16312906, -11826845, -4310481, -11685967, -11579569, -4303958, -11846072, -10132123, -7563669, -9329540,
		-10138580, -8945833, -12622428, -14435650, -12890305, -10912078, -15963711, -16777216, -4605511, -16313433,
		-12223142, -5425877, -12083038, -12040120, -5419877, -12240830, -10658467, -8353438, -9922959, -10730200,
		-9604016, -12952170, -14636371, -13219782, -11439198, -16031568, -16777216, -5723992, -16379497, -12684718,
		-6475737, -12545646, -12500671, -6470259, -12700869, -11250604, -9143208, -10581914, -11321564, -10327736,
		-13347704, -14837091, -13549260, -11966317, -16099424, -16777216, -6908266, -16445561, -13081015, -7525597,
		-13008253, -12895429, -7520642, -13095371, -11842741, -9932977, -11240868, -11847647, -10985919, -13677702,
		-15037811, -13878481, -12427900, -16167281, -16777216, -8026747, -16445832, -13542847, -8640993, -13405324,
		-13355980, -8636817, -13555665, -12434878, -10722746, -11899823, -12439011, -11644103, -14073236, -15238532,
		-14207959, -12954763, -16235137, -16777216, -9211021, -16511896, -13939144, -9690853, -13867931, -13816531,
		-9687199, -13950167, -12961222, -11512515, -12493242, -13030631, -12302286, -14402978, -15439252, -14537436,
		-13481883, -16302994, -16777216, -10329502, -16577960, -14400976, -10740713, -14330538, -14277082,
		-10737582, -14410205, -13553359, -12302028, -13152452, -13556459, -13026006, -14798513, -15639972,
		-14932450, -13943466, -16370851, -16777216, -11447983, -16578487, -14797017, -11790573, -14727610,
		-14737633, -11787964, -14804964, -14145496, -13091798, -13811407, -14148079, -13684189, -15128511,
		-15840692, -15261927, -14470585, -16438707, -16777216, -2368549, -16246842, -11430549, -3260621, -11223616,
		-11119018, -3253576, -11451570, -9539986, -6839692, -8670586, -9612752, -8287906, -12292430, -14234930,
		-12560828, -10450495, -15895855, -16777216, -1, -16114714, -10506883, -1095108, -10298145, -10197916,
		-1087018, -984065, -48, -8355712, -16776961, -107, -86, -65, -44, -256, -1
	};

    /**
     * Returns one point per entry of normalesAvion, in the same order and with its type: the
     * vertex farthest along that direction, i.e. with the largest dot product. Ties keep the first
     * vertex; with no vertices the point stays at 0,0,0.
     */
    public PtLigadura[] createLigaduras(int tipo)
    {
    	float dis = -1e30f;
    	PtLigadura[] ligaduras = new PtLigadura[normalesAvion.length];
    	for (int i=0;i<ligaduras.length;i++)
    	{
    		// farthest vertex along each direction
    		dis = -1e30f;
    		PtLigadura ptligadura = new PtLigadura(0, 0, 0, normalesAvion[i].type);
    		for (int j=0;j<vertices.size();j++)
    		{
    			Vertex v = vertices.get(j);
    			// Vertex coordinates are ints, so the product is taken in float; e.g. direction
    			// (-1,0,1) picks the vertex with the largest z-x.
    			float mul = v.x*normalesAvion[i].x+v.y*normalesAvion[i].y+v.z*normalesAvion[i].z;
    			if (mul>dis)
    			{
    				ptligadura.x = v.x;
    				ptligadura.y = v.y;
    				ptligadura.z = v.z;
    				dis = mul;
    			}
    		}
    		ligaduras[i] = ptligadura;
    	}
    	return ligaduras;
    }
    /**
     * Directions need not be unit length: scaling one by a positive factor scales all its dot
     * products alike, so the chosen vertex stays the same.
     */
    public static PtLigadura normalesAvion[] = new PtLigadura[]
    		{
    		new PtLigadura(0.1f, 0.2f, -1.0f,1),
    		new PtLigadura(0.1f,-0.2f, -1.0f,1),

    		new PtLigadura(-0.1f, 0.2f, -1.0f,1),
    		new PtLigadura(-0.1f, -0.2f, -1.0f,1),

    		new PtLigadura(0.2f, 0, -1.0f,1),
    		new PtLigadura(-0.5f, 0, -1.0f,1),

    		new PtLigadura(-1, 0, -1,1),
    		new PtLigadura(-1, 0, 1,1),
    		
    		new PtLigadura(0,-1, 0,2),
    		new PtLigadura(0.1f, 0.2f, -1,2),
    		
    		new PtLigadura(0,1, 0,2),

    		new PtLigadura(-1,1, 0,2),
    		new PtLigadura(-1,-1, 0,2),

    		new PtLigadura(0,1, -0.2f,2),
    		new PtLigadura(0,-1, -0.2f,2),

    		new PtLigadura(0,-1, -0.8f,2),
    		new PtLigadura(0,1, -0.8f,2),

    		new PtLigadura(0,-1, 1,2),
    		new PtLigadura(0,1, 1,2),

    		new PtLigadura(-0.5f, 0, 1,2),
    		new PtLigadura(1, 0, 1,2)
    		};
    
}
