/*
 * Plays one aircraft's sounds through a SoundPool: engine loops plus one-shot gear, flaps,
 * touchdown and crash effects. set() loads the engine samples from a zip archive, from a file path
 * or from the app's assets, and falls back to built-in raw resources when none loaded.
 * playAircraft() is meant to be called repeatedly; each call sets volume from the distance to the
 * listener point, derives a playback rate from speed along the line of sight plus RPM, and
 * crossfades two looping engine streams. Stream ids of 0 mean "not playing", and
 * lastsound1/lastsound2 carry the chosen sample slots between calls.
 */
package rentefen.android.free;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class SoundAircraft extends SoundPool {
	/**
	 * RPM at or below this value silences the engine streams.
	 */
	final private float MinRpmSound= 1.0f;
	
    Aircraft aircraft;
    FloatPoint centro;
    FloatPoint tempPoint= new FloatPoint();
	Context context;
	/**
	 * SoundPool sample ids of the loaded engine sounds, ordered from low to high RPM; only the
	 * first numSamplesEngine entries are used.
	 */
	int[] idsamplesengine= null;
	int idsamplegear;
	int idsampleflaps;
	int idsamplecrash;
	int idsampletouch;
	int idstreamengine1= 0;
	int idstreamengine2= 0;
	int idstreamgear= 0;
	int idstreamflaps= 0;
	int numSamplesEngine= 0;
    
    /**
     * Engine sample slots used by the previous playAircraft() call, or -1 when none; a change
     * restarts the stream instead of adjusting it.
     */
    public int lastsound2= -1;
    public int lastsound1= -1;
	
    SoundAircraft(Context _context, Aircraft _aircraft, FloatPoint _centro) {
    	// The pool can play at most 8 streams at once.
    	super(8, AudioManager.STREAM_MUSIC, 0);
		set(_context, _aircraft, _centro);
    }

    public void set(Context _context, Aircraft _aircraft, FloatPoint _centro) {
        
    	aircraft= _aircraft;
        // Back-reference so the aircraft can reach its sound player.
        aircraft.sound= this;
        centro= _centro;
        context = _context;
		if (aircraft.id.indexOf(".zip") >= 0) {
			try {
				int i;
				ArrayList<Integer> samples= new ArrayList<Integer>();
				ZipFile zip= new ZipFile(aircraft.id);
				// For each of the four engine sample names, every zip entry whose lowercased name
				// contains it is extracted and loaded, so one name can add several ids or none.
				for (i=0; i<4; i++) {
					if (!aircraft.samplesEngine[i].equals("")) {
						String nameSample= aircraft.samplesEngine[i].toLowerCase();
						int n;
						byte[] buf = new byte[1024];
						Enumeration<? extends ZipEntry> e= zip.entries();
						while(e.hasMoreElements()) {
							ZipEntry entry= e.nextElement();
							if (entry.getName().toLowerCase().contains(nameSample)) {
								try {
									// Extract the sample to a private temp file so SoundPool can load it from a descriptor
									FileOutputStream outfile = context.openFileOutput(String.format("temp_%d.wav", i), Context.MODE_PRIVATE);
									InputStream zin = zip.getInputStream(entry);
									while ((n = zin.read(buf)) > 0) {
										outfile.write(buf, 0, n);
									}
									zin.close();
									outfile.close();
									FileInputStream input = context.openFileInput(String.format("temp_%d.wav", i));
									// The whole extracted file is loaded from offset 0 with length
									// taken from available().
									long size= input.available();
									int id= load(input.getFD(), 0, size, 100);
									samples.add(id);
									Log.v("leorc", String.format("id: %d size: %d", id, size));
									input.close();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}
					}
				}
				// Failures on single entries are caught inside the loop, so the ids that did load
				// are still kept here.
				zip.close();
				idsamplesengine= new int[samples.size()];
				numSamplesEngine= samples.size();
				for (i=0; i<samples.size(); i++) {
					idsamplesengine[i]= samples.get(i);
				}
			} catch (IOException ie) {
				ie.printStackTrace();
			}
		} else if (aircraft.path != null) {
        	int i;
			// Counts the non-empty names, then loads the first that many entries of samplesEngine.
			numSamplesEngine= 0;
			for (i=0; i<4; i++) {
				if (!aircraft.samplesEngine[i].equals(""))
					numSamplesEngine++;
			}
			idsamplesengine= new int[numSamplesEngine];
			for (i=0; i<numSamplesEngine; i++) {
				idsamplesengine[i]= load(aircraft.path + aircraft.samplesEngine[i], 100);
			}
        } else if (aircraft.id.length() > 0 && aircraft.id.charAt(0) != '@') {
			int i;
			numSamplesEngine= 0;
			for (i=0; i<4; i++) {
				if (!aircraft.samplesEngine[i].equals(""))
					numSamplesEngine++;
			}
			idsamplesengine= new int[numSamplesEngine];
			for (i=0; i<numSamplesEngine; i++) {
				try {
					// Asset path is aircrafts/<id>/<sample name>; a failed open leaves that slot's
					// id at 0.
					AssetFileDescriptor fd= context.getAssets().openFd("aircrafts/" + aircraft.id + "/" + aircraft.samplesEngine[i]);
					idsamplesengine[i]= load(fd, 100);
					fd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        }
		// Fall back to the built-in engine sounds
		if (numSamplesEngine == 0) {
			if (aircraft.numMotores == 0) {
				numSamplesEngine= 1;
				idsamplesengine= new int[1];
				idsamplesengine[0]= load(context, R.raw.glider, 100);
			} else if (!aircraft.isHelo()) {
				numSamplesEngine= 2;
				idsamplesengine= new int[numSamplesEngine];
	        	idsamplesengine[0]= load(context, R.raw.glow_idle, 100);
	        	idsamplesengine[1]= load(context, R.raw.glow_std, 100);
			} else {
				numSamplesEngine= 2;
				idsamplesengine= new int[numSamplesEngine];
	            idsamplesengine[0]= load(context, R.raw.glow_idle, 100);
	            idsamplesengine[1]= load(context, R.raw.heli_rc, 100);
			}
		}

        idsamplegear= load(context, R.raw.gear, 20);
        idsampleflaps= load(context, R.raw.flaps, 20);
        idsamplecrash= load(context, R.raw.crash,20);
        idsampletouch= load(context, R.raw.touchdx, 20);
        setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
        	@Override
        	public void onLoadComplete(SoundPool _soundPool, int _sampleId, int _status) {
        	}
        });
    }
    
    public void playIdSample (int idsample) {
        tempPoint.diff(aircraft.punto, centro);
        float distancia = tempPoint.abs();
        // Volume falls off as 100000/distance, capped at 1; at 200000 units away it is 0.5, and at
        // distance 0 the division gives infinity, which the cap turns into 1.
        float volumen= Math.min(1, 100000/distancia);
        play(idsample, volumen, volumen, 20, 0, 1f);
    }
    
	public void playTouch () {
		playIdSample(idsampletouch);
	}
	
    public void playCrash () {
		playIdSample(idsamplecrash);
	}
    
    public void playAircraft() {
        tempPoint.diff(aircraft.punto, centro);
        float distancia = tempPoint.abs();
        float volumen= Math.min(1, 100000/distancia);
        float rate;
    	// A gear value other than 0 or 1 starts the one-shot sound once; reaching 0 or 1 clears
    	// the id so the next change plays it again.
    	if (aircraft.gear !=0 && aircraft.gear != 1)  { 
    		if (idstreamgear == 0) idstreamgear= play(idsamplegear, volumen, volumen, 10, 0, 1f);
    	} else {
    		idstreamgear= 0;
    	}
    	if (aircraft.flaps != 0 && aircraft.flaps != 1)  { 
    		if (idstreamflaps == 0) idstreamflaps= play(idsampleflaps, volumen, volumen, 10, 0, 1f);
    	} else {
    		idstreamflaps= 0;
    	}
		// Doppler-like pitch shift from the velocity along the line of sight
		tempPoint.normalize();
		// Example: with zero velocity and rpm 500 the rate is 0 + 0.5 + 0.5 = 1.0, normal pitch.
		rate= -tempPoint.mulDot(aircraft.velocidad) / 1000f;
		float rpm= aircraft.RPM();
        rate+= .5f + rpm / 1000f;
		float minrpm= Math.max(10, aircraft.minRpm);
		// Example: minRpm 0 (raised to 10), maxRpm 1010, rpm 510 gives posRange 0.5.
		float posRange= (rpm - minrpm)/ (aircraft.maxRpm- minrpm); 
        int sound1=  -1;
        int sound2= -1;
		if (aircraft.engineOff[0] == 0 && rpm > MinRpmSound) {
			switch (numSamplesEngine) {
			case 1: sound1= 0; sound2= -1; break;
			case 2: sound1= 0; sound2= 1; break;
			// With three or four samples, slots 1 and 2 are used above 75% of the RPM range,
			// otherwise slots 0 and 1.
			default: if (posRange > 0.75f) { sound1= 1; sound2= 2; } else { sound1= 0; sound2= 1; } break;
			}
			float factor1;
			float factor2;
			// Crossfade between the two engine samples according to the RPM range
			if (sound2 >= 0) {
				// Sample 1 fades out as posRange rises; posRange 0.5 gives factors 0.5 and 0.5,
				// and values outside 0..1 are clamped.
				factor1= Math.min(Math.max(1.0f - posRange, 0), 1);
				factor2= 1.0f- factor1;
			} else {
				factor1= 1;
				factor2= 0;
			}
			if (sound2 != lastsound2) {
				if (idstreamengine2 != 0) stop(idstreamengine2);
				if (sound2 != -1) {
					idstreamengine2= play(idsamplesengine[sound2], volumen * factor2, volumen * factor2, 100, -1, rate);
				} else {
					idstreamengine2= 0;
				}
			} else {
				if (sound2 != -1) {
					setVolume(idstreamengine2, volumen * factor2, volumen * factor2);
					setRate(idstreamengine2, rate);
				}
			}
			if (sound1 != lastsound1) {
				if (idstreamengine1 != 0) stop(idstreamengine1);
				if (sound1 != -1) {
					idstreamengine1= play(idsamplesengine[sound1], volumen * factor1, volumen * factor1, 100, -1, rate);
				} else {
					idstreamengine1= 0;
				}
			} else {
				if (sound1 != -1) {
					setVolume(idstreamengine1, volumen * factor1, volumen * factor1);
					setRate(idstreamengine1, rate);
				}
			}
		} else {
			if (idstreamengine1 != 0) stop(idstreamengine1);
			if (idstreamengine2 != 0) stop(idstreamengine2);
			idstreamengine1= idstreamengine2= 0;
			// Clearing the last slots forces both streams to restart once the engine sounds again.
			lastsound1= lastsound2= -1;
		}
		// The slot is remembered only when play returned a stream id, so a failed play is retried
		// on the next call.
		if (idstreamengine2 != 0) lastsound2= sound2;
		if (idstreamengine1 != 0) lastsound1= sound1;
    }
    
	@Override
	public void finalize() {
		stopAll();
	}	
    
	public void stopAll () {
         if (idstreamengine1 >= 0) stop(idstreamengine1);
         if (idstreamengine2 >= 0) stop(idstreamengine2);
         if (idstreamgear >= 0) stop(idstreamgear);
         if (idstreamflaps >= 0) stop(idstreamflaps);
		 idstreamengine1= 0;
		 idstreamengine2= 0;
		 idstreamgear= 0;
		 idstreamflaps= 0;
		 lastsound2= -1;
		 lastsound1= -1;
		 // Releases the pool, so no sound can be played through this object afterwards.
		 release();
	}
}
