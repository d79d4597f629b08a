/*
 * Shows the lines of one log file in a list, colored by the adapter. The file path and title come
 * from the launching intent, or from the saved state after recreation, and are stored under the
 * same keys in both places. The path must be set before the loader is created, since
 * onCreateLoader hands it to a LogFileLoader. The loaded lines then go to the adapter and decide
 * whether the list or the empty view is shown. A new intent replaces the path and title and
 * restarts the loader.
 */
package com.aldario.a35logger.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldario.a35logger.adapters.LogConsoleAdapter;
import com.aldario.a35logger.loaders.LogFileLoader;
import com.aldario.a35loggerproj.R;

import java.util.List;

public class LogConsoleActivity extends BaseLogActivity implements LoaderManager.LoaderCallbacks<List<String>> {
    public static final String EXTRA_FILEPATH = "extra_filepath";
    public static final String EXTRA_TITLE = "extra_title";
    private LogConsoleAdapter mLogConsoleAdapter;
    private RecyclerView mRecyclerView;
    private View mEmptyView;
    /**
     * Read by onCreateLoader, so it must hold the right path before the loader is created or
     * restarted.
     */
    private String mFilePath;

    /**
     * Lazily creates the adapter so syncUI and the loader callbacks share one instance, whichever
     * runs first.
     */
    private LogConsoleAdapter getLogConsoleAdapter() {
        if (mLogConsoleAdapter == null) {
            mLogConsoleAdapter = new LogConsoleAdapter();
        }

        return mLogConsoleAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_console);

        // The toolbar becomes the action bar first so the title set from the extras shows in it;
        // extras are read before syncUI because initLoader may create the loader, which reads
        // mFilePath.
        setupActionBar();
        retrieveFromExtras(getIntent(), savedInstanceState);
        syncUI();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys as the intent extras, so retrieveFromExtras reads either
        // source the same way.
        outState.putString(EXTRA_FILEPATH, mFilePath);
        outState.putString(EXTRA_TITLE, String.valueOf(getTitle()));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null bundle makes retrieveFromExtras read the new intent. The loader is then
        // restarted so it reads the new path.
        retrieveFromExtras(intent, null);
        getSupportLoaderManager()
                .restartLoader(0, new Bundle(), this)
                .forceLoad();
    }

    private void retrieveFromExtras(Intent intent, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mFilePath = intent.getStringExtra(EXTRA_FILEPATH);
            setTitle(intent.getStringExtra(EXTRA_TITLE));
        } else {
            mFilePath = savedInstanceState.getString(EXTRA_FILEPATH);
            setTitle(savedInstanceState.getString(EXTRA_TITLE));
        }
    }

    private void syncUI() {
        mRecyclerView = findViewById(R.id.recyclerViewA35Log);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(getLogConsoleAdapter());

        mEmptyView = findViewById(R.id.txtEmptyView);

        // Loader id 0 lets an existing loader be reused across recreation; forceLoad still starts
        // a fresh read of the file each time.
        getSupportLoaderManager()
                .initLoader(0, new Bundle(), this)
                .forceLoad();
    }

    private void setupActionBar() {
        Toolbar toolbar = findViewById(R.id.toolBarA35Logger);

        setSupportActionBar(toolbar);
        if (toolbar != null) {
            Resources resources = getResources();
            // The theme-aware getColor exists from API 23; older versions use the single-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Resources.Theme theme = resources.newTheme();
                theme.applyStyle(R.style.A35LoggerTheme_NoActionBar, true);
                toolbar.setTitleTextColor(getResources().getColor(R.color.tycoBrandWhite, theme));
            } else {
                toolbar.setTitleTextColor(getResources().getColor(R.color.tycoBrandWhite));
            }
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void showEmptyView(boolean show) {
        mEmptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    //region LoaderCallbacks Implementation
    @NonNull
    @Override
    public Loader<List<String>> onCreateLoader(int id, @Nullable Bundle args) {
        return new LogFileLoader(this, mFilePath);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<String>> loader, List<String> data) {
        getLogConsoleAdapter().setData(data);
        // A null or empty result shows the empty view in place of the list.
        showEmptyView(data == null || data.size() == 0);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<String>> loader) {
        getLogConsoleAdapter().setData(null);
    }
    //endregion

}
