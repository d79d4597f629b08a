/*
 * Lists audio clips, one row each, showing the file name cut from the media URL plus the recording
 * date and duration read from the local file's metadata. One MediaMetadataRetriever is created
 * lazily on first use and reused for every row. It is released when the adapter is detached from
 * its RecyclerView, and the next bind then creates a new one. Row taps go to the
 * OnItemClickListener with the row's current layout position.
 */
package com.elvimex.mpi.elvimex.adapters;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.models.MediaModel;
import com.elvimex.mpi.elvimex.utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class LatestAudioAdapter extends RecyclerView.Adapter<LatestAudioAdapter.ItemViewHolder> {

    private Context mContext;
    private ArrayList<MediaModel> mAudiosList;

    private OnItemClickListener mOnItemClickListener;

    private AlbumListAdapter.ItemSelectedListener mItemSelectedListener;

    private MediaMetadataRetriever mMediaMetadataRetriever;

    /**
     * Lazy creation lets the retriever be rebuilt after onDetachedFromRecyclerView has released it
     * and cleared the field.
     */
    private MediaMetadataRetriever getMediaMetadataRetriever() {
        if (mMediaMetadataRetriever == null) {
            mMediaMetadataRetriever = new MediaMetadataRetriever();
        }
        return mMediaMetadataRetriever;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (mMediaMetadataRetriever != null) {
            try {
                // Errors from release are ignored so that detaching always ends with the field
                // cleared.
                mMediaMetadataRetriever.release();
            } catch (Exception ex) {
            }
            mMediaMetadataRetriever = null;
        }
    }

    public LatestAudioAdapter(Context context, ArrayList<MediaModel> audiosList,
                              OnItemClickListener onItemClickListener) {
        mContext = context;
        mAudiosList = audiosList;
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()
                ).inflate(R.layout.row_audio_detail, parent, false);
        return new ItemViewHolder(view, mOnItemClickListener);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {

        // Takes the text after the last '/', e.g. "dir/clip.m4a" gives "clip.m4a". With no slash,
        // lastIndexOf is -1, so the whole URL is shown.
        holder.txtAudioName.setText(mAudiosList.get(position).getMediaUrl().
                substring(mAudiosList.get(position).getMediaUrl().lastIndexOf('/') + 1));
        // Both helpers set the data source on the shared retriever, so each row's file is opened
        // twice per bind.
        holder.txtAudioTime.setText(getMediaTime(mAudiosList.get(position).getAbsoluteLocalPath()));

        holder.txtAudioDuration.setText(getMediaDuration(mAudiosList.get(position).getAbsoluteLocalPath()));
    }

    @Override
    public int getItemCount() {
        return mAudiosList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void swapList(ArrayList<MediaModel> data) {
        mAudiosList = data;
        notifyDataSetChanged();
    }

    private String getMediaDuration(String absoluteLocalPath) {

        // Stays "0" if setting the source or reading the metadata throws. A null metadata value is
        // also mapped to 0 below.
        String duration = "0";

        try {
            MediaMetadataRetriever retriever = getMediaMetadataRetriever();
            retriever.setDataSource(absoluteLocalPath);
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);// duration equals in Millisecond
        } catch (Exception ex) {
        }
        // The metadata value is in milliseconds, e.g. "125000", and is parsed to a long before
        // formatting.
        return TimeUtil.getFormatedTimeInMinutesAndSecondsGrid(Long.valueOf(duration != null ? duration : "0"));
    }

    private String getMediaTime(String absoluteLocalPath) {

        String dateTime = null;
        Date mediaDate = null;
        try {
            MediaMetadataRetriever retriever = getMediaMetadataRetriever();
            retriever.setDataSource(absoluteLocalPath);
            dateTime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
            // Only dates in this compact form are parsed. A null value, a different form or any
            // other failure leaves mediaDate null.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault());
            mediaDate = simpleDateFormat.parse(dateTime);
        } catch (Exception ex) {
        }
        // Falls back to the current time when no date could be read, so every row shows a date.
        return TimeUtil.getFormattedTimeString("yyyy-MM-dd' 'HH:mm:ss", (mediaDate != null ? mediaDate : new Date()));
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtAudioName;
        public TextView txtAudioTime;
        public TextView txtAudioDuration;
        private OnItemClickListener mOnItemClickListener;

        public ItemViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            txtAudioName = (TextView) itemView.findViewById(R.id.txtAudioName);
            txtAudioTime = (TextView) itemView.findViewById(R.id.txtAudioTime);
            txtAudioDuration = (TextView) itemView.findViewById(R.id.txtAudioDuration);
            mOnItemClickListener = onItemClickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The layout position is read at click time, so it matches the row's place on screen
            // even after the list has changed.
            mOnItemClickListener.onItemClick(view, getLayoutPosition());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
