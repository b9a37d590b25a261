/*
 * Runs an animated wallpaper with three layers. The bottom layer is a background scaled to cover
 * the screen. Above it, particle bitmaps ("flakes") move in one of eight directions. On top is a
 * countdown to December 25 or January 7, drawn as a shadowed number with a caption bitmap. Init
 * reads every setting from several SharedPreferences files and builds the bitmaps and flakes; it
 * needs width and height from onSurfaceChanged first. A Handler message loop calls Draw over and
 * over while the wallpaper is visible, and each Draw advances the flakes by the real time since
 * the previous frame. The "visibility" preference carries a flag between onVisibilityChanged and
 * Draw, and the "cc" preference limits how often visibility reloads everything.
 */
package com.ralsato.christmascountdown.livewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.ralsato.christmascountdownlivewallpaper.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Each call to onCreateEngine returns a new engine, and all drawing state lives in that engine.
 */
public class MyWallpaper extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new MyWallpaperEngine();
	}

	/**
	 * Holds the settings, bitmaps and flake list for one wallpaper surface, and drives its redraw
	 * loop.
	 */
	public class MyWallpaperEngine extends Engine {

        Bitmap merry;
        Bitmap days;
        Bitmap day;
	    /**
	     * Zero makes DrawText show the greeting bitmap instead of a number.
	     */
	    int daysToGo=0;

		int width;
		int height;
		/**
		 * Number of particle images offered: presets load all of them, while custom mode loads
		 * only the ones switched on.
		 */
		int num;
		/**
		 * Base flake count; touches can push the list past it, and the movement methods trim it
		 * again once it exceeds this plus 10.
		 */
		int numOfFlakes;

		int bgNum;
		int speed;
		int size;
		/**
		 * Motion mode 1 to 8 as switched in Draw; any other value leaves the flakes still.
		 */
		int direction;

		/**
		 * Built in the constructor with no Looper argument, so its messages run on the thread that
		 * created the engine.
		 */
		Handler update;

		float screenDensity;

		/**
		 * Live flakes, moved and drawn in list order every frame.
		 */
		ArrayList<Flake> flakes = new ArrayList<Flake>();
		/**
		 * Bitmaps that new and restarted flakes pick from at random; several methods index into
		 * it, so it must be non-empty before flakes are made.
		 */
		ArrayList<Bitmap> particles = new ArrayList<Bitmap>();

		long startTime;
		/**
		 * Time of the previous frame, in milliseconds; Draw measures the step from it and then
		 * moves it forward.
		 */
		long prevTime;

		Paint bgPaint;
		Paint textPaint;

		boolean[] array;
		Matrix m;
		Bitmap bg;
		Bitmap particle;


		/**
		 * The "cc" counter is stored as a string and read with Integer.parseInt in
		 * onVisibilityChanged.
		 */
		MyWallpaperEngine() {
			super();

			// Reset the counter that limits re-initialisation in onVisibilityChanged
			SharedPreferences count = getSharedPreferences("cc", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor_count = count.edit();
			editor_count.putString("c", "1").apply();

			m=new Matrix();

			// Passed to every Flake creation and restart.
			screenDensity=MyWallpaper.this.getResources().getDisplayMetrics().density;

			// MSG_UPDATE_TIME is the only message handled; each one draws a frame and, while
			// visible, queues the next.
			update = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case MSG_UPDATE_TIME:
							Draw();
							if (!isVisible())
								return;
							// A zero delay redraws as fast as the message queue allows;
							// removeMessages in the visibility, surface and destroy callbacks is
							// what stops it.
							update.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 0);
							break;
					}
				}
			};
		}

		/**
		 * Every branch returns max(maxWidth/targetWidth, maxHeight/targetHeight), the smallest
		 * scale at which the image covers both screen sides. For a 500x1000 image on a 1080x1920
		 * screen, the ratios are 2.16 and 1.92, so it returns 2.16 and the image becomes
		 * 1080x2160. For a 2000x1000 image on a 1000x2000 screen, the third branch returns 2.0.
		 */
		private float CheckDimensions(int targetWidth, int targetHeight, int maxWidth, int maxHeight)
		{
			float ratio = 1.0f;

			if (targetWidth >= maxWidth && targetHeight >= maxHeight) {
				ratio = Math.max((float) maxWidth / targetWidth, (float) maxHeight / targetHeight);
			} else if (targetWidth <= maxWidth && targetHeight <= maxHeight) {
				ratio = Math.max((float) maxWidth / targetWidth, (float) maxHeight / targetHeight);
			} else if (targetWidth > maxWidth && targetHeight <= maxHeight) {
				ratio = (float) maxHeight / targetHeight;
			} else if (targetHeight > maxHeight && targetWidth <= maxWidth) {
                ratio = (float) maxWidth / targetWidth;
			} else {
				ratio = 1.0f;
			}
			return ratio;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();

			// Stops the loop before the bitmaps are recycled, so no queued Draw paints a recycled
			// bitmap.
			update.removeMessages(MSG_UPDATE_TIME);

            for (Bitmap p : particles) {
                if (p != null) {
                    p.recycle();
                }
            }

			for (Flake f : flakes) {
				if (f.bitmap != null) {
                    f.bitmap.recycle();
					f.bitmap = null;
				}
			}

			if (bg != null)
			{
                bg.recycle();
				bg = null;
			}

			if (particle != null)
			{
                particle.recycle();
				particle = null;
			}

			if(days!=null)
            {
                days.recycle();
                days=null;
            }

            if(day!=null)
            {
                day.recycle();
                day=null;
            }

            if(merry!=null)
            {
                merry.recycle();
                merry=null;
            }

			// bitmapMap is a static on Flake, so clearing it and setting it to null affects every
			// engine in the process.
			if (Flake.bitmapMap != null) {
				if (Flake.bitmapMap.size() > 0) {
					Flake.bitmapMap.clear();
					Flake.bitmapMap = null;
				}
			}

		}

		/**
		 * Draws on top of the background and flakes. It uses textPaint, which Init must already
		 * have built.
		 */
		private void DrawText(Canvas c) {
			Rect out = new Rect();

            Log.e("DAYS YO GO",String.valueOf(daysToGo));

            if(daysToGo==0)
            {
                // The greeting is centred horizontally, with its top at half its own height below
                // the screen top.
                c.drawBitmap(merry,(c.getWidth()/2)-(merry.getWidth()/2),merry.getHeight()/2,textPaint);
            }
            else
            {
                String s = String.valueOf(daysToGo);
                Log.e("DAT",s);

                textPaint.setTextSize(140);
                // The font is loaded from the assets on every frame that shows a number.
                textPaint.setTypeface(Typeface.createFromAsset(getAssets(), getString(R.string.font_numbers)));
                textPaint.getTextBounds(s, 0, s.length(), out);

                // Shadow first, then the number itself
                textPaint.setColor(Color.BLACK);
                // The baseline sits at twice the glyph height. For a "12" that is 100 px tall, the
                // shadow is drawn at y 205, shifted 5 px right, and the white digits at y 200.
                c.drawText(s, (c.getWidth() / 2) - (out.width() / 2)+5, out.height() * 2+5, textPaint);
                textPaint.setColor(Color.WHITE);
                c.drawText(s, (c.getWidth() / 2) - (out.width() / 2), out.height() * 2, textPaint);

                // The caption's top edge sits on the number's baseline; the singular bitmap is
                // used only when exactly one day is left.
                if (daysToGo != 1)
                    c.drawBitmap(days, (c.getWidth() / 2) - (days.getWidth() / 2), out.height() * 2, textPaint);
                else
                    c.drawBitmap(day,(c.getWidth() / 2) - (day.getWidth() / 2), out.height() * 2, textPaint);
            }
		}

		/**
		 * Rebuilds all engine state from the preferences, then paints one frame. Any parse failure
		 * throws up to the callers, which catch and print it.
		 */
		private void Init() {
			bgPaint = new Paint();
			bgPaint.setFilterBitmap(true);
			bgPaint.setAntiAlias(true);

			textPaint = new Paint();
			textPaint.setFilterBitmap(true);
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(300);
			textPaint.setColor(Color.WHITE);
			textPaint.setTypeface(Typeface.createFromAsset(getAssets(), getString(R.string.font_numbers)));

			// Custom mode takes its direction from "direction", while preset mode overwrites it
			// below.
			direction = Integer.parseInt(getSharedPreferences("predefinedWallpaper", MODE_PRIVATE).getString("direction", "1"));
			num = Integer.parseInt(getSharedPreferences("particleNum", Context.MODE_PRIVATE).getString("PN", getString(R.string.particle_num)));
			numOfFlakes = Integer.parseInt(getSharedPreferences("customiseWallpaper", MODE_PRIVATE).getString("Size", getString(R.string.low)));
			bgNum = Integer.parseInt(getSharedPreferences("customiseWallpaper", MODE_PRIVATE).getString("BG", "1"));
			speed = Integer.parseInt(getSharedPreferences("customiseWallpaper", MODE_PRIVATE).getString("speed", getString(R.string.slow)));
			size = Integer.parseInt(getSharedPreferences("customiseWallpaper", MODE_PRIVATE).getString("size", getString(R.string.small)));

            CountDays();

            day = BitmapFactory.decodeResource(getResources(), R.drawable.day_to_go);
            merry = BitmapFactory.decodeResource(getResources(), R.drawable.merry_christmas);
            days = BitmapFactory.decodeResource(getResources(), R.drawable.days_to_go);


			// Type "1" is preset mode: the preset number from "pw" is stored in direction, so it
			// also chooses the motion (preset 3 moves left to right). A preset number with no case
			// here keeps the custom values read above.
			if (getSharedPreferences("activity", Context.MODE_PRIVATE).getString("type", "0").equals("1")) {
				direction = Integer.parseInt(getSharedPreferences("predefinedWallpaper", Context.MODE_PRIVATE).getString("pw", "1"));
				switch (direction) {
					case 1:
						size = Integer.parseInt(getString(R.string.small));//small
						numOfFlakes = Integer.parseInt(getString(R.string.medium_density));//medium
						speed = Integer.parseInt(getString(R.string.medium));//medium
						num = 2;//two particle
						bgNum = 1;
						break;
					case 2:
						size = Integer.parseInt(getString(R.string.medium_size));
						numOfFlakes = Integer.parseInt(getString(R.string.medium_density));//medium
						speed = Integer.parseInt(getString(R.string.fast));
						num = 3;//three particle
						bgNum = 2;
						break;
					case 4:
						size = Integer.parseInt(getString(R.string.medium_size));
						numOfFlakes = Integer.parseInt(getString(R.string.low));
						speed = Integer.parseInt(getString(R.string.slow));
						num = 2;
						bgNum = 4;
						break;
					case 6:
						size = Integer.parseInt(getString(R.string.small));//small
						numOfFlakes = Integer.parseInt(getString(R.string.high));
						speed = Integer.parseInt(getString(R.string.slow));
						num = 6;
						// This background depends on the count in the background_num resource: at
						// most 6 chooses the lower-numbered background.
						if (Integer.parseInt(getString(R.string.background_num)) <= 6)
							bgNum = 6;
						else
							bgNum = 8;
						break;
					case 3:
						size = Integer.parseInt(getString(R.string.big));//big
						numOfFlakes = Integer.parseInt(getString(R.string.low));//low
						speed = Integer.parseInt(getString(R.string.medium));
						num = 5;//five particles
						bgNum = 3;
						break;
					case 7:
						size = Integer.parseInt(getString(R.string.medium_size));//medium
						numOfFlakes = Integer.parseInt(getString(R.string.medium_density));//medium
						speed = Integer.parseInt(getString(R.string.fast));//fast
						num = 5;//five particles
						if (Integer.parseInt(getString(R.string.background_num)) <= 6)
							bgNum = 1;
						else
							bgNum = 9;
						break;
					case 8:
						size = Integer.parseInt(getString(R.string.small));
						numOfFlakes = Integer.parseInt(getString(R.string.medium_density));
						speed = Integer.parseInt(getString(R.string.medium));
						num = 6;//six particles
						if (Integer.parseInt(getString(R.string.background_num)) <= 6)
							bgNum = 2;
						else
							bgNum = 10;
						break;
					case 5:
						size = Integer.parseInt(getString(R.string.medium_size));
						numOfFlakes = Integer.parseInt(getString(R.string.medium_density));
						speed = Integer.parseInt(getString(R.string.medium));
						num = 4;
						if (Integer.parseInt(getString(R.string.background_num)) <= 6)
							bgNum = 5;
						else
							bgNum = 7;
						break;

				}

				// Presets load particle_1 through particle_num, looked up by resource name.
				particles = new ArrayList<Bitmap>();

				for (int i = 0; i < num; i++) {
					particle = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("particle_" + (i + 1), "drawable", getPackageName()));
					particles.add(particle);

				}
			}

			array = new boolean[num];
			// Type "0" is custom mode: particle i+1 is loaded only when its "PNN_i" setting is
			// "1", which is the default. So particles can end up shorter than num, or empty.
			if (getSharedPreferences("activity", Context.MODE_PRIVATE).getString("type", "0").equals("0"))
			{
				particles = new ArrayList<Bitmap>();

				for(int i=0;i<num;i++)
				{
					int add = Integer.parseInt(getSharedPreferences("particleNum",MODE_PRIVATE).getString("PNN_"+i,"1"));

					if(add==1)
					{
						particle = BitmapFactory.decodeResource(getResources(),getResources().getIdentifier("particle_"+(i+1),"drawable",getPackageName()));
						particles.add(particle);
					}
				}
			}

			// addFlakes picks a random particle index, so it is skipped when no particle was
			// loaded; the wallpaper then shows only the background and the countdown.
			flakes.clear();
			if (particles.size() > 0)
				addFlakes(numOfFlakes);

			// Starting prevTime now keeps the first frame from jumping by the time spent loading.
			startTime = System.currentTimeMillis();
			prevTime = startTime;


			bg = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("bg" + bgNum, "drawable", getPackageName()));
			// Scales the background so it fills width by height; Draw then centres it, which crops
			// the overflow equally on both sides.
			bg=Bitmap.createScaledBitmap(bg, (int) (bg.getWidth() * CheckDimensions(bg.getWidth(), bg.getHeight(), width, height)), (int) (bg.getHeight() * CheckDimensions(bg.getWidth(), bg.getHeight(), width, height)), true);

			// Paints once at once, without waiting for the redraw loop.
			Draw();
		}

		/**
		 * Sets daysToGo, the whole days from today to the target day: January 7 when "orthodox" is
		 * "0", else December 25.
		 */
		private void CountDays() {
            // Today is cut to midnight so the difference with the target midnight is a whole
            // number of days, give or take a clock change.
            now=Calendar.getInstance();

            now.set(Calendar.HOUR_OF_DAY,0);
            now.set(Calendar.MINUTE,0);
            now.set(Calendar.SECOND,0);
            now.set(Calendar.MILLISECOND, 0);

            next=Calendar.getInstance();

            int orthodox = Integer.parseInt(getSharedPreferences("customiseWallpaper",MODE_PRIVATE).getString("orthodox","1"));

            // A value of 0 targets January 7 of this year. Any other value targets December 25 of
            // this year. Once the day has passed, the count is to next year's.
            if(orthodox==0)
            {
                next.set(now.get(Calendar.YEAR), Calendar.JANUARY, 7, 0, 0, 0);
            }
            else
            {
                next.set(now.get(Calendar.YEAR), Calendar.DECEMBER, 25, 0, 0, 0);
            }

            next.set(Calendar.MILLISECOND, 0);

            // On the target day itself, next equals now rather than being before it, so daysToGo
            // is 0 and the greeting shows. On December 20 the count for December 25 is 5.
            if(next.before(now))
                next.add(Calendar.YEAR, 1);

            long millis = next.getTimeInMillis()-now.getTimeInMillis();
            // A clock change in between leaves an hour over or short: round to whole days.
            daysToGo = Math.round(millis / (1000f * 60 * 60 * 24));
		}

		/**
		 * Paints one frame and moves the flakes. A null canvas, such as when the surface is not
		 * ready, skips the frame; exceptions are caught and printed.
		 */
		private void Draw() {
			try
			{
                Calendar current = Calendar.getInstance();

				Canvas c = null;
				SurfaceHolder holder = getSurfaceHolder();

				c = holder.lockCanvas();

                if (c != null) {
					// Clears the previous frame so that transparent parts of the background do not
					// show it.
					c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

					Matrix m = new Matrix();
					// The offsets use integer division and are negative when the scaled background
					// is larger than the screen, which centres the crop.
					m.setTranslate((width-bg.getWidth())/2,
							(height-bg.getHeight())/2);

					c.drawBitmap(bg, m, bgPaint);

					long now = System.currentTimeMillis();
					// Seconds since the previous frame: at 16 ms per frame gt is 0.016, so a
					// flake's speed times gt moves it at the same rate however often frames come.
					float gt = (float) (now - prevTime) / 1000;

					prevTime = now;

					// "vi" is 1 just after the wallpaper was hidden. That frame skips movement, so
					// the long gap while hidden is not applied as one big jump.
					if(getSharedPreferences("visibility",Context.MODE_PRIVATE).getInt("vi",0)==0){

						for (int i = 0; i < flakes.size(); i++) {
							Flake f = flakes.get(i);
							switch (direction) {

								case 1:
									TopToBottom(f, gt, i);
									break;
								case 2:
									BottomToTop(f, gt, i);
									break;
								case 3:
									LeftToRight(f, gt, i);
									break;
								case 4:
									RightToLeft(f, gt, i);
									break;
								case 5:
									TopLeftToBottomRight(f, gt, i);
									break;
								case 6:
									BottomRightToTopLeft(f, gt, i);
									break;
								case 7:
									TopRightToBottomLeft(f, gt, i);
									break;
								case 8:
									BottomLeftToTopRight(f, gt, i);
									break;
								default:
									break;
							}
						}
					}

					for(int i=0;i<flakes.size();i++){
						Flake f=flakes.get(i);
						// Presets always rotate the flakes; custom mode rotates only when
						// "rotation" is "1". The rotation turns about the bitmap's centre by
						// moving the centre to the origin, rotating, and moving it to the flake's
						// position.
						if(getSharedPreferences("activity",MODE_PRIVATE).getString("type","0").equals("1")){
							m.setTranslate(-f.width/2,-f.height/2);
							m.postRotate(f.rotation);
							m.postTranslate(f.width/2+f.x, f.height/2+f.y);
						}
						else if((Integer.parseInt(getSharedPreferences("customiseWallpaper",MODE_PRIVATE).getString("rotation","0"))==1))
						{
							m.setTranslate(-f.width/2,-f.height/2);
							m.postRotate(f.rotation);
							m.postTranslate(f.width/2+f.x, f.height/2+f.y);
						}
						else
						{
							m.setTranslate(f.x,f.y);
						}

						// A null Paint draws the flake bitmap with default settings.
						c.drawBitmap(f.bitmap, m, null);

					}



					DrawText(c);
					// Clears the hidden flag so that movement resumes on the next frame.
					getSharedPreferences("visibility",Context.MODE_PRIVATE).edit().putInt("vi",0).apply();

					holder.unlockCanvasAndPost(c);
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}


		}
		
		/**
		 * Moves a flake upward by speed × gt and sideways by its angle on each frame. The rotation
		 * grows with elapsed time.
		 */
		private void BottomToTop(Flake f1, float gt, int i) {
			// Chosen ahead of time, but used only if the flake leaves the screen and restarts with
			// a new bitmap.
			int p = (int) (Math.random() * particles.size());

			f1.y -= f1.speed * gt;

			// The sideways drift is added once per frame and is not scaled by gt; the wrap below
			// moves a flake that leaves one side to the other side.
			f1.x+=f1.angle;
			// Wrap around horizontally
			if (f1.x < -f1.width)
				f1.x=width+f1.width;
			else if (f1.x > width + f1.width)
				f1.x=-f1.width;


			// Restarts only once the flake is two of its heights above the top edge, fully out of
			// view.
			if (f1.y < -f1.height * 2) {
				// Trims the extra flakes added by touches. Removing index i shifts the next flake
				// into i, and the loop in Draw skips that flake for this frame.
				if (flakes.size() > (numOfFlakes + 10)) {
					flakes.remove(i);
				}
				f1.Restart(width, height, direction, speed, size,
						particles.get(p), screenDensity);
			}

			f1.rotation += f1.rotationSpeed * gt;
		}

		/**
		 * The same scheme moving downward, but nothing happens while the wallpaper is hidden. A
		 * flake restarts once it is two of its heights below the bottom edge.
		 */
		private void TopToBottom(Flake f1, float gt, int i) {


			if (isVisible()) {
				int p = (int) (Math.random() * particles.size());

				f1.y += f1.speed * gt;

				f1.x+=f1.angle;
				// Wrap around horizontally
				if (f1.x < -f1.width)
					f1.x=width+f1.width;
				else if (f1.x > width + f1.width)
					f1.x=-f1.width;


				if (f1.y > height + f1.height * 2) {
					if (flakes.size() > (numOfFlakes + 10)) {
						flakes.remove(i);
					}
					f1.Restart(width, height, direction, speed, size, particles.get(p), screenDensity);


				}

				f1.rotation += f1.rotationSpeed * gt;
			}
		}

		/**
		 * Horizontal motion, with half the angle added to y on each frame as a vertical drift.
		 * There is no wrap on y.
		 */
		private void LeftToRight(Flake f1, float gt, int i) {
			int p = (int) (Math.random() * particles.size());

			f1.x += f1.speed * gt;
			f1.y += f1.angle/2;

			// The right edge limit uses the flake's height, not its width.
			if (f1.x > width + f1.height * 2)
			{
				if (flakes.size() > (numOfFlakes + 10))
					flakes.remove(i);

				f1.Restart(width, height, direction, speed, size,
						particles.get(p), screenDensity);
			}

			f1.rotation += f1.rotationSpeed * gt;

		}

		private void RightToLeft(Flake f1, float gt, int i) {
			int p = (int) (Math.random() * particles.size());

			f1.x -= f1.speed * gt;
			f1.y += f1.angle/2;

			if (f1.x < -f1.width - f1.height * 2)
			{
				if (flakes.size() > (numOfFlakes + 10))
					flakes.remove(i);

				f1.Restart(width, height, direction, speed, size,
						particles.get(p), screenDensity);
			}

			f1.rotation += f1.rotationSpeed * gt;
        }

		/**
		 * Both axes move by the same speed × gt, so the path is at 45 degrees; leaving through
		 * either the right or the bottom edge restarts the flake.
		 */
		private void TopLeftToBottomRight(Flake f1, float gt, int i) {
			int p = (int) (Math.random() * particles.size());

			f1.x += f1.speed * gt;
			f1.y += f1.speed * gt;

			if (f1.x > f1.height * 2+width|| f1.y> f1.height * 2+height )
			{
				if (flakes.size() > (numOfFlakes + 10))
					flakes.remove(i);
				f1.Restart(width, height, direction, speed, size,
						particles.get(p), screenDensity);
			}

			f1.rotation += f1.rotationSpeed * gt;
		}

		private void BottomRightToTopLeft(Flake f1, float gt, int i) {
			int p = (int) (Math.random() * particles.size());

			f1.x -= f1.speed * gt;
			f1.y -= f1.speed * gt;

			if (f1.y < -f1.width - f1.height * 2 || f1.x < -f1.width - f1.height * 2)
			{
				if (flakes.size() > (numOfFlakes + 10))
					flakes.remove(i);

				f1.Restart(width, height, direction, speed, size,
						particles.get(p), screenDensity);
			}

			f1.rotation += f1.rotationSpeed * gt;
		}

		private void TopRightToBottomLeft(Flake f1, float gt, int i) {
			int p = (int) (Math.random() * particles.size());

			f1.x -= f1.speed * gt;
			f1.y += f1.speed * gt;

			if (f1.y > height + f1.height * 2|| f1.x < -f1.width - f1.height * 2)
			{
				if (flakes.size() > (numOfFlakes + 10))
					flakes.remove(i);
				f1.Restart(width, height, direction, speed, size,
						particles.get(p), screenDensity);
			}

			f1.rotation += f1.rotationSpeed * gt;
		}

		private void BottomLeftToTopRight(Flake f1, float gt, int i) {
			int p = (int) (Math.random() * particles.size());

			f1.x += f1.speed * gt;
			f1.y -= f1.speed * gt;

			if (f1.y < -f1.width - f1.height * 2|| f1.x > width + f1.height * 2)
			{
				if (flakes.size() > (numOfFlakes + 10))
					flakes.remove(i);

				f1.Restart(width, height, direction, speed, size,
						particles.get(p), screenDensity);
			}

			f1.rotation += f1.rotationSpeed * gt;
		}


		/**
		 * Needs particles to be non-empty, because each new flake picks a random index into it.
		 */
		void addFlakes(int num) {
			for (int i = 0; i < num; i++) {
				flakes.add(Flake.createFlake(width, height,particles.get( (int)(Math.random()*particles.size())),
						direction, speed, size, numOfFlakes, screenDensity));
			}
		}

		static final int MSG_UPDATE_TIME = 0;

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {

			// Stored before Init, because Init uses the size to scale the background and to place
			// the flakes.
			this.width = width;
			this.height = height;

			try {
				Init();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

        Calendar now;
        Calendar next;
		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			SharedPreferences count=getSharedPreferences("cc",Context.MODE_PRIVATE);
			// The constructor resets this counter to 1. Each time the wallpaper becomes visible
			// with a value below 4, Init runs and the counter goes up, so only the first three
			// showings per engine reload the settings and bitmaps.
			int c=Integer.parseInt(count.getString("c","1"));

            // The count is recomputed on every visibility change, to the same day as in Init.
            CountDays();

			if (visible) {

				if (c < 4) {

					try {
						Init();
					} catch (Exception e) {
						e.printStackTrace();
					}

					count.edit().putString("c",String.valueOf(c+1)).apply();

				}

				// Starts the redraw loop, which keeps queueing itself as long as isVisible() stays
				// true.
				update.sendEmptyMessage(MSG_UPDATE_TIME);
			} else {
				// Sets the flag that makes the first Draw after reappearing skip movement, and
				// stops the loop while the wallpaper is hidden.
				getSharedPreferences("visibility", Context.MODE_PRIVATE).edit().putInt("vi",1).apply();
				update.removeMessages(MSG_UPDATE_TIME);
			}


		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);

			// No further frames are queued for a surface that no longer exists.
			update.removeMessages(MSG_UPDATE_TIME);

		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);

			try {

				// Touch handling is on unless "interactive" is set to something other than "1".
				if ((Integer.parseInt(getSharedPreferences("customiseWallpaper", Context.MODE_PRIVATE).getString("interactive", "1")) == 1)) {

					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:

							// Each touch-down adds one extra flake at the touch point using a
							// random particle. These extras raise the list above numOfFlakes, and
							// the movement methods remove them as they leave the screen once the
							// list passes numOfFlakes plus 10.
							if (particles.size() > 0)
								flakes.add(Flake.createFlake(this.particles.get( (int)(Math.random()
										*this.particles.size())),
										event.getX(), event.getY(),
										speed, size, numOfFlakes, screenDensity));


							break;
						case MotionEvent.ACTION_UP:

							break;

					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
