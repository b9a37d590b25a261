/*
 * Walks through the app as a user would and saves a picture of each stop; it asserts nothing and
 * fails only on an exception. The screens are drawn from their window's decor view at the size the
 * Config qualifiers give. The wallpaper service is found from the intent Set wallpaper starts,
 * shown through a WallpaperHost and left to run about 30 frames before its bitmap is saved.
 */
package com.ralsato.christmascountdown.livewallpaper;

import static com.ralsato.christmascountdown.livewallpaper.ScreensTest.launch;
import static com.ralsato.christmascountdown.livewallpaper.ScreensTest.open;
import static com.ralsato.christmascountdown.livewallpaper.ScreensTest.started;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ralsato.christmascountdownlivewallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app in its host, Robolectric, as a user would: the launcher screen, each screen its
 * buttons open, then the wallpaper that "Set wallpaper" previews, with the system's part played by
 * WallpaperHost. Writes a PNG of each into target/screens/. Not part of the test run:
 * mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartExample {

    /**
     * A relative path, so the folder lands under whatever directory the test runs in; mkdirs makes
     * it when missing.
     */
    static final File SCREENS = new File("target/screens");

    @Test
    public void start() throws Exception {
        SCREENS.mkdirs();
        CustomiseWallpaper start = launch();
        // The background thumbnails load on the image loader's own threads.
        RecyclerView backgrounds = start.findViewById(R.id.recyclerBackground);
        // Waits up to 100 turns of 50 ms, five seconds in all, for the last laid-out thumbnail to
        // get a drawable, idling the main looper each turn so finished loads can post their
        // results; after that the picture is taken anyway.
        ImageView last = backgrounds.getChildAt(backgrounds.getChildCount() - 1).findViewById(R.id.imgListItemPredefined);
        for (int i = 0; i < 100 && last.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        save(start, "1-start");
        save(open(started(start, R.id.btnPredefined)), "2-predefined-wallpapers");
        save(open(started(start, R.id.btnMovement)), "3-particle-movement");
        save(open(started(start, R.id.btnSettings)), "4-particle-settings");

        ComponentName wallpaper = started(start, R.id.btnSetWallpaper)
                .getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        // The service class is taken from the preview intent, as the system would resolve it,
        // rather than named here.
        MyWallpaper service = Robolectric.buildService(Class.forName(wallpaper.getClassName()).asSubclass(MyWallpaper.class)).create().get();
        WallpaperHost host = new WallpaperHost(service, 1080, 1920).surface();
        // Showing the engine starts its frame loop; each turn sleeps about one 60 Hz frame and
        // runs one queued task, so roughly 30 frames are drawn into host.screen.
        host.engine.onVisibilityChanged(true);
        for (int i = 0; i < 30; i++) {
            Thread.sleep(16);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        write(host.screen, "5-wallpaper");
        System.out.println("Screens written to " + SCREENS.getAbsolutePath());
    }

    static void save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The decor view is laid out by now at the configured screen size, and its size sets the
        // picture's.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        write(screen, name);
    }

    static void write(Bitmap screen, String name) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
            // PNG is lossless, so the quality argument has no effect; try-with-resources closes
            // the file even on an exception.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
