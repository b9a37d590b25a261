/*
 * Supplies the background tiles for a RecyclerView grid and checks the one selected background.
 * The selection starts from the 1-based "BG" value in the "customiseWallpaper" preferences. Reset
 * moves it and rebinds the old and new tiles. Each tile's image is found by drawable name and
 * loaded through the Universal Image Loader singleton with memory and disk caching off.
 */
package com.ralsato.christmascountdown.livewallpaper.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.ralsato.christmascountdownlivewallpaper.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int position = 0;
    private Context mContext;

    private ImageLoader imageLoader;
    private DisplayImageOptions loaderDisplayOptions;

    private int nativePosition = 0;
    private int numOfBackgrounds = 0;
    private static final int NATIVE_AD = 4321;
    private static final int REC_CONTENT = 1234;

    public BackgroundAdapter(Context context) {
        mContext = context;
        numOfBackgrounds = Integer.parseInt(mContext.getString(R.string.background_num));
        // Converts the stored 1-based number to a 0-based index; with nothing stored, the default
        // "1" selects position 0.
        position = Integer.parseInt(mContext.getSharedPreferences("customiseWallpaper", Context.MODE_PRIVATE).getString("BG", "1")) - 1;

        nativePosition = Integer.parseInt(mContext.getString(R.string.native_position_background));

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).build();
        loaderDisplayOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
                .cacheOnDisk(false).considerExifParams(true).build();

        // Configures the library-wide singleton with default settings before it is used to display
        // images.
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.predefined_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BindItem(position, holder);
    }

    private void BindItem(int position, RecyclerView.ViewHolder holder) {
        BackgroundAdapter.MyViewHolder vh = (BackgroundAdapter.MyViewHolder) holder;

        // The checkbox is set on every bind because recycled holders keep the previous tile's
        // state.
        if (position == this.position)
            vh.mCheckBox.setChecked(true);
        else
            vh.mCheckBox.setChecked(false);

        if(position == numOfBackgrounds)
        {
            vh.mCheckBox.setVisibility(View.GONE);
            imageLoader.displayImage("drawable://" + mContext.getResources().getIdentifier("more_wallpapers_bg", "drawable", mContext.getPackageName()), vh.mImageView, loaderDisplayOptions);
        }
        else {
            imageLoader.displayImage("drawable://" + mContext.getResources().getIdentifier("bg_" + (position + 1), "drawable", mContext.getPackageName()), vh.mImageView, loaderDisplayOptions);
        }
    }

    @Override
    public int getItemCount() {
        return numOfBackgrounds;
    }

    public void Reset(int position) {
        // Notifying the old index before the change and the new one after rebinds both tiles,
        // clearing the previous check mark and setting the new one; if the index is unchanged, the
        // same tile just rebinds twice.
        notifyItemChanged(this.position);

        this.position = position;
        notifyItemChanged(this.position);
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {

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
        // Every tile has one view type, so the cast to MyViewHolder in BindItem holds.
        return REC_CONTENT;
    }
}
