/*
 * Shows the predefined wallpapers in a two-column grid, lets the user select one and opens the
 * live wallpaper preview for it. RecyclerTouchListener turns a tap into an adapter position. The
 * click handler maps that position past an ad slot when the "native" preference "ADP" is 1.
 * OnItemClick saves the result as a 1-based "pw" preference and moves the adapter's check mark.
 * PreviewWallpaper records the type "1" in the "activity" preferences and starts the system
 * preview.
 */
package com.ralsato.christmascountdown.livewallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsato.christmascountdown.livewallpaper.adapter.PredefinedAdapter;
import com.ralsato.christmascountdownlivewallpaper.R;

public class PredefinedWallpapers extends AppCompatActivity {

    /**
     * Assigned in onResume, not onCreate, so OnItemClick relies on onResume having run before the
     * first tap.
     */
    PredefinedAdapter mPredefinedAdapter;
    RecyclerView mRecyclerView;
    TextView txtHeader;
    ImageView imgBack;

    /**
     * Both come from string resources in onCreate: nativePosition is the grid index of the ad slot
     * and numOfWallpapers the wallpaper count, and the click mapping uses both.
     */
    int nativePosition = 0;
    int numOfWallpapers = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_predefined_wallpapers);

        // Resets the ad flag to "0" on every creation, so taps take the plain else branch below
        // until "ADP" holds 1.
        getSharedPreferences("native", Context.MODE_PRIVATE).edit().putString("ADP", "0").apply();

        // Both resources must hold plain integers, because parseInt throws otherwise and onCreate
        // fails.
        nativePosition = Integer.parseInt(getString(R.string.native_position_predefined));
        numOfWallpapers = Integer.parseInt(getString(R.string.wallpapers_num));

        txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setTypeface(Typeface.createFromAsset(getAssets(), getString(R.string.font)));

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerPredefined);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), mRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {

                // Example with nativePosition 4 and numOfWallpapers 10: a tap at 2 selects index
                // 2, a tap at 4 (the ad) does nothing, a tap at 6 selects index 5 and a tap at 11
                // does nothing.
                if (Integer.parseInt(getSharedPreferences("native", Context.MODE_PRIVATE).getString("ADP", "0")) == 1) {
                    // With the native ad slot present, items after it are offset by one
                    if (position != nativePosition) {
                        if (position < nativePosition)
                            OnItemClick(position);
                        else if (position != numOfWallpapers + 1)
                            OnItemClick(position - 1);
                    }
                    // The same two exclusions as above, so the preview opens exactly when a
                    // wallpaper was selected.
                    if (position != numOfWallpapers + 1 && position != nativePosition)
                        PreviewWallpaper(PredefinedWallpapers.this, "1");
                } else {
                    // Without the ad slot the grid position is the wallpaper index, and every tap
                    // both selects and previews.
                    OnItemClick(position);
                    PreviewWallpaper(PredefinedWallpapers.this, "1");
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        imgBack = (ImageView) findViewById(R.id.imgBackPredefined);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Opens the system preview for this app's live wallpaper. On API 16 and up it targets
     * MyWallpaper directly; below that it opens the general chooser. The given "type" flag ("1" for
     * a predefined wallpaper, "0" for the customised one) is stored before every start.
     */
    static void PreviewWallpaper(Activity activity, String type) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(activity, MyWallpaper.class));
                activity.getSharedPreferences("activity", Context.MODE_PRIVATE).edit().putString("type", type).apply();
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                activity.getSharedPreferences("activity", Context.MODE_PRIVATE).edit().putString("type", type).apply();
                activity.startActivity(intent);
            }
        } catch (Throwable e) {
            try {
                Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                activity.getSharedPreferences("activity", Context.MODE_PRIVATE).edit().putString("type", type).apply();
                activity.startActivity(intent);
            } catch (Throwable e1) {
                e1.printStackTrace();
                Toast.makeText(activity, "Error! Can't preview wallpaper!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void OnItemClick(int position) {
        // Saves the 0-based index as a 1-based string, so position 0 stores "1", then Reset moves
        // the check mark.
        getSharedPreferences("predefinedWallpaper", Context.MODE_PRIVATE).edit().putString("pw", String.valueOf(position + 1)).apply();
        mPredefinedAdapter.Reset(position);
    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private ClickListener clickListener;
        private GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {

            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent report true on the
                    // finger-up of a single tap, which is what triggers onClick below.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            try {
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                // Because of the short-circuit order, events outside any child never reach the
                // gesture detector.
                if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                    clickListener.onClick(child, rv.getChildPosition(child));
                }
                // Returns false so the RecyclerView still handles every event itself, including
                // scrolling.
                return false;
            } catch (Throwable t) {
                // Any exception from the click handling, including a failed preference parse,
                // shows a toast and closes the activity.
                Toast.makeText(PredefinedWallpapers.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                finish();
                return false;
            }
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter on each resume rereads the saved "pw" value, so the checked tile matches
        // the preference after returning from the preview.
        mPredefinedAdapter = new PredefinedAdapter(this);
        mRecyclerView.setAdapter(mPredefinedAdapter);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
