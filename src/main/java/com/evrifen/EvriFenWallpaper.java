/*
 * Runs a live wallpaper that spins one bitmap around the screen centre on a black background. Each
 * engine reads picture, speed and direction from the shared preferences file when built and again
 * on every preference change, keeping the applied values in fields. Surface, visibility and offset
 * callbacks call drawFrame, which paints one rotated, scaled frame, advances the angle and, while
 * visible, reposts itself through the shared handler until the engine is hidden, its surface goes
 * or it is destroyed.
 */
package com.evrifen;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class EvriFenWallpaper extends WallpaperService {
	@Override
    public void onCreate() {
        super.onCreate();
    }
	
	@Override
    public void onDestroy() {
        super.onDestroy();
    }
	
	public static final String SHARED_PREFS_NAME = "hypnosettings";

	/**
	 * Shared by every engine of this service; each engine removes only its own runnable from it.
	 */
	private final Handler mHandler = new Handler();

	@Override
	public Engine onCreateEngine() {
		return new HypnoEngine();
	}
	
	class HypnoEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
		
		private float rAngle = 0f; //starting rotation angle
		private float rDirection = 1; //rotation direction clockwise by default
		private float mCenterX, mCenterY;
		private float mScaleFactor = 1.22f;
		private float mRotationRate = 8.94f; //rotation rate - speed
		Resources mRes = EvriFenWallpaper.this.getResources();
		Bitmap mImg = BitmapFactory.decodeResource(mRes, R.drawable.hypn4); //default picture is "alluring" (4)
		
		int mWidth, mHeight;
		/**
		 * Fixed from the first decoded picture at two thirds its size, e.g. 900x600 gives 600x400;
		 * pictures chosen later are stretched into this same box.
		 */
		int Iwidth = (int) (mImg.getWidth()/1.5f);
		int Iheight = (int) (mImg.getHeight()/1.5f);
		
		/**
		 * A single space never equals a stored value or "default", so the first preference check
		 * applies all three settings.
		 */
		String currRot = " ", currSpeed  = " ", currImg = " ";
		
		Rect mDest = new Rect();
		
		private boolean mVisible;
		private final Runnable mDrawHypno = new Runnable() {
			public void run() {
				drawFrame();
			}
		};
		// start and finish times of the current frame interval
		private long tFTime, tSTime = SystemClock.elapsedRealtime();
		
		private SharedPreferences mPrefs;
		
		HypnoEngine() {
			mPrefs = EvriFenWallpaper.this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			// Runs every check once, so the bitmap decoded at field setup is recycled and replaced
			// before the first frame.
			onSharedPreferenceChanged(mPrefs, null);
		}
		
		/**
		 * The key is ignored; each value is compared with the last applied one, so unrelated
		 * changes never re-decode the bitmap.
		 */
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			String tPref = prefs.getString("hypback", "default"); //check change in wallpaper
			if(!tPref.equals(currImg)) {
				ChangeBackground(tPref);
			}
			
			tPref = prefs.getString("hypspeed", "default"); //check change in speed
			if(!tPref.equals(currSpeed)) {
				ChangeSpeed(tPref);
			}
			
			tPref = prefs.getString("hyprot", "default"); //check change in rotation direction
			if(!tPref.equals(currRot)) {
				ChangeRotation(tPref);
			}
		}
		
		private void ChangeSpeed(String tPref) {
			// Recorded even when unknown, so "default" keeps the current rate and is not retried.
			currSpeed = tPref;
			if(tPref.equals("medium")) mRotationRate = 8.94f;
			else if(tPref.equals("slow")) mRotationRate = 4.09f;
			else if(tPref.equals("fast")) mRotationRate = 14.01f;
		}
		
		private void ChangeRotation(String tPref) {
			// Unknown values, "default" included, keep the current direction.
			currRot = tPref;
			if(tPref.equals("clockwise")) rDirection = 1;
			else if(tPref.equals("counterclockwise")) rDirection = -1;
		}
		
		private void ChangeBackground(String tPref) {
			currImg = tPref;
			// The old bitmap is recycled before any replacement; unknown names fall back to the
			// hypn4 picture.
			mImg.recycle();
			if(tPref.equals("alluring")) mImg = BitmapFactory.decodeResource(mRes, R.drawable.hypn4);
			else if(tPref.equals("trippy")) mImg = BitmapFactory.decodeResource(mRes, R.drawable.hypn2);
			else if(tPref.equals("green abyss")) mImg = BitmapFactory.decodeResource(mRes, R.drawable.hypn3);
			else if(tPref.equals("blue spiral")) mImg = BitmapFactory.decodeResource(mRes, R.drawable.hypn1);
			else if(tPref.equals("wormhole")) mImg = BitmapFactory.decodeResource(mRes, R.drawable.hypn5);
			else if(tPref.equals("colorful")) mImg = BitmapFactory.decodeResource(mRes, R.drawable.hypn6);
			else if(tPref.equals("fluidic")) mImg = BitmapFactory.decodeResource(mRes, R.drawable.hypn7);
			else if(tPref.equals("zebra")) mImg = BitmapFactory.decodeResource(mRes, R.drawable.hypn8);
			else if(tPref.equals("purple shutter")) mImg = BitmapFactory.decodeResource(mRes, R.drawable.hypn9);
			else mImg = BitmapFactory.decodeResource(mRes, R.drawable.hypn4);
		}
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			mHandler.removeCallbacks(mDrawHypno);
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
		}
		
		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (visible) {
				drawFrame();
			} else {
				// Removing the pending runnable and clearing mVisible together stop the loop;
				// becoming visible restarts it at once.
				mHandler.removeCallbacks(mDrawHypno);
			}
		}
		
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			//getting center X and Y coordinates on every execution of this method
			mCenterX = width/2f;
			mCenterY = height/2f;
			
			drawFrame();
		}
			
		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}
			
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Cleared so a drawFrame running now will not repost after the surface is gone.
			mVisible = false;
			mHandler.removeCallbacks(mDrawHypno);
		}
			
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
			drawFrame();
		}
			
		/*
		 * Keeps draw frequency at about 20 fps
		 * */
		void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
				
			Canvas c = null;
			Rect frame = holder.getSurfaceFrame();
			mWidth = frame.width();
			mHeight = frame.height();
				
			mDest = new Rect();
			// Centres the box on the current surface: a 1080x1920 surface with a 600x400 box gives
			// left 240, top 760, right 840, bottom 1160.
			mDest.set((mWidth-Iwidth)/2, (mHeight-Iheight)/2, Iwidth + (mWidth-Iwidth)/2, Iheight + (mHeight-Iheight)/2);
			
			try {
				// When no canvas is returned nothing is drawn and the angle stays; finally posts
				// only a locked canvas.
				c = holder.lockCanvas();
				if (c != null) {
					drawHypno(c);
					rAngle += mRotationRate;
					// For example 355.3 + 8.94 = 364.24 becomes 4.24.
					rAngle %= 360; //keep the angle within 0-360
				}
			} finally {
				if (c != null) holder.unlockCanvasAndPost(c);
			}

			// Callbacks that call drawFrame directly would otherwise leave a second queued loop
			// running.
			mHandler.removeCallbacks(mDrawHypno);
			tFTime = SystemClock.elapsedRealtime();
			// Spins the calling thread until at least 50 ms have passed since tSTime, then
			// schedules the next frame 25 ms later.
			while(tFTime-tSTime < 50L) { //20 fps
				tFTime = SystemClock.elapsedRealtime();
			}
				if (mVisible) {
					mHandler.postDelayed(mDrawHypno, 25L);
					// Restarts the interval only when another frame is actually scheduled.
					tSTime = SystemClock.elapsedRealtime();
				}
		}
			
		/*
		 * Spiral creation. Code was broken down into a separate method to keep everything neat
		 * */
		void drawHypno(Canvas c) {
			// save and restore keep the rotate and scale from piling up across frames; the 1.22
			// scale makes a 600x400 box about 732x488 around the centre.
			c.save();
			c.drawColor(Color.BLACK);
			c.rotate(rDirection*rAngle, mCenterX, mCenterY);
			c.scale(mScaleFactor, mScaleFactor, mCenterX, mCenterY);
			c.drawBitmap(mImg, null, mDest, null);	
			c.restore();
		}
	}

}
