/*
 * Lets the user set particle size, particle density and whether the screen is interactive, and
 * saves each choice to the "customiseWallpaper" shared preferences when it is tapped. onCreate
 * binds and styles the views, resets both button rows, then highlights the stored choices and sets
 * the checkbox. onClick resets the affected row, marks the tapped button and writes its value,
 * while the checkbox writes "1" or "0". Size uses the key "size" and density the key "Size";
 * preference keys are case-sensitive, so these are two separate entries.
 */
package com.ralsato.christmascountdown.livewallpaper;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsato.christmascountdownlivewallpaper.R;

public class ParticleSettings extends AppCompatActivity implements View.OnClickListener {

    TextView txtHeader;

    TextView txtParticleSize;
    TextView txtParticleDensity;
    TextView txtInteractiveScreen;

    ImageView imgBack;

    /**
     * Size and density choices are Buttons whose background drawable marks the selected one in
     * each row.
     */
    Button imgSizeSmall;
    Button imgSizeMedium;
    Button imgSizeBig;
    Button imgDLow;
    Button imgDMedium;
    Button imgDHigh;

    CheckBox cbxInteractive;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_particle_settings);

        Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.font));

        txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setTypeface(font);

        txtParticleSize = (TextView) findViewById(R.id.txtParticleSize);
        txtParticleSize.setTypeface(font);

        txtParticleDensity = (TextView) findViewById(R.id.txtDensity);
        txtParticleDensity.setTypeface(font);

        txtInteractiveScreen = (TextView) findViewById(R.id.txtInteractiveScreen);
        txtInteractiveScreen.setTypeface(font);

        imgBack = (ImageView) findViewById(R.id.imgBackSettings);
        imgBack.setOnClickListener(this);

        imgSizeSmall = (Button) findViewById(R.id.imgSizeSmall);
        imgSizeSmall.setOnClickListener(this);
        imgSizeSmall.setTypeface(font);

        imgSizeMedium = (Button) findViewById(R.id.imgSizeMedium);
        imgSizeMedium.setOnClickListener(this);
        imgSizeMedium.setTypeface(font);

        imgSizeBig = (Button) findViewById(R.id.imgSizeBig);
        imgSizeBig.setOnClickListener(this);
        imgSizeBig.setTypeface(font);

        imgDLow = (Button) findViewById(R.id.imgDensityLow);
        imgDLow.setOnClickListener(this);
        imgDLow.setTypeface(font);

        imgDMedium = (Button) findViewById(R.id.imgDensityMedium);
        imgDMedium.setOnClickListener(this);
        imgDMedium.setTypeface(font);

        imgDHigh = (Button) findViewById(R.id.imgDensityHigh);
        imgDHigh.setOnClickListener(this);
        imgDHigh.setTypeface(font);

        cbxInteractive = (CheckBox) findViewById(R.id.cbxInteractive);
        cbxInteractive.setOnClickListener(this);

        // Both rows are reset before SetSelectedImage because that method only sets the selected
        // backgrounds and never clears the others.
        ResetImagesSize();
        ResetImagesDensity();
        SetSelectedImage();

        // Interactive defaults to "1", checked, when nothing is stored; a stored value that is not
        // numeric makes parseInt throw.
        if (Integer.parseInt(getSharedPreferences("customiseWallpaper",MODE_PRIVATE).getString("interactive", "1")) == 1) {
            cbxInteractive.setChecked(true);
        } else {
            cbxInteractive.setChecked(false);
        }


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.imgBackSettings:
                onBackPressed();
                break;
            case R.id.imgSizeSmall:
                // Size values are the localized small, medium_size and big strings, which
                // SetSelectedImage compares against to restore the highlight.
                ResetImagesSize();
                imgSizeSmall.setBackgroundResource(R.drawable.btn_small_sel);
                getSharedPreferences("customiseWallpaper",MODE_PRIVATE)
                        .edit().putString("size", getString(R.string.small)).apply();
                break;
            case R.id.imgSizeMedium:
                ResetImagesSize();
                imgSizeMedium.setBackgroundResource(R.drawable.btn_small_sel);
                getSharedPreferences("customiseWallpaper",MODE_PRIVATE)
                        .edit().putString("size", getString(R.string.medium_size)).apply();
                break;
            case R.id.imgSizeBig:
                ResetImagesSize();
                imgSizeBig.setBackgroundResource(R.drawable.btn_small_sel);
                getSharedPreferences("customiseWallpaper",MODE_PRIVATE)
                        .edit().putString("size", getString(R.string.big)).apply();
                break;
            // Density is written under "Size" with the low, medium_density or high text;
            // SetSelectedImage reads that same key, so both places must change together.
            case R.id.imgDensityLow:
                ResetImagesDensity();
                imgDLow.setBackgroundResource(R.drawable.btn_small_sel);
                getSharedPreferences("customiseWallpaper",MODE_PRIVATE)
                        .edit().putString("Size", getString(R.string.low)).apply();
                break;
            case R.id.imgDensityMedium:
                ResetImagesDensity();
                imgDMedium.setBackgroundResource(R.drawable.btn_small_sel);
                getSharedPreferences("customiseWallpaper",MODE_PRIVATE)
                        .edit().putString("Size", getString(R.string.medium_density)).apply();
                break;
            case R.id.imgDensityHigh:
                ResetImagesDensity();
                imgDHigh.setBackgroundResource(R.drawable.btn_small_sel);
                getSharedPreferences("customiseWallpaper",MODE_PRIVATE)
                        .edit().putString("Size", getString(R.string.high)).apply();
                break;
            case R.id.cbxInteractive:
                // The checkbox has already toggled when the click arrives, so the stored flag
                // matches the new checked state.
                if(cbxInteractive.isChecked()){
                    getSharedPreferences("customiseWallpaper",MODE_PRIVATE)
                            .edit().putString("interactive", "1").apply();
                } else {
                    getSharedPreferences("customiseWallpaper",MODE_PRIVATE)
                            .edit().putString("interactive", "0").apply();
                }
                break;

        }
    }

    /**
     * Puts all three size buttons back to the unselected background.
     */
    private void ResetImagesSize(){
        imgSizeSmall.setBackgroundResource(R.drawable.btn_small);
        imgSizeMedium.setBackgroundResource(R.drawable.btn_small);
        imgSizeBig.setBackgroundResource(R.drawable.btn_small);
    }

    /**
     * Puts all three density buttons back to the unselected background.
     */
    private void ResetImagesDensity(){
        imgDLow.setBackgroundResource(R.drawable.btn_small);
        imgDMedium.setBackgroundResource(R.drawable.btn_small);
        imgDHigh.setBackgroundResource(R.drawable.btn_small);
    }


    /**
     * A missing size defaults to small and a missing density to low; any other unknown text falls
     * through to big or high.
     */
    private void SetSelectedImage(){
        String strSize = getSharedPreferences("customiseWallpaper",MODE_PRIVATE)
                .getString("size", getString(R.string.small));
        if (strSize.equals(getString(R.string.small))){
            imgSizeSmall.setBackgroundResource(R.drawable.btn_small_sel);
        } else if (strSize.equals(getString(R.string.medium_size))){
            imgSizeMedium.setBackgroundResource(R.drawable.btn_small_sel);
        } else{
            imgSizeBig.setBackgroundResource(R.drawable.btn_small_sel);
        }

        String strDensity = getSharedPreferences("customiseWallpaper",MODE_PRIVATE)
                .getString("Size", getString(R.string.low));

        if (strDensity.equals(getString(R.string.low))){
            imgDLow.setBackgroundResource(R.drawable.btn_small_sel);
        } else if (strDensity.equals(getString(R.string.medium_density))){
            imgDMedium.setBackgroundResource(R.drawable.btn_small_sel);
        } else {
            imgDHigh.setBackgroundResource(R.drawable.btn_small_sel);
        }

    }


    /**
     * These lifecycle overrides only delegate to the superclass.
     */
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
    }

    /**
     * Back just finishes the activity; the choices were already saved on each click.
     */
    @Override
    public void onBackPressed(){

        finish();
    }
}
