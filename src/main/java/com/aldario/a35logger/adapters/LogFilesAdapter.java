/*
 * Shows log files as checkable rows and records which files are ticked. Ticks live in
 * mSelectedFiles and are matched by File equality, so a row rebound for the same file shows its
 * earlier state. Tapping anywhere on a row toggles its checkbox, which updates the list through
 * the listener set at bind time. setData replaces the rows but leaves the selection as it is.
 */
package com.aldario.a35logger.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldario.a35loggerproj.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LogFilesAdapter extends RecyclerView.Adapter<LogFilesAdapter.LogViewHolder> {
    private List<File> mData;
    /**
     * Same list instance for the adapter's lifetime; getSelectedFiles returns it directly, not a
     * copy.
     */
    private final List<File> mSelectedFiles = new ArrayList<>();

    public void setData(List<File> dataList) {
        mData = dataList == null ? new ArrayList<>() : dataList;
        notifyDataSetChanged();
    }

    public List<File> getSelectedFiles() {
        return mSelectedFiles;
    }

    @Override
    public LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_a35log, parent, false);
        return new LogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LogViewHolder holder, int position) {
        File file = mData.get(position);
        String logName = file.getName();
        holder.txtA35LogRowName.setText(logName);
        // The old listener is removed first so that setting the checked state of a recycled row
        // does not add or remove a file on behalf of the row it showed before.
        holder.cbA35LogSelected.setOnCheckedChangeListener(null);
        holder.cbA35LogSelected.setChecked(mSelectedFiles.contains(file));
        // The new listener captures this row's position and looks up its file in mData when the
        // box changes.
        cbA35LogSelected_onCheckedChanged(holder.cbA35LogSelected, position);
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    private void cbA35LogSelected_onCheckedChanged(CheckBox cbA35LogSelected, final int position) {
        cbA35LogSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                File selectedLogFile = mData.get(position);
                if (isChecked) {
                    mSelectedFiles.add(selectedLogFile);
                } else {
                    mSelectedFiles.remove(selectedLogFile);
                }
            }
        });
    }

    public static class LogViewHolder extends RecyclerView.ViewHolder {
        public final TextView txtA35LogRowName;
        public final CheckBox cbA35LogSelected;

        public LogViewHolder(final View itemView) {
            super(itemView);
            txtA35LogRowName = itemView.findViewById(R.id.txtA35LogRowName);
            cbA35LogSelected = itemView.findViewById(R.id.cbA35LogSelected);
            itemView_setOnClickListener(itemView);
        }

        private void itemView_setOnClickListener(final View itemView) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggling the box fires its checked-change listener, so a row tap and a box
                    // tap update the selection the same way.
                    cbA35LogSelected.setChecked(!cbA35LogSelected.isChecked());
                }
            });
        }

    }
}
