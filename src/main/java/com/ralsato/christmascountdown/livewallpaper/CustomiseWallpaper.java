package com.ralsato.christmascountdown.livewallpaper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralsato.christmascountdown.livewallpaper.adapter.BackgroundAdapter;
import com.ralsato.christmascountdown.livewallpaper.adapter.ParticlesAdapter;
import com.ralsato.christmascountdownlivewallpaper.R;

/**
 * The start screen: the background and particle grids of the customised wallpaper, the buttons
 * that open the other screens, the Orthodox choice and the button that sets the customised
 * wallpaper. Each tap is saved at once, as on the other screens.
 */
public class CustomiseWallpaper extends AppCompatActivity implements View.OnClickListener {

    BackgroundAdapter mBackgroundAdapter;
    ParticlesAdapter mParticlesAdapter;
    RecyclerView mRecyclerBackground;
    RecyclerView mRecyclerParticles;
    CheckBox cbxOrthodox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customise_wallpaper);

        ((TextView) findViewById(R.id.txtHeader)).setTypeface(Typeface.createFromAsset(getAssets(), getString(R.string.font)));

        mBackgroundAdapter = new BackgroundAdapter(this);
        mRecyclerBackground = (RecyclerView) findViewById(R.id.recyclerBackground);
        mParticlesAdapter = new ParticlesAdapter(this);
        mRecyclerParticles = (RecyclerView) findViewById(R.id.recyclerParticles);

        // Every item of both grids reports its taps to onClick, which tells the grids apart by
        // the item's parent.
        for (RecyclerView grid : new RecyclerView[]{mRecyclerBackground, mRecyclerParticles}) {
            grid.setLayoutManager(new GridLayoutManager(this, 6));
            grid.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    view.setOnClickListener(CustomiseWallpaper.this);
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                }
            });
        }
        mRecyclerBackground.setAdapter(mBackgroundAdapter);
        mRecyclerParticles.setAdapter(mParticlesAdapter);

        findViewById(R.id.btnPredefined).setOnClickListener(this);
        findViewById(R.id.btnMovement).setOnClickListener(this);
        findViewById(R.id.btnSettings).setOnClickListener(this);
        findViewById(R.id.btnSetWallpaper).setOnClickListener(this);

        // "0" counts to January 7; "1" or unset to December 25, as MyWallpaper.Init reads it.
        cbxOrthodox = (CheckBox) findViewById(R.id.cbxOrthodox);
        cbxOrthodox.setChecked(getSharedPreferences("customiseWallpaper", Context.MODE_PRIVATE).getString("orthodox", "1").equals("0"));
        cbxOrthodox.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getParent() == mRecyclerBackground) {
            // "BG" is 1-based, as BackgroundAdapter and MyWallpaper.Init read it.
            int position = mRecyclerBackground.getChildAdapterPosition(v);
            getSharedPreferences("customiseWallpaper", Context.MODE_PRIVATE).edit().putString("BG", String.valueOf(position + 1)).apply();
            mBackgroundAdapter.Reset(position);
        } else if (v.getParent() == mRecyclerParticles) {
            // The adapter only flips its flag; the flag is saved here under "PNN_" + position.
            int position = mRecyclerParticles.getChildAdapterPosition(v);
            mParticlesAdapter.Reset(position);
            getSharedPreferences("particleNum", Context.MODE_PRIVATE).edit().putString("PNN_" + position, mParticlesAdapter.array[position] ? "1" : "0").apply();
        } else {
            switch (v.getId()) {
                case R.id.btnPredefined:
                    startActivity(new Intent(this, PredefinedWallpapers.class));
                    break;
                case R.id.btnMovement:
                    startActivity(new Intent(this, ParticleMovement.class));
                    break;
                case R.id.btnSettings:
                    startActivity(new Intent(this, ParticleSettings.class));
                    break;
                case R.id.cbxOrthodox:
                    getSharedPreferences("customiseWallpaper", Context.MODE_PRIVATE).edit().putString("orthodox", cbxOrthodox.isChecked() ? "0" : "1").apply();
                    break;
                case R.id.btnSetWallpaper:
                    PredefinedWallpapers.PreviewWallpaper(this, "0");
                    break;
            }
        }
    }
}
