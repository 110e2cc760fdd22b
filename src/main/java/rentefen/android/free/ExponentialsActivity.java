/*
 * Screen with three sliders for the aileron, elevator and rudder exponentials, which are stored as
 * floats in the main activity's private preferences. On creation the stored values are turned into
 * slider positions. Reset writes zeros and reloads the sliders. On destroy the positions are
 * turned back into values and saved, and the aircraft rebuilds its filters.
 * RentefenView.theRentefenView and its activity must already exist.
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

public class ExponentialsActivity extends Activity 
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.trims_layout);
	    setTitle(R.string.TitleExponentials);
	    setParams();
	}
	public void setParams()
	{
		SharedPreferences p=RentefenView.theRentefenView.activity.getPreferences(Context.MODE_PRIVATE);
		Slider slider=(Slider)findViewById(R.id.SliderAilerons);
		// The stored range -1..1 maps to slider positions 0..100: 0.0 gives 50, -1 gives 0, 0.4
		// gives 70.
		slider.setPosition(Math.round(p.getFloat("ExpAilerons",0.0F)*50+50));
		slider=(Slider)findViewById(R.id.SliderElevator);
		slider.setPosition(Math.round(p.getFloat("ExpElevator",0.0F)*50+50));
		slider=(Slider)findViewById(R.id.SliderRudder);
		slider.setPosition(Math.round(p.getFloat("ExpRudder",0.0F)*50+50));
	}
	public void clickReset(View v)
	{
		SharedPreferences p=RentefenView.theRentefenView.activity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor ed=p.edit();
		ed.putFloat("ExpAilerons",0.0F);
		ed.putFloat("ExpElevator",0.0F);
		ed.putFloat("ExpRudder",0.0F);
		ed.commit();
		setParams();
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		SharedPreferences p=RentefenView.theRentefenView.activity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor ed=p.edit();
		Slider slider=(Slider)findViewById(R.id.SliderAilerons);
		// This reverses the mapping in setParams: position 70 saves 0.4 and position 50 saves 0.
		ed.putFloat("ExpAilerons",(slider.pos-50.0f)/50.0f);
		slider=(Slider)findViewById(R.id.SliderElevator);
		ed.putFloat("ExpElevator",(slider.pos-50.0f)/50.0f);
		slider=(Slider)findViewById(R.id.SliderRudder);
		ed.putFloat("ExpRudder",(slider.pos-50.0f)/50.0f);
		ed.commit();
		// Filters are rebuilt only after the new values have been committed.
		RentefenView.theRentefenView.render.aircraft.createFilters();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Any menu item triggers a reset, since the menu holds only the reset entry added in
		// onCreateOptionsMenu.
		clickReset(null);
		return super.onOptionsItemSelected(item);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    menu.add(R.string.reset);
	    return true;
	}
}
