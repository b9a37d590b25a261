package com.ralsato.christmascountdown.livewallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Plays the system's part for the wallpaper engine, which nobody plays under Robolectric: a surface
 * whose canvas draws into a Bitmap, and whether the wallpaper is visible. All else is the engine's.
 */
class WallpaperHost implements SurfaceHolder {

    final Bitmap screen;
    final MyWallpaper.MyWallpaperEngine engine;
    boolean visible = true;
    int frames;

    WallpaperHost(MyWallpaper service, int width, int height) {
        screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        engine = service.new MyWallpaperEngine() {
            @Override
            public SurfaceHolder getSurfaceHolder() {
                return WallpaperHost.this;
            }

            @Override
            public boolean isVisible() {
                return visible;
            }
        };
    }

    /** The system's call when the surface gets its size: the engine reads its settings and draws. */
    WallpaperHost surface() {
        engine.onSurfaceChanged(this, 0, screen.getWidth(), screen.getHeight());
        return this;
    }

    @Override
    public Canvas lockCanvas() {
        return new Canvas(screen);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return lockCanvas();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        frames++;
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, screen.getWidth(), screen.getHeight());
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public Surface getSurface() {
        return null;
    }

    @Override
    public void addCallback(Callback callback) {
    }

    @Override
    public void removeCallback(Callback callback) {
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }
}
