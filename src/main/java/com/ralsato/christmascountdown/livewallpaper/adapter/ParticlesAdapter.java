/*
 * Lists particle images in a RecyclerView and lets several be checked at once. Init loads one
 * boolean per particle from the "particleNum" preferences and stores the particle count there.
 * BindItem shows each flag on its checkbox. Reset flips a flag and rebinds only that tile. The
 * flags live in the public array, so code outside the adapter can read what Reset changed.
 */
package com.ralsato.christmascountdown.livewallpaper.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.ralsato.christmascountdownlivewallpaper.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ParticlesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    private int numOfParticles = 0;
    /**
     * One entry per particle index, true when that particle is checked; its length equals
     * getItemCount.
     */
    public boolean[] array;

    private static final int NATIVE_AD = 4321;
    private static final int REC_CONTENT = 1234;

    public ParticlesAdapter(Context context) {
        mContext = context;

        numOfParticles = Integer.parseInt(mContext.getString(R.string.particle_num));

        Init();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.predefined_item_particle, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BindItem(position, holder);
    }

    private void BindItem(int position, RecyclerView.ViewHolder holder) {
        ParticlesAdapter.MyViewHolder vh = (ParticlesAdapter.MyViewHolder) holder;

        if (position != numOfParticles) {
            // Image names are 1-based, so position 0 shows "particle_g_1"; the bitmap is decoded
            // synchronously on every bind.
            vh.mCheckBox.setChecked(array[position]);
            vh.mImageView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), mContext.getResources().getIdentifier("particle_g_" + (position + 1), "drawable", mContext.getPackageName())));
        } else {
            vh.mCheckBox.setVisibility(View.GONE);
            vh.mImageView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), mContext.getResources().getIdentifier("more_wallpapers_particle", "drawable", mContext.getPackageName())));
        }
    }

    @Override
    public int getItemCount() {
        return numOfParticles;
    }

    public void Reset(int position) {
        Log.e("TEST", String.valueOf(position));
        // XOR with true flips the flag, so a second call on the same index restores it; an index
        // outside 0 to numOfParticles - 1 throws ArrayIndexOutOfBoundsException.
        array[position] ^= true;
        notifyItemChanged(position);
    }

    private void Init() {
        array = new boolean[numOfParticles];
        for (int i = 0; i < numOfParticles; i++) {
            // Keys are 0-based ("PNN_0", "PNN_1", ...); a missing key defaults to "1", so
            // particles start checked, and any other stored number reads as unchecked.
            array[i] = Integer.parseInt(mContext.getSharedPreferences("particleNum", Context.MODE_PRIVATE).getString("PNN_" + i, "1")) == 1;
        }

        // Records the particle count under the key "type" in the same preferences.
        mContext.getSharedPreferences("particleNum", Context.MODE_PRIVATE).edit().putString("type", String.valueOf(numOfParticles)).apply();

        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView mImageView;
        CheckBox mCheckBox;

        MyViewHolder(View v) {
            super(v);

            mImageView = (ImageView) v.findViewById(R.id.imgListItemPredefined);
            mCheckBox = (CheckBox) v.findViewById(R.id.checkboxSelector);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return REC_CONTENT;
    }
}
