/*
 * Creates and recycles sprite records built from a source bitmap. Each record gets a width with
 * random jitter, a height in the bitmap's aspect ratio, an angle bucket chosen by the flake count,
 * a start position, and random offset, rotation and speed. The first factory picks the position
 * from one of eight mode numbers; the second takes it from its arguments. Restart re-rolls an
 * existing record in place but keeps its current bitmap.
 */
package com.ralsato.christmascountdown.livewallpaper;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.HashMap;

public class Flake {
    public Bitmap bitmap;
    public float x;
    public float y;
    float rotation;
    float speed;
    float rotationSpeed;
    int width;
    int height;
    /**
     * Random value in [-30, 30) that both factories and Restart set.
     */
    float offset = 0;
    float angle;
    /**
     * Static, so every flake shares it; each createFlake call replaces it with a new empty map
     * before the width lookup.
     */
    public static HashMap<Integer, Bitmap> bitmapMap;

    /**
     * xRange and yRange give the area size. Modes 1 to 8 pick the start region, and any other mode
     * keeps the uniform placement set just before the switch.
     */
    static Flake createFlake(float xRange, float yRange, Bitmap bitmap, int mode, int speedBase, int startWidth, int snowFlakeCount, float screenDensity) {
        Flake flake = new Flake();
        bitmapMap = new HashMap<Integer, Bitmap>();
        // Example: startWidth 40 and screenDensity 0.5 give a width of 20 to 39.
        flake.width = (int) (startWidth * screenDensity + (float) (Math.random() * 20));

        // The height keeps the bitmap's aspect ratio, wide or tall.
        float ratio = (float) bitmap.getHeight() / bitmap.getWidth();
        flake.height = (int) (flake.width * ratio);

        // The cast truncates toward zero, so [-2, 2) becomes -1, 0 or 1, with 0 twice as likely;
        // halving then gives -0.5, 0 or 0.5.
        if (snowFlakeCount == 20) {
            flake.angle = (int) (Math.random() * 4 - 2);
            flake.angle /= 2;
        } else if (snowFlakeCount == 60) {
            flake.angle = (int) (Math.random() * 4 - 2);
        } else {
            // Here [-3, 2) truncates to -2, -1, 0 or 1, and 0 covers the span from -1 to 1.
            flake.angle = (int) (Math.random() * 5 - 3);
        }

        // Subtracting the width keeps the whole image inside the area when both ranges exceed it.
        flake.y = (float) (Math.random() * (yRange - flake.width));
        flake.x = (float) (Math.random() * (xRange - flake.width));
        switch (mode) {
            case 1:
                // Modes 1 and 2 shift the band by half the height. For example, yRange 1920 gives
                // y from -960 up to 960 minus the width in mode 1.
                flake.y = (float) (Math.random() * (yRange - flake.width)) - (yRange / 2);
                flake.x = (float) (Math.random() * (xRange - flake.width));
                break;
            case 2:
                flake.y = (float) (Math.random() * (yRange - flake.width)) + (yRange / 2);
                flake.x = (float) (Math.random() * (xRange - flake.width));
                break;
            case 3:
                flake.y = (float) (Math.random() * (yRange - flake.width));
                // Widening by the width and subtracting half of xRange lets flakes start partly
                // off the left edge; mode 4 adds half instead.
                flake.x = (float) (Math.random() * (xRange + flake.width)) - (xRange / 2);
                break;
            case 4:
                flake.y = (float) (Math.random() * (yRange - flake.width));
                flake.x = (float) (Math.random() * (xRange + flake.width)) + (xRange / 2);
                break;
            case 5:
                // Modes 5 to 8 spread y over four thirds of xRange and x over yRange. For example,
                // xRange 1080 gives y in [-720, 720), and modes 6 and 8 add yRange to that.
                flake.y = (float) (Math.random() * (xRange + (xRange / 3))) - (xRange + (xRange / 3)) / 2;
                flake.x = (float) (Math.random() * yRange) - yRange / 2;
                break;
            case 6:
                flake.y = (float) (Math.random() * (xRange + (xRange / 3))) - (xRange + (xRange / 3)) / 2 + yRange;
                flake.x = (float) (Math.random() * (yRange)) - yRange / 2 + xRange;
                // Flakes whose y lies above yRange are pushed further right by half of yRange plus
                // startWidth.
                if (flake.y < yRange) {
                    flake.x += yRange / 2;
                    flake.x += startWidth;
                }
                break;
            case 7:
                flake.y = (float) (Math.random() * (xRange + (xRange / 3))) - (xRange + (xRange / 3)) / 2;
                flake.x = (float) (Math.random() * (yRange)) - yRange / 2 + xRange;
                break;
            case 8:
                flake.y = (float) (Math.random() * (xRange + (xRange / 3))) - (xRange + (xRange / 3)) / 2 + yRange;
                flake.x = (float) (Math.random() * (yRange)) - yRange / 4;
                // This forces x negative, at least two widths left of the origin.
                if (flake.y < yRange - (startWidth * 2)) {
                    flake.x = -Math.abs(Math.abs(flake.x) + flake.width * 2);
                }
                break;
        }
        // Offset lands in [-30, 30), rotation in [45, 135), rotation speed in [90, 270) and speed
        // in base plus [0, 150).
        flake.offset = (float) (Math.random() * 60) - 30;
        flake.rotation = (float) (Math.random() * (90) + 45);
        flake.rotationSpeed = (float) (Math.random() * (180) + 90);
        flake.speed = speedBase * screenDensity + (float) (Math.random() * 150);

        // On a miss, a filtered copy scaled to width by height is made and stored under its width.
        flake.bitmap = bitmapMap.get(flake.width);
        if (flake.bitmap == null) {
            flake.bitmap = Bitmap.createScaledBitmap(bitmap, flake.width, flake.height, true);
            bitmapMap.put(flake.width, flake.bitmap);
        }

        return flake;
    }


    /**
     * Same rolls as the mode-based factory, but the position is taken exactly from ix and iy.
     */
    static Flake createFlake(Bitmap bitmap, float ix, float iy, int speedBase, int startWidth, int snowFlakeCount, float screenDensity) {
        Flake flake = new Flake();

        bitmapMap = new HashMap<Integer, Bitmap>();
        flake.offset = (float) (Math.random() * 60) - 30;
        flake.width = (int) (startWidth * screenDensity + (float) (Math.random() * 20));

        float ratio = (float) bitmap.getHeight() / bitmap.getWidth();
        flake.height = (int) (flake.width * ratio);

        if (snowFlakeCount == 20) {
            flake.angle = (int) (Math.random() * 4 - 2);
            flake.angle /= 2;
        } else if (snowFlakeCount == 60) {
            flake.angle = (int) (Math.random() * 4 - 2);
        } else {
            flake.angle = (int) (Math.random() * 5 - 3);
        }

        flake.x = ix;
        flake.y = iy;
        flake.speed = speedBase * screenDensity + (float) (Math.random() * 150);
        flake.rotation = (float) (Math.random() * (90) + 45);
        flake.rotationSpeed = (float) (Math.random() * (180) + 90);

        flake.bitmap = bitmapMap.get(flake.width);
        if (flake.bitmap == null) {
            flake.bitmap = Bitmap.createScaledBitmap(bitmap, flake.width, flake.height, true);
            bitmapMap.put(flake.width, flake.bitmap);
        }
        return flake;
    }

    /**
     * The width jitter here spans 40 rather than 20, and the ratio comes from the flake's current
     * bitmap, which is not replaced.
     */
    public void Restart(int xRange, int yRange, int mode, int speedInt, int startWidth, Bitmap bmp, float screenDensity) {
        width = (int) (startWidth * screenDensity + (float) (Math.random() * 40));

        float ratio = (float) bitmap.getHeight() / bitmap.getWidth();
        height = (int) (width * ratio);
        offset = (float) (Math.random() * 60) - 30;

        // Reposition the flake according to the movement mode
        switch (mode) {
            // There is no default branch, so any other mode leaves x and y at their previous
            // values.
            case 1:
                // y falls in [-2h, -h), just above the top edge; mode 2 mirrors this below yRange.
                y = (((float) Math.random() * height) - (height * 2));
                x = (float) (Math.random() * (xRange - width));
                break;
            case 2:
                y = (float) (height + (Math.random() * height) + yRange);
                x = (float) (Math.random() * (xRange - width));
                break;
            case 3:
                y = (float) (Math.random() * yRange);
                // x falls in [-xRange/4, -xRange/4 + width), using int division, so the flake
                // starts left of the area.
                x = (float) (Math.random() * (width) - (xRange / 4));
                // height / 2 is int division. These two checks nudge y half a height away from the
                // top and bottom edges.
                if (y < height / 2) {
                    y += height / 2;
                }
                if (y > yRange - height) {
                    y -= height / 2;
                }
                break;
            case 4:
                y = (float) (Math.random() * yRange);
                x = (float) (Math.random() * (width) + xRange);
                if (y < height / 2) {
                    y += height / 2;
                }
                if (y > yRange - height) {
                    y -= height / 2;
                }
                break;
            case 5:
                // xRange is an int here, so xRange / 3 truncates; for xRange 1080, y falls in
                // [-720, 720).
                y = (float) (Math.random() * (xRange + (xRange / 3))) - (xRange + (xRange / 3)) / 2;
                Log.e("Y", String.valueOf(y));
                x = (float) (Math.random() * yRange) - yRange / 2;
                // Only flakes at or below y 0 are moved left, by at least two widths.
                if (y >= 0) {
                    x = -Math.abs(Math.abs(x) + width * 2);   // Y>=0 places the flake left of the screen
                    Log.e("X", String.valueOf(x));
                }
                break;
            case 6:
                y = (float) (Math.random() * (xRange + (xRange / 3))) - (xRange + (xRange / 3)) / 2 + yRange;
                x = (float) (Math.random() * (yRange)) - yRange / 2 + xRange;
                if (y < yRange) {
                    x += yRange / 2;
                    x += startWidth;
                }
                break;
            case 7:
                y = (float) (Math.random() * (xRange + (xRange / 3))) - (xRange + (xRange / 3)) / 2;
                x = (float) (Math.random() * (yRange)) - yRange / 2 + xRange;
                // Flakes with positive y move a further xRange to the right.
                if (y > 0) {
                    x += xRange;
                }
                break;
            case 8:
                y = (float) (Math.random() * (xRange + (xRange / 3))) - (xRange + (xRange / 3)) / 2 + yRange;
                x = (float) (Math.random() * (yRange)) - yRange / 4;
                // Flakes above yRange get x = -|x + startWidth|, which is zero or negative.
                if (y < yRange) {
                    x = -Math.abs(x + startWidth);
                }
                break;
        }

        rotation = (float) (Math.random() * (90) + 45);
        rotationSpeed = (float) (Math.random() * (180) + 90);
        speed = speedInt * screenDensity + (float) (Math.random() * 150);
    }
}
