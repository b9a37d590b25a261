/*
 * Lets the user pick the particle travel direction, speed and rotation for the wallpaper, and
 * saves each choice to shared preferences the moment it is tapped. onCreate binds the views,
 * applies the asset font and registers the activity as the one click listener for every control,
 * then SetSelectedImage restores the highlighted controls from the stored values. onClick routes
 * by view id: each group first resets its controls to the unselected look, then marks the tapped
 * one and writes the new value. Direction is kept in the "predefinedWallpaper" file, while speed
 * and rotation are kept in "customiseWallpaper", so anything reading a key must open the matching
 * file.
 */
package com.ralsato.christmascountdown.livewallpaper;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsato.christmascountdownlivewallpaper.R;

public class ParticleMovement extends Activity implements View.OnClickListener {

    /**
     * Header and section labels; they are only styled with the asset font and never change
     * afterwards.
     */
    TextView txtHeader;
    TextView txtDirection;
    TextView   txtSpeed;
    TextView txtRotation;

    ImageView imgBack;

    /**
     * The eight direction arrows; after ResetArrows and a selection, at most one shows its _sel
     * drawable.
     */
    ImageView imgArrowUp;
    ImageView imgArrowRight;
    ImageView imgArrowDown;
    ImageView imgArrowLeft;
    ImageView imgArrowDL;
    ImageView imgArrowDR;
    ImageView imgArrowTR;
    ImageView imgArrowLT;

    /**
     * Speed choices are Buttons, and their background drawable, not an image, marks the selected
     * one.
     */
    Button imgSlow;
    Button imgMedium;
    Button imgFast;

    ImageView imgRotation;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_particle_movement);

        // The typeface is loaded once from the asset path held in the font string resource and
        // shared by every labelled view and button.
        Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.font));

        txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setTypeface(font);

        txtDirection = (TextView) findViewById(R.id.txtDirection);
        txtDirection.setTypeface(font);

        txtSpeed = (TextView) findViewById(R.id.txtSpeed);
        txtSpeed.setTypeface(font);

        txtRotation = (TextView) findViewById(R.id.txtRotation);
        txtRotation.setTypeface(font);

        // Layout ids do not all match field names (imgArrowTop feeds imgArrowUp, imgArrowLD feeds
        // imgArrowDL, imgArrowTL feeds imgArrowLT), and onClick switches on the layout ids.
        imgArrowUp = (ImageView) findViewById(R.id.imgArrowTop);
        imgArrowUp.setOnClickListener(this);

        imgArrowTR = (ImageView) findViewById(R.id.imgArrowTR);
        imgArrowTR.setOnClickListener(this);

        imgArrowRight = (ImageView) findViewById(R.id.imgArrowRight);
        imgArrowRight.setOnClickListener(this);

        imgArrowDR = (ImageView) findViewById(R.id.imgArrowDR);
        imgArrowDR.setOnClickListener(this);

        imgArrowDown = (ImageView) findViewById(R.id.imgArrowDown);
        imgArrowDown.setOnClickListener(this);

        imgArrowDL = (ImageView) findViewById(R.id.imgArrowLD);
        imgArrowDL.setOnClickListener(this);

        imgArrowLeft = (ImageView) findViewById(R.id.imgArrowLeft);
        imgArrowLeft.setOnClickListener(this);

        imgArrowLT = (ImageView) findViewById(R.id.imgArrowTL);
        imgArrowLT.setOnClickListener(this);

        imgFast = (Button) findViewById(R.id.imgSpeedFast);
        imgFast.setOnClickListener(this);
        imgFast.setTypeface(font);

        imgSlow = (Button) findViewById(R.id.imgSpeedSlow);
        imgSlow.setOnClickListener(this);
        imgSlow.setTypeface(font);

        imgMedium = (Button) findViewById(R.id.imgSpeedMedium);
        imgMedium.setOnClickListener(this);
        imgMedium.setTypeface(font);

        imgRotation = (ImageView) findViewById(R.id.imgRotation);
        imgRotation.setOnClickListener(this);


        imgBack = (ImageView) findViewById(R.id.imgBackMovement);
        imgBack.setOnClickListener(this);


        // Must run after every view is bound, because it writes to all arrow, speed and rotation
        // views.
        SetSelectedImage();
    }

    @Override
    public void onClick(View v) {

        // Every registered view has a case here; an id without a case falls through and does
        // nothing.
        switch (v.getId()) {
            case R.id.imgBackMovement:
                onBackPressed();
                break;
            case R.id.imgArrowDown:
                // Each arrow case clears all eight arrows first so only the tapped one keeps its
                // selected image; the code it stores is the one SetSelectedImage maps back, here
                // down is "1", and up "2", right "3", left "4".
                ResetArrows();
                imgArrowDown.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_down_sel));
                getSharedPreferences("predefinedWallpaper",MODE_PRIVATE)
                        .edit().putString("direction", "1").apply();
                break;
            case R.id.imgArrowTop:
                ResetArrows();
                getSharedPreferences("predefinedWallpaper",MODE_PRIVATE)
                        .edit().putString("direction", "2").apply();
                imgArrowUp.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_up_sel));
                break;
            case R.id.imgArrowRight:
                ResetArrows();
                imgArrowRight.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_right_sel));
                getSharedPreferences("predefinedWallpaper",MODE_PRIVATE)
                        .edit().putString("direction", "3").apply();
                break;
            case R.id.imgArrowLeft:
                ResetArrows();
                imgArrowLeft.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_left_sel));
                getSharedPreferences("predefinedWallpaper",MODE_PRIVATE)
                        .edit().putString("direction", "4").apply();
                break;
            // Diagonal codes are 5 for down-right, 7 for down-left, 6 for top-left and 8 for
            // top-right; they are not in clockwise order, so this switch and the one in
            // SetSelectedImage must stay in step.
            case R.id.imgArrowDR:
                ResetArrows();
                imgArrowDR.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_dr_sel));
                getSharedPreferences("predefinedWallpaper",MODE_PRIVATE)
                        .edit().putString("direction", "5").apply();
                break;
            case R.id.imgArrowLD:
                ResetArrows();
                imgArrowDL.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_dl_sel));
                getSharedPreferences("predefinedWallpaper",MODE_PRIVATE)
                        .edit().putString("direction", "7").apply();
                break;
            case R.id.imgArrowTL:
                ResetArrows();
                imgArrowLT.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_tl_sel));
                getSharedPreferences("predefinedWallpaper",MODE_PRIVATE)
                        .edit().putString("direction", "6").apply();
                break;
            case R.id.imgArrowTR:
                ResetArrows();
                imgArrowTR.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_tr_sel));
                getSharedPreferences("predefinedWallpaper",MODE_PRIVATE)
                        .edit().putString("direction", "8").apply();
                break;
            case R.id.imgSpeedSlow:
                ResetSpeedImg();
                // Speed is stored as the localized text of the slow, medium or fast string
                // resource, so SetSelectedImage compares against the same resources to restore the
                // highlight.
                imgSlow.setBackgroundResource(R.drawable.btn_small_sel);
                getSharedPreferences("customiseWallpaper",MODE_PRIVATE)
                        .edit().putString("speed", getString(R.string.slow)).apply();
                break;
            case R.id.imgSpeedMedium:
                ResetSpeedImg();
                imgMedium.setBackgroundResource(R.drawable.btn_small_sel);
                getSharedPreferences("customiseWallpaper",MODE_PRIVATE)
                        .edit().putString("speed", getString(R.string.medium)).apply();
                break;
            case R.id.imgSpeedFast:
                ResetSpeedImg();
                imgFast.setBackgroundResource(R.drawable.btn_small_sel);
                getSharedPreferences("customiseWallpaper",MODE_PRIVATE)
                        .edit().putString("speed", getString(R.string.fast)).apply();
                break;
            case R.id.imgRotation:
                // The current state is read with default "0", so a first tap with nothing stored
                // turns rotation on.
                String strRotation = getSharedPreferences("customiseWallpaper",MODE_PRIVATE)
                        .getString("rotation", "0");

                // toggle rotation between "1" (on) and "0" (off)
                if (strRotation.equals("1")){
                    // The image shows the state after the tap: the no-rotation drawable when
                    // switching off, the rotation drawable when switching on.
                    imgRotation.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_no_rotation));
                    getSharedPreferences("customiseWallpaper",MODE_PRIVATE)
                            .edit().putString("rotation", "0").apply();
                } else {
                    imgRotation.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_rotation));
                    getSharedPreferences("customiseWallpaper",MODE_PRIVATE)
                            .edit().putString("rotation", "1").apply();
                }

                break;

        }
    }

    /**
     * Restores the unselected drawable on all eight arrows; each call decodes eight bitmaps from
     * resources.
     */
    private void ResetArrows(){
        imgArrowUp.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_up));
        imgArrowTR.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_tr));
        imgArrowRight.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_right));
        imgArrowDR.setImageBitmap(BitmapFactory.decodeResource(getResources(),  R.drawable.arrow_dr));
        imgArrowDown.setImageBitmap(BitmapFactory.decodeResource(getResources(),  R.drawable.arrow_down));
        imgArrowDL.setImageBitmap(BitmapFactory.decodeResource(getResources(),  R.drawable.arrow_dl));
        imgArrowLeft.setImageBitmap(BitmapFactory.decodeResource(getResources(),  R.drawable.arrow_left));
        imgArrowLT.setImageBitmap(BitmapFactory.decodeResource(getResources(),  R.drawable.arrow_tl));

    }

    /**
     * Puts all three speed buttons back to the unselected background before one is marked.
     */
    private void ResetSpeedImg(){
        imgSlow.setBackgroundResource(R.drawable.btn_small);
        imgMedium.setBackgroundResource(R.drawable.btn_small);
        imgFast.setBackgroundResource(R.drawable.btn_small);
    }

    /**
     * Rebuilds the on-screen selection from stored values: arrows are reset first, then the stored
     * direction code picks the one to highlight.
     */
    private void SetSelectedImage(){
        ResetArrows();
        // A missing direction defaults to "1", the down arrow; a stored value that is not an
        // integer makes parseInt throw NumberFormatException, and a number outside 1 to 8 matches
        // no case, so no arrow is highlighted.
        int direction = Integer.parseInt(getSharedPreferences("predefinedWallpaper",MODE_PRIVATE)
                .getString("direction", "1"));

        switch (direction){
            case 1:
                imgArrowDown.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_down_sel));
                break;
            case 2:
                imgArrowUp.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_up_sel));
                break;
            case 3:
                imgArrowRight.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_right_sel));
                break;
            case 4:
                imgArrowLeft.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_left_sel));
                break;
            case 5:
                imgArrowDR.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_dr_sel));
                break;
            case 6:
                imgArrowLT.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_tl_sel));
                break;
            case 7:
                imgArrowDL.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_dl_sel));
                break;
            case 8:
                imgArrowTR.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_tr_sel));
                break;
        }

        // A missing speed defaults to the slow text; any stored text other than slow or medium
        // falls through to highlighting fast.
        String strSpeed = getSharedPreferences("customiseWallpaper",MODE_PRIVATE)
                .getString("speed", getString(R.string.slow));
        if (strSpeed.equals(getString(R.string.slow))){
            imgSlow.setBackgroundResource(R.drawable.btn_small_sel);
        } else if (strSpeed.equals(getString(R.string.medium))){
            imgMedium.setBackgroundResource(R.drawable.btn_small_sel);
        } else {
            imgFast.setBackgroundResource(R.drawable.btn_small_sel);
        }

        // Only "1" counts as on, matching the toggle in onClick; any other value shows the
        // no-rotation image.
        String strRotation = getSharedPreferences("customiseWallpaper",MODE_PRIVATE)
                .getString("rotation", "0");

        if (strRotation.equals("1")) {
            imgRotation.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_rotation));
        } else{
            imgRotation.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_no_rotation));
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
     * Back just finishes the activity; every choice has already been saved by its click.
     */
    @Override
    public void onBackPressed(){

        finish();
    }
}
