/*
 * Turns log lines into list rows colored by log level. getItemViewType parses each line's level
 * letter into one of six priority constants, RecyclerView passes that value to onCreateViewHolder,
 * and the holder sets its text color once at creation. Because holders are only reused for rows of
 * the same view type, a recycled holder already has the right color and binding only changes the
 * text. Lines with no recognizable level fall back to VERBOSE.
 */
package com.aldario.a35logger.adapters;

import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.IntDef;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.aldario.a35loggerproj.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogConsoleAdapter extends RecyclerView.Adapter<LogConsoleAdapter.LogViewHolder> {
    /**
     * These values serve both as priorities and as RecyclerView view types, so each must stay
     * distinct.
     */
    private static final int FATAL = 1;
    private static final int ERROR = 2;
    private static final int WARNING = 3;
    private static final int INFORMATION = 4;
    private static final int VERBOSE = 5;
    private static final int DEBUG = 6;

    /**
     * Maps the level letter found in a line to its view type; the matched text is uppercased
     * before lookup, so lowercase letters map too.
     */
    private final Map<Character, Integer> mLogCharacterToPriorityMap = new ArrayMap<>();
    private List<String> mData;

    public LogConsoleAdapter() {
        mLogCharacterToPriorityMap.put('F', FATAL);
        mLogCharacterToPriorityMap.put('E', ERROR);
        mLogCharacterToPriorityMap.put('W', WARNING);
        mLogCharacterToPriorityMap.put('I', INFORMATION);
        mLogCharacterToPriorityMap.put('D', DEBUG);
        mLogCharacterToPriorityMap.put('V', VERBOSE);
    }

    public void setData(List<String> data) {
        // A null list becomes an empty one, so binding and view-type lookups never see null after
        // this call.
        mData = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    @Override
    public LogViewHolder onCreateViewHolder(ViewGroup parent, @ViewType int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_console_a35log, parent, false);
        return new LogViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(LogViewHolder holder, int position) {
        holder.setText(mData.get(position));
    }

    @Override
    public int getItemCount() {
        // Zero before setData is first called, so no row asks for mData then.
        return mData != null ? mData.size() : 0;
    }

    @ViewType
    @Override
    public int getItemViewType(int position) {
        String log = mData.get(position);
        return getViewTypeForLog(log);
    }

    @ViewType
    private int getViewTypeForLog(String log) {
        @ViewType
        int type = VERBOSE;
        // Time stamp followed by a word ending in '/'; the character before '/' is the log level
        String regexPattern = "(\\d{2}):(\\d{2}):(\\d{2})(\\s)(\\w)+(/)";
        Pattern pattern = Pattern.compile(regexPattern);
        Matcher matcher = pattern.matcher(log);
        // For "12:30:45 W/Tag: text" the match is "12:30:45 W/", eleven characters, and the
        // character at index 9, just before '/', is 'W', giving WARNING. The greedy word run means
        // the last character before '/' is taken, so "12:30:45 MyTagD/" gives 'D'.
        if (matcher.find()) {
            String line = matcher.toMatchResult().group();
            Character levelChar = line.toUpperCase().charAt(line.length() - 2);
            Integer mappedType = mLogCharacterToPriorityMap.get(levelChar);
            if (mappedType != null) {
                // A letter outside the map, such as 'X', keeps the VERBOSE default.
                type = mappedType;
            }
        }

        return type;
    }

    @IntDef({INFORMATION, FATAL, VERBOSE, ERROR, DEBUG, WARNING})
    @Retention(RetentionPolicy.SOURCE)
    public static @interface ViewType {
    }

    public static class LogViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtA35LogConsoleRowName;

        public LogViewHolder(View itemView, @ViewType int viewType) {
            super(itemView);
            txtA35LogConsoleRowName = itemView.findViewById(R.id.txtA35LogConsoleRowName);
            setTextColor(viewType);
        }

        public void setText(String text) {
            txtA35LogConsoleRowName.setText(text);
        }

        private void setTextColor(@ViewType int viewType) {
            // log_level_none is kept only for a value no case matches; FATAL and ERROR share the
            // error color.
            @ColorRes int colorResId = R.color.log_level_none;
            switch (viewType) {
                case FATAL:
                case ERROR:
                    colorResId = R.color.log_level_error;
                    break;

                case WARNING:
                    colorResId = R.color.log_level_warning;
                    break;

                case INFORMATION:
                    colorResId = R.color.log_level_info;
                    break;

                case VERBOSE:
                    colorResId = R.color.log_level_verbose;
                    break;

                case DEBUG:
                    colorResId = R.color.log_level_debug;
                    break;
            }

            Resources resources = txtA35LogConsoleRowName.getResources();
            // From API 23 getColor takes a theme, passed here as null; older versions use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                txtA35LogConsoleRowName.setTextColor(resources.getColor(colorResId, null));
            } else {
                txtA35LogConsoleRowName.setTextColor(resources.getColor(colorResId));
            }
        }
    }
}
