/*
 * Runs the app from its start menu under Robolectric. It checks the menu buttons and the ad
 * banner, that the unpaid billing helper leaves the ads in place, BACK in flight and in the menus,
 * and which SoundPool resources the aircraft plays. Billing and ad callbacks are posted on the
 * main looper, so the tests idle it before they check.
 */
package rentefen.android.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import rentefen.android.free.LeoRCRender.TypeMainMenu;

/**
 * Start, Remove ads, Exit and Sound: the start menu, the ad banner and the
 * unpaid billing stand-in, BACK in flight and in the menus, and what SoundAircraft plays.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHarness {
	void back() {
		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		view.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// BACK goes in as a down and up pair; idling the main looper then runs posted work, such
		// as the interstitial's onAdFailedToLoad.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void startShowsTheMenuTheBannerAndTheBuyButton() {
		assertEquals(TypeMainMenu.TypeMainMenuStart, render.typeMainMenu);
		for (String b : new String[] { "Fly", "Aircraft", "Scenery", "Options", "Flights", "Addons", "Remove ads" })
			find(b);
		assertTrue(activity.adview.isShown());
	}

	@Test
	public void removeAdsFailsUnpaidAndTheAdsStay() {
		tap("Remove ads");
		// Returns to the activity as from a cancelled purchase; the billing helper here reports
		// billing unavailable, so no sku_remove_ads is stored and both the button and the banner
		// stay.
		activity.onActivityResult(666, Activity.RESULT_CANCELED, new Intent());
		fly();
		tap("Menu");
		find("Remove ads");
		assertTrue(activity.adview.isShown());
		assertFalse(activity.getPreferences(0).contains("sku_remove_ads"));
	}

	@Test
	public void backTwiceWithinOneAndAHalfSecondsExitsAfterTheInterstitial() {
		fly();
		frames(60); // Robolectric's clock starts near 0, as if just booted
		back();
		assertEquals(activity.getString(R.string.exit_program), ShadowToast.getTextOfLatestToast());
		// Sixty frames later, the second BACK counts as a fresh first press: it shows a second
		// toast and does not finish.
		frames(60);
		back();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(activity.isFinishing());
		frames(10);
		// Ten frames later is inside the window, so this BACK exits without a toast, after the
		// interstitial's failed load has been logged under leorc.
		back();
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(ShadowLog.getLogsForTag("leorc").stream().anyMatch(l -> l.msg.equals("onAdFailedToLoad")));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backClosesTheStartMenuAndReturnsToItFromAnother() {
		tap("Options");
		back();
		find("Fly");
		back();
		assertEquals(TypeMainMenu.TypeMainMenuNull, render.typeMainMenu);
		find("Menu");
	}

	@Test
	public void helicopterFliesWithTheRotorSound() {
		tap("Aircraft");
		tap("Helicopter");
		fly();
		Yoke y = render.yoke(1); // Mode2: the left stick is the throttle, full at the top
		touch(MotionEvent.ACTION_DOWN, y.cix, y.ciy);
		// Dragging a full rectw up from the centre gives full throttle, and twenty frames follow
		// before the played sounds are checked.
		touch(MotionEvent.ACTION_MOVE, y.cix, y.ciy - y.rectw);
		frames(20);
		ShadowSoundPool pool = shadowOf(render.aircraft.sound);
		assertTrue(pool.wasResourcePlayed(R.raw.heli_rc));
		// glow_std must not be played, so only the helicopter's rotor sound runs.
		assertFalse(pool.wasResourcePlayed(R.raw.glow_std));
	}

	@Test
	public void theGearSwitchPlaysTheGearSound() {
		fly();
		ShadowSoundPool pool = shadowOf(render.aircraft.sound);
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS); // the gear settles from boot
		frames(1);
		// Clearing the record here makes the check see only the sounds played after the Gear tap.
		pool.clearPlayed();
		tap("Gear");
		frames(5);
		assertTrue(pool.wasResourcePlayed(R.raw.gear));
	}
}
