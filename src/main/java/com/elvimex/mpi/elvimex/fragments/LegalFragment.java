/*
 * Shows one of two bundled PDF documents in a PDF viewer and switches between them with a two-tab
 * strip. After the host activity is created, syncUI looks up the tab layout and PDF view in the
 * activity's view tree. It then attaches the tab listener and adds the two tabs, and the
 * open-source disclosure is loaded as the first document. Tab position 1 loads the privacy policy,
 * and position 0 or any other position loads the disclosure. Every view lookup goes through
 * getActivity(), so this fragment's layout must already be part of the activity's hierarchy.
 */
package com.elvimex.mpi.elvimex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.tabs.TabLayout;

public class LegalFragment extends BaseFragment
{
    public static final String TAG = "ap_" + LegalFragment.class.getSimpleName();
    /**
     * Both names are opened with fromAsset, so the files are looked up in the app's assets.
     */
    private static final String OPEN_SOURCE_DISCLOSURE_FILE_NAME = "open-source-disclosure.pdf";
    private static final String PRIVACY_POLICY_FILE_NAME = "privacy-policy.pdf";
    private TabLayout tabsLegal;
    private PDFView pdfLegal;

    /**
     * Maps tab positions to asset files, so the order of tabs in setupAllLegalTabs must match the
     * cases below.
     */
    private void tabsLegal_onTabSelectedListener()
    {
        if (tabsLegal == null)
        {
            A35Log.e(TAG, "tabsLegal = null");
            return;
        }

        tabsLegal.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                switch (tab.getPosition())
                {
                    case 0:
                        showPdfFromAsset(OPEN_SOURCE_DISCLOSURE_FILE_NAME);
                        break;
                    case 1:
                        showPdfFromAsset(PRIVACY_POLICY_FILE_NAME);
                        break;
                    // An unexpected position still shows a document instead of leaving the viewer
                    // unchanged.
                    default:
                        showPdfFromAsset(OPEN_SOURCE_DISCLOSURE_FILE_NAME);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_legal, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // syncUI runs first so pdfLegal is usually already found when the first PDF is loaded.
        syncUI();
        showPdfFromAsset(OPEN_SOURCE_DISCLOSURE_FILE_NAME);
    }

    private void syncUI()
    {
        // With no activity both fields stay null, and the later load then quietly does nothing.
        if (getActivity() == null)
        {
            A35Log.d(TAG, "getActivity() = null");
            return;
        }

        tabsLegal = (TabLayout)getActivity().findViewById(R.id.tabsLegal);
        pdfLegal = (PDFView)getActivity().findViewById(R.id.pdfLegal);

        tabsLegal_onTabSelectedListener();

        setupAllLegalTabs();
    }

    /**
     * Index 0 becomes the disclosure tab and index 1 the privacy tab, which matches the switch in
     * the tab listener.
     */
    private void setupAllLegalTabs()
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            // tab layout
            if (tabsLegal == null)
                tabsLegal = (TabLayout)activity.findViewById(R.id.tabsLegal);

            if (tabsLegal != null)
            {
                tabsLegal.addTab(tabsLegal.newTab().setText(getString(R.string.open_source_disclosure)));
                tabsLegal.addTab(tabsLegal.newTab().setText(getString(R.string.privacy_policy)));
            }
        }
    }

    /**
     * Finds the viewer lazily if syncUI did not, and does nothing when there is no activity or no
     * viewer.
     */
    private void showPdfFromAsset(String fileName)
    {
        if (getActivity() != null)
        {
            if (pdfLegal == null)
                pdfLegal = (PDFView)getActivity().findViewById(R.id.pdfLegal);

            if (pdfLegal != null)
            {
                pdfLegal.fromAsset(fileName).load();
            }
        }
    }

    @Override
    public String getTitle()
    {
        // Resolves the same id that getTitleResourceId returns, so the two always agree.
        return getString(getTitleResourceId());
    }

    @Override
    public int getTitleResourceId()
    {
        return R.string.fragment_title_legal;
    }
}
