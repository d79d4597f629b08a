/*
 * Shows one image full screen and lets the user annotate it with freehand doodles, movable
 * stickers and text, then saves a flattened capture of the screen. Touches land on a single
 * overlay that routes them by the current AnnotateMode to the drawing canvas, the entity view or
 * the image view. Every doodle stroke or added entity is pushed onto an undo list, and that list
 * also decides which menu items are shown. Saving captures and crops the screen, writes it to a
 * file on a background task and clears Glide's caches. It then either finishes or, for remote
 * media, records the local copy and deletes the server copy before finishing. Two parallel paths,
 * chosen by whether loginSelection is "MP2", read the media from selectedMediaModel or from
 * selectedMediaDetailsMP1.
 */
package com.elvimex.mpi.elvimex.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pelbera.FabricView.FabricView;
import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.apis.asynctasks.APIAsyncTask;
import com.elvimex.mpi.elvimex.apis.requests.DeleteMediaRequestModel;
import com.elvimex.mpi.elvimex.apis.responses.DeleteMediaResponseModel;
import com.elvimex.mpi.elvimex.asynctasks.ClearGlideCacheAsyncTask;
import com.elvimex.mpi.elvimex.asynctasks.SaveLocalImageAsyncTask;
import com.elvimex.mpi.elvimex.customui.CircleView;
import com.elvimex.mpi.elvimex.customui.GestureImageView;
import com.elvimex.mpi.elvimex.customui.VerticalSlideColorPicker;
import com.elvimex.mpi.elvimex.data.datacontext.MediaDataContext;
import com.elvimex.mpi.elvimex.events.APBusProvider;
import com.elvimex.mpi.elvimex.events.ShowSnackBarMessageEvent;
import com.elvimex.mpi.elvimex.interfaces.IAsyncTaskListener;
import com.elvimex.mpi.elvimex.models.MediaModel;
import com.elvimex.mpi.elvimex.models.mp1.MediaDetailMP1;
import com.elvimex.mpi.elvimex.motionviews.ui.StickerSelectActivity;
import com.elvimex.mpi.elvimex.motionviews.ui.TextEditorDialogFragment;
import com.elvimex.mpi.elvimex.motionviews.ui.adapter.FontsAdapter;
import com.elvimex.mpi.elvimex.motionviews.utils.FontProvider;
import com.elvimex.mpi.elvimex.motionviews.viewmodel.Font;
import com.elvimex.mpi.elvimex.motionviews.viewmodel.Layer;
import com.elvimex.mpi.elvimex.motionviews.viewmodel.TextLayer;
import com.elvimex.mpi.elvimex.motionviews.widget.MotionView;
import com.elvimex.mpi.elvimex.motionviews.widget.entity.ImageEntity;
import com.elvimex.mpi.elvimex.motionviews.widget.entity.MotionEntity;
import com.elvimex.mpi.elvimex.motionviews.widget.entity.TextEntity;
import com.elvimex.mpi.elvimex.utils.FileNameUtil;
import com.elvimex.mpi.elvimex.utils.Globals;
import com.elvimex.mpi.elvimex.utils.MediaHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives entity selection callbacks from the MotionView, which is registered in syncUI, and text
 * changes through TextEditorDialogFragment.OnTextLayerCallback. onCreate wires the views,
 * listeners and toolbar. The options menu must be inflated before any method that touches the menu
 * item fields runs.
 */
public class ViewFullScreenImageActivity extends BaseViewFullScreenMediaActivity implements MotionView.MotionViewCallback, TextEditorDialogFragment.OnTextLayerCallback
{
    /**
     * Initial stroke width for the doodle canvas, and also the smallest width the size slider can
     * produce.
     */
    private final int mDefaultPenSize = 8;

    /**
     * True while the drawing tools are faded out during a stroke or hidden for a save. The overlay
     * touch handler reads it to decide whether to fade them out on ACTION_DOWN and back in on
     * ACTION_UP.
     */
    private boolean mDrawToolsAreHidden = false;

    /**
     * Stroke width last chosen on the size slider; never below mDefaultPenSize.
     */
    private int mCurrentPenSize = mDefaultPenSize;

    /**
     * Passed to FabricView.setBackgroundColor when the canvas is set up; stroke colour comes only
     * from the colour slider.
     */
    private final int mDefaultPenColor = Color.parseColor("#00000000");

    private GestureImageView imgSelectedMedia;

    private RelativeLayout rlOverlay;
    private RelativeLayout rlSizeOverlay;
    private RelativeLayout rlColorOverlay;

    private VerticalSlideColorPicker vsColorPicker;
    private VerticalSlideColorPicker vsSizePicker;
    private CircleView cvColorIndicator;
    private CircleView cvSmallSize;
    private CircleView cvLargeSize;

    private ImageButton btnAddSticker;
    private ImageButton btnAddDoodle;
    private ImageButton btnAddText;

    private Button btnSelectFont;
    private Button btnEditSelectedText;

    /**
     * These are assigned only in onCreateOptionsMenu. updateActionMenuItems and
     * enableAnnotationMode dereference them, so neither may run before the menu is inflated.
     * addUndoAction and removeLastUndoAction reach updateActionMenuItems too.
     */
    private MenuItem mMenuAnnotate;
    private MenuItem mMenuSave;
    private MenuItem mMenuUndo;
    private MenuItem mMenuClearAll;

    /**
     * Freehand drawing canvas. Its strokes live in a private list named mDrawableList, which undo
     * and clear reach by field name.
     */
    private FabricView mFabricView;

    private FontProvider fontProvider;
    /**
     * Holds sticker and text entities. Undo removes the last entry of its entity list as the
     * counterpart of the newest ADD_ENTITY entry.
     */
    protected MotionView motionView;

    /**
     * Kind of change recorded for undo: a sticker or text entity added to the MotionView, or one
     * lifted-finger stroke on the FabricView.
     */
    private enum AnnotationActions { ADD_ENTITY, ADD_DOODLE }
    /**
     * Undo stack with the newest entry last, created lazily by getUndoActionsList. Its size
     * decides whether Save, Undo and Clear All are shown, and emptying it returns the screen to
     * plain viewing.
     */
    private ArrayList<AnnotationActions> mUndoActionsList;

    /**
     * Returns the same list on every call and creates it on first use, so callers never see null.
     */
    private ArrayList<AnnotationActions> getUndoActionsList()
    {
        if (mUndoActionsList == null) { mUndoActionsList = new ArrayList<>(); }
        return mUndoActionsList;
    }
    
    /**
     * Pushes an action and refreshes the menu, so Save, Undo and Clear All appear as soon as the
     * first change exists.
     */
    private void addUndoAction(AnnotationActions action)
    {
        getUndoActionsList().add(action);
        updateActionMenuItems();
    }
    
    /**
     * Pops the newest action if there is one; on an empty list it only refreshes the menu. If the
     * pop empties the list, updateActionMenuItems leaves annotation mode.
     */
    private void removeLastUndoAction()
    {
        if(getUndoActionsList().size() > 0)
        {
            getUndoActionsList().remove(getUndoActionsList().size() - 1);
        }

        updateActionMenuItems();
    }

    /**
     * Save, Undo and Clear All are shown only while the list is non-empty, and Annotate only in
     * NONE mode. When the list is empty and a tool mode is active, the text tools, draw tools and
     * annotation buttons are hidden and the mode is reset to NONE. enableAnnotationMode(false)
     * shows Annotate again, and the title is set afterwards, so it reads the view-image string.
     */
    private void updateActionMenuItems()
    {
        mMenuSave.setVisible(getUndoActionsList().size() > 0);
        mMenuAnnotate.setVisible(mCurrentAnnotateMode == AnnotateMode.NONE);
        mMenuUndo.setVisible(getUndoActionsList().size() > 0);
        mMenuClearAll.setVisible(getUndoActionsList().size() > 0);

        // Emptying the list, whether by undo or by clearing, ends annotation entirely rather than
        // going back to AWAITING_SELECTION.
        if(getUndoActionsList().size() == 0)
        {
            if(mCurrentAnnotateMode != AnnotateMode.NONE)
            {
                enableTextMode(false);
                enableDrawMode(false);
                enableAnnotationMode(false);
                mCurrentAnnotateMode = AnnotateMode.NONE;

            }

            if(getSupportActionBar() != null)
            {
                getSupportActionBar().setTitle(mCurrentAnnotateMode == AnnotateMode.NONE
                        ? getString(R.string.title_view_image)
                        : getResources().getString(R.string.title_annotate));
            }
        }
    }

    /**
     * NONE is plain viewing. AWAITING_SELECTION shows the annotation buttons with no tool active.
     * DRAW sends touches to the canvas, TEXT and STICKER send them to the MotionView, and MOVE
     * sends them to the image view.
     */
    private enum AnnotateMode
    {
        NONE,
        AWAITING_SELECTION,
        DRAW,
        TEXT,
        STICKER,
        MOVE
    }

    /**
     * Starts at NONE. It is changed by the menu, the tool buttons, the entity callbacks and
     * sticker results, and read by the overlay touch handler and the colour slider.
     */
    private AnnotateMode mCurrentAnnotateMode = AnnotateMode.NONE;

    /**
     * Looks the image view up again if the field is null. Returns null when the view is absent or
     * the capture throws, and posts a snackbar in the latter case. Both save paths stop on null
     * before showing their progress dialog. The capture is requested for the activity, and the
     * callers crop the result by the toolbar, status bar and navigation bar heights.
     */
    private Bitmap getScreenshotOfImage()
    {
        A35Log.v(TAG, "getScreenshotOfImage");

        if(imgSelectedMedia == null)
        {
            imgSelectedMedia = (GestureImageView) findViewById(R.id.imgSelectedMedia);
        }

        if(imgSelectedMedia != null)
        {
            try
            {
                return MediaHelper.takeScreenshotOfView(ViewFullScreenImageActivity.this, Bitmap.CompressFormat.JPEG);
            }
            catch (Exception e)
            {
                APBusProvider.post(new ShowSnackBarMessageEvent("Failed to capture new Image for Saving", Snackbar.LENGTH_LONG));
            }
        }

        return null;
    }

    /**
     * Status bar height, cached in onCreate and added to the toolbar height to find where the
     * image content starts inside a screenshot.
     */
    private int mStatusBarHeight = 0;

    /**
     * Looks up the platform dimension named status_bar_height by identifier. Returns 0 if there is
     * no such resource, in which case the crop offset is just the toolbar height.
     */
    public int getStatusBarHeight()
    {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * Navigation bar height is the real display height minus the usable height; for example, 1920
     * real and 1794 usable gives 126. The result is 0 whenever the real height is not larger.
     */
    private int getSoftButtonsBarHeight()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        int navigationBarHeight;
        if (realHeight > usableHeight)
        {
            navigationBarHeight = realHeight - usableHeight;
        }
        else
        {
            navigationBarHeight = 0;
        }
        return navigationBarHeight;
    }

    /**
     * The layout must be set before syncUI looks up views. fontProvider must exist before any text
     * entity is created, and syncUI reaches the text buttons' listeners that create them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_full_screen_image);

        fontProvider = new FontProvider(getResources());

        syncUI();
        setupToolbar();

        mStatusBarHeight = getStatusBarHeight();
    }

    /**
     * Cancels a save that is still running, so its completion chain of cache clearing, remote
     * delete and finish does not run. AsyncTask calls onCancelled rather than onPostExecute for a
     * cancelled task.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        cancelSaveLocalImageThreadIfActive();
    }


    /**
     * Current save task, replaced on each save and cleared by cancelSaveLocalImageThreadIfActive.
     */
    private SaveLocalImageAsyncTask mSaveLocalImageAsyncTask;

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_view_full_screen_image, menu);
        // References are kept so visibility can change later. The menu is refreshed from the undo
        // list in every mode except STICKER, where this call leaves the items as inflated.
        mMenuAnnotate = menu.findItem(R.id.action_annotate);
        mMenuSave = menu.findItem(R.id.action_save);
        mMenuUndo = menu.findItem(R.id.action_undo);
        mMenuClearAll = menu.findItem(R.id.action_clear_all);

        if (mCurrentAnnotateMode != AnnotateMode.STICKER)
        {
            updateActionMenuItems();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Annotate is refused with a snackbar when loginSelection is MP1 and the media's
        // getRoRecId() is non-zero; otherwise it enters AWAITING_SELECTION. Save uses
        // saveCurrentImage for MP2 and saveCurrentImageMP1 for every other login value.
        switch (item.getItemId())
        {
            case R.id.action_annotate:
                A35Log.v(TAG, "onOptionItemSelected: action_annotate");
                if(loginSelection.trim().equalsIgnoreCase("MP1") && selectedMediaDetailsMP1.getRoRecId() != 0)
                {
                    showSnackBarMessage(getResources().getString(R.string.snackbar_message_media_already_with_recommendation), Snackbar.LENGTH_LONG);
                }
                else
                {
                    mCurrentAnnotateMode = AnnotateMode.AWAITING_SELECTION;
                    enableAnnotationMode(true);
                }
                break;
            case R.id.action_clear_all:
                clearAllAnnotationActions();
                break;
            case R.id.action_save:
            	if (loginSelection.trim().equalsIgnoreCase("MP2"))
                    saveCurrentImage();
            	else
            		saveCurrentImageMP1();
                break;
            case R.id.action_undo:
                undoLastAction();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles only an OK sticker result that carries a non-zero "extra_sticker_id". A missing
     * extra reads as 0 and falls through to the base class like any other result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK && requestCode == Globals.REQUEST_CODES.SELECT_STICKER && data != null)
        {
            int selectedStickerResource = data.getIntExtra("extra_sticker_id", 0);
            if (selectedStickerResource != 0)
            {
                mCurrentAnnotateMode = AnnotateMode.STICKER;
                addSticker(selectedStickerResource);
                return;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Base-class hook returning the media model that the MP2 path loads and saves.
     */
    @Override
    public MediaModel getSelectedMedia()
    {
        return selectedMediaModel;
    }
    
    /**
     * Base-class hook returning the media details that the MP1 path loads and saves.
     */
    @Override
    MediaDetailMP1 getSelectedMediaMP1() {
    	return selectedMediaDetailsMP1;
    }
    
    /**
     * Each *_onClick method here only registers a listener, and syncUI calls each once after the
     * views are found. This listener deselects any entity, leaves text or draw mode so their tools
     * hide, and opens the sticker picker. The mode becomes STICKER only when a sticker comes back
     * in onActivityResult.
     */
    private void btnAddSticker_onClick()
    {
        if(btnAddSticker == null)
        {
            A35Log.e(TAG, "btnAddSticker = null");
            return;
        }

        btnAddSticker.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(getCurrentSelectedEntity() != null)
                {
                    getCurrentSelectedEntity().setIsSelected(false);
                    motionView.invalidate();
                }

                A35Log.v(TAG, "btmAddSticker onClick, currentMode: " + mCurrentAnnotateMode.name());
                if (mCurrentAnnotateMode == AnnotateMode.TEXT) { enableTextMode(false); }
                else if (mCurrentAnnotateMode == AnnotateMode.DRAW) { enableDrawMode(false); }
                Intent intent = new Intent(ViewFullScreenImageActivity.this, StickerSelectActivity.class);
                startActivityForResult(intent, Globals.REQUEST_CODES.SELECT_STICKER);
            }
        });
    }

    /**
     * Toggles draw mode. From TEXT it hides the font and edit buttons and restores the text icon,
     * leaving the colour picker shown; enableDrawMode(true) keeps that picker visible anyway. From
     * DRAW it returns to AWAITING_SELECTION. From any other mode it enters DRAW, which also resets
     * the canvas width through setPenInitialColorAndSize.
     */
    private void btnAddDoodle_onClick()
    {
        if(btnAddDoodle == null)
        {
            A35Log.e(TAG, "btnAddDoodle = null");
            return;
        }

        btnAddDoodle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(getCurrentSelectedEntity() != null)
                {
                    getCurrentSelectedEntity().setIsSelected(false);
                    motionView.invalidate();
                }

                A35Log.v(TAG, "btnAddDoodle onClick, currentMode: " + mCurrentAnnotateMode.name());
                if(mCurrentAnnotateMode == AnnotateMode.TEXT)
                {
                    btnSelectFont.setVisibility(View.GONE);
                    btnEditSelectedText.setVisibility(View.GONE);
                    btnAddText.setBackground(getResources().getDrawable(R.drawable.ic_add_text));
                    mCurrentAnnotateMode = AnnotateMode.DRAW;
                    enableDrawMode(true);
                }
                else if(mCurrentAnnotateMode == AnnotateMode.DRAW)
                {
                    mCurrentAnnotateMode = AnnotateMode.AWAITING_SELECTION;
                    enableDrawMode(false);
                }
                else
                {
                    mCurrentAnnotateMode = AnnotateMode.DRAW;
                    enableDrawMode(true);
                }
            }
        });
    }

    /**
     * Leaves draw mode if it is active, switches to TEXT and creates a new text entity at once.
     * Each tap therefore adds one entity and one undo entry.
     */
    private void btnAddText_onClick()
    {
        if(btnAddText == null)
        {
            A35Log.e(TAG, "btnAddText = null");
            return;
        }

        btnAddText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(getCurrentSelectedEntity() != null)
                {
                    getCurrentSelectedEntity().setIsSelected(false);
                    motionView.invalidate();
                }

                A35Log.v(TAG, "btnAddText onClick, currentMode: " + mCurrentAnnotateMode.name());
                if (mCurrentAnnotateMode == AnnotateMode.DRAW) { enableDrawMode(false); }
                mCurrentAnnotateMode = AnnotateMode.TEXT;
                enableTextMode(true);

                addTextSticker();
            }
        });
    }

    /**
     * Opens the font list dialog. The choice applies only if a text entity is still selected when
     * a font is picked.
     */
    private void btnSelectFont_onClick()
    {
        if(btnSelectFont == null)
        {
            A35Log.e(TAG, "btnSelectFont = null");
            return;
        }

        btnSelectFont.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                A35Log.v(TAG, "btnSelectFont onClick, currentMode: " + mCurrentAnnotateMode.name());
                changeTextEntityFont();
            }
        });
    }

    /**
     * Reopens the text editor for the selected entity; nothing happens when the selection is not a
     * text entity.
     */
    private void btnEditSelectedText_onClick()
    {
        if(btnSelectFont == null)
        {
            A35Log.e(TAG, "btnSelectFont = null");
            return;
        }

        btnEditSelectedText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                A35Log.v(TAG, "btnSelectFont onClick, currentMode: " + mCurrentAnnotateMode.name());
                startTextEntityEditing();
            }
        });
    }

    /**
     * Installs the single touch handler for the full-screen overlay. It always returns true, so
     * touches reach the canvas, MotionView or image view only as forwarded here. In NONE mode they
     * go nowhere.
     */
    private void rlOverlay_onTouchEvent()
    {
        if(rlOverlay == null)
        {
            A35Log.e(TAG, "rlOverlay = null");
            return;
        }

        // For this overlay I am capturing the events and passing them to
        // the subscribed event handlers.
        rlOverlay.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (mCurrentAnnotateMode)
                {
                    case DRAW:
                        // Fades the tools out at the start of a stroke; they fade back in on the
                        // matching ACTION_UP below.
                        if (!mDrawToolsAreHidden && (event.getAction() == MotionEvent.ACTION_DOWN))
                        {
                            hideDrawingToolsForExpandedDrawing(true, false);
                        }

                        mFabricView.onTouchEvent(event);
                        break;
                    case AWAITING_SELECTION:
                    case TEXT:
                    case STICKER:
                        motionView.passTouchIn(v, event);
                        break;
                        
                    case MOVE:
                    	imgSelectedMedia.onTouch(v, event);
                    	break;
                }

                // Each ACTION_UP in DRAW mode records one ADD_DOODLE entry, so undo removes one
                // FabricView drawable per lifted finger.
                if(event.getAction() == MotionEvent.ACTION_UP && mCurrentAnnotateMode == AnnotateMode.DRAW)
                {
                    addUndoAction(AnnotationActions.ADD_DOODLE);
                    if(mDrawToolsAreHidden) { hideDrawingToolsForExpandedDrawing(false, false); }
                }

                return true;
            }
        });
    }

    /**
     * A slider value of 0 is ignored. In DRAW it sets the stroke colour. In AWAITING_SELECTION or
     * TEXT it recolours the selected text entity, which does nothing when no text is selected. The
     * indicator circle follows the value in every mode.
     */
    private void vsColorPicker_onColorChange()
    {
        if(vsColorPicker == null)
        {
            A35Log.e(TAG, "vsColorPicker = null");
            return;
        }

        vsColorPicker.setOnColorChangeListener(new VerticalSlideColorPicker.OnColorChangeListener()
        {
            @Override
            public void onColorChange(int selectedColorValue)
            {
                if(selectedColorValue != 0)
                {
                    switch (mCurrentAnnotateMode)
                    {
                        case DRAW:
                            mFabricView.setColor(selectedColorValue);
                            break;
                        case AWAITING_SELECTION:
                        case TEXT: updateTextColor(selectedColorValue); break;
                    }
    
                    cvColorIndicator.setFillColor(selectedColorValue);
                }

            }
        });

        // Forwards every touch on the colour overlay to the slider, so a drag anywhere on that
        // overlay moves the selector.
        rlColorOverlay.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                vsColorPicker.onTouchEvent(event);
                return true;
            }
        });

    }

    /**
     * Uses the slider's colour callback only as a signal that the selector moved. The width is the
     * selector's Y position divided by 5, with mDefaultPenSize as the floor. For example, a
     * position of 30 gives 6, which is raised to 8, and a position of 100 gives 20. The width goes
     * to the canvas at once, whatever the mode.
     */
    private void vsSizePicker_onColorChange()
    {
        if(vsSizePicker == null)
        {
            A35Log.e(TAG, "vsSizePicker = null");
            return;
        }

        vsSizePicker.setOnColorChangeListener(new VerticalSlideColorPicker.OnColorChangeListener()
        {
            @Override
            public void onColorChange(int selectedColorValue)
            {
                mCurrentPenSize = vsSizePicker.getYSelectorPosition() / 5;

                if(mCurrentPenSize < mDefaultPenSize) { mCurrentPenSize = mDefaultPenSize; }

                mFabricView.setSize(mCurrentPenSize);
            }
        });

        rlSizeOverlay.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                vsSizePicker.onTouchEvent(event);
                return true;
            }
        });

    }

    /**
     * Selecting a text entity switches to TEXT and shows the text tools. Selecting an image entity
     * changes nothing, so the mode stays as it was.
     */
    @Override
    public void onEntitySelected(MotionEntity entity)
    {
        if (entity instanceof TextEntity)
        {
            enableTextMode(true);
            mCurrentAnnotateMode = AnnotateMode.TEXT;
        }
        else if (entity instanceof ImageEntity)
        {
        }

    }

    /**
     * On deselection, TEXT and STICKER fall back to AWAITING_SELECTION, and TEXT also hides its
     * tools. DRAW and the other modes are left alone.
     */
    @Override
    public void onEntityUnselected(MotionEntity entity)
    {
        if(mCurrentAnnotateMode == AnnotateMode.TEXT)
        {
            mCurrentAnnotateMode = AnnotateMode.AWAITING_SELECTION;
            enableTextMode(false);
        }
        else if(mCurrentAnnotateMode == AnnotateMode.STICKER)
        {
            mCurrentAnnotateMode = AnnotateMode.AWAITING_SELECTION;
        }
    }

    /**
     * Acts on the current selection rather than on the entity passed in. startTextEntityEditing
     * does nothing unless that selection is a text entity.
     */
    @Override
    public void onEntityDoubleTap(MotionEntity entity)
    {
        startTextEntityEditing();
    }

    @Override
    public void textGainedFocus(EditText mTextEditor)
    {
        //dummy method
    }

    @Override
    public void textLostFocus(EditText mTextEditor)
    {
        //dummy method
    }

    /**
     * Called as the editor text changes. The entity is re-rendered and redrawn only when the text
     * differs, and nothing happens if the selection is no longer a text entity.
     */
    @Override
    public void textChanged(@NonNull String text)
    {
        TextEntity textEntity = currentTextEntity();
        if (textEntity != null)
        {
            TextLayer textLayer = textEntity.getLayer();
            if (!text.equals(textLayer.getText()))
            {
                textLayer.setText(text);
                textEntity.updateEntity();
                motionView.invalidate();
            }
        }
    }

    /**
     * loginSelection, isRemoteMedia and the media fields are read here, so they must be set before
     * this runs. Remote URLs bypass both Glide caches. Local files skip the memory cache but use
     * DiskCacheStrategy.SOURCE. Listeners are registered last, after every view field is assigned.
     */
    private void syncUI()
    {
        A35Log.v(TAG, "syncUI()");
        mFabricView = (FabricView) findViewById(R.id.fabricView);
        imgSelectedMedia = (GestureImageView) findViewById(R.id.imgSelectedMedia);
        vsColorPicker = (VerticalSlideColorPicker) findViewById(R.id.vsColorPicker);
        vsSizePicker = (VerticalSlideColorPicker) findViewById(R.id.vsSizePicker);
        cvColorIndicator = (CircleView) findViewById(R.id.cvColorIndicator);
        cvSmallSize = (CircleView) findViewById(R.id.cvSmallSize);
        cvLargeSize = (CircleView) findViewById(R.id.cvLargeSize);
        btnAddSticker = (ImageButton) findViewById(R.id.btnAddSticker);
        btnAddDoodle = (ImageButton) findViewById(R.id.btnAddDoodle);
        btnAddText = (ImageButton) findViewById(R.id.btnAddText);
        btnSelectFont = (Button) findViewById(R.id.btnSelectFont);
        btnEditSelectedText = (Button) findViewById(R.id.btnEditSelectedText);
        motionView = (MotionView) findViewById(R.id.motionView);
        rlOverlay = (RelativeLayout) findViewById(R.id.rlOverlay);
        rlSizeOverlay = (RelativeLayout) findViewById(R.id.rlSizeOverlay);
        rlColorOverlay = (RelativeLayout) findViewById(R.id.rlColorOverlay);

        motionView.setMotionViewCallback(this);

        setPenInitialColorAndSize();

        if(loginSelection.trim().equalsIgnoreCase("MP2"))
        {
        	if(isRemoteMedia)
            {
        		Glide.with(ViewFullScreenImageActivity.this).load(selectedMediaModel.getMediaUrl()).centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imgSelectedMedia);
            }
            else
            {
        		Glide.with(ViewFullScreenImageActivity.this).load(new File(selectedMediaModel.getMediaUrl())).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).skipMemoryCache(true).dontAnimate().into(imgSelectedMedia);
            }
        }
        else
        {
        	if(isRemoteMedia)
            {
        		Glide.with(ViewFullScreenImageActivity.this).load(selectedMediaDetailsMP1.getMediaSASUrl()).centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imgSelectedMedia);
            }
            else
            {
        		Glide.with(ViewFullScreenImageActivity.this).load(new File(selectedMediaDetailsMP1.getAbsoluteLocalPath())).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).skipMemoryCache(true).dontAnimate().into(imgSelectedMedia);
            }
        }

        rlOverlay_onTouchEvent();
        vsColorPicker_onColorChange();
        vsSizePicker_onColorChange();
        btnAddSticker_onClick();
        btnAddDoodle_onClick();
        btnAddText_onClick();
        btnSelectFont_onClick();
        btnEditSelectedText_onClick();
    }


    /**
     * Undoes only the newest entry. It is reached from the Undo item, which is shown only while
     * the list is non-empty, so the last index is valid there. If an ADD_DOODLE undo fails, the
     * entry stays and an indefinite snackbar offers Clear All. Clear All wipes the canvas, all
     * entities and the whole undo list.
     */
    private void undoLastAction()
    {
        motionView.unselectEntity();
        int actionPosition = getUndoActionsList().size() - 1;

        AnnotationActions lastAction = getUndoActionsList().get(actionPosition);

        switch (lastAction)
        {
            case ADD_DOODLE:
                try
                {
                    // FabricView does not expose its drawables, so the list is reached by reflection
                    Field drawableListField = mFabricView.getClass().getDeclaredField("mDrawableList");
                    // remove(size - 1) throws on an empty list, and the catch below turns that
                    // into the Clear All snackbar. The undo entry is popped only after the
                    // drawable is removed.
                    drawableListField.setAccessible(true);
                    ArrayList drawableObjectArrayList = (ArrayList) drawableListField.get(mFabricView);
                    drawableObjectArrayList.remove(drawableObjectArrayList.size() - 1);
                    mFabricView.invalidate();
                    removeLastUndoAction();
                }
                catch (Exception e)
                {
                    Snackbar.make(findViewById(android.R.id.content), "Failed to Delete Last Doodle", Snackbar.LENGTH_INDEFINITE)
                            .setAction("Clear All", new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    mFabricView.cleanPage();
                                    motionView.getEntities().clear();
                                    motionView.refreshDrawableState();
                                    getUndoActionsList().clear();
                                    updateActionMenuItems();
                                }
                            })
                            .show();
                }
                break;
            // Pops the undo entry before removing the MotionView's last entity. If the pop empties
            // the list, annotation mode ends in the same call.
            case ADD_ENTITY:
                removeLastUndoAction();
                motionView.getEntities().remove(motionView.getEntities().size() - 1);
                motionView.invalidate();
                break;
        }
    }

    /**
     * Deselects, wipes the doodles, wipes the entities and empties the list, then refreshes the
     * menu. That refresh resets the mode to NONE if one was active. Last, the annotation buttons
     * are hidden and the Annotate item is shown.
     */
    private void clearAllAnnotationActions()
    {
        motionView.unselectEntity();
        clearDoodles();
        clearAllStickersAndText();
        getUndoActionsList().clear();
        updateActionMenuItems();
        enableAnnotationMode(false);
    }

    /**
     * Empties the canvas's private drawable list, then strips every ADD_DOODLE entry from the undo
     * list. The entries are collected first and removed afterwards, because removing from the list
     * while iterating it would throw ConcurrentModificationException. remove(Object) drops the
     * first equal entry, so removing k copies drops all k. For example, [ENTITY, DOODLE, ENTITY,
     * DOODLE] becomes [ENTITY, ENTITY].
     */
    private void clearDoodles()
    {
        try
        {
            Field fabricViewDrawableList = mFabricView.getClass().getDeclaredField("mDrawableList");
            fabricViewDrawableList.setAccessible(true);
            ArrayList drawableObjectArrayList = (ArrayList) fabricViewDrawableList.get(mFabricView);
            drawableObjectArrayList.clear();
            mFabricView.invalidate();

            ArrayList<AnnotationActions> doodleActions = new ArrayList<AnnotationActions>();
            for(AnnotationActions action : getUndoActionsList())
            {
                if(action == AnnotationActions.ADD_DOODLE)
                {
                    doodleActions.add(action);
                }
            }

            for(AnnotationActions action : doodleActions)
            {
                getUndoActionsList().remove(action);
            }

            updateActionMenuItems();
        }
        catch (Exception e)
        {
            Snackbar.make(findViewById(android.R.id.content), "Failed to Delete Last Doodle", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Clear All", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            mFabricView.cleanPage();
                            motionView.getEntities().clear();
                            motionView.refreshDrawableState();
                            getUndoActionsList().clear();
                            updateActionMenuItems();
                        }
                    })
                    .show();
        }
    }

    /**
     * Clears every MotionView entity, then strips the ADD_ENTITY entries in the same two-pass way;
     * [ENTITY, DOODLE, ENTITY] becomes [DOODLE]. If the list ends up empty, the menu refresh
     * leaves annotation mode.
     */
    private void clearAllStickersAndText()
    {
        motionView.getEntities().clear();
        motionView.invalidate();

        ArrayList<AnnotationActions> entityActions = new ArrayList<AnnotationActions>();
        for (AnnotationActions action : getUndoActionsList())
        {
            if (action == AnnotationActions.ADD_ENTITY)
            {
                entityActions.add(action);
            }
        }

        for (AnnotationActions action : entityActions)
        {
            getUndoActionsList().remove(action);
        }

        updateActionMenuItems();
    }

    /**
     * Shows or hides the three annotation buttons, with the Annotate item set to the opposite. The
     * title reads mCurrentAnnotateMode at call time, so callers set the mode first, as
     * onOptionsItemSelected does with AWAITING_SELECTION.
     */
    private void enableAnnotationMode(boolean enable)
    {
        mMenuAnnotate.setVisible(!enable);
        btnAddSticker.setVisibility(enable ? View.VISIBLE : View.GONE);
        btnAddDoodle.setVisibility(enable ? View.VISIBLE : View.GONE);
        btnAddText.setVisibility(enable ? View.VISIBLE : View.GONE);

        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle(mCurrentAnnotateMode == AnnotateMode.NONE
                    ? "View Image"
                    : getResources().getString(R.string.title_annotate));
        }
    }

    /**
     * Installs the layout's toolbar as the action bar with an up arrow. The title follows the same
     * mode rule as enableAnnotationMode.
     */
    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(mCurrentAnnotateMode == AnnotateMode.NONE
                    ? "View Image"
                    : getResources().getString(R.string.title_annotate));
        }
    }

    /**
     * If the task is not already cancelled, it is cancelled and its progress dialog is hidden.
     * cancel(true) may interrupt the background thread while it runs. The reference is dropped in
     * every non-null case.
     */
    private void cancelSaveLocalImageThreadIfActive()
    {
        A35Log.v(TAG, "cancelThreadsIfActive()");
        if(mSaveLocalImageAsyncTask != null)
        {
            if(!mSaveLocalImageAsyncTask.isCancelled())
            {
                A35Log.v(TAG, "Canceling mSaveLocalImageAsyncTask");
                mSaveLocalImageAsyncTask.cancel(true);
                hideProgressDialog(TAG);
            }
            else
            {
                A35Log.v(TAG, "mSaveLocalImageAsyncTask was not running");
            }

            A35Log.v(TAG, "Setting mSaveLocalImageAsyncTask to null");
            mSaveLocalImageAsyncTask = null;
        }
        else
        {
            A35Log.v(TAG, "mSaveLocalImageAsyncTask was null already");
        }

    }

    /**
     * Save for the MP2 path. It deselects the entity and hides every tool and the overlay at once,
     * with no fade, before capturing. Remote media is written to a new file under the app's
     * external IMAGE directory; local media is overwritten at its existing path.
     */
    private void saveCurrentImage()
    {
        if(getCurrentSelectedEntity() != null)
        {
            getCurrentSelectedEntity().setIsSelected(false);
            motionView.invalidate();
        }

        // Need to turn off the draw mode elements
        hideDrawingToolsForExpandedDrawing(true, true);

        Bitmap screenshotOfImage = getScreenshotOfImage();

        if(screenshotOfImage == null) { return; }

        // Worked crop: with a 1920-pixel capture, a 168-pixel toolbar, a 72-pixel status bar and a
        // 126-pixel navigation bar, the offset is 240. The kept height is 1920 - 240 - 126 = 1554
        // at full width. cropImage recycles the full capture.
        int contentYOffset = getSupportToolBar().getHeight() + mStatusBarHeight;

        Bitmap croppedScreenshot = cropImage(screenshotOfImage,0, contentYOffset, screenshotOfImage.getWidth(), screenshotOfImage.getHeight() - contentYOffset - getSoftButtonsBarHeight(), true);

        showProgressDialog(TAG, "Saving Image Changes");

        final String finalSavePath
                = isRemoteMedia
                ? new File(getExternalFilesDir("IMAGE"), FileNameUtil.generateImageFileName()).getAbsolutePath()
                : selectedMediaModel.getAbsoluteLocalPath();

        // Runs on the main thread once the file is written. It clears Glide's caches through
        // ClearGlideCacheAsyncTask, then calls clearMemory, which Glide requires on the main
        // thread. Local media then finishes. Remote media stores the new path, inserts a local
        // record and asks the server to delete the remote copy. Success finishes; failure deletes
        // that local record, hides the dialog and keeps the activity open.
        mSaveLocalImageAsyncTask = new SaveLocalImageAsyncTask(getApplicationContext(), finalSavePath, croppedScreenshot)
        {

            @Override
            protected void onPostExecute(Boolean success)
            {
                if(success)
                {
                    mClearGlideCacheAsyncTask = new ClearGlideCacheAsyncTask(ViewFullScreenImageActivity.this)
                    {
                        @Override
                        protected void onPostExecute(Boolean clearCacheSuccess)
                        {
                            Glide.get(ViewFullScreenImageActivity.this).clearMemory();

                            if (isRemoteMedia)
                            {
                                selectedMediaModel.setAbsoluteLocalPath(finalSavePath);
                                MediaDataContext.insertImageMedia(ViewFullScreenImageActivity.this, true, selectedMediaModel);

                                ArrayList<Integer> mediaRemoteIds = new ArrayList<>();
                                mediaRemoteIds.add(selectedMediaModel.getId());

                                mDeleteRemoteMediaAsyncTask = new APIAsyncTask<>(new DeleteMediaRequestModel(selectedMediaModel.getRepairOrderId(), mediaRemoteIds), DeleteMediaResponseModel.class, ViewFullScreenImageActivity.this, new IAsyncTaskListener<DeleteMediaResponseModel>()
                                {
                                    @Override
                                    public void onSuccess(DeleteMediaResponseModel deleteMediaResponseModel)
                                    {
                                        hideProgressDialog(TAG);
                                        finish();
                                    }

                                    @Override
                                    public void onError(String message)
                                    {
                                        APBusProvider.post(new ShowSnackBarMessageEvent("Failed to delete Media from Remote Server", Snackbar.LENGTH_LONG));
                                        MediaDataContext.deleteMediaById(ViewFullScreenImageActivity.this, selectedMediaModel.getMediaTypeId(), selectedMediaModel.getLocalDatabaseId());
                                        hideProgressDialog(TAG);
                                    }
                                });

                                mDeleteRemoteMediaAsyncTask.execute();
                            }
                            else
                            {
                                hideProgressDialog(TAG);
                                finish();
                            }

                            super.onPostExecute(clearCacheSuccess);
                        }

                    };

                    mClearGlideCacheAsyncTask.execute();
                }
                else
                {
                    A35Log.e(TAG, "Failed to Save Image to Local File System");
                    hideProgressDialog(TAG);
                    APBusProvider.post(new ShowSnackBarMessageEvent("Failed to Save Image to Local File System", Snackbar.LENGTH_LONG));
                }

                super.onPostExecute(success);
            }
        };

        mSaveLocalImageAsyncTask.execute();
    }

    /**
     * MP1 counterpart of saveCurrentImage, with the same capture, crop and file choice but reading
     * selectedMediaDetailsMP1. For remote media it only updates the details' local path, with no
     * local database insert, and deletes the remote copy through deleteRemoteMediaMP1. On success
     * it also calls saveThumbnail with repairOrderIdMP1 and vinNumberMP1 before finishing. On
     * failure it logs, posts a snackbar and stays open.
     */
    private void saveCurrentImageMP1()
    {
        if(getCurrentSelectedEntity() != null)
        {
            getCurrentSelectedEntity().setIsSelected(false);
            motionView.invalidate();
        }

        // Need to turn off the draw mode elements
        hideDrawingToolsForExpandedDrawing(true, true);

        Bitmap screenshotOfImage = getScreenshotOfImage();

        if(screenshotOfImage == null) { return; }

        int contentYOffset = getSupportToolBar().getHeight() + mStatusBarHeight;

        Bitmap croppedScreenshot = cropImage(screenshotOfImage,0, contentYOffset, screenshotOfImage.getWidth(), screenshotOfImage.getHeight() - contentYOffset - getSoftButtonsBarHeight(), true);

        showProgressDialog(TAG, "Saving Image Changes");

        final String finalSavePath
                = isRemoteMedia
                ? new File(getExternalFilesDir("IMAGE"), FileNameUtil.generateImageFileName()).getAbsolutePath()
                : selectedMediaDetailsMP1.getAbsoluteLocalPath();

        mSaveLocalImageAsyncTask = new SaveLocalImageAsyncTask(getApplicationContext(), finalSavePath, croppedScreenshot)
        {

            @Override
            protected void onPostExecute(Boolean success)
            {
                if(success)
                {
                    mClearGlideCacheAsyncTask = new ClearGlideCacheAsyncTask(ViewFullScreenImageActivity.this)
                    {
                        @Override
                        protected void onPostExecute(Boolean clearCacheSuccess)
                        {
                            Glide.get(ViewFullScreenImageActivity.this).clearMemory();

                            if (isRemoteMedia)
                            {
                            	selectedMediaDetailsMP1.setAbsoluteLocalPath(finalSavePath);

                                deleteRemoteMediaMP1(new callBackForUploadMedia() {
                                    @SuppressLint("NewApi")
                                    @Override
                                    public void success() {
                                    	A35Log.v(TAG, "onSuccess()");
                                        hideProgressDialog(TAG);
                                        
                                        saveThumbnail(repairOrderIdMP1, vinNumberMP1);
                                        
                                        finish();
                                    }

                                    @Override
                                    public void failed(String message) {
                                    	A35Log.e(TAG, message);
                                        APBusProvider.post(new ShowSnackBarMessageEvent("Failed to delete Media from Remote Server", Snackbar.LENGTH_LONG));
                                        hideProgressDialog(TAG);
                                    }
                                });
                            }
                            else
                            {
                                hideProgressDialog(TAG);
                                finish();
                            }

                            super.onPostExecute(clearCacheSuccess);
                        }

                    };

                    mClearGlideCacheAsyncTask.execute();
                }
                else
                {
                    A35Log.e(TAG, "Failed to Save Image to Local File System");
                    hideProgressDialog(TAG);
                    APBusProvider.post(new ShowSnackBarMessageEvent("Failed to Save Image to Local File System", Snackbar.LENGTH_LONG));
                }

                super.onPostExecute(success);
            }
        };

        mSaveLocalImageAsyncTask.execute();
    }

    
    /**
     * Returns the MotionView's selection, or null when the view or the selection is absent.
     * Callers use it to deselect before switching tools or saving.
     */
    private MotionEntity getCurrentSelectedEntity()
    {
        if(motionView != null && motionView.getSelectedEntity() != null)
        {
            return motionView.getSelectedEntity();
        }
        else
        {
            return null;
        }
    }

    /**
     * Copies the rectangle (x, y, width, height) into a new bitmap. Bitmap.createBitmap throws
     * IllegalArgumentException if the rectangle leaves the source, for example when y + height
     * exceeds its height. With recycleOriginal set, the caller must not use origBitmap afterwards.
     */
    public Bitmap cropImage(Bitmap origBitmap, int x, int y, int width, int height, boolean recycleOriginal)
    {
        Bitmap newBitmap = Bitmap.createBitmap(origBitmap, x, y, width, height);

        if(recycleOriginal)
        {
            origBitmap.recycle();
        }

        return newBitmap;
    }


    /**********************************************************/
    /*********************DRAW FUNCTIONS***********************/
    /**********************************************************/

    private void setPenInitialColorAndSize()
    {
        // Runs on setup and every time draw mode is enabled, so entering DRAW resets the canvas
        // width to mDefaultPenSize even after the slider has moved. mCurrentPenSize and the stroke
        // colour are left as they are.
        mFabricView.setBackgroundColor(mDefaultPenColor);
        mFabricView.setSize(mDefaultPenSize);
    }

    /**
     * Shows or hides both sliders, the three indicator circles and both slider overlays together.
     * It also swaps the doodle icon between its active and normal drawables. Callers set
     * mCurrentAnnotateMode themselves.
     */
    private void enableDrawMode(boolean enable)
    {
        vsColorPicker.setVisibility(enable ? View.VISIBLE : View.GONE);
        vsSizePicker.setVisibility(enable ? View.VISIBLE : View.GONE);
        cvColorIndicator.setVisibility(enable ? View.VISIBLE : View.GONE);
        cvLargeSize.setVisibility(enable ? View.VISIBLE : View.GONE);
        cvSmallSize.setVisibility(enable ? View.VISIBLE : View.GONE);
        rlColorOverlay.setVisibility(enable ? View.VISIBLE : View.GONE);
        rlSizeOverlay.setVisibility(enable ? View.VISIBLE : View.GONE);
        btnAddDoodle.setBackground(enable ? getResources().getDrawable(R.drawable.ic_ap_annotate_orange) : getResources().getDrawable(R.drawable.ic_ap_annotate));

        if(enable)
        {
            setPenInitialColorAndSize();
        }
    }

    /**
     * Records the hidden state first. With immediate set, every tool view and the main overlay
     * become GONE at once; the save paths use this. Otherwise one shared fade animation runs on
     * the tools. setFillAfter keeps faded-out views at their last frame while they stay in the
     * layout, and after a fade-in the animations are cleared. The main overlay is not animated, so
     * drawing keeps receiving touches during a fade.
     */
    private void hideDrawingToolsForExpandedDrawing(final boolean hide, boolean immediate)
    {
        mDrawToolsAreHidden = hide;

        if(immediate)
        {
            vsColorPicker.setVisibility(View.GONE);
            vsSizePicker.setVisibility(View.GONE);
            cvColorIndicator.setVisibility(View.GONE);
            cvLargeSize.setVisibility(View.GONE);
            cvSmallSize.setVisibility(View.GONE);
            btnAddDoodle.setVisibility(View.GONE);
            btnAddSticker.setVisibility(View.GONE);
            btnAddText.setVisibility(View.GONE);
            rlColorOverlay.setVisibility(View.GONE);
            rlSizeOverlay.setVisibility(View.GONE);
            rlOverlay.setVisibility(View.GONE);
        }
        else
        {
            int animResource = hide ? R.anim.fade_out : R.anim.fade_in;

            Animation animation = AnimationUtils.loadAnimation(ViewFullScreenImageActivity.this, animResource);
            animation.setFillAfter(true);

            vsColorPicker.startAnimation(animation);
            vsSizePicker.startAnimation(animation);
            cvColorIndicator.startAnimation(animation);
            cvLargeSize.startAnimation(animation);
            cvSmallSize.startAnimation(animation);
            btnAddDoodle.startAnimation(animation);
            btnAddSticker.startAnimation(animation);
            btnAddText.startAnimation(animation);
            rlColorOverlay.startAnimation(animation);
            rlSizeOverlay.startAnimation(animation);

            animation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    if(!hide)
                    {
                        vsColorPicker.clearAnimation();
                        vsSizePicker.clearAnimation();
                        cvColorIndicator.clearAnimation();
                        cvLargeSize.clearAnimation();
                        cvSmallSize.clearAnimation();
                        btnAddDoodle.clearAnimation();
                        btnAddSticker.clearAnimation();
                        btnAddText.clearAnimation();
                        rlColorOverlay.clearAnimation();
                        rlSizeOverlay.clearAnimation();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) { }
            });
        }
    }


    /**********************************************************/
    /*********************STICKER FUNCTIONS********************/
    /**********************************************************/

    private void addSticker(final int stickerResource)
    {
        // Posts to the MotionView so the entity is sized from the view's width and height when the
        // posted task runs. Vector stickers first go through a colour dialog and are added, with
        // their undo entry, only on OK. Other resources are decoded and added at once.
        mCurrentAnnotateMode = AnnotateMode.STICKER;

        // I need to wait until the view is loaded.
        motionView.post(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (isStickerSVG(stickerResource))
                        {
                            getBitmapFromVectorDrawable(ViewFullScreenImageActivity.this, stickerResource);
                        }
                        else
                        {
                            Bitmap b = BitmapFactory.decodeResource(getResources(), stickerResource);
                            ImageEntity entity = new ImageEntity(new Layer(), b, motionView.getWidth(), motionView.getHeight());
                            motionView.addEntityAndPosition(entity);
                            addUndoAction(AnnotationActions.ADD_ENTITY);
                        }
                    }
                });
    }

    /**
     * Lists the seven vector sticker resources that go through colouring; any other resource is
     * decoded as a raster image.
     */
    private boolean isStickerSVG(int stickerResource)
    {
        boolean isSVG = false;

        switch (stickerResource)
        {
            case R.drawable.sticker_arrow:
            case R.drawable.sticker_circle_fill:
            case R.drawable.sticker_circle_outline:
            case R.drawable.sticker_rec_fill:
            case R.drawable.sticker_rec_outline:
            case R.drawable.sticker_square_fill:
            case R.drawable.sticker_square_outline:
                isSVG = true;
                break;
        }

        return isSVG;
    }

    /**
     * Returns nothing; the bitmap is delivered as a new image entity from the dialog's OK handler.
     * That handler renders the tinted drawable into an ARGB_8888 bitmap of its intrinsic size and
     * pushes ADD_ENTITY. Cancel adds nothing. Below Lollipop the drawable is wrapped and mutated,
     * so the colour filter does not carry over to other uses of the same resource.
     */
    public void getBitmapFromVectorDrawable(Context context, @DrawableRes int drawableId)
    {
        Drawable drawable = AppCompatDrawableManager.get().getDrawable(context, drawableId);

        //this will be a final reference to the drawable
        final Drawable finalDrawable = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                ? DrawableCompat.wrap(drawable).mutate()
                : drawable;

        ColorPickerDialogBuilder.with(this)
                .setTitle(R.string.select_color)
                .initialColor(0xFFff0000)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(8)
                .setPositiveButton(R.string.ok, new ColorPickerClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors)
                    {
                        applyThemeToDrawable(finalDrawable, selectedColor);
                        Bitmap bitmap = Bitmap.createBitmap(finalDrawable.getIntrinsicWidth(), finalDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        finalDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        finalDrawable.draw(canvas);
                        ImageEntity entity = new ImageEntity(new Layer(), bitmap, motionView.getWidth(), motionView.getHeight());
                        motionView.addEntityAndPosition(entity);
                        addUndoAction(AnnotationActions.ADD_ENTITY);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                })
                .build()
                .show();
    }

    //this method will apply any color filter on your drawable reference
    public void applyThemeToDrawable(Drawable drawable, int ThemeColor)
    {
        // SRC_ATOP paints the colour only where the drawable already has pixels, keeping its shape
        // and transparency. A null drawable is ignored.
        if (drawable != null)
        {
            drawable.setColorFilter(new PorterDuffColorFilter(ThemeColor, PorterDuff.Mode.SRC_ATOP));
        }
    }

    /**********************************************************/
    /**********************TEXT FUNCTIONS**********************/
    /**********************************************************/

    private void enableTextMode(boolean enable)
    {
        // Text tools are the colour slider, its indicator and overlay, and the font and edit
        // buttons; the size slider belongs to draw mode only. The text button icon shows its
        // active state while enabled.
        vsColorPicker.setVisibility(enable ? View.VISIBLE : View.GONE);
        cvColorIndicator.setVisibility(enable ? View.VISIBLE : View.GONE);
        rlColorOverlay.setVisibility(enable ? View.VISIBLE : View.GONE);
        btnSelectFont.setVisibility(enable ? View.VISIBLE : View.GONE);
        btnEditSelectedText.setVisibility(enable ? View.VISIBLE : View.GONE);
        btnAddText.setBackground(enable ? getResources().getDrawable(R.drawable.ic_add_text_orange) : getResources().getDrawable(R.drawable.ic_add_text));
    }

    /**
     * New text is placed by the MotionView and then lifted by halving its centre's y; for example,
     * a centre at y 900 moves to 450. The editor opens only if the new entity is the current
     * selection, since startTextEntityEditing reads the selection.
     */
    private void addTextSticker()
    {
        mCurrentAnnotateMode = AnnotateMode.TEXT;
        TextLayer textLayer = createTextLayer();
        TextEntity textEntity = new TextEntity(textLayer, motionView.getWidth(), motionView.getHeight(), fontProvider);

        motionView.addEntityAndPosition(textEntity);

        // move text sticker up so that its not hidden under keyboard
        PointF center = textEntity.absoluteCenter();
        center.y = center.y * 0.5F;
        textEntity.moveCenterTo(center);

        // redraw
        motionView.invalidate();
        startTextEntityEditing();
        addUndoAction(AnnotationActions.ADD_ENTITY);
    }

    /**
     * Returns the selection only when it is a TextEntity. Editing, recolouring and font changes
     * all go through here and do nothing otherwise.
     */
    private TextEntity currentTextEntity()
    {
        if (motionView != null && motionView.getSelectedEntity() instanceof TextEntity)
        {
            return (TextEntity) motionView.getSelectedEntity();
        }
        else
        {
            return null;
        }
    }

    /**
     * Starting layer for new text: black, in the provider's default font. Colour, size and
     * typeface all live on the Font attached to the layer.
     */
    private TextLayer createTextLayer()
    {
        TextLayer textLayer = new TextLayer();
        Font font = new Font();

        font.setColor(Color.BLACK);
        font.setSize(0.075F);
        font.setTypeface(fontProvider.getDefaultFontName());

        textLayer.setFont(font);

        return textLayer;
    }

    /**
     * Opens TextEditorDialogFragment with the entity's current text. Edits come back through
     * textChanged and are applied to whichever text entity is selected at that moment.
     */
    private void startTextEntityEditing()
    {
        TextEntity textEntity = currentTextEntity();
        if (textEntity != null)
        {
            TextLayer textLayer = textEntity.getLayer();
            String text = textLayer.getText();
            TextEditorDialogFragment fragment = TextEditorDialogFragment.getInstance(text);
            fragment.show(getFragmentManager(), TextEditorDialogFragment.class.getName());
        }
    }

    //update the text layer with color and update the layer in entity
    private void updateTextColor(int color)
    {
        //safe check
        TextEntity textEntity = currentTextEntity();
        if (textEntity == null)
        {
            return;
        }

        // Colour is stored on the layer's Font, so updateEntity must follow to re-render the
        // entity before the view is redrawn.
        textEntity.getLayer().getFont().setColor(color);
        textEntity.updateEntity();
        motionView.invalidate();
    }

    /**
     * The dialog position maps directly into the same font name list that the adapter displays.
     */
    private void changeTextEntityFont()
    {
        final List<String> fonts = fontProvider.getFontNames();
        FontsAdapter fontsAdapter = new FontsAdapter(this, fonts, fontProvider);
        new AlertDialog.Builder(this)
                .setTitle(R.string.select_font)
                .setAdapter(fontsAdapter, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        TextEntity textEntity = currentTextEntity();
                        if (textEntity != null)
                        {
                            textEntity.getLayer().getFont().setTypeface(fonts.get(which));
                            textEntity.updateEntity();
                            motionView.invalidate();
                        }
                    }
                })
                .show();
    }

}
