/*
 * Loads a binary mesh from a SimpleInputStream: a checked header, an optional vertex block
 * converted to 16.16 fixed point, submeshes linked into a parent tree by id, then sections. It
 * keeps a bounding box, builds native-order buffers for GL_FIXED drawing, and draws opaque parts
 * before blended parts. Each frame, setSectionsInfo turns control inputs into section angles and
 * propeller blur modes before draw. createBuffers copies the arrays, so zoom or limitSize must run
 * before it for the scaling to reach the GPU buffers.
 */
package rentefen.android.free;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.zip.ZipFile;

import javax.microedition.khronos.opengles.GL10;

/** Mesh 3D class */
public class Mesh3D {
	public static float factorZoom = 1.0f;
	/**
	 * Direction, type and name for each attachment point that createLigaduras places on the
	 * extreme vertex of the model along that direction.
	 */
	public static PtLigadura[] normalesAvion = new PtLigadura[] {
			new PtLigadura(+0.10f, +0.20f, -1.0f, 1,"Skid1"),		// Skid1
			new PtLigadura(+0.10f, -0.20f, -1.0f, 1,"Skid2"),		// Skid2
			new PtLigadura(-0.10f, +0.20f, -1.0f, 1,"Skid3"),		// Skid3
			new PtLigadura(-0.10f, -0.20f, -1.0f, 1,"Skid4"),		// Skid4
			new PtLigadura(0,  +0.20f, -1.0f, 1,"Wheel1"),			// Rueda avion
			new PtLigadura(0,  -0.20f, -1.0f, 1,"Wheel2"),			// Rueda avion
			new PtLigadura(+0.20f, 0, -1.0f, 1,"FrontWheel"),		// Rueda avion
			new PtLigadura(-1.00f, 0, -1.0f, 1,"RearWheel"),		// Rueda avion

			new PtLigadura(0, -1.f, 0,  2,"WingR"),					// ala
			new PtLigadura(0, +1.f, 0,  2,"WingL"),					// ala
			new PtLigadura(-1.f, 1.f, 0, 2, "Elev10"),				// Elevator
			new PtLigadura(-1.f, -1.f, 0, 2, "Elev20"),				// Elevator
			new PtLigadura(-1.f, 1.f, -0.2f, 2, "Elev11"),			// Elevator
			new PtLigadura(-1.f, -1.f, -0.2f, 2, "Elev21"),			// Elevator
			new PtLigadura(0, -1.f, -0.8f,  2, "Wing10"),			// ala
			new PtLigadura(0, +1.f, -0.8f,  2, "Wing20"),			// ala
			new PtLigadura(0, -1.f, +1.0f,  2, "Wing11"),			// ala
			new PtLigadura(0, +1.f, +1.0f,  2, "Wing21"),			// ala
			new PtLigadura(-0.5f,  0, +1.0f,  2, "Rudder"),		// Rudder
			new PtLigadura(+1.0f,  0, +1.0f,  2, "Front")			// Front
	};

	public short version;
	private int FVF, stride;
	private short magic;
	/**
	 * These stay null until createBuffers runs with vertices; draw and drawShadow only bind them
	 * when vertexBuffer is set.
	 */
	public IntBuffer vertexBuffer = null, normals, tcd;
	/**
	 * Set only while the zip constructor runs load, so putTexture names textures inside that
	 * archive.
	 */
	public ZipFile zip = null;
	/**
	 * Stored as a short from the int count read in load, so the shared vertex block holds at most
	 * 32767 vertices.
	 */
	public short numVertex;
	private int size;
	public SubMesh3D meshes[]= null;
	private Section3D sections[]= null;
	private int vertices[];
	private int normales[];
	private int tcds[];
	/**
	 * Parallel to texs: index i holds the texture name that onResume uses to reload the handle
	 * texs.get(i), and putTexture returns that index.
	 */
	private ArrayList<String> texturas = new ArrayList<String>();
	private ArrayList<Integer> texs = new ArrayList<Integer>();
	/**
	 * load looks up each submesh's parent here by its idparent.
	 */
	public Hashtable<Integer,SubMesh3D> subMeshes = new Hashtable<Integer,SubMesh3D>();
	/**
	 * Bounding box of the shared vertices in 16.16 fixed units, not model units.
	 */
	public float minX,minY,minZ,maxX,maxY,maxZ;
	public int idtex = -1;
	public Context context = null;
	public String path;
	public boolean isHelicopter,hasFlaps,hasSpoilers,hasGear;
	boolean bJerarquico;
	ArrayList <PtLigadura> ligadurasHelices;

	/**
	 * Engine input is added to a rotating section's angle on each setSectionsInfo call, scaled by
	 * this.
	 */
	private final float FactorEngine = 1f;
	/**
	 * Converts control-surface inputs into section angles.
	 */
	private final float FactorMando = 50f;
	/**
	 * Attachment points closer than this distance, in model units, are merged into one.
	 */
	private final float UnirLigaduras = 0.1f;

	Mesh3D(String filename) throws Exception {
		// Keeps the directory up to and including the last '/'; with no slash, lastIndexOf gives
		// -1 and path becomes empty.
		path = filename.substring(0, filename.lastIndexOf('/') + 1);
		InputStream is = new FileInputStream(filename);
		SimpleInputStream dis = new SimpleInputStream(is);
		load(dis);
		is.close();
	}

	Mesh3D(SimpleInputStream is) throws Exception
	{
		load(is);
	}

	/**
	 * The context is kept only during load so putTexture names every texture after the resource
	 * id, then dropped.
	 */
	Mesh3D(SimpleInputStream is, Context ctx,int idres) throws Exception
	{
		zip = null;
		idtex = idres;
		context = ctx;
		load(is);
		context = null;
	}

	Mesh3D(SimpleInputStream is, String _path) throws Exception
	{
		path = _path;
		load(is);
	}

	Mesh3D(SimpleInputStream is, ZipFile _zip) throws Exception
	{
		zip = _zip;
		load(is);
		zip = null;
	}

	public void zoom(float factor)
	{
		// Scaling an int by a float truncates toward zero, so repeated zooms lose precision.
		for (int i=0;i<numVertex*3;i++)
		{
			vertices[i] *= factor;
		}
		for (SubMesh3D sm : meshes)
		{
			sm.zoom(factor);
		}
		for (Section3D s : sections)
		{
			s.zoom(factor);
		}
		minX *= factor;
		minY *= factor;
		maxX *= factor;
		maxY *= factor;
		minZ *= factor;
		maxZ *= factor;
	}


	public void load(SimpleInputStream is) throws Exception
	{
		// Start the box inverted so the first vertex sets both bounds.
		minZ = minY = minX = 1e30f;
		maxZ = maxY = maxX = -1e30f;
		int nvertex=0,nnormal=0,ntcd=0;
		int i;

		magic = is.readShort();
		if (magic != 0x4523 )
		{
			throw new Exception("Invalid mesh");
		}
		version = is.readShort();
		stride = is.readInt();
		FVF = is.readInt();
		// Read from the header; nothing else in this class uses it.
		bJerarquico = (is.readShort()!=0);

		// Each vertex is 8 floats: position xyz, normal xyz, texture uv, each turned into 16.16
		// fixed point.
		if (is.readShort()!=0) // hasVertices
		{
			size = is.readInt();
			numVertex = (short) size;
	        vertices = new int[numVertex * 3];
	        normales = new int[numVertex * 3];
	        tcds = new int[numVertex * 2];
			for (i=0; i<numVertex; i++)
			{
				vertices[nvertex++] = asIntCoord(is.readFloat());
				vertices[nvertex++] = asIntCoord(is.readFloat());
				vertices[nvertex++] = asIntCoord(is.readFloat());
				normales[nnormal++] = asIntCoord(is.readFloat());
				normales[nnormal++] = asIntCoord(is.readFloat());
				normales[nnormal++] = asIntCoord(is.readFloat());
				tcds[ntcd++] = asIntCoord(is.readFloat());
				tcds[ntcd++] = asIntCoord(is.readFloat());
				minX = Math.min(minX,vertices[nvertex-3]);
				maxX = Math.max(maxX,vertices[nvertex-3]);
				minY = Math.min(minY,vertices[nvertex-2]);
				maxY = Math.max(maxY,vertices[nvertex-2]);
				minZ = Math.min(minZ,vertices[nvertex-1]);
				maxZ = Math.max(maxZ,vertices[nvertex-1]);
			}
		}
		// All submeshes are read before any are linked, so a parent may appear after its child in
		// the stream. Submeshes with no match in subMeshes stay roots.
		short s = is.readShort(); // numMeshes
		meshes = new SubMesh3D[s];
		for (i=0; i<s; i++)
		{
			meshes[i] = new SubMesh3D(this,is);
		}
		for (i=0; i<s; i++)
		{
			SubMesh3D mesh =meshes[i];
			mesh.parent = subMeshes.get(Integer.valueOf(mesh.idparent));
			if (mesh.parent!=null)
			{
				mesh.parent.children.add(mesh);
			}
		}
		s = is.readShort(); // numSections
		sections = new Section3D[s];
		for (i=0; i<s; i++)
		{
			sections[i] = new Section3D(this,is);
		}
		// Flags are derived from the sections just read.
		checkMandos();
	}

	public void limitSize(float maxSize)
	{
		// f is in fixed units: maxSize 2 gives 65536. A largest extent of 131072 then gives
		// zoom(0.5).
		float f = maxSize*32768;
		float size = maxX-minX;
		size = Math.max(size,maxY-minY);
		size = Math.max(size,maxZ-minZ);
		if ( size > f)
		{
			zoom(f/size);
		}
	}


	public void createBuffers()
	{
		if (numVertex>0)
		{
			// The buffers are direct and use native byte order for the GL pointer calls, and each
			// fixed-point int takes 4 bytes.
			ByteBuffer vbb = ByteBuffer.allocateDirect(numVertex*3 * 4);
			vbb.order(ByteOrder.nativeOrder());
			vertexBuffer = vbb.asIntBuffer();
			vertexBuffer.put(vertices);

			ByteBuffer nbb = ByteBuffer.allocateDirect(numVertex*3 * 4);
			nbb.order(ByteOrder.nativeOrder());
			normals = nbb.asIntBuffer();
			normals.put(normales);

			ByteBuffer tbb = ByteBuffer.allocateDirect(numVertex*2 * 4);
			tbb.order(ByteOrder.nativeOrder());
			tcd = tbb.asIntBuffer();
			tcd.put(tcds);

			// put advances the position, and GL reads from the current position, so each buffer is
			// rewound.
			vertexBuffer.position(0);
			normals.position(0);
			tcd.position(0);
		}
		for (SubMesh3D sm : meshes)
		{
			sm.createBuffers();
		}
	}

	private int asIntCoord(float x)
	{
		// 16.16 fixed point: 1.5 becomes 98304. The cast truncates toward zero.
		return  (int)((1<<16)*x);
	}

	public int getTexture(short idtextura)
	{
		// A negative id means untextured and yields -1.
		return (idtextura>=0) ? texs.get(idtextura) : -1;
	}

	public short putTexture(String textura)throws Exception
	{
		short i;
		// The search compares against the stored decorated names.
		for (i=0; i < texturas.size(); i++)
		{
			if (texturas.get(i).equals(textura))
			{
				return i;
			}
		}
		String textName;
		// The prefix tells which source is used: zip name plus '#', '@' plus resource id, or '&'
		// plus directory path.
		if ( zip!=null )
		{
			textName = zip.getName()+"#"+textura;
		}
		else if (context!=null)
		{
			textName = "@"+Integer.toString(idtex);
		}
		else
		{
			textName = "&"+path+"/"+textura;
		}
		// Both lists are appended together so the index below is valid in both.
		texs.add(Object3D.gettexture(textName, 512));
		texturas.add(textName);
		i = (short) (texturas.size()-1);

		return i;
	}

	public void draw(GL10 gl)
	{
		int i;
		int fase;
		gl.glEnable(GL10.GL_LIGHTING);
		// 0xffff is almost 1.0 in 16.16, giving nearly full white.
		gl.glColor4x(0xffff,0xffff,0xffff,0xffff);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		if ( vertexBuffer != null )
		{
			gl.glVertexPointer(3, GL10.GL_FIXED, 0, vertexBuffer);
			gl.glNormalPointer(GL10.GL_FIXED, 0, normals);
			gl.glTexCoordPointer(2, GL10.GL_FIXED , 0, tcd);
		}
		// Section matrices are updated before any submesh is drawn.
		computeSecciones(null);
		for (fase=0;fase<2;fase++)
		{
			if (fase==0)
				gl.glDisable(GL10.GL_BLEND);
			else
			{
				// Phase 1 blends with alpha and turns depth writes off, so translucent parts do
				// not hide what lies behind them. The mask stays off while sections are drawn and
				// is restored at the end.
				gl.glEnable(GL10.GL_BLEND);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				gl.glDepthMask(false);
			}
			for (SubMesh3D sm : meshes)
			{
				// Submeshes with a parent are skipped here.
				if (sm.parent==null)
					sm.draw(gl,fase);
			}
		}
		gl.glDisable(GL10.GL_LIGHTING);
		for (i =0;i<sections.length;i++)
		{
			// A section with a blur disk is drawn only when its blur mode is not BlurNone.
			if ( (sections[i].blur==null) || (sections[i].blurMode!=BlurMode.BlurNone))
				sections[i].draw(gl);
		}
		gl.glDepthMask(true);
	}

	public void drawShadow(GL10 gl)
	{
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		// Dark grey at 0.25 intensity with 0.5 alpha, in 16.16 fixed point. Blending is left on
		// afterwards.
		gl.glColor4x(0x4000,0x4000,0x4000,0x8000);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		if ( vertexBuffer != null )
		{
			gl.glVertexPointer(3, GL10.GL_FIXED, 0, vertexBuffer);
			gl.glNormalPointer(GL10.GL_FIXED, 0, normals);
		}
		for (SubMesh3D sm : meshes)
		{
			sm.drawShadow(gl);
		}
	}

	/**
	 * Computes the matrices of all sections whose submeshes are direct children of _parent, then
	 * recurses into each child, so a parent's matrix is always ready before its children's. Pass
	 * null to start at the roots.
	 */
	public void computeSecciones(SubMesh3D _parent)
	{
		int i;
		for (i=0;i<meshes.length;i++)
		{
			if ((meshes[i].parent==_parent) &&(meshes[i].section!=null))
				meshes[i].section.computeMatrix();
		}
		for (i=0;i<meshes.length;i++)
		{
			if (meshes[i].parent==_parent)
			{
				computeSecciones(meshes[i]);
			}
		}
	}


	/**
	 * Reloads each texture from its stored name in the same order, so indices already handed out
	 * stay valid.
	 */
	public void onResume(Context ctx) throws Exception
	{
		texs.clear();
		for (int i=0; i < texturas.size(); i++)
		{
			texs.add(Object3D.gettexture(texturas.get(i), 512));
		}
		for ( SubMesh3D sub:meshes)
		{
			sub.onResume(ctx);
		}
	}

	/**
	 * Picks a blur level from three rising thresholds: all three true gives BlurDiskFast, only the
	 * first two BlurDisk, only the first BlurBoth. Example: propeller engine 1200 against
	 * 400/1000/1500 gives BlurDisk.
	 */
	public void setPropeller (GL10 gl,Section3D section,boolean level1,boolean level2,boolean level3)
	{
		if (level1&&level2&&level3)
		{
			section.blurMode =BlurMode.BlurDiskFast;
		}
		else if (level1&&level2)
		{
			section.blurMode =BlurMode.BlurDisk;
		}
		else if (level1)
		{
			section.blurMode = BlurMode.BlurBoth;
		}
		else
		{
			section.blurMode = BlurMode.BlurNone;
		}
	}

	public void dispose()
	{
	}


	/**
	 * Sets flags only, never clears them: a rotor marks a helicopter, channel 0 or 21 marks
	 * spoilers, 24 gear, 12 or 13 flaps.
	 */
	public void checkMandos()
	{
		for (Section3D section : sections)
		{
			switch (section.type)
			{
				case TypePropeller:
				{
					break;
				}
				case TypeRotor:
				{
					isHelicopter = true;
					break;
				}
				case TypeTailRotor:
				{
					break;
				}
				case TypeLink:
				case TypeRetractable:
				case TypeAileron:
				case TypeFlap:
				{
					switch (section.ncanal)
					{
						case 0:
						case 21:
						case 24:
						{
							if ((section.ncanal==21)||(section.ncanal==0))
								hasSpoilers = true;
							else
								hasGear = true;
							break;
						}
						case 12:
						case 13:
						{
							hasFlaps = true;
						}
					}
					break;
				}
			}
		}
	}

	public void setSectionsInfo(GL10 gl,float ailerons, float elevator, float engine, float rudder,float gear,float flaps,float spoiler)
	{
		// Flipped after each rotor, so successive rotors spin in opposite directions.
		float sentido1=+1;
		for (Section3D section : sections)
		{
			switch (section.type)
			{
				case TypePropeller:
				{
					section.angle += engine*FactorEngine;
					setPropeller(gl,section,engine>400,engine>1000,engine>1500);
					break;
				}
				case TypeRotor:
				{
					section.angle += sentido1*engine*FactorEngine;
					sentido1 = -sentido1;
					setPropeller(gl,section,engine>100,engine>300,engine>600);
					break;
				}
				case TypeTailRotor:
				{
					section.angle += engine*FactorEngine;
					setPropeller(gl,section,engine>300,engine>600,engine>900);
					break;
				}
				case TypeLink:
				case TypeRetractable:
				case TypeAileron:
				case TypeFlap:
				{
					float mando;
					switch (section.ncanal)
					{
						case 4:
						case 5:
						{
							section.angle = -elevator*FactorMando;
							break;
						}
						case 6:
						{
							section.angle = (rudder-elevator)*FactorMando;
							break;
						}
						case 7:
						{
							section.angle = (-elevator-rudder)*FactorMando;
							break;
						}
						case 8:
						case 9:
						{
							section.angle = rudder*FactorMando;
							break;
						}
						case 10:
						{
							// Channel 10 turns flap sections the opposite way from other sections.
							section.angle = ((section.type==TypeSection.TypeFlap) ? -1:1) * ailerons*FactorMando;
							break;
						}
						case 11:
						{
							section.angle = -ailerons * FactorMando;
							break;
						}
						case 12:
						case 13:
						{
							section.angle = -flaps*FactorMando;
							break;
						}
						case 14:
						{
							section.angle = (-elevator+ailerons)*FactorMando;
							break;
						}
						case 15:
						{
							section.angle = (-elevator-ailerons) * FactorMando;
							break;
						}
						case 0:
						case 21:
						case 24:
						{
							if ((section.ncanal!=21)&&(section.ncanal!=0))
							{
								// Input 0..100 maps to -1..1: 0 gives -1, 50 gives 0, 100 gives 1.
								mando = (gear/50)-1;
							}
							else
							{
								mando = (spoiler/50)-1;
							}
							mando = section.curve.GetVal(mando);
							// Exact values 0.2 and -0.2 are overwritten with 3 and -3 in the
							// section itself, so the change persists.
							if (section.parametros[0] == 0.2f)
								section.parametros[0] = 3;
							if (section.parametros[0] == -0.2f)
								section.parametros[0] = -3;
							// Radians become degrees: parameter 3 with mando 1 gives about -171.9.
							section.angle = - (section.parametros[0]*mando*180)/((float)Math.PI);
							section.angle2 = -(section.parametros[1]*mando*180)/((float)Math.PI);
							break;
						}
					}
					break;
				}
			}
		}
	}

	public static float mulNormal(float x, float nx, float y, float ny, float z,float nz)
	{
		// Components are paired across axes, not x with nx: for Front (1,0,1) the score is y + z.
		return x*ny+y*nz+z*nx;
	}

	public PtLigadura[] createLigaduras(int tipo)
	{
		int idx;
		float dis;
		ligadurasHelices= new ArrayList<PtLigadura> ();
		float mx,Mx,my,My,mz,Mz;
		int numProp = 0;
		for (Section3D section : sections)
		{
			// Each blurred section gets six points at the ends of its blur-vertex box through the
			// center, with z negated and ids 10, 11 and so on. They go to ligadurasHelices, not to
			// the returned array.
			if (section.blur != null)
			{
				mx = my = mz = 1e30f;
				Mx = My= Mz = -1e30f;
				for (int j =0;j<section.blur.vertices.length;j+=3)
				{
					float x = section.blur.vertices[j];
					float y = section.blur.vertices[j+1];
					float z = section.blur.vertices[j+2];
					x /= 1<<16;
					y /= 1<<16;
					z /= 1<<16;
					mx = Math.min(x,mx);
					Mx = Math.max(x,Mx);
					my = Math.min(y,my);
					My = Math.max(y,My);
					mz = Math.min(z,mz);
					Mz = Math.max(z,Mz);
				}
				float cx = (Mx+mx)/2;
				float cy = (My+my)/2;
				float cz = (Mz+mz)/2;
				int id = 10+numProp++;
				ligadurasHelices.add(new PtLigadura(mx,cy,-cz,id,"Helice"));
				ligadurasHelices.add(new PtLigadura(Mx,cy,-cz,id,"Helice"));
				ligadurasHelices.add(new PtLigadura(cx,my,-cz,id,"Helice"));
				ligadurasHelices.add(new PtLigadura(cx,My,-cz,id,"Helice"));
				ligadurasHelices.add(new PtLigadura(cx,cy,-mz,id,"Helice"));
				ligadurasHelices.add(new PtLigadura(cx,cy,-Mz,id,"Helice"));
			}
		}

		PtLigadura ligaduras[]= new PtLigadura[normalesAvion.length];
		 for (idx = 0 ; idx < normalesAvion.length;idx++)	// Para cada normal creo una ligadura
		 {
			 // Starting at -1e30 lets the first vertex win.
			 dis = -1e30f;	// infinito

			 // Begins at the origin; the name becomes Main only if a shared vertex wins.
			 ligaduras[idx]= new PtLigadura(0,0,0,normalesAvion[idx].type,normalesAvion[idx].name);
			 if ((vertices != null) && (vertices.length>0))
			 {
				 for (int j = 0; j < vertices.length; j+=3)
				 {
					 float x = vertices[j];
					 float y = vertices[j+1];
					 float z = vertices[j+2];
					 float mul = mulNormal(x,normalesAvion[idx].x,y,normalesAvion[idx].y,z,normalesAvion[idx].z);
					 if ( mul > dis)
					 {
						 dis = mul;
						 ligaduras[idx].x=x;
						 ligaduras[idx].y=y;
						 ligaduras[idx].z=z;
						 ligaduras[idx].name = "Main";
					 }
				 }
			 }
			 for (SubMesh3D sm : meshes)
			 {
				// Each submesh receives the best score so far and returns the new best, so the
				// overall extreme wins.
				dis = sm.createLigaduras(ligaduras[idx],dis,normalesAvion[idx]);
			 }
			 // Fixed units back to model units; names end like Main_Skid1.
			 ligaduras[idx].mul(1f/(1<<16));
			 ligaduras[idx].name += "_"+normalesAvion[idx].name;
		 }
		FloatPoint v = new FloatPoint();
		int i,k;
		int cuantas = ligaduras.length;
		for (idx = 0 ; idx < cuantas;idx++)
			for (i = idx+1 ; i < cuantas; i++)
			{
				v.x = ligaduras[idx].x-ligaduras[i].x;
				v.y = ligaduras[idx].y-ligaduras[i].y;
				v.z = ligaduras[idx].z-ligaduras[i].z;
				if (v.abs()<UnirLigaduras)
				{
					// Of two near points, the one with lower z is kept. The rest shift down one
					// slot.
					if (ligaduras[i].z < ligaduras[idx].z)
					{
						ligaduras[idx] = ligaduras[i];
					}
					for (k = i+1;k<cuantas;k++)
					{
						ligaduras[k-1] = ligaduras[k];
					}
					cuantas--;
					// Setting -1 lets the loop increment restart the scan at 0 after every merge.
					idx=-1;
					break;
				}
			}
		PtLigadura ligadurasEnd[]= new PtLigadura[cuantas];
		for (idx = 0 ; idx < cuantas;idx++)
		{
			ligadurasEnd[idx] = ligaduras[idx];
		}
		return ligadurasEnd;
	}
}
