/*
 * Supplies the predefined wallpaper tiles for the grid in PredefinedWallpapers and checks the tile
 * whose index matches the saved selection. Init reads that selection once, when the adapter is
 * built. Reset, called by OnItemClick after the new value is saved, moves the check mark without
 * rereading preferences. Tile images are decoded from drawables named by their 1-based number.
 */
package com.ralsato.christmascountdown.livewallpaper.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.ralsato.christmascountdownlivewallpaper.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class PredefinedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int position = 0;
    private Context mContext;

    private int nativePosition = 0;
    private int numOfWallpapers = 0;
    private static final int NATIVE_AD = 4321;
    private static final int REC_CONTENT = 1234;

    public PredefinedAdapter(Context context) {
        mContext = context;

        numOfWallpapers = Integer.parseInt(mContext.getString(R.string.wallpapers_num));
        nativePosition = Integer.parseInt(mContext.getString(R.string.native_position_predefined));

        Init();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).build();
        ImageLoader.getInstance().init(config);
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
        PredefinedAdapter.MyViewHolder vh = (PredefinedAdapter.MyViewHolder) holder;

        // The checkbox is set on every bind because recycled holders keep the previous tile's
        // state.
        if (position == this.position)
            vh.mCheckBox.setChecked(true);
        else
            vh.mCheckBox.setChecked(false);

        if(position == numOfWallpapers)
        {
            vh.mCheckBox.setVisibility(View.GONE);
            vh.mImageView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), mContext.getResources().getIdentifier("more_wallpapers_bg", "drawable", mContext.getPackageName())));
        }
        else {
            // Position 0 decodes "predefined_1"; the bitmap is decoded synchronously during the
            // bind.
            vh.mImageView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), mContext.getResources().getIdentifier("predefined_" + (position + 1), "drawable", mContext.getPackageName())));
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the wallpapers_num resource, so valid positions run from 0 to that
        // number minus one.
        return numOfWallpapers;
    }

    public void Reset(int position) {
        // Notifies the old index before the change and the new one after, so the previous tile
        // rebinds unchecked and the new one checked.
        notifyItemChanged(this.position);

        this.position = position;
        notifyItemChanged(this.position);
    }

    private void Init() {
        // "pw" holds the 1-based wallpaper number written by PredefinedWallpapers.OnItemClick. The
        // default "1" selects the first tile. It becomes a 0-based adapter index: for example, a
        // stored "3" selects position 2.
        position = Integer.parseInt(mContext.getSharedPreferences("predefinedWallpaper", Context.MODE_PRIVATE).getString("pw", "1")) - 1;
        notifyDataSetChanged();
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
        // A single view type means every holder is a MyViewHolder, which the cast in BindItem
        // depends on.
        return REC_CONTENT;
    }
}
