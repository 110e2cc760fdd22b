/*
 * Reads a binary flight recording: each constructor consumes a two-int header (the first ignored,
 * the second kept as version), then readFrame copies one fixed-layout frame of big-endian values
 * into an Aircraft per call. Speed is derived from the distance to the previous frame's position,
 * kept in last_x/last_y/last_z between calls, so frames must be read in order. Running out of data
 * is reported by readFrame returning false.
 */
package rentefen.android.free;

import android.content.Context;
import android.opengl.Matrix;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;

class InFlyStream extends DataInputStream{
	float last_x, last_y, last_z;
	int version;
	
	public InFlyStream(String filename) throws Exception {
		super(new BufferedInputStream(new FileInputStream( filename)));
				
		readInt(); //Ignoro el campo MagicNumber que sigue.
		version=readInt();
	}
	
	public InFlyStream(Context c, int resid) throws Exception {
		super(new BufferedInputStream(c.getResources().openRawResource(resid)));
			
		readInt(); //Ignoro el campo MagicNumber que sigue.
		version=readInt();
	}
	
	public String readString()throws IOException{
		String str=null;
		// The length is a signed 16-bit prefix; zero or a negative value returns null, not an
		// empty string.
		int len=readShort();
		if(len>0){
			byte[] b=new byte[len];
			read(b);
			// Bytes are decoded with the platform default charset.
			str=new String(b);
		}
		return str;
	}
	
	/**
	 * Reads the same two ints the constructors already consume, then three length-prefixed
	 * strings.
	 */
	public void skipHeader()throws IOException{
		readInt(); //magic ignore
		readInt(); //Version...
		readString();
		readString();
		readString();
	}
	
	public boolean readFrame(Aircraft aircraft)throws IOException {
		boolean rc=true;
		try {
			aircraft.punto.x=readFloat();
	        aircraft.punto.y=readFloat();
	        aircraft.punto.z=readFloat();
			
	        float dx=last_x-aircraft.punto.x; 
	        float dy=last_y-aircraft.punto.y;
	        float dz=last_z-aircraft.punto.z;
			// Speed is the distance moved since the last frame times 0.2; moving from (0,0,0) to
			// (3,4,0) gives 5 × 0.2 = 1.0. On the first frame the distance is measured from the
			// origin, since last_* start at 0.
			aircraft.celeridad=(float)Math.sqrt(dx*dx + dy*dy + dz*dz)*0.2f;
			
	        last_x=aircraft.punto.x;
	        last_y=aircraft.punto.y;
	        last_z=aircraft.punto.z;

	        // Sixteen floats form the 4x4 transform, and its inverse is computed right after.
	        for(int i=0;i<16;i++)
	        	aircraft.matrix[i]=readFloat();

	        Matrix.invertM(aircraft.inverse, 0, aircraft.matrix, 0);
	
	        aircraft._elevador=aircraft.elevador=readFloat();		
	        aircraft._alerones=aircraft.alerones=readFloat();					
	        aircraft._timon=aircraft.timon=readFloat();
			aircraft.flaps=readFloat();
	        
			aircraft.motorMed=aircraft.motor[0]=readFloat();
			
			int frameflags=readInt();			
			// Only bit value 4 of the flags is used, as the gear state.
			aircraft.gearUpDown=(frameflags&4)!=0;
			
	        aircraft.rotorRev=readFloat();
		} catch (EOFException e) {
			rc=false;
		}
		return rc;
	}
}
