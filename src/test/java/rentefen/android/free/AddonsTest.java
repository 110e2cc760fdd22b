/*
 * Runs the addon menu against a local HttpServer that serves files from stubs/addons. The XML
 * listings are rewritten to point at this server, and the server can be made to drop a zip
 * halfway. The tests install an aircraft and a scenery and check that the installed bytes match,
 * load both and fly them, and then uninstall. They also follow a folder and the site link, and
 * check that a cut download or a vanished server installs nothing and shows a warning. Installed
 * zips are deleted after each test.
 */
package rentefen.android.free;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The addon repository (stubs/addons, served here on a free port): install, fly, uninstall. */
@RunWith(RobolectricTestRunner.class)
public class AddonsTest extends AppHarness {
	static final Path REPO = Paths.get("stubs/addons");
	HttpServer server;
	String base;
	boolean cut;
	int clamped;

	{
		// counts textures set to clamp: the sky faces found in their scenery's own images
		watchGL((name, a) -> {
			// Counts only wrap-S clamp calls; the boxed arguments are compared with equals, so the
			// int constants match by value.
			if (name.equals("glTexParameterx") && a[1].equals(GL10.GL_TEXTURE_WRAP_S) && a[2].equals(GL10.GL_CLAMP_TO_EDGE))
				clamped++;
		});
	}

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system choose a free port, and base is then built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", x -> {
			// Each request path maps to a file under REPO, with the leading slash stripped;
			// anything that is not a regular file gets a 404 with no body.
			Path f = REPO.resolve(x.getRequestURI().getPath().substring(1));
			if (!Files.isRegularFile(f)) {
				x.sendResponseHeaders(404, -1);
				x.close();
				return;
			}
			byte[] b = Files.readAllBytes(f);
			// The listings are stored with a fixed local address, so the address is replaced with
			// base to make their links reach this server.
			if (f.toString().endsWith(".xml"))
				b = new String(b, "UTF-8").replace("http://127.0.0.1:8000", base).getBytes("UTF-8");
			// cut: a zip's connection drops halfway
			boolean drop = cut && f.toString().endsWith(".zip");
			// A length of 0 sends the response with no declared length; only half the zip is
			// written, and throwing then ends the exchange, so the client sees a truncated
			// download.
			x.sendResponseHeaders(200, drop ? 0 : b.length);
			x.getResponseBody().write(b, 0, drop ? b.length / 2 : b.length);
			if (drop) {
				x.getResponseBody().flush();
				throw new IOException("dropped");
			}
			x.close();
		});
		server.start();
		// The app reads the listing address from this preference, so it must be set before the
		// menu is opened.
		activity.getPreferences(0).edit().putString("AddonsUrl", base + "/addons.xml").commit();
	}

	@After
	public void stop() {
		server.stop(0);
		// Deleting the installed zips keeps one test's installs from showing up as installed in
		// the next.
		for (String f : new String[] { "aircraft/trainer2.zip", "scenery/ridge.zip", "scenery/meadow.zip" })
			new File(StockResources.addonFolder() + f).delete();
	}

	boolean shows(String title) {
		for (Switch s : render.switches)
			if (title.equals(title(s))) return true;
		return false;
	}

	/** Fetches answer through the main looper: runs it until done, for 20 s at most. */
	void await(BooleanSupplier done) throws Exception {
		// At most 1000 rounds of 20 ms, each idling the main looper so that callbacks posted by
		// the download can run; the assertion fails if done is still false afterwards.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	void openAddons() throws Exception {
		tap("Addons");
		await(() -> render.typeMainMenu == LeoRCRender.TypeMainMenu.TypeMainMenuAddons);
	}

	@Test
	public void installedAddonsFlyAndUninstall() throws Exception {
		openAddons();
		File plane = new File(StockResources.addonFolder() + "aircraft/trainer2.zip");
		File ridge = new File(StockResources.addonFolder() + "scenery/ridge.zip");
		tap("trainer2 (Install)");
		await(() -> shows("trainer2 (Uninstall)"));
		assertArrayEquals(Files.readAllBytes(REPO.resolve("trainer2.zip")), Files.readAllBytes(plane.toPath()));
		tap("ridge (Install)");
		await(() -> shows("ridge (Uninstall)"));
		assertTrue(ridge.isFile());

		tap("Back");
		tap("Aircraft");
		tap("trainer2");
		tap("Scenery");
		// Reset just before the scenery is chosen, so the count of 6 covers the scenery load and
		// the flight that follows, not the menus before it.
		clamped = 0;
		tap("ridge");
		fly();
		frames(2);
		assertEquals(plane.getPath(), render.aircraft.id);
		assertEquals(1, render.aircraft.sound.numSamplesEngine); // its own engine.wav
		assertEquals(ridge.getPath(), render.getScenery());
		assertEquals(6, clamped);

		tap("Menu");
		openAddons();
		tap("trainer2 (Uninstall)");
		await(() -> shows("trainer2 (Install)"));
		assertFalse(plane.exists());
	}

	@Test
	public void folderOpensItsListAndSiteItsPage() throws Exception {
		openAddons();
		tap("More");
		await(() -> shows("meadow (Install)"));
		tap("Back");
		openAddons();
		tap("Addons site");
		Intent i = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(base + "/site.html", i.getDataString());
	}

	@Test
	public void failuresInstallNothingAndWarn() throws Exception {
		openAddons();
		cut = true;
		Switch before = find("trainer2 (Install)");
		tap("trainer2 (Install)");
		// The menu is rebuilt after the failed download, so a new Switch with the same title shows
		// that the attempt has ended.
		await(() -> find("trainer2 (Install)") != before);
		assertFalse(new File(StockResources.addonFolder() + "aircraft/trainer2.zip").exists());

		// the repository goes away: its port is closed
		server.stop(0);
		tap("More");
		// With the port closed the listing fetch fails, and the app answers with a warning dialog
		// and goes back to the start menu.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(activity.getString(R.string.warning), Shadows.shadowOf(d).getTitle());
		assertEquals(LeoRCRender.TypeMainMenu.TypeMainMenuStart, render.typeMainMenu);
	}
}
