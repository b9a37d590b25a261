/*
 * Drives each screen through Robolectric as a user would, by clicks on its views or touches on its
 * grids, then checks the SharedPreferences values each tap writes and what the screen shows. A
 * fresh activity is then opened over the same preferences, which proves the saved values are read
 * back. Several tests hand the preferences on to the wallpaper through WallpaperHost, so a choice
 * is followed from the tap to the engine's bitmaps and flakes. StartExample and WallpaperTest
 * import the static helpers here.
 */
package com.ralsato.christmascountdown.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.ralsato.christmascountdownlivewallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The app's screens, from the launcher: what each tap saves and shows, and what it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    /**
     * Opens the same named file the app writes, through the test application, so values put here
     * before a launch are what the screens read.
     */
    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Whether the drawable holds the pixels of the image resource. */
    static boolean shows(Drawable drawable, int image) {
        // Compares pixel by pixel with a fresh decode of the resource, so the drawable must be a
        // BitmapDrawable; any other type throws ClassCastException rather than giving false.
        return ((BitmapDrawable) drawable).getBitmap().sameAs(
                BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), image));
    }

    /**
     * Reads the image of an ImageView, such as an arrow or the rotation button.
     */
    static boolean shows(Activity activity, int view, int image) {
        return shows(((ImageView) activity.findViewById(view)).getDrawable(), image);
    }

    /**
     * A button counts as highlighted when its background holds the pixels of the selected
     * small-button image.
     */
    static boolean highlighted(Activity activity, int button) {
        return shows(activity.findViewById(button).getBackground(), R.drawable.btn_small_sel);
    }

    /**
     * performClick calls the view's click listener at once, with no touch events and no turn of
     * the looper.
     */
    static void click(Activity activity, int view) {
        activity.findViewById(view).performClick();
    }

    /** A finger's tap on the grid item at the position, as the system delivers it. */
    static void tap(RecyclerView grid, int position) {
        // The item must be laid out at that position; findViewByPosition gives null otherwise, and
        // the next line throws.
        View item = grid.getLayoutManager().findViewByPosition(position);
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up at the item's centre, 50 ms apart, well short of the long-press timeout, so
        // the grid passes the touch to the item as a click and it reaches the listener set on that
        // item.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // On the up event the view posts its click to the main looper; idling runs it before the
        // caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the intent names, started as the system starts it. */
    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) throws ClassNotFoundException {
        // The component's class name picks the activity class, so the helper works for any
        // explicit intent a screen starts; a null intent, as from a button that started nothing,
        // throws.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume with this intent, and idling
        // then runs anything the screen posted, such as the grids' layout.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The start screen, as the manifest's launcher entry starts it. */
    static CustomiseWallpaper launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's launcher entry, so the cast also
        // checks that CustomiseWallpaper is that entry.
        return (CustomiseWallpaper) open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    static Intent started(Activity activity, int button) {
        // getNextStartedActivity takes the oldest intent the activity started that has not yet
        // been taken, or null if there is none.
        click(activity, button);
        return shadowOf(activity).getNextStartedActivity();
    }

    static WallpaperHost wallpaper() {
        // A 1080x1920 surface; its size change makes the engine read the saved settings, so it
        // sees what the test has just tapped.
        return WallpaperTest.host(1080, 1920).surface();
    }

    static boolean checked(RecyclerView grid, int position) {
        // An item's selection shows as the CheckBox with the checkboxSelector id inside it.
        return ((CheckBox) grid.getLayoutManager().findViewByPosition(position).findViewById(R.id.checkboxSelector)).isChecked();
    }

    @Test
    public void particleMovementSavesEachTapAndShowsItAgain() {
        // Each test starts with no saved values, so these are the defaults of a first start:
        // direction down, slow speed, rotation off.
        ParticleMovement screen = Robolectric.setupActivity(ParticleMovement.class);
        assertTrue(shows(screen, R.id.imgArrowDown, R.drawable.arrow_down_sel));
        assertTrue(highlighted(screen, R.id.imgSpeedSlow));
        assertTrue(shows(screen, R.id.imgRotation, R.drawable.btn_no_rotation));

        // In the order of the direction codes 1 to 8 that the wallpaper reads.
        int[] arrows = {R.id.imgArrowDown, R.id.imgArrowTop, R.id.imgArrowRight, R.id.imgArrowLeft,
                R.id.imgArrowDR, R.id.imgArrowTL, R.id.imgArrowLD, R.id.imgArrowTR};
        int[] selected = {R.drawable.arrow_down_sel, R.drawable.arrow_up_sel, R.drawable.arrow_right_sel,
                R.drawable.arrow_left_sel, R.drawable.arrow_dr_sel, R.drawable.arrow_tl_sel,
                R.drawable.arrow_dl_sel, R.drawable.arrow_tr_sel};
        // Going from code 8 down to 1 means the arrow clicked just before is arrows[i + 1], which
        // must lose its selected image; the first click, code 8, has no earlier one.
        for (int i = 7; i >= 0; i--) {
            click(screen, arrows[i]);
            assertEquals(String.valueOf(i + 1), prefs("predefinedWallpaper").getString("direction", null));
            assertTrue(shows(screen, arrows[i], selected[i]));
            if (i < 7) assertFalse(shows(screen, arrows[i + 1], selected[i + 1]));
        }
        // Leaves direction 7 saved for the reopened screen to show.
        click(screen, R.id.imgArrowLD);
        click(screen, R.id.imgSpeedFast);
        // The fast speed saves 300 under speed in customiseWallpaper, a different file from the
        // one holding the direction.
        assertEquals("300", prefs("customiseWallpaper").getString("speed", null));
        assertTrue(highlighted(screen, R.id.imgSpeedFast));
        assertFalse(highlighted(screen, R.id.imgSpeedSlow));
        click(screen, R.id.imgRotation);
        assertEquals("1", prefs("customiseWallpaper").getString("rotation", null));
        assertTrue(shows(screen, R.id.imgRotation, R.drawable.btn_rotation));

        // A new activity has only the saved values to go on, so matching images prove they are
        // read back.
        ParticleMovement again = Robolectric.setupActivity(ParticleMovement.class);
        assertTrue(shows(again, R.id.imgArrowLD, R.drawable.arrow_dl_sel));
        assertFalse(shows(again, R.id.imgArrowDown, R.drawable.arrow_down_sel));
        assertTrue(highlighted(again, R.id.imgSpeedFast));
        assertTrue(shows(again, R.id.imgRotation, R.drawable.btn_rotation));
        click(again, R.id.imgRotation);
        assertEquals("0", prefs("customiseWallpaper").getString("rotation", null));
        assertTrue(shows(again, R.id.imgRotation, R.drawable.btn_no_rotation));

        // The back button finishes the screen; isFinishing is true once finish has been called.
        click(again, R.id.imgBackMovement);
        assertTrue(again.isFinishing());
    }

    @Test
    public void particleSettingsSavesSizeDensityAndTouchApart() {
        // Defaults of a first start: small size, low density, touch on.
        ParticleSettings screen = Robolectric.setupActivity(ParticleSettings.class);
        assertTrue(highlighted(screen, R.id.imgSizeSmall));
        assertTrue(highlighted(screen, R.id.imgDensityLow));
        assertTrue(((CheckBox) screen.findViewById(R.id.cbxInteractive)).isChecked());

        click(screen, R.id.imgSizeBig);
        click(screen, R.id.imgDensityMedium);
        // Medium then high, so the checks below show that a later density click clears the earlier
        // one.
        click(screen, R.id.imgDensityHigh);
        click(screen, R.id.cbxInteractive);
        // The two keys differ only in case: size holds the particle size, 48 for big, and Size the
        // density, 60 for high.
        assertEquals("48", prefs("customiseWallpaper").getString("size", null));
        assertEquals("60", prefs("customiseWallpaper").getString("Size", null));
        assertEquals("0", prefs("customiseWallpaper").getString("interactive", null));
        assertTrue(highlighted(screen, R.id.imgSizeBig));
        assertTrue(highlighted(screen, R.id.imgDensityHigh));
        assertFalse(highlighted(screen, R.id.imgDensityMedium));
        assertFalse(highlighted(screen, R.id.imgSizeSmall));

        ParticleSettings again = Robolectric.setupActivity(ParticleSettings.class);
        assertTrue(highlighted(again, R.id.imgSizeBig));
        assertFalse(highlighted(again, R.id.imgSizeSmall));
        assertTrue(highlighted(again, R.id.imgDensityHigh));
        assertFalse(highlighted(again, R.id.imgDensityLow));
        // The interactive box saves 0 when unchecked and 1 when checked again.
        assertFalse(((CheckBox) again.findViewById(R.id.cbxInteractive)).isChecked());
        click(again, R.id.cbxInteractive);
        assertEquals("1", prefs("customiseWallpaper").getString("interactive", null));

        click(again, R.id.imgBackSettings);
        assertTrue(again.isFinishing());
    }

    @Test
    public void predefinedWallpaperTapSavesItAndOpensThePreview() {
        PredefinedWallpapers screen = Robolectric.setupActivity(PredefinedWallpapers.class);
        // Idling the main looper runs what the new screen posted, so the grid's items are laid out
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = screen.findViewById(R.id.recyclerPredefined);
        assertEquals(8, grid.getAdapter().getItemCount());
        assertTrue(checked(grid, 0));

        // Item 3 is saved as pw 4, one-based, and type in the activity file becomes 1, marking a
        // preset; the same tap starts the system's live-wallpaper preview.
        tap(grid, 3);
        assertEquals("4", prefs("predefinedWallpaper").getString("pw", null));
        assertEquals("1", prefs("activity").getString("type", null));
        assertTrue(checked(grid, 3));
        assertFalse(checked(grid, 0));
        Intent preview = shadowOf(screen).getNextStartedActivity();
        // The preview intent names MyWallpaper as the live wallpaper to show.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        assertEquals(new ComponentName(screen, MyWallpaper.class),
                preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        PredefinedWallpapers again = Robolectric.setupActivity(PredefinedWallpapers.class);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView reopened = again.findViewById(R.id.recyclerPredefined);
        // A reopened screen checks the saved preset, not the first item.
        assertTrue(checked(reopened, 3));
        assertFalse(checked(reopened, 0));
        click(again, R.id.imgBackPredefined);
        assertTrue(again.isFinishing());
    }

    @Test
    public void startScreenOpensTheOtherScreens() throws Exception {
        CustomiseWallpaper start = launch();
        // Each button's intent is opened as the system would open it, and the class of the screen
        // it starts is checked.
        assertTrue(open(started(start, R.id.btnPredefined)) instanceof PredefinedWallpapers);
        assertTrue(open(started(start, R.id.btnMovement)) instanceof ParticleMovement);
        assertTrue(open(started(start, R.id.btnSettings)) instanceof ParticleSettings);
    }

    @Test
    public void backgroundTapSavesItForTheWallpaper() throws Exception {
        // Saved before launch, so the grid must show it: the one-based value 3 checks position 2.
        prefs("customiseWallpaper").edit().putString("BG", "3").apply();
        RecyclerView grid = launch().findViewById(R.id.recyclerBackground);
        assertEquals(6, grid.getAdapter().getItemCount());
        assertTrue(checked(grid, 2));

        // Position 4 saves 5, and a wallpaper built afterwards takes its background from bg5.
        tap(grid, 4);
        assertEquals("5", prefs("customiseWallpaper").getString("BG", null));
        assertTrue(checked(grid, 4));
        assertFalse(checked(grid, 2));
        // Only the corner pixel is compared, since the engine's background is scaled to the
        // surface and no longer has the resource's size.
        int bg5 = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.bg5).getPixel(0, 0);
        assertEquals(bg5, wallpaper().engine.bg.getPixel(0, 0));
    }

    @Test
    public void particleTapsChooseTheWallpapersParticlesEvenNone() throws Exception {
        RecyclerView grid = launch().findViewById(R.id.recyclerParticles);
        assertEquals(6, grid.getAdapter().getItemCount());
        // Every particle starts chosen; a tap turns item 1 off, saved as 0 under PNN_1, and the
        // wallpaper then loads five of the six images.
        tap(grid, 1);
        assertEquals("0", prefs("particleNum").getString("PNN_1", null));
        assertFalse(checked(grid, 1));
        assertTrue(checked(grid, 0));
        assertEquals(5, wallpaper().engine.particles.size());

        tap(grid, 1);
        assertEquals("1", prefs("particleNum").getString("PNN_1", null));
        assertTrue(checked(grid, 1));
        // With all six on again, a tap on each in turn leaves none chosen.
        for (int i = 0; i < 6; i++) tap(grid, i);
        assertFalse(checked(grid, 5));
        assertEquals("0", prefs("particleNum").getString("PNN_5", null));
        // With no particle chosen the wallpaper still runs: no particle bitmaps, no flakes, yet
        // frames are drawn.
        WallpaperHost none = wallpaper();
        assertTrue(none.engine.particles.isEmpty());
        assertTrue(none.engine.flakes.isEmpty());
        assertTrue(none.frames > 0);
    }

    @Test
    public void orthodoxChoiceIsSavedAndShownAgain() throws Exception {
        // With nothing saved the box starts unchecked; checking it saves 0, the Orthodox target.
        CustomiseWallpaper start = launch();
        assertFalse(start.cbxOrthodox.isChecked());
        click(start, R.id.cbxOrthodox);
        assertEquals("0", prefs("customiseWallpaper").getString("orthodox", null));

        // A second launch reads the saved 0 and shows the box checked; unchecking saves 1.
        CustomiseWallpaper again = launch();
        assertTrue(again.cbxOrthodox.isChecked());
        click(again, R.id.cbxOrthodox);
        assertEquals("1", prefs("customiseWallpaper").getString("orthodox", null));
    }

    @Test
    public void setWallpaperReturnsToTheCustomisedSettings() throws Exception {
        // Starts as if a preset had been chosen last; Set wallpaper must switch type back to 0, so
        // the wallpaper uses the customised choices, and open the same preview a preset opens.
        prefs("activity").edit().putString("type", "1").apply();
        CustomiseWallpaper start = launch();
        Intent preview = started(start, R.id.btnSetWallpaper);
        assertEquals("0", prefs("activity").getString("type", null));
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        assertEquals(new ComponentName(start, MyWallpaper.class),
                preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }
}
