/*
 * Contract for a hosting activity: exposes its support action bar and shows or hides progress,
 * message and permission justification dialogs, the last reporting button clicks to an
 * IPermissionJustificationListener.
 */
package com.elvimex.mpi.elvimex.interfaces;

import androidx.appcompat.app.ActionBar;

/**
 * Base activity generic interface to handle UI events.
 *
 */
public interface IBaseActivityCallback {
    ActionBar getSupportToolBar();
    void showProgressDialog(String title, String message);
    void hideProgressDialog(String message);
    void showDialogMessage(String title, String message);
    void showPermissionJustificationDialog(String title, String message, String positiveText, String negativeText, final IPermissionJustificationListener dialogButtonClickListener);
}
