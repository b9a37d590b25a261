/*
 * Builds MyWallpaper's engine through its service, lets WallpaperHost stand in for the system's
 * surface, and checks what the engine draws and keeps after each setting and event. Preferences
 * written before surface() decide what the engine reads, since the surface change is when it reads
 * them. frame() runs one turn of the engine's message-driven loop, so a test moves the flakes one
 * step at a time and then reads the Flake fields or the host's bitmap. The day count is checked
 * against java.time for today and against a Calendar pinned by Mockito for fixed days.
 */
package com.ralsato.christmascountdown.livewallpaper;

import static com.ralsato.christmascountdown.livewallpaper.ScreensTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;

import com.ralsato.christmascountdownlivewallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/** The wallpaper engine as the service builds it, with WallpaperHost playing the system's part. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

    /**
     * The message code the engine's update handler runs frames on; the tests post and remove it
     * themselves to control how many frames run.
     */
    static final int MSG = MyWallpaper.MyWallpaperEngine.MSG_UPDATE_TIME;

    static WallpaperHost host(int width, int height) {
        // A freshly created service for each host, so no engine state carries over; the settings
        // come from the preferences alone.
        return new WallpaperHost(Robolectric.buildService(MyWallpaper.class).create().get(), width, height);
    }

    static int colour(int image, float x, float y) {
        Bitmap b = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), image);
        // x and y are fractions of the image's size, so 0.5 and 0.5 gives the middle pixel; a
        // fraction of 1 would fall just past the edge.
        return b.getPixel((int) (b.getWidth() * x), (int) (b.getHeight() * y));
    }

    /** Whether the frame shows the label image, told apart by its fill colour. */
    static boolean shows(WallpaperHost host, int label) {
        // The pixel two percent across and half way down is the label's fill; a label counts as
        // shown if any pixel of the frame has exactly that colour, so only labels with different
        // fills can be told apart.
        int fill = colour(label, 0.02f, 0.5f);
        int[] pixels = new int[host.screen.getWidth() * host.screen.getHeight()];
        host.screen.getPixels(pixels, 0, host.screen.getWidth(), 0, 0, host.screen.getWidth(), host.screen.getHeight());
        for (int p : pixels) if (p == fill) return true;
        return false;
    }

    /** One turn of the engine's own frame loop, then no more. */
    static void frame(WallpaperHost host) throws InterruptedException {
        // Sleeping first leaves a gap of real time before the frame, as between the loop's own
        // turns.
        Thread.sleep(20);
        host.engine.update.sendEmptyMessage(MSG);
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Any message the frame queued for the next turn is removed, so nothing more runs until
        // the test asks.
        host.engine.update.removeMessages(MSG);
    }

    static long daysTo(int month, int day) {
        LocalDate today = LocalDate.now(), target = LocalDate.of(today.getYear(), month, day);
        // The day itself counts 0; a day already past this year moves to next year's, so the day
        // after the target spans the whole year to come.
        return ChronoUnit.DAYS.between(today, target.isBefore(today) ? target.plusYears(1) : target);
    }

    @Test
    public void frameShowsBackgroundParticlesAndTheCount() throws Exception {
        // Background 4 and a density of 40, both read on the surface change below.
        prefs("customiseWallpaper").edit().putString("BG", "4").putString("Size", "40").apply();
        WallpaperHost host = host(1080, 2400).surface();
        MyWallpaper.MyWallpaperEngine engine = host.engine;
        // 720x1280 covers 1080x2400 at 1.875: the sides overflow and are cropped evenly.
        assertEquals(1350, engine.bg.getWidth());
        assertEquals(2400, engine.bg.getHeight());
        assertEquals(colour(R.drawable.bg4, 0.5f, 0.5f), host.screen.getPixel(0, 2399));
        // Density 40 gives 40 flakes; with no particle choices saved, all six particle images
        // load.
        assertEquals(40, engine.flakes.size());
        assertEquals(6, engine.particles.size());
        assertEquals(daysTo(12, 25), engine.daysToGo);
        // The surface change draws one frame by itself.
        assertEquals(1, host.frames);
        // Which label the first frame shows depends on today's count, so only the one-day case is
        // checked both ways here.
        assertEquals(engine.daysToGo == 1, shows(host, R.drawable.day_to_go));

        // daysToGo is set by hand before each single frame: 1 picks the singular label, 0 the
        // greeting, 2 the plural label.
        engine.daysToGo = 1;
        frame(host);
        assertTrue(shows(host, R.drawable.day_to_go));
        assertFalse(shows(host, R.drawable.days_to_go));
        engine.daysToGo = 0;
        frame(host);
        assertTrue(shows(host, R.drawable.merry_christmas));
        assertFalse(shows(host, R.drawable.day_to_go));
        engine.daysToGo = 2;
        frame(host);
        assertTrue(shows(host, R.drawable.days_to_go));

        prefs("customiseWallpaper").edit().putString("orthodox", "0").apply();
        // A second surface change re-reads the settings on the same engine, so the Orthodox switch
        // moves the count to the Orthodox target.
        host.surface();
        assertEquals(daysTo(1, 7), engine.daysToGo);

        // A tall or a wide particle keeps its shape when it is made and when it re-enters.
        for (int[] size : new int[][] {{20, 30}, {30, 20}}) {
            engine.particles.clear();
            engine.particles.add(Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888));
            engine.flakes.clear();
            engine.addFlakes(1);
            Flake f = engine.flakes.get(0);
            // Height follows width by the bitmap's ratio, truncated to int: for the 20 by 30
            // image, height is (int) (width * 1.5).
            assertEquals((int) (f.width * ((float) size[1] / size[0])), f.height);
            // Three heights below the bottom edge, so the one frame cannot bring the flake back by
            // moving it; it must re-enter from above.
            f.y = 2400 + 3 * f.height;
            frame(host);
            assertTrue(f.y < 0);
            assertEquals(size[1] > size[0], f.height > f.width);
        }
    }

    @Test
    public void particlesMoveTheSavedWayAndReenter() throws Exception {
        // Direction codes 1 to 8 and the signs of the moves they make along x and y.
        int[][] moves = {{0, 1}, {0, -1}, {1, 0}, {-1, 0}, {1, 1}, {-1, -1}, {-1, 1}, {1, -1}};
        // Each direction gets a new host, so the saved code is read at its surface change; flakes
        // start at the centre, so one frame's move shows in the sign of the offset, and a
        // component that should stay zero is not checked.
        for (int d = 1; d <= 8; d++) {
            prefs("predefinedWallpaper").edit().putString("direction", String.valueOf(d)).apply();
            WallpaperHost host = host(1080, 1920).surface();
            for (Flake f : host.engine.flakes) {
                f.x = 540;
                f.y = 960;
            }
            frame(host);
            for (Flake f : host.engine.flakes) {
                if (moves[d - 1][0] != 0) assertEquals("direction " + d, moves[d - 1][0], (int) Math.signum(f.x - 540));
                if (moves[d - 1][1] != 0) assertEquals("direction " + d, moves[d - 1][1], (int) Math.signum(f.y - 960));
            }
        }
        // Past the bottom edge, a flake falling down starts again above the top.
        prefs("predefinedWallpaper").edit().putString("direction", "1").apply();
        WallpaperHost host = host(1080, 1920).surface();
        Flake f = host.engine.flakes.get(0);
        f.y = 1920 + 3 * f.height;
        frame(host);
        assertTrue(f.y < 0);
    }

    /** One still square flake turned 45 degrees: its corner is left blank only if it is drawn turned. */
    static boolean turned(WallpaperHost host) throws InterruptedException {
        // Drops every flake but the first, so only one shape is drawn.
        List<Flake> flakes = host.engine.flakes;
        flakes.subList(1, flakes.size()).clear();
        Flake f = flakes.get(0);
        f.bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        f.bitmap.eraseColor(Color.RED);
        f.width = f.height = 40;
        f.x = f.y = 500;
        // No motion and no spin, so the frame draws the square where it was placed, at 45 degrees
        // only if rotation is applied.
        f.speed = f.angle = f.rotationSpeed = 0;
        f.rotation = 45;
        frame(host);
        // Sampled just inside the unturned square's corner: red when drawn straight, not red once
        // turned.
        return host.screen.getPixel(502, 502) != Color.RED;
    }

    @Test
    public void particlesTurnWhenRotationIsOnAndAlwaysInPresets() throws Exception {
        // Nothing saved means no turning; rotation 1 turns; with rotation 0 but type 1, a preset,
        // the particles still turn.
        assertFalse(turned(host(1080, 1920).surface()));
        prefs("customiseWallpaper").edit().putString("rotation", "1").apply();
        assertTrue(turned(host(1080, 1920).surface()));
        prefs("customiseWallpaper").edit().putString("rotation", "0").apply();
        prefs("activity").edit().putString("type", "1").apply();
        assertTrue(turned(host(1080, 1920).surface()));
    }

    @Test
    public void framesRunWhileVisibleStopHiddenAndDoNotJumpOnReturn() throws Exception {
        WallpaperHost host = host(1080, 1920).surface();
        MyWallpaper.MyWallpaperEngine engine = host.engine;
        // The first three showings run Init again; the fourth keeps the flakes where they are.
        for (int i = 0; i < 3; i++) {
            engine.onVisibilityChanged(true);
            engine.onVisibilityChanged(false);
        }
        int before = host.frames;
        engine.onVisibilityChanged(true);
        // Three turns of the loop draw three frames, and while visible a further turn stays
        // queued.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(before + 3, host.frames);
        assertTrue(engine.update.hasMessages(MSG));

        // The host reports hidden before the engine is told, as the system would, and hiding
        // leaves no frame queued.
        host.visible = false;
        engine.onVisibilityChanged(false);
        assertFalse(engine.update.hasMessages(MSG));
        Flake f = engine.flakes.get(0);
        float y = f.y;
        // After 300 ms hidden, the first frame on showing again leaves y where it was, so hidden
        // time is not made up in one jump; the next, 20 ms later, moves the flake down.
        Thread.sleep(300);
        host.visible = true;
        engine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(y, f.y, 0f);
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(f.y > y);
    }

    @Test
    public void presetSetsEveryChoice() {
        // A preset, type 1 with pw 3, overrides every saved customised choice: size 24 becomes 48,
        // density 60 becomes 20 flakes, direction 1 becomes 3, speed is 200, five particles load,
        // and background 5 gives way to bg3.
        prefs("activity").edit().putString("type", "1").apply();
        prefs("predefinedWallpaper").edit().putString("pw", "3").putString("direction", "1").apply();
        prefs("customiseWallpaper").edit().putString("size", "24").putString("Size", "60").putString("BG", "5").apply();
        WallpaperHost host = host(1080, 1920).surface();
        MyWallpaper.MyWallpaperEngine engine = host.engine;
        assertEquals(48, engine.size);
        assertEquals(20, engine.numOfFlakes);
        assertEquals(20, engine.flakes.size());
        assertEquals(200, engine.speed);
        assertEquals(5, engine.particles.size());
        assertEquals(3, engine.direction);
        assertEquals(colour(R.drawable.bg3, 0.5f, 0.5f), engine.bg.getPixel(0, 0));
    }

    @Test
    public void touchAddsAParticleOnlyWhenInteractive() {
        // Default settings allow touch: a down event adds one flake, placed at the touch point.
        MyWallpaper.MyWallpaperEngine engine = host(1080, 1920).surface().engine;
        int count = engine.flakes.size();
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 500, 0));
        assertEquals(count + 1, engine.flakes.size());
        Flake added = engine.flakes.get(count);
        assertEquals(300, added.x, 0f);
        assertEquals(500, added.y, 0f);

        // The setting changes with no new surface change, so the engine is expected to read it at
        // each touch.
        prefs("customiseWallpaper").edit().putString("interactive", "0").apply();
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 500, 0));
        assertEquals(count + 1, engine.flakes.size());
    }

    @Test
    public void destroyStopsFramesAndReleasesBitmaps() {
        WallpaperHost host = host(1080, 1920).surface();
        MyWallpaper.MyWallpaperEngine engine = host.engine;
        // Showing first queues a frame, so the check below proves that destroy removes it.
        engine.onVisibilityChanged(true);
        // The references are copied before destroy clears them, so each bitmap can still be
        // checked for recycling.
        List<Bitmap> bitmaps = new ArrayList<>(engine.particles);
        bitmaps.add(engine.bg);
        bitmaps.add(engine.days);
        engine.onDestroy();
        assertFalse(engine.update.hasMessages(MSG));
        for (Bitmap b : bitmaps) assertTrue(b.isRecycled());
        assertNull(engine.bg);
        for (Flake f : engine.flakes) assertNull(f.bitmap);
    }

    /** Today pinned to the given date (at 3 pm) for each Calendar.getInstance the engine makes. */
    static int daysToGoOn(int year, int month, int day) {
        // CALLS_REAL_METHODS keeps every other Calendar method real; only getInstance with no
        // arguments is pinned, Mockito's static mock applies only to calls on this thread, and
        // closing the try block undoes it.
        try (MockedStatic<Calendar> clock = Mockito.mockStatic(Calendar.class, Mockito.CALLS_REAL_METHODS)) {
            // Each call gets a new calendar at 3 pm of the given day in the default time zone, so
            // changing the zone changes the instant.
            clock.when(Calendar::getInstance).thenAnswer(call -> new GregorianCalendar(year, month, day, 15, 0));
            WallpaperHost host = host(1080, 1920).surface();
            host.engine.onVisibilityChanged(false);
            return host.engine.daysToGo;
        }
    }

    @Test
    public void countReachesTheTargetDayOfThisYearOrNext() {
        // A day past the target counts to next year's: 364 days, or 365 when a leap day falls
        // before it; eight days ahead counts 8.
        assertEquals(364, daysToGoOn(2026, Calendar.DECEMBER, 26));
        assertEquals(365, daysToGoOn(2027, Calendar.DECEMBER, 26));
        assertEquals(8, daysToGoOn(2026, Calendar.DECEMBER, 17));
        // With the Orthodox target the day itself is 0 and four days before is 4; eight days
        // before the other target it is 14 days to the year's end plus 7, so 21.
        prefs("customiseWallpaper").edit().putString("orthodox", "0").apply();
        assertEquals(4, daysToGoOn(2027, Calendar.JANUARY, 3));
        assertEquals(0, daysToGoOn(2027, Calendar.JANUARY, 7));
        assertEquals(21, daysToGoOn(2026, Calendar.DECEMBER, 17));
        // Zones whose clocks change between the pinned day and the target must still give whole
        // days: 281 and 220 are the plain calendar spans.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Belgrade"));
            assertEquals(281, daysToGoOn(2027, Calendar.APRIL, 1));
            TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
            assertEquals(220, daysToGoOn(2027, Calendar.JUNE, 1));
        } finally {
            // The default zone is shared by the whole JVM, so it is put back even when an
            // assertion fails.
            TimeZone.setDefault(zone);
        }
    }
}
