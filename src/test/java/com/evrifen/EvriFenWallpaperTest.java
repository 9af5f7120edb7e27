/*
 * Runs the wallpaper under Robolectric on a fake 1080 by 1920 screen and checks what it draws and
 * how its angle moves. The helpers act as the host. start creates, sizes and shows an engine.
 * nextFrame moves the fake clock on and drains the main looper so that one posted frame runs.
 * angle and step read the engine's private rAngle by reflection. pick goes through the real
 * settings activity and its list dialogs, so a test covers the whole path from a user's choice,
 * through shared preferences, to the next drawn frame.
 */
package com.evrifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.service.wallpaper.WallpaperService.Engine;
import android.widget.ListView;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EvriFenWallpaperTest {
	/** As the host starts a wallpaper: makes the engine, sizes its surface, shows it. */
	static Engine start() {
		Engine engine = Robolectric.setupService(EvriFenWallpaper.class).onCreateEngine();
		ShadowSystemClock.advanceBy(Duration.ofMillis(50));
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 1080, 1920);
		engine.onVisibilityChanged(true);
		return engine;
	}

	/** Shows a hidden engine again, 50 ms later on the clock, so that it draws at once. */
	static void show(Engine engine) {
		ShadowSystemClock.advanceBy(Duration.ofMillis(50));
		engine.onVisibilityChanged(true);
	}

	/** Lets 50 ms pass on the clock and runs what waits on the main looper: the next frame. */
	static void nextFrame() {
		ShadowSystemClock.advanceBy(Duration.ofMillis(50));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Looks only in the engine's own class, since getDeclaredField skips superclasses, so a
	 * renamed field fails the test with NoSuchFieldException.
	 */
	static Object field(Engine engine, String name) throws Exception {
		Field f = engine.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(engine);
	}

	static float angle(Engine engine) throws Exception {
		// The cast through Object needs rAngle to be a float field; the tests treat it as the
		// rotation in degrees.
		return (float) field(engine, "rAngle");
	}

	/** How far the next frame turns the angle. */
	static float step(Engine engine) throws Exception {
		float before = angle(engine);
		nextFrame();
		return angle(engine) - before;
	}

	/** The screen's pixel r px from its centre, on the axis turned clockwise by degrees. */
	static int pixel(Engine engine, double degrees, int r) {
		double a = Math.toRadians(degrees);
		// Screen y grows downward, so up is minus cos. With the 1080 by 1920 surface the centre is
		// (540, 960), and 90 degrees at r = 200 reads (740, 960).
		return ((ShadowEngine) Shadow.extract(engine)).screen.getPixel((int) (540 + r * Math.sin(a)), (int) (960 - r * Math.cos(a)));
	}

	static int colour(int drawable) {
		// Samples the decoded drawable at (300, 300), so every picture compared must be at least
		// 301 pixels on each side.
		return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable).getPixel(300, 300);
	}

	/** Opens the settings with the engine hidden, picks entry of the list in row as a user does, shows the engine. */
	static Engine pick(int row, int entry) {
		Engine engine = start();
		engine.onVisibilityChanged(false);
		click(Robolectric.buildActivity(EvriFenWallpaperSettings.class).setup().get().getListView(), row);
		// The row click opened that list preference's dialog, which getLatestDialog finds; entries
		// count from 0.
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), entry);
		show(engine);
		return engine;
	}

	static void click(ListView list, int position) {
		// The view may be null here, and the position also serves as the row id; idling then runs
		// what the click posted, such as opening the dialog or saving the choice.
		list.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void visibleEngineTurnsTheCentredPictureFrameByFrame() throws Exception {
		Engine engine = start();
		// The start frame was drawn before the angle moved on by one 8.94-degree step, so the
		// picture on screen sits one step behind rAngle.
		float drawn = angle(engine) - 8.94f;
		assertEquals(colour(R.drawable.hypn4), pixel(engine, 0, 0));
		// A point 200 px out along the drawn angle lies on the picture while its mirror across the
		// vertical is black, which checks both the rotation and its clockwise sense; 900 px out is
		// past the picture's edge.
		assertEquals(colour(R.drawable.hypn4), pixel(engine, drawn, 200));
		assertEquals(Color.BLACK, pixel(engine, -drawn, 200));
		assertEquals(Color.BLACK, pixel(engine, 0, 900));

		boolean wrapped = false;
		// 45 steps of 8.94 add up to 402.3 degrees, so the angle must pass 360 and wrap at least
		// once; each step is checked modulo 360.
		for (int i = 0; i < 45; i++) {
			float before = angle(engine);
			nextFrame();
			assertEquals((before + 8.94f) % 360, angle(engine), 1e-3);
			wrapped |= angle(engine) < before;
		}
		assertTrue(wrapped);

		engine.onVisibilityChanged(false);
		// While hidden, a frame's worth of time must leave the angle unchanged.
		assertEquals(0, step(engine), 0);

		show(engine);
		// Shown again but with its surface destroyed, the engine must also stop turning.
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		assertEquals(0, step(engine), 0);
	}

	@Test
	public void committedIdsAreThePackagedOnes() throws Exception {
		// Every constant in every nested R class must equal the id that the packaged resources
		// give that name under com.evrifen; the field name serves as the failure message.
		for (Class<?> type : R.class.getDeclaredClasses()) {
			for (Field id : type.getFields()) {
				assertEquals(id.getName(), id.getInt(null), RuntimeEnvironment.getApplication().getResources()
						.getIdentifier(id.getName(), type.getSimpleName(), "com.evrifen"));
			}
		}
	}

	@Test
	public void pickedPictureShowsOnTheNextFrame() {
		// Entry 8 is the ninth picture in the list.
		assertEquals(colour(R.drawable.hypn9), pixel(pick(0, 8), 0, 0));
	}

	@Test
	public void pickedFastTurnsEachFrameBy1401() throws Exception {
		// Row 1, entry 2 sets the speed to fast, so one step measures 14.01 degrees instead of
		// 8.94.
		assertEquals(14.01f, step(pick(1, 2)), 1e-3);
	}

	@Test
	public void pickedCounterclockwiseTurnsThePictureTheOtherWay() throws Exception {
		Engine engine = pick(2, 1);
		// The same one-step lag as in the default test, but the picture now lies on the mirrored
		// side.
		float drawn = angle(engine) - 8.94f;
		assertEquals(colour(R.drawable.hypn4), pixel(engine, -drawn, 200));
		assertEquals(Color.BLACK, pixel(engine, drawn, 200));
	}

	@Test
	public void unknownPictureGivesHypn4AndUnknownSpeedKeepsTheRate() throws Exception {
		Engine engine = start();
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(EvriFenWallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		// The first commit sets a known speed, so the second, whose values the engine does not
		// recognise, can be seen to keep 14.01 while the picture falls back to hypn4.
		prefs.edit().putString("hypback", "zebra").putString("hypspeed", "fast").commit();
		prefs.edit().putString("hypback", "stripes").putString("hypspeed", "warp").commit();
		// One frame lets the engine draw with whatever the two changes left in place.
		nextFrame();
		assertEquals(colour(R.drawable.hypn4), pixel(engine, 0, 0));
		assertEquals(14.01f, step(engine), 1e-3);
	}
}
