/*
 * Settings screen with five sliders for camera zoom limits, kept in the main activity's private
 * preferences. setParams loads the saved values, or defaults, into the sliders. onDestroy writes
 * the slider positions back, and clickReset writes defaults and reloads them. Both finish by
 * asking the renderer to rebuild its angle view. Slider ranges and unit scaling must match between
 * setParams and onDestroy.
 */
package rentefen.android.free;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import rentefen.android.Slider;

public class Zoom extends Activity
{
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);

        setContentView(R.layout.zoom);
        
        setParams();
    }

    public void setParams()
    {
    	SharedPreferences p = RentefenView.theRentefenView.activity.getPreferences(Context.MODE_PRIVATE);

    	Slider slider;
    	
    	slider = (Slider)findViewById(R.id.SliderMinAngle);
    	slider.min = 2;
    	slider.max = 120;
    	slider.setPosition((int)p.getFloat("minAngle",10));

    	slider = (Slider)findViewById(R.id.SliderMaxAngle);
    	slider.min = 2;
    	slider.max = 120;
    	slider.setPosition((int)p.getFloat("maxAngle",60));

    	slider = (Slider)findViewById(R.id.SliderMinDist);
    	slider.min = 2;
    	slider.max = 200;
    	slider.setPosition((int)p.getFloat("minDist",20));

    	slider = (Slider)findViewById(R.id.SliderMaxDist);
    	slider.min = 500;
    	slider.max = 10000;
    	// Stored in units 1000 times the slider's: the default 4000000 shows as 4000, within
    	// 500..10000.
    	slider.setPosition((int)(p.getFloat("maxDist",4000000)/1000.0f));

    	slider = (Slider)findViewById(R.id.SliderExponencial);
    	slider.min = 0;
    	slider.max = 100;
    	// Maps factorView to (1-f)*20: the default -1 gives 40; onDestroy inverts it with
    	// 1-pos/20, turning 40 back into -1.
    	slider.setPosition(Math.round((1-p.getFloat("factorView",-1.0f))*20));
    }
    
    public void clickReset(View view)
    {
    	SharedPreferences.Editor ed = RentefenView.theRentefenView.activity.getPreferences(Context.MODE_PRIVATE).edit();
    	
    	ed.putFloat("minAngle",10);
    	ed.putFloat("maxAngle",60);
    	ed.putFloat("minDist",20);
    	ed.putFloat("maxDist",4000000);
    	ed.putFloat("factorView",-1.0f);
    	// commit writes the defaults before setParams reads them back.
    	ed.commit();
    	
    	setParams();
    	
    	RentefenView.theRentefenView.render.createAngleView();
    }
    
    public void onDestroy()
    {
    	super.onDestroy();
    	
    	SharedPreferences.Editor ed = RentefenView.theRentefenView.activity.getPreferences(Context.MODE_PRIVATE).edit();
    	
    	// Stored in the same units that setParams reads, except maxDist and factorView, which are
    	// rescaled below.
    	ed.putFloat("minAngle",((Slider)findViewById(R.id.SliderMinAngle)).pos);
    	ed.putFloat("maxAngle",((Slider)findViewById(R.id.SliderMaxAngle)).pos);
    	ed.putFloat("minDist",((Slider)findViewById(R.id.SliderMinDist)).pos);
    	ed.putFloat("maxDist",((Slider)findViewById(R.id.SliderMaxDist)).pos*1000.0f);
    	
    	ed.putFloat("factorView",1.0f-((Slider)findViewById(R.id.SliderExponencial)).pos/20.0f);
    	
    	ed.commit();

    	RentefenView.theRentefenView.render.createAngleView();
    }

    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	// Any selected item resets, since the menu holds only the reset entry; view is unused.
    	clickReset(null);
        return super.onOptionsItemSelected(item);
    }
    
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	menu.add(R.string.reset);
    	return true;
    }
}
