/*
 * Shows repair-order albums as thumbnail rows, taking them from a BaseRepairOrderModel list or
 * from a RepairOrdersResponseModelMP1 list depending on the login mode string given to the
 * constructor. getItemCount and onBindViewHolder must agree on the layout: when MP2 mode is
 * offline and not selecting an album for a result, an extra new-album row sits at position 0 and
 * every data row moves down by one. Each bind reattaches click and long-click listeners that pass
 * the row's data to the ItemSelectedListener and then refresh every row. swapList, swapListMP1 and
 * swapSearchTerm replace the data or the term used to highlight matches in the VIN and repair
 * order text.
 */
package com.elvimex.mpi.elvimex.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.data.cache.ElviMexCache;
import com.elvimex.mpi.elvimex.fragments.ViewAlbumPageViewerFragment;
import com.elvimex.mpi.elvimex.models.BaseRepairOrderModel;
import com.elvimex.mpi.elvimex.models.mp1.RepairOrdersResponseModelMP1;
import com.elvimex.mpi.elvimex.utils.ScreenHelper;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Locale;

/**
 * AlbumListAdapter
 * handles the view for the repairorder & imagecount thumbnails,
 *
 * Results for MP1 and MP2 user
 */
public class AlbumListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both bind paths read this to show or hide the selection checkmark. It is a public field with
     * no notify call, so the adapter must be refreshed after it changes.
     */
    public boolean mMultiSelectIsEnabled = false;

    private Context mContext;
    private ArrayList<BaseRepairOrderModel> mData;

    private ArrayList<RepairOrdersResponseModelMP1> repairOrdersResponseModelMP1s;

    /**
     * Compared after trimming and ignoring case. onBindViewHolder takes the MP1 path only for
     * "MP1", and getItemCount uses the MP2 list only for "MP2".
     */
    private String loginSelection = "";

    private ItemSelectedListener mItemSelectedListener;

    /**
     * Thumbnail edge in pixels, used for both width and height in every Glide override so images
     * are resized to that square.
     */
    private int mImageSize;

    private TextAppearanceSpan mHighlightTextSpan;
    /**
     * Null or empty means no highlighting, because indexOfSearchTermFromName then returns -1.
     */
    private String mSearchTerm;

    public AlbumListAdapter(Context context, String loginFlowMode, ArrayList<BaseRepairOrderModel> data, ArrayList<RepairOrdersResponseModelMP1> data_mp1,
                            ItemSelectedListener itemSelectedListener) {
        mContext = context;
        loginSelection = loginFlowMode;
        mData = data;
        repairOrdersResponseModelMP1s = data_mp1;
        mItemSelectedListener = itemSelectedListener;
        // Computed once from 60 by ScreenHelper rather than on every bind.
        mImageSize = (int) ScreenHelper.convertDpToPixel(60f, mContext);
        // Created once and attached to whichever label matches the search term.
        mHighlightTextSpan = new TextAppearanceSpan(mContext, R.style.searchTextHighlight);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_album_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ItemViewHolder itemHolder = (ItemViewHolder) holder;

        // The MP1 path never has the offline new-album row, so its positions map straight onto the
        // MP1 list.
        if (loginSelection.trim().equalsIgnoreCase("MP1")) {       // for MP1User
            setDataForMP1(itemHolder, position);
        }
        else {      // for MP2User
            // getItemCount checks the same two flags. If either flag changes, the adapter must be
            // refreshed or the counts and positions drift apart.
            if (ElviMexCache.getIsOffline() && !ViewAlbumPageViewerFragment.isSelectingAlbumForResult) {
                if (position == 0) {        // if -offline- then first item is the NEW album button
                    itemHolder.rlNewAlbum.setVisibility(View.VISIBLE);
                    itemHolder.imgAlbum.setVisibility(View.GONE);
                    itemHolder.imgAlbumSelected.setVisibility(View.GONE);

                    itemHolder.txtVin.setText(R.string.row_action_new_album);
                    itemHolder.txtRepairOrder.setText("");
                    itemHolder.txtCreatedAt.setText("");

                    // Listeners are reset here because a recycled holder still carries the
                    // listeners from the data row it showed last.
                    onItemClick(itemHolder.llAlbumRoot, null, -1, null);  // -1 marks the NEW album button
                    onItemLongClick(itemHolder.llAlbumRoot, null, -1, null);
                    return;                 //  if item is new album button already setup; nothing else to do here
                } else {                    // If NOT first item, then adjust the position pointer
                    // Example: offline with three albums, getItemCount is 4, so position 0 is the
                    // button and position 3 reads mData index 2. The click listeners also report
                    // this shifted index.
                    position = position - 1;    // skip the NEW album button to get the data index
                    itemHolder.rlNewAlbum.setVisibility(View.GONE);
                    itemHolder.imgAlbum.setVisibility(View.VISIBLE);
                    itemHolder.imgAlbumSelected.setVisibility(View.VISIBLE);
                }
            } else {
                itemHolder.rlNewAlbum.setVisibility(View.GONE);
                itemHolder.imgAlbum.setVisibility(View.VISIBLE);
                itemHolder.imgAlbumSelected.setVisibility(View.VISIBLE);
            }

            String entireString = "";       // used for displaying the vin and selected text item

            final BaseRepairOrderModel model = mData.get(position);

            if (model == null) return;

            // Overrides the VISIBLE set just above, so the checkmark only appears in multi-select
            // mode.
            itemHolder.imgAlbumSelected.setVisibility(mMultiSelectIsEnabled ? View.VISIBLE : View.GONE);
            if (model.getIsSelected()) {
                itemHolder.imgAlbumSelected.setBackgroundResource(R.drawable.ic_ap_selected_on);
            } else {
                itemHolder.imgAlbumSelected.setBackgroundResource(R.drawable.ic_ap_selected_off);
            }

            if (model.getDefaultThumbnailUrl() != null) {
                Glide.with(mContext).load(model.getDefaultThumbnailUrl())
                        .dontAnimate().centerCrop()
                        .override(mImageSize, mImageSize)
                        .into(itemHolder.imgAlbum);
            } else {
                Glide.with(mContext).load(R.drawable.ic_ap_new_album)
                        .dontAnimate().centerCrop()
                        .override(mImageSize, mImageSize)
                        .into(itemHolder.imgAlbum);
            }

            // The index is found within the VIN alone. Because the VIN starts vinLabel, the same
            // index is used for the label's span.
            int vinTextIndex = -1;
            if (model.getVIN() != null) {
                vinTextIndex = indexOfSearchTermFromName(model.getVIN());
            }
            int dmsRepairOrderIndex = -1;
            if (model.getDMSRepairOrderNumber() != null) {
                dmsRepairOrderIndex = indexOfSearchTermFromName(model.getDMSRepairOrderNumber());
            }
            SpannableString vinLabel = new SpannableString(model.getVIN() + " " + mContext.getString(R.string.count_open_bracket) + model.getImageCount() + mContext.getString(R.string.count_closed_bracket));
            SpannableString repairOrderNumber = (model.getDMSRepairOrderNumber() != null) ? new SpannableString(model.getDMSRepairOrderNumber()) : new SpannableString(entireString);

            if (dmsRepairOrderIndex != -1) {
                // Example: number "RO1234" with search term "12" gives index 2, so characters 2 to
                // 4 get the highlight.
                repairOrderNumber.setSpan(mHighlightTextSpan, dmsRepairOrderIndex, dmsRepairOrderIndex + mSearchTerm.length(), 0);
                itemHolder.txtRepairOrder.setText(repairOrderNumber);
            } else {
                itemHolder.txtRepairOrder.setText(model.getDMSRepairOrderNumber());
            }

            if (vinTextIndex != -1) {
                vinLabel.setSpan(mHighlightTextSpan, vinTextIndex, vinTextIndex + mSearchTerm.length(), 0);
                itemHolder.txtVin.setText(vinLabel);
            } else {
                // Same text as vinLabel, but without the highlight span.
                entireString = model.getVIN() + " " +
                        mContext.getString(R.string.count_open_bracket) +
                        model.getImageCount() +
                        mContext.getString(R.string.count_closed_bracket);
                itemHolder.txtVin.setText(entireString);
            }

            itemHolder.txtCreatedAt.setText(model.getCreatedAtDate());

            // model and position are captured as finals for this bind, so a click reports the data
            // shown when the row was last bound.
            onItemClick(itemHolder.llAlbumRoot, model, position, null);
            onItemLongClick(itemHolder.llAlbumRoot, model, position, null);
        }
    }

    // setting the list item data for the mp1user
    private void setDataForMP1(ItemViewHolder itemHolder, int position) {
        // MP1 positions index the list directly, with no new-album offset.
        final RepairOrdersResponseModelMP1 pojoMp1 = repairOrdersResponseModelMP1s.get(position);

        if (pojoMp1 == null) return;

        itemHolder.imgAlbumSelected.setVisibility(mMultiSelectIsEnabled ? View.VISIBLE : View.GONE);
        if (pojoMp1.isSelected()) {
            itemHolder.imgAlbumSelected.setBackgroundResource(R.drawable.ic_ap_selected_on);
        } else {
            itemHolder.imgAlbumSelected.setBackgroundResource(R.drawable.ic_ap_selected_off);
        }

        // Unlike the MP2 path, a URL of only spaces also falls back to the placeholder drawable.
        if (pojoMp1.getThumbnailUrl() != null && pojoMp1.getThumbnailUrl().trim().length() > 0) {
            Glide.with(mContext).load(pojoMp1.getThumbnailUrl())
                    .dontAnimate().centerCrop()
                    .override(mImageSize, mImageSize)
                    .into(itemHolder.imgAlbum);
        } else {
            Glide.with(mContext).load(R.drawable.ic_ap_new_album)
                    .dontAnimate().centerCrop()
                    .override(mImageSize, mImageSize)
                    .into(itemHolder.imgAlbum);
        }
        String temp = pojoMp1.getVIN();
        temp = temp + " " +
                mContext.getString(R.string.count_open_bracket) +
                pojoMp1.getMediaCount() +
                mContext.getString(R.string.count_closed_bracket);
        itemHolder.txtVin.setText(temp);

        itemHolder.txtRepairOrder.setText(pojoMp1.getDmsRepairOrderNumber());
        itemHolder.txtCreatedAt.setText(pojoMp1.getCreatedAt());
        // MP1 rows pass null for the base model and pass the MP1 object instead, so the listener
        // can tell the modes apart by which argument is set.
        onItemClick(itemHolder.llAlbumRoot, null, position, pojoMp1);
        onItemLongClick(itemHolder.llAlbumRoot, null, position, pojoMp1);
    }

    @Override
    public int getItemCount() {
        // Any mode other than "MP2" counts the MP1 list.
        if (loginSelection.trim().equalsIgnoreCase("MP2")) {
            if (ElviMexCache.getIsOffline() && !ViewAlbumPageViewerFragment.isSelectingAlbumForResult) {
                return mData.size() + 1;        // + 1 for CREATE NEW ALBUM REPAIR ORDER BUTTON
            } else {
                return mData.size();
            }
        }
        return repairOrdersResponseModelMP1s.size();
    }

    /**
     * Returns the first case-insensitive match position under the default locale, or -1 when
     * nothing matches or there is no search term. Example: "1hgcm" with term "HGC" gives 1.
     */
    private int indexOfSearchTermFromName(String string) {
        if (!TextUtils.isEmpty(mSearchTerm)) {
            return string.toLowerCase(Locale.getDefault()).indexOf(mSearchTerm.toLowerCase(Locale.getDefault()));
        }
        return -1;
    }

    /**
     * Looks up the row's child views once per inflated row so binding does not search the layout
     * again. rlNewAlbum is shown only on the offline first row.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView txtVin;
        public TextView txtRepairOrder;
        public TextView txtCreatedAt;
        public ImageView imgAlbum;
        public ImageView imgAlbumSelected;
        public LinearLayout llAlbumRoot;
        public RelativeLayout rlNewAlbum;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rlNewAlbum = (RelativeLayout) itemView.findViewById(R.id.rlNewAlbum);
            llAlbumRoot = (LinearLayout) itemView.findViewById(R.id.llAlbumRoot);
            imgAlbum = (ImageView) itemView.findViewById(R.id.imgAlbum);
            txtVin = (TextView) itemView.findViewById(R.id.txtVin);
            txtRepairOrder = (TextView) itemView.findViewById(R.id.txtRepairOrder);
            txtCreatedAt = (TextView) itemView.findViewById(R.id.txtCreatedAt);
            imgAlbumSelected = (ImageView) itemView.findViewById(R.id.imgAlbumSelected);
        }
    }

    // called when a list item is clicked
    private void onItemClick(LinearLayout itemView, final BaseRepairOrderModel model, final int position, final RepairOrdersResponseModelMP1 pojoDataMP1) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is optional. Afterwards notifyDataSetChanged rebinds every row so
                // selection marks reflect whatever the listener changed.
                if (mItemSelectedListener != null) {
                    mItemSelectedListener.albumList_onItemClick(view, position, model, pojoDataMP1);
                }
                notifyDataSetChanged();
            }
        });
    }

    private void onItemLongClick(LinearLayout itemView, final BaseRepairOrderModel model, final int position, final RepairOrdersResponseModelMP1 pojoDataMP1) {
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Long clicks reach the listener only in MP2 mode. In other modes they still
                // refresh the rows and consume the event.
                if (mItemSelectedListener != null && loginSelection.trim().equalsIgnoreCase("MP2")) {
                    mItemSelectedListener.albumList_onItemLongClick(view, position, model, pojoDataMP1);
                }
                notifyDataSetChanged();
                // Consumed, so lifting the finger does not also click the row: the click would
                // undo the selection just made (or open the new-album popup twice).
                return true;
            }
        });
    }

    /**
     * Keeps the passed reference rather than a copy, so later changes to that list appear on the
     * next refresh.
     */
    public void swapList(ArrayList<BaseRepairOrderModel> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void swapListMP1(ArrayList<RepairOrdersResponseModelMP1> data) {
        repairOrdersResponseModelMP1s = data;
        notifyDataSetChanged();
    }

    /**
     * Nothing is refreshed here, so highlighting changes only when rows are next rebound.
     */
    public void swapSearchTerm(String string) { mSearchTerm = string; }

    /**
     * position is the data index. The new-album row reports -1 with both models null.
     */
    public interface ItemSelectedListener {
        void albumList_onItemClick(View view, int position, BaseRepairOrderModel model, RepairOrdersResponseModelMP1 pojoMP1);
        void albumList_onItemLongClick(View view, int position, BaseRepairOrderModel model, RepairOrdersResponseModelMP1 pojoMP1);
    }
}
