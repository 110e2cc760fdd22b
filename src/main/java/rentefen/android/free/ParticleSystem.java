package rentefen.android.free;

import android.opengl.Matrix;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Debris of a crash: each submesh flies off from the aircraft's position, spinning and falling
 * until it lies on the ground. Positions and speeds are in the aircraft's world units.
 */
class ParticleSystem
{
	// Aircraft.crash hands the speed over times EscalaCrash: velocidad/EscalaCrash*0.3*lapso
	// advances punto (1 m=10000), and Gravedad is in those units per ms
	static final float EscalaCrash=5.0f;
	static final float Gravedad=0.33f*EscalaCrash;
	static final float Dispersion=0.3f;

	class Particle
	{
		FloatPoint punto=new FloatPoint();
		FloatPoint velocidad=new FloatPoint();
		float[] matrix=new float[16];
		// giro: eje, grados por ms y ángulo
		float ex,ey,ez,giro,angulo;
		float cx,cy,cz;
		boolean enSuelo;
		SubMesh3D sm;
	}

	ArrayList<Particle> particles=new ArrayList<Particle>();
	Aircraft aircraft;
	private float[] v=new float[4];
	private float[] r=new float[4];

	public void createParticle(Aircraft _aircraft,FloatPoint punto,FloatPoint speed,SubMesh3D sm)
	{
		aircraft=_aircraft;
		Particle p=new Particle();
		p.sm=sm;
		p.punto.copy(punto);
		// giro del avión al chocar: inverse lleva de ejes del avión al mundo, con z invertida
		System.arraycopy(aircraft.inverse,0,p.matrix,0,16);
		// centroide de la pieza en metros (0 si no tiene vértices)
		if (sm.numVertex>0)
		{
			p.cx=sm.centroid_x/65536f;
			p.cy=sm.centroid_y/65536f;
			p.cz=sm.centroid_z/65536f;
		}
		v[0]=p.cx;
		v[1]=p.cy;
		v[2]=-p.cz;
		v[3]=0;
		Matrix.multiplyMV(r,0,p.matrix,0,v,0);
		FloatPoint dir=new FloatPoint(r[0],r[1],r[2]).normalize();
		float s=(speed.abs()*Dispersion+30.0f)*(0.5f+StockResources.rand.nextFloat());
		p.velocidad.set(speed.x+dir.x*s,speed.y+dir.y*s+s*0.5f,speed.z+dir.z*s);
		p.ex=StockResources.rand.nextFloat()-0.5f;
		p.ey=StockResources.rand.nextFloat()-0.5f;
		p.ez=StockResources.rand.nextFloat()+0.1f;
		p.giro=0.1f+0.4f*StockResources.rand.nextFloat();
		particles.add(p);
	}

	public void animate(float lapso)
	{
		if (aircraft==null)
			return;
		// avanza como el avión en calculaPosicion
		float f=((aircraft.isHelo())? aircraft.FactorDistanciaHelo : aircraft.FactorDistancia)*lapso/EscalaCrash;
		for (Particle p:particles)
		{
			if (p.enSuelo)
				continue;
			p.velocidad.y-=Gravedad*lapso;
			p.punto.x+=p.velocidad.x*f;
			p.punto.y+=p.velocidad.y*f;
			p.punto.z+=p.velocidad.z*f;
			p.angulo=(p.angulo+p.giro*lapso)%360;
			if (p.punto.y<=aircraft.alturaSuelo)
			{
				p.punto.y=aircraft.alturaSuelo;
				p.velocidad.clear();
				p.enSuelo=true;
			}
		}
	}

	/**
	 * The modelview holds the world in view units, the eye Voluta.CorrY above height 0; each piece
	 * is drawn like the aircraft, with its own spin about its centroid. center (the viewpoint) is
	 * not needed.
	 */
	public void draw(GL10 gl,Aircraft aircraft,FloatPoint center)
	{
		Object3D.invcull(gl);
		gl.glEnable(GL10.GL_LIGHTING);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		for (Particle p:particles)
		{
			SubMesh3D sm=p.sm;
			if (sm.vertexBuffer==null)
				sm.createBuffers();
			gl.glPushMatrix();
			gl.glTranslatef(p.punto.x*Aircraft.FactorView,p.punto.y*Aircraft.FactorView-Voluta.CorrY,p.punto.z*Aircraft.FactorView);
			gl.glMultMatrixf(p.matrix,0);
			gl.glScalef(1,1,-1);
			gl.glTranslatef(p.cx,p.cy,p.cz);
			gl.glRotatef(p.angulo,p.ex,p.ey,p.ez);
			gl.glTranslatef(-p.cx,-p.cy,-p.cz);
			gl.glVertexPointer(3,GL10.GL_FIXED,0,sm.vertexBuffer);
			gl.glNormalPointer(GL10.GL_FIXED,0,sm.normals);
			gl.glTexCoordPointer(2,GL10.GL_FIXED,0,sm.tcd);
			for (Primitive3D prim:sm.primitivas)
				prim.draw(gl);
			gl.glPopMatrix();
		}
	}
}
