/*
 * Checks the model readers and physics parts directly, without the flying harness. It covers
 * SimpleInputStream's byte order and short reads, the sky cube's texture mapping, section turns in
 * Mesh3D, loading planes and meshes that share vertices, the servo's rate limit, fuel burn and
 * crash debris. Small meshes are written byte by byte in little-endian ByteBuffers by mesh,
 * section and floats, then parsed through SimpleInputStream. These writers must therefore follow,
 * field for field, the layout that Mesh3D reads. Tests that need an Aircraft set up a
 * RentefenActivity first, because the aircraft reads the activity's settings.
 */
package rentefen.android.free;

import static org.junit.Assert.*;

import android.content.Context;
import android.opengl.Matrix;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The readers' and the physics parts' rules. */
@RunWith(RobolectricTestRunner.class)
public class ModelReadersTest {
	@Test
	public void streamIsLittleEndianAndWaitsForEveryByte() throws Exception {
		// The assertions below read this array field by field in order, so changing one value
		// shifts every later read.
		byte[] d={(byte)0xFF,1, 2,1,(byte)0xFF,(byte)0x80, 0,0,(byte)0xC0,0x3F, 'a','b',0,'c', 7, 2,0,'h',(byte)0xE9, 9};
		// hands out one byte a read, as resources and zip entries may
		InputStream one=new ByteArrayInputStream(d) {
			// Returning at most one byte per call makes any reader that relies on a single read
			// fail; the readers must loop until every byte has arrived.
			public synchronized int read(byte[] b,int o,int n) { return super.read(b,o,Math.min(n,1)); }
		};
		SimpleInputStream s=new SimpleInputStream(one);
		assertEquals(0x1FF,s.readShort());
		assertEquals(0x80FF0102,s.readInt());
		assertEquals(1.5f,s.readFloat(),0);
		assertEquals("ab",s.readStringFix(4));
		assertEquals(7,s.readByte());
		assertEquals("h\u00e9",s.readString());
		// With only one byte left, a four-byte read must throw EOFException rather than return a
		// partial value.
		assertThrows(EOFException.class,() -> s.readInt());
	}

	@Test
	public void skyCubeShowsTheSceneryImagesOnTheirSides() throws Exception {
		String id=StockResources.idSceneryField();
		Object3D cube=Object3D.get(RuntimeEnvironment.getApplication(),R.raw.cube,id);
		// for images _1.._6: the side the face is on, then where the image's right and down point
		String[] want={"-z+x-y","+x+z-y","+z-x-y","-x-z-y","+y+x-z","-y+x+z"};
		// Each code has three signed axes: the face's side, then the directions in which u and v
		// grow. For example, "-z+x-y" for image 1 means the -z side, with the image's right along
		// +x and its down along -y.
		String[] got=new String[6];
		for (Fac3D f:cube.facs) {
			// Each face's texture must be the one registered under the scenery id, then "#@", then
			// the family number.
			for (Fam3D fam:cube.fams)
				if (fam.id==f.familia)
					assertEquals(Object3D.findTexture(id+"#@"+f.familia),fam.tex);
			float[] c=new float[3],r=new float[3],dn=new float[3];
			// Indices go into a set so that a vertex shared by two triangles is counted only once
			// in the sums.
			TreeSet<Short> idx=new TreeSet<Short>();
			for (int i=0;i<f.ntriangles*3;i++)
				idx.add(f.triangles.get(i));
			for (short i:idx) {
				Vertex v=cube.vertices.get(i);
				// the whole image on the face
				assertEquals(0x8000,Math.abs(v.tu-0x8000),64);
				// tu and tv must each lie within 64 of 0 or 0xFFFF, so each face spans the whole
				// image.
				assertEquals(0x8000,Math.abs(v.tv-0x8000),64);
				float[] p={v.x,v.y,v.z};
				for (int k=0;k<3;k++) {
					c[k]+=p[k];
					// Weighting each position by u's signed offset from the centre makes r point
					// the way u increases; dn does the same for v.
					r[k]+=p[k]*(v.tu-0x8000);
					dn[k]+=p[k]*(v.tv-0x8000);
				}
			}
			// Families are numbered 1 to 6, giving the slot for image N.
			got[f.familia-1]=axis(c)+axis(r)+axis(dn);
		}
		assertArrayEquals(want,got);
	}

	static String axis(float[] v) {
		// Finds the index of the largest absolute component, keeping the first one on ties, and
		// returns that component's sign and axis letter.
		int k=0;
		for (int i=1;i<3;i++)
			if (Math.abs(v[i])>Math.abs(v[k]))
				k=i;
		return (v[k]<0 ? "-" : "+")+"xyz".charAt(k);
	}

	@Test
	public void sectionsTurnAboutTheirPivotAndChildrenFollowTheParent() throws Exception {
		Mesh3D m=mesh();
		Section3D p=m.subMeshes.get(1).section,c=m.subMeshes.get(2).section;
		assertSame(m.subMeshes.get(2),c.submesh);
		// This fills each section's matrix. The child turns (0,1,0) about x through the origin to
		// (0,0,1). The parent's turn then takes (-1,0,1) from its pivot to (0,-1,1), which gives
		// (1,-1,1).
		m.computeSecciones(null);
		// The parent turns 90 degrees about z through the pivot (1,0,0). The point (2,0,0) is
		// (1,0,0) from the pivot, turns to (0,1,0) and lands at (1,1,0).
		turns(p.matrix,2,0,0, 1,1,0);
		// its own turn about x, then the parent's
		turns(c.matrix,0,1,0, 1,-1,1);
	}

	static void turns(float[] m,float x,float y,float z,float... want) {
		float[] r=new float[4];
		// The matrix is applied with w = 1, so the translation from the pivot is included.
		Matrix.multiplyMV(r,0,m,0,new float[] {x,y,z,1},0);
		for (int i=0;i<3;i++)
			assertEquals(want[i],r[i],1e-4);
	}

	/** Submesh 1 (a vertex at x=1) and its child 2 (at x=-1), each turned 90 degrees by a section. */
	static Mesh3D mesh() throws Exception {
		ByteBuffer b=ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort((short)0x4523).putShort((short)1).putInt(32).putInt(0).putShort((short)1).putShort((short)0).putShort((short)2);
		for (int id=1;id<=2;id++) {
			// Each submesh has its id, an identity matrix and one vertex at x = 3 - 2*id, which is
			// 1 for submesh 1 and -1 for submesh 2.
			b.putInt(id).putShort((short)0).putInt(0).putInt(0).putInt(0).putInt(32).putInt(1).put((byte)1);
			floats(b,1,0,0,0, 0,1,0,0, 0,0,1,0, 0,0,0,1);
			// The parent field is -1 for submesh 1 and 1 for submesh 2, making submesh 2 the
			// child.
			b.putInt(id==1 ? -1 : 1).putShort((short)1);
			floats(b,3-2*id,0,0, 0,0,1, 0,0);
			b.putShort((short)0).putShort((short)0);
		}
		// the child's section comes first: the parent must still be turned first
		b.putShort((short)2);
		// After the mesh id come the pivot and then the axis: submesh 2 turns about x through the
		// origin, and submesh 1 about z through (1,0,0).
		section(b,2, 0,0,0, 1,0,0);
		section(b,1, 1,0,0, 0,0,1);
		return new Mesh3D(new SimpleInputStream(new ByteArrayInputStream(b.array())));
	}

	@Test
	public void planeFilesAndMeshesThatShareTheirVerticesLoad() throws Exception {
		Context c=Robolectric.buildActivity(RentefenActivity.class).setup().get();
		// a plane beside its model, which the .air names with a Windows path
		File dir=new File(c.getFilesDir(),"myplane");
		dir.mkdirs();
		Files.copy(c.getResources().openRawResource(R.raw.trainer_air),new File(dir,"trainer.air").toPath());
		Files.copy(c.getResources().openRawResource(R.raw.trainer_lms),new File(dir,"trainer.lms").toPath());
		// The directory part of the mesh name is dropped and the model is looked for beside the
		// .air file, so mesh.path is that folder.
		Aircraft p=new Aircraft(c,dir+"/trainer.air","C:\\planes\\trainer.lms");
		assertEquals(dir+"/",p.mesh.path);
		assertTrue(p.mesh.meshes.length>0);

		// three vertices in the mesh's own block, 6 long in z, and a submesh without a block
		ByteBuffer b=ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort((short)0x4523).putShort((short)1).putInt(32).putInt(0).putShort((short)0).putShort((short)1).putInt(3);
		floats(b,0,0,-3,0,1,0,0,0, 0,0,3,0,1,0,0,0, 1,0,0,0,1,0,0,0);
		b.putShort((short)1).putInt(1).putShort((short)0).putInt(0).putInt(0).putInt(0).putInt(32).putInt(0).put((byte)1);
		floats(b,new float[16]);
		b.putInt(-1).putShort((short)0).putShort((short)0).putShort((short)0).putShort((short)0);
		Mesh3D m=new Mesh3D(new SimpleInputStream(new ByteArrayInputStream(b.array())));
		p.setMesh(m,"x");
		// the contact points that fall on one vertex are merged into one
		assertEquals(3,m.createLigaduras(0).length);
		m.createBuffers();
		m.onResume(c);
		// After onResume the shared vertices have a single buffer on the mesh; the submesh, having
		// no block of its own, gets none.
		assertNotNull(m.vertexBuffer);
		assertNull(m.meshes[0].vertexBuffer);
		m.limitSize(2);
		// A size limit of 2 leaves the mesh, which is 6 long in z, 65536 long.
		assertEquals(65536,m.maxZ-m.minZ,1);
	}

	@Test
	public void planeMadeOfAnObjectTouchesDownCrashesAndTurnsEachSectionOnce() throws Exception {
		Context c=Robolectric.buildActivity(RentefenActivity.class).setup().get();
		// The aircraft is built from a plane file and an object resource instead of a mesh, so
		// mesh stays null.
		Aircraft a=new Aircraft(c,R.raw.trainer_air,R.raw.cube);
		assertNull(a.mesh);
		a.alturaSuelo=0;
		a.punto.y=1000;
		a.calculaPosicion(30);
		// With no mesh there are no submeshes to break off, so the crash leaves an empty particle
		// list.
		a.crash(null,new FloatPoint());
		assertTrue(a.crash!=0 && a.particles.particles.isEmpty());
		// every face of the object shares one section
		Seccion s=new Seccion();
		s.id=7;
		for (Fac3D f:a.object.facs)
			f.section=s;
		a.object.rotateSection(7,90);
		// Although many faces share the section, one call leaves alpha at 1, so the section is
		// turned once rather than once per face.
		assertEquals(1,s.alpha);
	}

	static void section(ByteBuffer b,int idmesh,float... pivotAxis) {
		b.putInt(idmesh).putInt(1).putInt(99);
		floats(b,90,0);
		floats(b,pivotAxis);
		floats(b,new float[13]);
		b.putInt(0).putInt(0).putShort((short)0);
	}

	static void floats(ByteBuffer b,float... f) {
		for (float x:f)
			b.putFloat(x);
	}

	static Aircraft aircraft() throws Exception {
		// its filters read the activity's settings
		Context c=Robolectric.buildActivity(RentefenActivity.class).setup().get();
		return new Aircraft(c,c.getResources().openRawResource(R.raw.trainer_air));
	}

	@Test
	public void servoFollowsItsTargetAtABoundedRate() {
		Servo s=new Servo();
		// From 0 towards 2, one 30/900 step moves 4/3. Towards -1, the next step comes back 4/3 to
		// 0. -0.05 lies within one step, so it is reached exactly.
		assertEquals(4/3f,s.move(30/900f,2),1e-5);
		assertEquals(0.0f,s.move(30/900f,-1),1e-5);
		assertEquals(-0.05f,s.move(30/900f,-0.05f),1e-6);
	}

	@Test
	public void fuelBurnsOnlyUnderAFuelModelAndRunsOut() throws Exception {
		ByteBuffer b=ByteBuffer.allocate(100).order(ByteOrder.LITTLE_ENDIAN);
		// The 100-byte record is zero except for these two fields.
		b.putFloat(64,10f).putInt(96,1);	// flow 10 a second
		RendimientoMotor r=new RendimientoMotor(new XPotencia(new SimpleInputStream(new ByteArrayInputStream(b.array()))));
		Aircraft a=aircraft();
		a.fuelFull=0;
		a.fuel=0;
		// With an empty tank size (fuelFull 0) nothing burns and computeFuel still returns true.
		assertTrue(r.computeFuel(a,1000));
		assertEquals(0,a.fuel,0);
		a.fuelFull=10;
		a.fuel=1;
		assertTrue(r.computeFuel(a,50));
		// A flow of 10 a second over 50 burns 0.5, so the time argument is in milliseconds.
		assertEquals(0.5f,a.fuel,1e-6);
		// 100 ms would need 1 but only 0.5 is left, so the tank empties and false is returned.
		assertFalse(r.computeFuel(a,100));
		assertEquals(0,a.fuel,0);
	}

	@Test
	public void crashDebrisFliesApartFallsAndStopsOnTheGround() throws Exception {
		Aircraft a=aircraft();
		a.setMesh(mesh(),"x");
		a.punto.set(0,20000,0);
		a.alturaSuelo=5000;
		a.crash(null,new FloatPoint());
		// The particles come from mesh()'s two submeshes, whose vertices sit at x = 1 and x = -1.
		FloatPoint p1=a.particles.particles.get(0).punto,p2=a.particles.particles.get(1).punto;
		// A horizontal dot product below -1 after one step means the two pieces moved apart on
		// opposite sides of the impact point at the origin.
		a.animateParticles(30);
		// opposite pieces leave the impact point in opposite directions
		assertTrue(p1.x*p2.x+p1.z*p2.z<-1);
		for (int i=0;i<100;i++)
			a.animateParticles(30);
		float z=p1.z;
		a.animateParticles(30);
		// Once landed, each piece sits at the ground height of 5000 and stops sliding.
		assertTrue(p1.y==5000 && p2.y==5000 && p1.z==z);
	}
}
