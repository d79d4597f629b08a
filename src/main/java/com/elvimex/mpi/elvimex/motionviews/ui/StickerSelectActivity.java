/*
 * Shows the stickers in a grid built in code and returns the tapped one to the caller. onCreate
 * works out the cell size from 96 dp, gives the grid an adapter over mStickerIds, and on a tap
 * puts that array's entry into the result intent and finishes. The adapter and the click handler
 * both index the same array, so a grid position maps straight to its drawable id.
 */
package com.elvimex.mpi.elvimex.motionviews.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.R;

/**
 * Shows the stickers in a grid; a tap returns RESULT_OK with the sticker's drawable id in
 * EXTRA_STICKER_ID.
 */
public class StickerSelectActivity extends AppCompatActivity
{
    private static final String TAG = "ap_" + StickerSelectActivity.class.getSimpleName();

    /**
     * The result intent carries the chosen drawable resource id under this key; the caller reads
     * it in onActivityResult.
     */
    public static final String EXTRA_STICKER_ID = "extra_sticker_id";

    /**
     * The order here is the grid order: both drawing and the result use the grid position as an
     * index into this array.
     */
    private final int[] mStickerIds = new int[] {
            R.drawable.sticker_arrow,
            R.drawable.sticker_circle_fill,
            R.drawable.sticker_circle_outline,
            R.drawable.sticker_rec_fill,
            R.drawable.sticker_rec_outline,
            R.drawable.sticker_square_fill,
            R.drawable.sticker_square_outline
    };

    private int mCellSize;
    private int mCellPadding;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Converts 96 dp to pixels for the current density; for example, 288 px at density 3.
        mCellSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getResources().getDisplayMetrics());
        // One sixth of the cell (48 px in that example), used as padding both around the grid and
        // inside each cell.
        mCellPadding = mCellSize / 6;

        GridView gridView = new GridView(this);
        // AUTO_FIT with a fixed column width fits as many 96 dp columns as the width allows, and
        // STRETCH_COLUMN_WIDTH then shares the leftover space among them.
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setColumnWidth(mCellSize);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setPadding(mCellPadding, mCellPadding, mCellPadding, mCellPadding);
        gridView.setAdapter(new StickersAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                A35Log.v(TAG, "sticker selected at position " + position);
                Intent data = new Intent();
                // position comes from this grid's adapter, so it is always a valid index into
                // mStickerIds.
                data.putExtra(EXTRA_STICKER_ID, mStickerIds[position]);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        setContentView(gridView);
    }

    private class StickersAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return mStickerIds.length;
        }

        @Override
        public Object getItem(int position)
        {
            return mStickerIds[position];
        }

        @Override
        public long getItemId(int position)
        {
            // The drawable id doubles as the stable row id.
            return mStickerIds[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled view is reused only when it is an ImageView; otherwise a new cell is
            // built.
            ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : null;
            if (imageView == null)
            {
                imageView = new ImageView(StickerSelectActivity.this);
                // Uses AbsListView.LayoutParams because the parent is a GridView: the cell takes
                // the full column width and a fixed height of one cell.
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mCellSize));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setPadding(mCellPadding, mCellPadding, mCellPadding, mCellPadding);
            }

            // AppCompatResources also inflates vector drawables on old platforms.
            imageView.setImageDrawable(AppCompatResources.getDrawable(StickerSelectActivity.this, mStickerIds[position]));
            return imageView;
        }
    }
}
