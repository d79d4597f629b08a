/*
 * Shows the navigation drawer menu as rows, each with a name, a default icon, a selected icon and,
 * when the model asks, a divider. A tap highlights the row in place and forwards its position to a
 * listener held in a static field, so the most recently built adapter's listener serves every
 * holder. The lasting selection lives in the models: setItemSelected(int) moves the flag from the
 * tracked row to the new one and rebinds all rows, and binding redraws each row from its model's
 * flag.
 */
package com.elvimex.mpi.elvimex.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.models.NavDrawerItemModel;

import java.util.List;

public class NavDrawerAdapter extends RecyclerView.Adapter<NavDrawerAdapter.ViewHolder> {
    private List<NavDrawerItemModel> mNavDrawerItemModelList;
    /**
     * Static, shared by every ViewHolder and every adapter instance; each constructor call
     * overwrites it.
     */
    private static OnItemClickListener sItemClickListener;
    /**
     * Index of the row whose model flag is set; it starts at 0, so row 0 is assumed selected
     * before the first call to setItemSelected.
     */
    private int mPreviousItemSelectedPosition = 0;

    // Inner ViewHolder class
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtMenuName;
        private ImageView imgMenuIconDefault;
        private ImageView imgMenuIconSelected;
        private View menuDivider;
        private Context mContext;

        // Constructor
        public ViewHolder(Context context, View itemView) {
            super(itemView);

            mContext = context;

            // find view by ID
            txtMenuName = (TextView) itemView.findViewById(R.id.txtMenuName);
            imgMenuIconDefault = (ImageView) itemView.findViewById(R.id.imgMenuIconDefault);
            imgMenuIconSelected = (ImageView) itemView.findViewById(R.id.imgMenuIconSelected);
            menuDivider = (View) itemView.findViewById(R.id.menuDivider);

            // attach an OnClickListener
            itemView.setOnClickListener(this);
        }

        // click event
        @Override
        public void onClick(View v) {
            // Every row except layout position 5 is highlighted at once on tap, while row 5 only
            // notifies the listener; the highlight changes views only, not the model.
            if(getLayoutPosition() != 5){
                setItemSelected(true);
            }
            sItemClickListener.onItemClick(v, getLayoutPosition());
        }

        private void setItemSelected(boolean isSelected){
            if (isSelected) { // If I want to make the item selected.
                // Context.getColor exists from API 23 (M); older devices use the Resources
                // variant.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    txtMenuName.setTextColor(mContext.getColor(R.color.menu_item_text_selected));
                }
                else {
                    txtMenuName.setTextColor(mContext.getResources().getColor(R.color.menu_item_text_selected));
                }
                // INVISIBLE rather than GONE keeps both icons' space, so they swap in place.
                imgMenuIconDefault.setVisibility(View.INVISIBLE);
                imgMenuIconSelected.setVisibility(View.VISIBLE);
            }
            else { // If I want to set it normal.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    txtMenuName.setTextColor(mContext.getColor(R.color.white));
                }
                else{
                    txtMenuName.setTextColor(mContext.getResources().getColor(R.color.white));
                }
                imgMenuIconDefault.setVisibility(View.VISIBLE);
                imgMenuIconSelected.setVisibility(View.INVISIBLE);
            }
        }
    }

    // Constructor
    public NavDrawerAdapter(List<NavDrawerItemModel> navDrawerItemModelList, OnItemClickListener clickListener) {
        this.mNavDrawerItemModelList = navDrawerItemModelList;
        sItemClickListener = clickListener;
    }

    // This method creates views for the RecyclerView by inflating the layout
    // of the individual items in the RecyclerView
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the row layout
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_drawer_item, parent, false);
        return new ViewHolder(parent.getContext(), view);
    }

    // This method binds data from the dataset to views
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NavDrawerItemModel navDrawerItemModel = mNavDrawerItemModelList.get(position);
        holder.txtMenuName.setText(navDrawerItemModel.getMenuName());
        holder.imgMenuIconDefault.setImageResource(navDrawerItemModel.getMenuIconDefaultResourceId());
        holder.imgMenuIconSelected.setImageResource(navDrawerItemModel.getMenuIconSelectedResourceId());

        if (navDrawerItemModel.hasMenuDivider()) {
            holder.menuDivider.setVisibility(View.VISIBLE);
        }
        else {
            holder.menuDivider.setVisibility(View.GONE);
        }

        // Every bind redraws the row from the model flag, which replaces any tap highlight the
        // model does not also carry.
        if (navDrawerItemModel.isSelected()) {
            holder.setItemSelected(true);
        }
        else {
            holder.setItemSelected(false);
        }
    }

    // This method returns the number of elements in the dataset
    @Override
    public int getItemCount() {
        return mNavDrawerItemModelList.size();
    }

    public void setItemSelected(int position) { // To set the item selected.
        // Same position is a no-op; otherwise, with previous 0 and position 3, row 3 becomes true,
        // row 0 false, 3 is stored and all rows rebind. A position outside the list throws from
        // get.
        if (mPreviousItemSelectedPosition == position) {
            return;
        }

        mNavDrawerItemModelList.get(position).setIsSelected(true);
        mNavDrawerItemModelList.get(mPreviousItemSelectedPosition).setIsSelected(false);
        mPreviousItemSelectedPosition = position;
        notifyDataSetChanged();
    }

    // Allows click events to be caught
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}
