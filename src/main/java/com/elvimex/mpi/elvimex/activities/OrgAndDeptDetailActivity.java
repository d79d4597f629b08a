/*
 * Shows a tappable list and returns the user's pick to the calling screen as a result intent. The
 * remembered login selection picks the mode: for "MP2" the list holds company names from the
 * cached session's organization units, or two fixed department names; in any other mode the rows
 * come from the shop list held statically by OrgAndDeptMasterActivity. onCreate must set
 * loginSelection, the mode flag and the list before the adapter is built, because the adapter
 * captures them once. A tap returns the chosen name; a company pick in "MP2" mode also updates and
 * re-caches the session, and other modes return the shop name and its id.
 */
package com.elvimex.mpi.elvimex.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.adapters.SimpleStringAdapter;
import com.elvimex.mpi.elvimex.apis.responses.LoginResponseModel;
import com.elvimex.mpi.elvimex.customui.SimpleDividerItemDecoration;
import com.elvimex.mpi.elvimex.data.cache.ElviMexCache;
import com.elvimex.mpi.elvimex.data.datacontext.SessionDataContext;
import com.elvimex.mpi.elvimex.models.OrganizationUnits;
import com.elvimex.mpi.elvimex.models.mp1.ShopListMP1;
import com.elvimex.mpi.elvimex.utils.APSharedPreference;

import java.util.ArrayList;

public class OrgAndDeptDetailActivity extends AppCompatActivity implements SimpleStringAdapter.ItemSelectedListener
{
    private static final String TAG = "ap_" + OrgAndDeptDetailActivity.class.getSimpleName();

    /**
     * Display strings for "MP2" mode. The same instance is handed to the adapter, so it is cleared
     * and refilled in place rather than replaced, or the adapter would keep showing the old list.
     */
    private ArrayList<String> mItemList;
    /**
     * In modes other than "MP2", onCreate replaces this with the list from
     * OrgAndDeptMasterActivity before the adapter exists, so the adapter and onItemSelected read
     * that shared list.
     */
    private ArrayList<ShopListMP1> shopListMP1;
    private SimpleStringAdapter mSimpleStringAdapter;
    public static String EXTRA_IS_COMPANY_LIST;

    private String loginSelection;
    private RecyclerView rvItems;

    /**
     * Only assigned in "MP2" mode, where a missing extra counts as true; in other modes it keeps
     * its default of false.
     */
    private boolean mIsCompanyList;

    private SearchView mSearchView;
    /**
     * Null means no active search, because onQueryTextChange stores empty text as null.
     */
    private String mSearchTerm;

    private ArrayList<String> getItemList()
    {
        if (mItemList == null)
        {
            mItemList = new ArrayList<>();
        }
        return mItemList;
    }

    private ArrayList<ShopListMP1> getItemListMP1()
    {
        if (shopListMP1 == null)
        {
            shopListMP1 = new ArrayList<>();
        }
        return shopListMP1;
    }

    /**
     * Built on the first call only, capturing loginSelection and both lists at that moment;
     * loginSelection must already be set, which onCreate does before setupAdapter.
     */
    private SimpleStringAdapter getSimpleStringAdapter() {
        if (mSimpleStringAdapter == null) {
            mSimpleStringAdapter = new SimpleStringAdapter(this, loginSelection, getItemList(), getItemListMP1(), this );
        }
        return mSimpleStringAdapter;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		A35Log.v(TAG, "onCreate()");
		setContentView(R.layout.activity_company_or_department_list);

        // The stored value is trimmed and compared case-insensitively with "MP2"; any other value,
        // including "MP1", takes the shop path.
        loginSelection = APSharedPreference.getRememberLoginSelection(this).trim();
        if(loginSelection.trim().equalsIgnoreCase("MP2")) {
            if (getIntent().hasExtra(EXTRA_IS_COMPANY_LIST))
                mIsCompanyList = getIntent().getBooleanExtra(EXTRA_IS_COMPANY_LIST, true);
            else
                mIsCompanyList = true;
        }
        else
            shopListMP1 = OrgAndDeptMasterActivity.shopListMP1;

		// Order matters: syncUI finds rvItems for setupAdapter, setupToolbar needs the mode to
		// pick a title, and loadItemList fills the list before the adapter is attached.
		syncUI();
		setupToolbar();
        loadItemList();
        setupAdapter();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        A35Log.v(TAG, "onCreateOptionsMenu()");
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_activity_company_or_department_list, menu);

        // The search action stays hidden in "MP1" mode, so search only runs in other modes.
        MenuItem mi = menu.findItem(R.id.action_search);
        if(loginSelection.trim().equalsIgnoreCase("MP1"))
            mi.setVisible(false);

        if (mi == null)	return false;
        SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView)mi.getActionView();
        if(searchView == null) return false;
        // Binds the search box to this activity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView_onQueryText(searchView);

        // When a term is already held, for example after the menu is rebuilt, the search view is
        // expanded and the text restored without submitting it.
        if (mSearchTerm != null)
        {
            mi.expandActionView();
            searchView.setQuery(mSearchTerm, false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        A35Log.v(TAG, "onOptionsItemSelected()");
        A35Log.v(TAG, "item Id = " + item.getItemId());
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_search:
                {
                    mSearchView = (SearchView) item.getActionView();
                    if (mSearchView == null) return super.onOptionsItemSelected(item);

                    // Opens the search field instead of showing only its icon, then focuses it for
                    // typing.
                    mSearchView.setIconifiedByDefault(false);
                    mSearchView.setIconified(false);
                    mSearchView.requestFocus();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void searchView_onQueryText(SearchView searchView)
    {
        A35Log.d(TAG, "searchView_onQueryText()");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Submit is consumed without further work; the list only reacts to text changes.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                A35Log.v(TAG, "onQueryTextChange()");
                // Example: typing "ab" stores "ab" and filters; sending "ab" again returns early;
                // clearing the box gives null, which differs from "ab", so the term is cleared and
                // the list is refreshed again.
                String term = TextUtils.isEmpty(newText) ? null : newText;
                if (mSearchTerm == null && term == null)
                {
                    // We don't have a search term, and new text is also null... nothing has changed.
                    return true;
                }

                if (mSearchTerm != null && mSearchTerm.equals(term))
                {
                    // We have an existing search term, and it is the same... nothing has changed.
                    return true;
                }

                mSearchTerm = term;
                filterItemList();

                return true;
            }
        });
    }
    /**
     * Calls setResultAndFinish() or setResultAndFinishMP1() method.
     */
    @Override
    public void onItemSelected(View view, int position) {
        // The position indexes the list the adapter shows: mItemList in "MP2" mode, shopListMP1
        // otherwise.
        if(loginSelection.trim().equalsIgnoreCase("MP2")) {
            // The picked company is the session's unit at that position. It is cached, so the
            // next start finds it.
            if (mIsCompanyList) {
                LoginResponseModel session = ElviMexCache.getActiveUserSession();
                // The position matches getOrganizationUnits() because loadItemList built the names
                // from that list in order, one row per unit. For example, tapping row 2 selects
                // unit 2.
                session.setSelectedOrganizationUnit(session.getOrganizationUnits().get(position));
                SessionDataContext.insertCachedSession(session, this);
            }
            // Department picks skip the session update and only return the name.
            setResultAndFinish(getItemList().get(position));
        }
        else
            setResultAndFinishMP1(getItemListMP1().get(position).getShopName(), getItemListMP1().get(position).getShopId());
    }

    /**
     * Sync the views for the activity.
     */
    private void syncUI()
	{
		A35Log.v(TAG, "syncUI()");
		rvItems = (RecyclerView) findViewById(R.id.rvItems);
	}

    /**
     * Sets up the toolbar for this activity.
     */
    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The title follows the mode: company or department for "MP2", shop otherwise.
            if(loginSelection.trim().equalsIgnoreCase("MP2"))
                if (mIsCompanyList) {
                    getSupportActionBar().setTitle(R.string.title_toolbar_select_company);
                } else {
                    getSupportActionBar().setTitle(R.string.title_toolbar_select_department);
                }
            else
                getSupportActionBar().setTitle(R.string.title_toolbar_select_shop);
        }
    }

    /**
     * Sets up the RV adapter.
     */
    private void setupAdapter()
	{
		A35Log.v(TAG, "setupAdapter()");
		rvItems.setLayoutManager(new LinearLayoutManager(this));
        // Draws a divider between rows.
        rvItems.addItemDecoration(new SimpleDividerItemDecoration(this));
        rvItems.setAdapter(getSimpleStringAdapter());
	}

    /**
     * Loads the item list.
     */
    private void loadItemList()
    {
        A35Log.v(TAG, "loadItemList()");
        // Clearing first keeps a reload from appending duplicates. In modes other than "MP2" the
        // list stays empty, because the rows come from shopListMP1.
        getItemList().clear();

        if(loginSelection.trim().equalsIgnoreCase("MP2"))
            if (mIsCompanyList) {
                // Load the company list: the units of the signed-in session, in their order
                for (OrganizationUnits unit : ElviMexCache.getActiveUserSession().getOrganizationUnits())
                    getItemList().add(unit.getOrganizationUnitName());
            } else {
                // Load the department list
                getItemList().add("Main Shop");
                getItemList().add("Express Lane");
            }
    }

    /**
     * Item list filter process.
     */
    private void filterItemList()
    {
        A35Log.v(TAG, "filterItemList()");
        // Save the current item list.
        ArrayList<String> currentItemListClone = new ArrayList<>();
        for(String item : getItemList())
        {
            currentItemListClone.add(item);
        }

        // Clear the current item list.
        getItemList().clear();

        // Retrieve the past item list from saved one.
        for(String item : currentItemListClone)
        {
            getItemList().add(item);
        }

        // Tells the adapter its backing lists may have changed, so the RecyclerView rebinds every
        // row.
        getSimpleStringAdapter().notifyDataSetChanged();
    }

    /**
     * Sets the result and finishes this activity.
     */
    private void setResultAndFinish(String selectedItem)
    {
        A35Log.v(TAG, "setResultAndFinish()");
        Intent resultIntent = new Intent();
        // The result key follows the list type; OrgAndDeptMasterActivity shows the value it reads
        // under the company key.
        if (mIsCompanyList){
            resultIntent.putExtra(OrgAndDeptMasterActivity.KEY_EXTRA_SELECTED_COMPANY, selectedItem);
        } else {
            resultIntent.putExtra(OrgAndDeptMasterActivity.KEY_EXTRA_SELECTED_DEPARTMENT, selectedItem);
        }
        // RESULT_OK together with the caller's request code is what
        // OrgAndDeptMasterActivity.onActivityResult checks before it reads the extras.
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void setResultAndFinishMP1(String selectedItem, int shopId)
    {
        A35Log.v(TAG, "setResultAndFinish()");
        Intent resultIntent = new Intent();
        // The shop name travels under the company key so the caller's label shows it; the id goes
        // under its own key, and the caller saves it in "MP1" mode.
        resultIntent.putExtra(OrgAndDeptMasterActivity.KEY_EXTRA_SELECTED_COMPANY, selectedItem);
        resultIntent.putExtra(OrgAndDeptMasterActivity.KEY_EXTRA_SELECTED_SHOPID, shopId);
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
