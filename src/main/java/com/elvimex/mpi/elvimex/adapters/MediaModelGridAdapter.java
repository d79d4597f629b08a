/*
 * Fills a grid of square media thumbnails from one of two lists, chosen by the login selection
 * string: the MP1 list of MediaDetailMP1 or the MP2 list of MediaModel. Each bind sets the sync
 * spinner, the selection marker, a type-specific badge, a Glide-loaded thumbnail and a duration
 * label read with one shared MediaMetadataRetriever. It then resets the click and long-click
 * handlers, which pass the item back to the ItemSelectedListener with the other mode's argument
 * null. The owner replaces the lists through swapList or swapListMP1, and the public multi-select
 * flag is read on every bind and every attach.
 */
package com.elvimex.mpi.elvimex.adapters;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.apis.utils.HTTPHelper;
import com.elvimex.mpi.elvimex.fragments.CaptureMediaPagerFragment;
import com.elvimex.mpi.elvimex.models.MediaModel;
import com.elvimex.mpi.elvimex.models.mp1.MediaDetailMP1;
import com.elvimex.mpi.elvimex.utils.ScreenHelper;
import com.elvimex.mpi.elvimex.utils.TimeUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;

public class MediaModelGridAdapter extends RecyclerView.Adapter<MediaModelGridAdapter.ViewHolder> {

    private static final String TAG = "ap_" + MediaModelGridAdapter.class.getSimpleName();

    private LayoutInflater mInflater;
    private Context mContext;

    private ItemSelectedListener mItemSelectedListener;

    /**
     * Only one of the two lists is read, depending on loginSelection; a null list is treated as
     * empty by bind and count.
     */
    private ArrayList<MediaModel> mData;
    private ArrayList<MediaDetailMP1> mDataMP1;
    private Animation mRotateAnimation;
    /**
     * Result of converting 60 dp with ScreenHelper, passed to every sized Glide load so thumbnails
     * are decoded as squares of that edge.
     */
    private int mImageSize;
    private boolean mShowDuration;
    /**
     * Must not be null, since every check calls trim on it before comparing.
     */
    private String loginSelection = "";
    /**
     * Public so the owner can switch multi-select; a change reaches a cell only when it is rebound
     * or reattached.
     */
    public boolean mMultiSelectIsEnabled = false;
    /**
     * Created on first use and kept for the adapter's lifetime; each duration lookup resets its
     * data source.
     */
    private MediaMetadataRetriever mMediaMetadataRetriever;

    public interface ItemSelectedListener {
        void mediaModelGrid_onItemClick(View view, int position, MediaModel pojoDataMP2, MediaDetailMP1 pojoDataMP1);
        void mediaModelGrid_onItemLongClick(View view, int position, MediaModel pojoDataMP2, MediaDetailMP1 pojoDataMP1);
    }

    public MediaModelGridAdapter(Context context, String loginSelection, ArrayList<MediaModel> data,ArrayList<MediaDetailMP1> dataMP1, ItemSelectedListener itemSelectedListener, boolean showDuration) {
        A35Log.v(TAG, "MediaModelGridAdapter Constructor");
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        this.loginSelection = loginSelection;
        mData = data;
        mDataMP1 = dataMP1;
        mItemSelectedListener = itemSelectedListener;
        mImageSize = (int)ScreenHelper.convertDpToPixel(60f, mContext);

        mShowDuration = showDuration;
    }

    /**
     * Lazily creates the single retriever on the first call and returns that same instance on
     * later calls.
     */
    private MediaMetadataRetriever getMediaMetadataRetriever() {
        return mMediaMetadataRetriever != null ? mMediaMetadataRetriever : (mMediaMetadataRetriever = new MediaMetadataRetriever());
    }

    // inflates the cell layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.cell_media, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    // binds the media data to the views in each cell
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Trimmed, case-insensitive match, so " mp1 " also takes the MP1 path; any other value,
        // MP2 included, falls to the MediaModel branch.
        if(loginSelection.trim().equalsIgnoreCase("MP1")){
            setDataToGridMP1(viewHolder,position);
        }
        else {
            // Returns without touching the cell when the list is null or shorter than the
            // position.
            if (mData == null || mData.size() <= position) {
                return;
            }

            final MediaModel pojoData = mData.get(position);
            viewHolder.imgCellSelected.setVisibility(mMultiSelectIsEnabled ? View.VISIBLE : View.GONE);
            // Cached on the holder so onViewAttachedToWindow can restart the spinner without
            // reading the list again.
            viewHolder.isSyncing = pojoData.getIsSyncing();
            if (pojoData.getIsSyncing()) {
                viewHolder.imgSyncing.setVisibility(View.VISIBLE);
                viewHolder.imgSyncing.startAnimation(getRotateAnimation());
            } else {
                viewHolder.imgSyncing.clearAnimation();
                viewHolder.imgSyncing.setVisibility(View.GONE);
            }

            if (pojoData.getIsSelected()) {
                viewHolder.imgCellSelected.setBackgroundResource(R.drawable.ic_ap_selected_on);
            } else {
                viewHolder.imgCellSelected.setBackgroundResource(R.drawable.ic_ap_selected_off);
            }

            // media type 2 = video, 1 = image, 3 = audio
            if (pojoData.getMediaTypeId() == HTTPHelper.MEDIA_TYPE.VIDEO) {
                viewHolder.imgMic.setVisibility(View.GONE);
                viewHolder.imgVideo.setVisibility(View.VISIBLE);
                final String mediaUrl = pojoData.getMediaUrl();

                Glide.with(mContext).load(mediaUrl)
                        .dontAnimate()
                        .centerCrop()
                        .override(mImageSize, mImageSize)
                        .into(viewHolder.imgPic);

                // Visibility is switched on only when durations are enabled; the text is filled
                // whatever the flag says.
                if (mShowDuration) {
                    viewHolder.txtDuration.setVisibility(View.VISIBLE);
                }

                // Runs synchronously during bind; getMediaDuration handles the cap and any read
                // failure.
                String duration = getMediaDuration(mediaUrl);
                if (duration != null) {
                    viewHolder.txtDuration.setText(duration);
                }
            } else if (pojoData.getMediaTypeId() == HTTPHelper.MEDIA_TYPE.IMAGE) {
                viewHolder.imgMic.setVisibility(View.GONE);
                viewHolder.imgVideo.setVisibility(View.GONE);
                viewHolder.txtDuration.setVisibility(View.GONE);

                // Cancels any pending Glide request on the recycled view, so a late result for the
                // cell's previous item cannot land on this one.
                Glide.clear(viewHolder.imgPic);

                // New media load from the local file with both Glide caches off, so the file is
                // decoded from disk on every bind; other images keep the downloaded source in
                // Glide's disk cache but skip the memory cache.
                if (pojoData.getIsNewMedia()) {
                    Glide.with(mContext).load(new File(pojoData.getAbsoluteLocalPath()))
                            .dontAnimate()
                            .centerCrop()
                            .override(mImageSize, mImageSize)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(viewHolder.imgPic);
                } else {
                    Glide.with(mContext).load(pojoData.getMediaUrl())
                            .dontAnimate()
                            .centerCrop()
                            .override(mImageSize, mImageSize)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .skipMemoryCache(true)
                            .into(viewHolder.imgPic);
                }
            } else if (pojoData.getMediaTypeId() == HTTPHelper.MEDIA_TYPE.AUDIO) {
                // Audio shows the mic badge and a duration but loads nothing into imgPic.
                viewHolder.imgMic.setVisibility(View.VISIBLE);
                viewHolder.imgVideo.setVisibility(View.GONE);
                final String mediaUrl = pojoData.getMediaUrl();

                if (mShowDuration) {
                    viewHolder.txtDuration.setVisibility(View.VISIBLE);
                }

                String duration = getMediaDuration(mediaUrl);
                if (duration != null) {
                    viewHolder.txtDuration.setText(duration);
                }
            } else {
                // Any other type id gets the camera-roll drawable as its thumbnail.
                viewHolder.imgMic.setVisibility(View.GONE);
                viewHolder.imgVideo.setVisibility(View.GONE);

                Glide.with(mContext).load(R.drawable.ic_ap_camera_roll)
                        .dontAnimate()
                        .centerCrop()
                        .override(mImageSize, mImageSize)
                        .into(viewHolder.imgPic);
            }

            // Handlers are reset on every bind because they capture this position and item; the
            // MP1 argument is null so the listener can tell which list the item came from.
            onItemClick(viewHolder, position, pojoData, null);
            onItemLongClick(viewHolder, position, pojoData, null);
        }
    }

    /**
     * Mirrors the MP2 bind for a MediaDetailMP1 item, with two differences: video and audio use
     * the SAS thumbnail URL for both the picture and the duration lookup, and an image that is not
     * new media and has no thumbnail URL shows the launcher icon, loaded without resizing.
     */
    private void setDataToGridMP1(final ViewHolder viewHolder,final int position){
        if (mDataMP1 == null || mDataMP1.size() <= position) {
            return;
        }

        final MediaDetailMP1 pojoData = mDataMP1.get(position);
        viewHolder.imgCellSelected.setVisibility(mMultiSelectIsEnabled ? View.VISIBLE : View.GONE);
        viewHolder.isSyncing = pojoData.isSyncing();
        if (pojoData.isSyncing()) {
            viewHolder.imgSyncing.setVisibility(View.VISIBLE);
            viewHolder.imgSyncing.startAnimation(getRotateAnimation());
        } else {
            viewHolder.imgSyncing.clearAnimation();
            viewHolder.imgSyncing.setVisibility(View.GONE);
        }

        if (pojoData.isSelected()) {
            viewHolder.imgCellSelected.setBackgroundResource(R.drawable.ic_ap_selected_on);
        } else {
            viewHolder.imgCellSelected.setBackgroundResource(R.drawable.ic_ap_selected_off);
        }

        if (pojoData.getMediaTypeId() == HTTPHelper.MEDIA_TYPE.VIDEO) {
            viewHolder.imgMic.setVisibility(View.GONE);
            viewHolder.imgVideo.setVisibility(View.VISIBLE);
            final String mediaUrl = pojoData.getMediaSASThumbnailUrl();

            Glide.with(mContext).load(mediaUrl)
                    .dontAnimate()
                    .centerCrop()
                    .override(mImageSize, mImageSize)
                    .into(viewHolder.imgPic);

            if (mShowDuration) {
                viewHolder.txtDuration.setVisibility(View.VISIBLE);
            }

            String duration = getMediaDuration(mediaUrl);
            if (duration != null) {
                viewHolder.txtDuration.setText(duration);
            }
        } else if (pojoData.getMediaTypeId() == HTTPHelper.MEDIA_TYPE.IMAGE) {
            viewHolder.imgMic.setVisibility(View.GONE);
            viewHolder.imgVideo.setVisibility(View.GONE);
            viewHolder.txtDuration.setVisibility(View.GONE);

            Glide.clear(viewHolder.imgPic);

            if (pojoData.isNewMedia()) {
                Glide.with(mContext).load(new File(pojoData.getAbsoluteLocalPath()))
                        .dontAnimate()
                        .centerCrop()
                        .override(mImageSize, mImageSize)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(viewHolder.imgPic);
            } else if(pojoData.getMediaSASThumbnailUrl() == null){
                Glide.with(mContext).load(R.mipmap.ic_ap_launcher)
                        .into(viewHolder.imgPic);
            } else {
                Glide.with(mContext).load(pojoData.getMediaSASThumbnailUrl())
                        .dontAnimate()
                        .centerCrop()
                        .override(mImageSize, mImageSize)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .skipMemoryCache(true)
                        .into(viewHolder.imgPic);
            }
        } else if (pojoData.getMediaTypeId() == HTTPHelper.MEDIA_TYPE.AUDIO) {
            viewHolder.imgMic.setVisibility(View.VISIBLE);
            viewHolder.imgVideo.setVisibility(View.GONE);
            final String mediaUrl = pojoData.getMediaSASThumbnailUrl();

            if (mShowDuration) {
                viewHolder.txtDuration.setVisibility(View.VISIBLE);
            }

            String duration = getMediaDuration(mediaUrl);
            if (duration != null) {
                viewHolder.txtDuration.setText(duration);
            }
        } else {
            viewHolder.imgMic.setVisibility(View.GONE);
            viewHolder.imgVideo.setVisibility(View.GONE);

            Glide.with(mContext).load(R.drawable.ic_ap_camera_roll)
                    .dontAnimate()
                    .centerCrop()
                    .override(mImageSize, mImageSize)
                    .into(viewHolder.imgPic);
        }

        // Here the MediaModel argument is null, the reverse of the MP2 path.
        onItemClick(viewHolder, position, null, pojoData);
        onItemLongClick(viewHolder, position, null, pojoData);
    }


    /**
     * Reapplies the multi-select marker and the spinner from the holder's cached flag, so a cell
     * coming back on screen matches the current mode without a rebind.
     */
    @Override
    public void onViewAttachedToWindow(ViewHolder viewHolder) {
        viewHolder.imgCellSelected.setVisibility(mMultiSelectIsEnabled ? View.VISIBLE : View.GONE);
        if (viewHolder.isSyncing) {
            viewHolder.imgSyncing.setVisibility(View.VISIBLE);
            viewHolder.imgSyncing.startAnimation(getRotateAnimation());
        } else {
            viewHolder.imgSyncing.clearAnimation();
            viewHolder.imgSyncing.setVisibility(View.GONE);
        }
    }


    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an id follows the row slot rather than the item.
        return position;
    }

    @Override
    public int getItemCount() {
        // Counts the MediaModel list only for a trimmed, case-insensitive "MP2"; every other
        // selection counts the MP1 list, and a null list counts as zero.
        if(loginSelection.trim().equalsIgnoreCase("MP2")) {
            return mData != null ? mData.size() : 0;
        }
        return mDataMP1 != null ? mDataMP1.size() : 0;
    }


    private void onItemClick(final ViewHolder viewHolder, final int position, final MediaModel pojoData, final MediaDetailMP1 pojoDataMP1) {
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position and item captured when the cell was last bound.
                mItemSelectedListener.mediaModelGrid_onItemClick(v, position, pojoData, pojoDataMP1);
            }
        });
    }

    private void onItemLongClick(final ViewHolder viewHolder, final int position, final MediaModel pojoData, final MediaDetailMP1 pojoDataMP1) {
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mItemSelectedListener.mediaModelGrid_onItemLongClick(v, position, pojoData, pojoDataMP1);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgPic;
        public ImageView imgCellSelected;
        public ImageView imgMic;
        public ImageView imgVideo;
        public ImageView imgSyncing;
        public TextView txtDuration;
        /**
         * Copy of the bound item's sync flag, read back when the holder is reattached.
         */
        public boolean isSyncing;

        /**
         * Looks up all subviews once per inflated cell, so binds reuse these references.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            imgPic = (ImageView) itemView.findViewById(R.id.imgPic);
            imgCellSelected = (ImageView) itemView.findViewById(R.id.imgCellSelected);
            imgMic = (ImageView) itemView.findViewById(R.id.imgMic);
            imgVideo = (ImageView) itemView.findViewById(R.id.imgVideo);
            imgSyncing = (ImageView) itemView.findViewById(R.id.imgSyncing);
            txtDuration = (TextView) itemView.findViewById(R.id.txtDuration);
        }
    }

    /**
     * Takes the caller's list by reference and redraws every cell.
     */
    public void swapList(ArrayList<MediaModel> data){
        A35Log.v(TAG, "SwapList replacing Media For Display In Adapter with NotifyDataSetChanged");
        mData = data;
        notifyDataSetChanged();
    }

    public void swapListMP1(ArrayList<MediaDetailMP1> data){
        A35Log.v(TAG, "SwapList replacing Media For Display In Adapter with NotifyDataSetChanged");
        mDataMP1 = data;
        notifyDataSetChanged();
    }

    public Animation getRotateAnimation() {
        // A single Animation, loaded on first use, is shared by every syncing cell.
        return mRotateAnimation != null ? mRotateAnimation : (mRotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rotate));
    }

    // reads the media duration, capped at 180000 ms, and formats it for the grid
    private String getMediaDuration(String mediaUrl) {
        String durationMs = "0";
        try {
            MediaMetadataRetriever mediaMetadataRetriever = getMediaMetadataRetriever();
            // Opens the URL string directly; any failure to open or read it is caught below and
            // reported as zero.
            mediaMetadataRetriever.setDataSource(mediaUrl);
            // extractMetadata returns null when the key is missing; Long.parseLong then throws and
            // the catch turns the value into "0".
            durationMs = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A reading equal to or above MAX_MEDIA_DURATION_IN_MS is replaced by that constant,
            // so the label never exceeds the capture limit.
            if (Long.parseLong(durationMs) >= CaptureMediaPagerFragment.MAX_MEDIA_DURATION_IN_MS) {
                durationMs = String.valueOf(CaptureMediaPagerFragment.MAX_MEDIA_DURATION_IN_MS);
            }
        } catch (Exception e) {
            durationMs = "0";
        }
        // At this point durationMs always parses: a missing or malformed reading was replaced by
        // "0" in the catch, and the cap is written with String.valueOf.
        return TimeUtil.getFormatedTimeInMinutesAndSecondsGrid(Long.valueOf((durationMs != null) ? durationMs : "0"));
    }
}
