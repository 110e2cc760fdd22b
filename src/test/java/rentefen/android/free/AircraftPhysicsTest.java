package rentefen.android.free;

import android.content.Context;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AircraftPhysicsTest {
	static Context ctx;

	static Aircraft load(int air,int lms,int tex) throws Exception {
		ctx=Robolectric.buildActivity(RentefenActivity.class).setup().get();
		Aircraft a=new Aircraft(ctx,ctx.getResources().openRawResource(air));
		a.setMesh(new Mesh3D(new SimpleInputStream(ctx.getResources().openRawResource(lms)),ctx,tex),"x");
		a.id="x";
		a.reset();
		return a;
	}

	static String st(Aircraft a) {
		float[] m=a.inverse;
		return String.format("p=(%.0f,%.0f,%.0f) v=(%.1f,%.1f,%.1f) fwd=(%.2f,%.2f,%.2f) up=(%.2f,%.2f,%.2f) cel=%.1f rot=%.1f",
			a.punto.x,a.punto.y,a.punto.z,a.velocidad.x,a.velocidad.y,a.velocidad.z,
			-m[8],-m[9],-m[10],m[4],m[5],m[6],a.celeridad,a.rotorRev);
	}

	static void run(String name,Aircraft a,int steps,float thr,float elev,float ail,int every) {
		System.out.println("== "+name+" thr="+thr+" elev="+elev+" ail="+ail);
		for (int i=0;i<steps;i++) {
			a.alturaSuelo=0;
			a.setMotor(thr);
			if (elev!=0) a.setElevador(elev*a.maxElevador+a.neutro);
			if (ail!=0) a.setAlerones(ail*a.maxAlerones);
			a.calculaPosicion(30);
			if (i%every==0) System.out.println(i+" "+st(a)+(a.crash!=0?" CRASH":""));
		}
	}

	static Aircraft make(String w) throws Exception {
		if (w.equals("trainer")) return load(R.raw.trainer_air,R.raw.trainer_lms,R.raw.texture_trainer);
		if (w.equals("su31")) return load(R.raw.su31_air,R.raw.su31_lms,R.raw.texture_jpg);
		if (w.equals("chopper")) return load(R.raw.chopper_air,R.raw.chopper_lms,R.raw.heli);
		return load(R.raw.glider_air,R.raw.glider_lms,-1);
	}

	@Test
	public void harness() throws Exception {
		String w=System.getProperty("which","trainer");
		int every=Integer.parseInt(System.getProperty("every","20"));
		for (String sc:System.getProperty("scen","takeoff:100:0:0:300").split(",")) {
			String[] f=sc.split(":");
			Aircraft a=make(w);
			if (f[0].startsWith("air")) {
				a.punto.y=300000;
				float v=Float.parseFloat(f[0].substring(3));
				float[] m=a.inverse;
				a.velocidad.set(-m[8]*v,-m[9]*v,-m[10]*v);
			}
			if (f.length>5) a.gearUpDown=true;
			run(w+" "+sc,a,Integer.parseInt(f[4]),Float.parseFloat(f[1]),Float.parseFloat(f[2]),Float.parseFloat(f[3]),every);
		}
	}
}
