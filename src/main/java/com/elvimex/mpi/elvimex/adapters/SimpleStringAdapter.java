/*
 * Lists one line of text per row, taken from a plain string list when the login selection is MP2
 * and from shop names otherwise. Tapping a row reports only its position to the
 * ItemSelectedListener, so the caller looks the item up in whichever list it passed in.
 */
package com.elvimex.mpi.elvimex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.models.mp1.ShopListMP1;

import java.util.ArrayList;

public class SimpleStringAdapter extends RecyclerView.Adapter<SimpleStringAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private Context mContext;

    private ItemSelectedListener mItemSelectedListener;

    private ArrayList<String> mItemList;
    private ArrayList<ShopListMP1> shopListMP1;
    /**
     * Compared trimmed and case-insensitively in both bind and count, so both use the same list;
     * it must not be null.
     */
    private String loginSelection = "";

    public interface ItemSelectedListener {
        void onItemSelected(View view, int position);
    }

    public SimpleStringAdapter(Context context, String loginSelection,ArrayList<String> items,ArrayList<ShopListMP1> itemsListMp1, ItemSelectedListener itemSelectedListener) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        this.loginSelection = loginSelection;
        mItemList = items;
        shopListMP1 = itemsListMp1;
        mItemSelectedListener = itemSelectedListener;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_simple_string, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        // The text view is resolved here, once per inflated row, rather than in the holder's
        // constructor.
        if (view != null) {
            viewHolder.txtItem = (TextView) view.findViewById(R.id.txtSimpleStringItem);
        }

        return viewHolder;
    }

    // binds the data to the textview in each row
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        String item;
        if(loginSelection.trim().equalsIgnoreCase("MP2")){
            item = mItemList.get(position);
        }
        else{
            item = shopListMP1.get(position).getShopName();
        }
        viewHolder.txtItem.setText(item);

        // Reset on every bind because the listener captures this position.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemSelectedListener.onItemSelected(v, position);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row slots, not items.
        return position;
    }

    @Override
    public int getItemCount() {
        if(loginSelection.trim().equalsIgnoreCase("MP2")){
            // The list in use must not be null, since size is called on it directly.
            return mItemList.size();
        }
        else{
            return shopListMP1.size();
        }
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txtItem;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
