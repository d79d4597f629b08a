/*
 * Lists log files loaded by LogFilesLoader, lets the user tick some of them, and on the send menu
 * item hands the ticked files plus A35Log's crumb list to the listener from
 * A35Log.getA35LogsListener. The adapter is created in onCreate before syncUI because syncUI
 * attaches the field directly. The loader then fills the adapter and switches between the list and
 * the empty view. When no file is ticked nothing is sent and a short toast says so instead.
 */
package com.aldario.a35logger.activities;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldario.a35logger.adapters.LogFilesAdapter;
import com.aldario.a35logger.loaders.LogFilesLoader;
import com.aldario.a35logger.logging.A35Log;
import com.aldario.a35loggerproj.R;

import java.io.File;
import java.util.List;

public class LogsActivity extends BaseLogActivity implements LoaderManager.LoaderCallbacks<List<File>> {
    private View mEmptyView;
    private LogFilesAdapter mLogFilesAdapter;
    private RecyclerView mRecyclerView;

    private LogFilesAdapter getLogFilesAdapter() {
        if (mLogFilesAdapter == null) {
            mLogFilesAdapter = new LogFilesAdapter();
        }

        return mLogFilesAdapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);

        setupActionBar();
        // Called for its side effect of filling mLogFilesAdapter, which syncUI passes straight to
        // setAdapter and onLoaderReset uses without a null check.
        getLogFilesAdapter();
        syncUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_log, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_a35log_send) {
            onSelectSendLogs();
        }

        // The result of super is returned for every item, including the send item handled above.
        return super.onOptionsItemSelected(item);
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


    private void syncUI() {
        setTitle(R.string.log_files_label);

        mRecyclerView = findViewById(R.id.recyclerViewA35Log);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mLogFilesAdapter);

        mEmptyView = findViewById(R.id.txtEmptyView);

        // Same loader id and forced load as the console screen, so the file list is read afresh
        // each time syncUI runs.
        getSupportLoaderManager()
                .initLoader(0, new Bundle(), this)
                .forceLoad();
    }

    private void onSelectSendLogs() {
        // This is the adapter's live selection list, kept in step with the row checkboxes.
        List<File> selectedFiles = mLogFilesAdapter.getSelectedFiles();
        if (selectedFiles.size() > 0) {
            A35Log.getA35LogsListener().sendToServer(selectedFiles, A35Log.getLogCrumbList());
        } else {
            showMessage(getString(R.string.no_files_selected_msg));
        }
    }

    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void showEmptyView(boolean show) {
        mEmptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    //region LoaderCallbacks Implementation
    @NonNull
    @Override
    public Loader<List<File>> onCreateLoader(int id, @Nullable Bundle args) {
        return new LogFilesLoader(this);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<File>> loader, List<File> data) {
        // The getter returns the existing adapter, so ticks made earlier survive a reload; it only
        // creates one if the field were still null.
        mLogFilesAdapter = getLogFilesAdapter();
        mLogFilesAdapter.setData(data);

        // A null or empty result shows the empty view in place of the list.
        showEmptyView(data == null || data.size() == 0);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<File>> loader) {
        mLogFilesAdapter.setData(null);
    }
    //endregion

}
