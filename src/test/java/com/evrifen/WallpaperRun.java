/*
 * Renders the wallpaper to PNG files for a person to look at. The first file uses the stored
 * settings. The second comes after any hypback, hypspeed or hyprot values, given as system
 * properties, are set through the settings activity's own list preferences. It reuses the test
 * helpers, so the fake clock and screen match EvriFenWallpaperTest.
 */
package com.evrifen;

import static com.evrifen.EvriFenWallpaperTest.field;
import static com.evrifen.EvriFenWallpaperTest.nextFrame;

import android.graphics.Bitmap;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.service.wallpaper.WallpaperService.Engine;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

/** Starts the wallpaper as its host does: mvn -q test -Dtest=WallpaperRun [-Dhypback=... -Dhypspeed=... -Dhyprot=...] */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperRun {
	@Test
	public void run() throws Exception {
		Engine engine = EvriFenWallpaperTest.start();
		framesToPng(engine, "target/wallpaper.png");
		// Hidden while the settings change and shown again afterwards, the same order pick
		// follows.
		engine.onVisibilityChanged(false);
		PreferenceActivity settings = Robolectric.buildActivity(EvriFenWallpaperSettings.class).setup().get();
		for (String key : new String[] {"hypback", "hypspeed", "hyprot"}) {
			// setValue saves the value into the preferences file the activity named, which the
			// engine reads; a key with no property keeps its stored value.
			if (System.getProperty(key) != null) ((ListPreference) settings.findPreference(key)).setValue(System.getProperty(key));
		}
		EvriFenWallpaperTest.show(engine);
		framesToPng(engine, "target/wallpaper-set.png");
		// Prints the engine's private state, showing what the new settings turned into.
		System.out.println("picture " + field(engine, "currImg") + ", speed " + field(engine, "currSpeed") + ", direction " + field(engine, "currRot"));
	}

	/** Lets a second of frames pass, then writes the screen. */
	static void framesToPng(Engine engine, String path) throws Exception {
		// 20 frames of 50 ms each make one second on the fake clock.
		for (int i = 0; i < 20; i++) nextFrame();
		try (FileOutputStream out = new FileOutputStream(path)) {
			((ShadowEngine) Shadow.extract(engine)).screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Printed so the file can be found from the test output.
		System.out.println(new File(path).getAbsolutePath());
	}
}
