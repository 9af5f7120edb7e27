/*
 * Gives each engine under test a bitmap in place of a surface. onSurfaceChanged replaces the
 * bitmap with one of the asked size, and the tests reach it through Shadow.extract to read pixels
 * or write a PNG.
 */
package com.evrifen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import java.lang.reflect.Proxy;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's surface, which Robolectric does not give a wallpaper engine: a bitmap screen sized by onSurfaceChanged. */
@Implements(WallpaperService.Engine.class)
public class ShadowEngine {
	/**
	 * Starts at 1 by 1, so the field is never null before the first resize.
	 */
	Bitmap screen = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

	@Implementation
	protected void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	@Implementation
	protected SurfaceHolder getSurfaceHolder() {
		// A new proxy on each call; lockCanvas wraps whatever bitmap is current, so drawing
		// follows a resize, while unlockCanvasAndPost and every other method do nothing and return
		// null.
		return (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SurfaceHolder.class},
				(proxy, method, args) -> switch (method.getName()) {
					case "lockCanvas" -> new Canvas(screen);
					case "getSurfaceFrame" -> new Rect(0, 0, screen.getWidth(), screen.getHeight());
					default -> null;
				});
	}
}
