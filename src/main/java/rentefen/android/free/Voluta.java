/*
 * Smoke puff that is launched from an aircraft's smoke emitter, drifts and fades each frame, and
 * is drawn as a square turned toward the origin. startup must run before animate, because animate
 * reads smoke and only startup assigns it. startup and animate share lastTick, so each animate
 * measures elapsed ticks from the previous call. The unit square and the res and res2 scratch
 * vectors are static, so every instance reuses them.
 */
package rentefen.android.free;

import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

//funciona como un particula y un humo
class Voluta
{
	//común
	long lastTick;
	boolean enabled;
		
	//posición
	float x,y,z;
	float vx,vy,vz;
	Smoke smoke;

	//tamaño
	float size;
	float factorSize;
	
	//transparencia
	float transparencia;
	float atenuacionV;
	
	//tiempo de vida
	long startTick;
	
	//ren
	float[] matrix = new float[16];
	float[] matrix2 = new float[16];
	/**
	 * Created by the first constructor call and drawn by every Voluta, spanning (-1,-1) to (1,1).
	 */
	static Box box = null;
	
	Voluta()
	{
		//crear la caja compartida
		if(box==null)
		{
			box = new Box();
			box.set(-1,-1,1,1,0);
		}
	}
	
	//crear el humo
	public void set(float _x,float _y,float _z)
	{
		x = _x;
		y = _y;
		z = _z;
		vx = 0.0f;
		vy = 0.0f;
		vz = 0.0f;
		transparencia = 0.2f;
		size = 0.1f;
		enabled = true;
	}

	
	/**
	 * Overwritten on every startup call; res2[3] is never written and stays 0.
	 */
	static float res[] = new float[4];
	static float res2[] = new float[4];
	public void startup(Aircraft aircraft,int idx)
	{
		Smoke s = aircraft.smoke[idx];
		smoke = s;
		
		// Turns the emitter point by the aircraft's inverse matrix, then adds the aircraft
		// position scaled by FactorView.
		Matrix.multiplyMV(res,0,aircraft.inverse,0,s.point,0);

		x = res[0] +aircraft.punto.x*Aircraft.FactorView;
		y = res[1] +aircraft.punto.y*Aircraft.FactorView;
		z = res[2] +aircraft.punto.z*Aircraft.FactorView;
		
		// Interpolates speed by rpm: with minRpm 1000, maxRpm 3000 and lastRpm 2000, each axis
		// lands halfway between speedMin and speedMax.
		for(int i=0;i<3;i++)
			res2[i] = s.speedMin[i]+(s.speedMax[i]-s.speedMin[i])*(aircraft.lastRpm-aircraft.minRpm)/(aircraft.maxRpm-aircraft.minRpm); 
		// Because res2[3] is 0, only the rotation part of inverse applies to the speed, not its
		// translation.
		Matrix.multiplyMV(res,0,aircraft.inverse,0,res2,0);
		vx = res[0]+StockResources.rand.nextFloat()*s.factorRand;
		vy = res[1]+StockResources.rand.nextFloat()*s.factorRand;
		vz = res[2]+StockResources.rand.nextFloat()*s.factorRand;
		
		transparencia = s.transparency;
		factorSize = s.factorSizeMin+(s.factorSizeMax-s.factorSizeMin)*(aircraft.lastRpm-aircraft.minRpm)/(aircraft.maxRpm-aircraft.minRpm);
		// Both ticks start at now, so the first animate measures delta from the launch.
		startTick = lastTick = StockResources.getTick();
		
		size = 0.1f;
		enabled = true;
	}
	
	public void animate()
	{
		//posición
		x += vx;
		y += vy;
		// Keeps the puff from going below ground height, scaled like the position.
		if (y<RentefenView.theRentefenView.render.aircraft.alturaSuelo*Aircraft.FactorView)
			y = RentefenView.theRentefenView.render.aircraft.alturaSuelo*Aircraft.FactorView;
		
		z += vz;
		
		long ms = StockResources.getTick();
		long delta = ms-lastTick;
		
		// Linear decay per frame: factorAtenuacion 0.001 and delta 16 give 0.984; a long gap
		// clamps to 0 and stops the puff instead of reversing it.
		float atenuacion = Math.max(1.0f-delta*smoke.factorAtenuacion,0.0f);
		
		vx *= atenuacion;
		vy *= atenuacion;
		vz *= atenuacion;
		transparencia *= atenuacion;
		size += factorSize*delta;
		
		lastTick = ms;
	}
	
	static final float CorrY = 1.6384f;
	public void draw(GL10 gl)
	{
		//calcular el angulo de mirada
		Matrix.setLookAtM(matrix,0,-x,-y,-z,0,0,0,0,1,0);
		
		// Dropping the translation leaves only the rotation, scaled next by size.
		matrix[12] = 0.0f;
		matrix[13] = 0.0f;
		matrix[14] = 0.0f;
		
		Matrix.scaleM(matrix,0,size,size,size);	
		
		// The transpose of the rotation undoes it, so the square turns toward the origin.
		Matrix.transposeM(matrix2,0,matrix,0);
		gl.glColor4f(1.0f,1.0f,1.0f,transparencia);

		// Changes the current GL matrix and colour without restoring them, so the caller must save
		// and restore them around draw.
		gl.glTranslatef(x,y-CorrY,z);
		gl.glMultMatrixf(matrix2,0);
		box.drawBox(gl);
	}
}
