package com.elvimex.mpi.elvimex.models;

/**
 * A model class that holds drawer navigation menu data.
 *
 */
public class NavDrawerItemModel {

    //region private fields

    private String mMenuName;
    /**
     * Each item has two icon resources: the default one for the unselected state and a second one
     * for the selected state.
     */
    private int mMenuIconDefaultResourceId;
    private int mMenuIconSelectedResourceId;
    private boolean mMenuDivider;
    /**
     * Only selection can change after construction. The name, icons and divider are fixed.
     */
    private boolean mIsSelected;

    //endregion

    //region constructors

    /**
     * Creates a model of the drawer navigation menu item.
     *
     * @param menuName The name of the menu item.
     * @param menuIconDefaultResourceId The icon associated with the menu item for the deselected state.
     * @param menuIconSelectedResourceId The icon associated with the menu item for the selected state.
     * @param menuDivider A menu separator line.
     * @param isSelected Whether the user has selected the menu item.
     */
    public NavDrawerItemModel(String menuName, int menuIconDefaultResourceId, int menuIconSelectedResourceId, boolean menuDivider, boolean isSelected){
        // Values are stored as passed, with no check that the resource ids exist.
        this.mMenuName = menuName;
        this.mMenuIconDefaultResourceId = menuIconDefaultResourceId;
        this.mMenuIconSelectedResourceId = menuIconSelectedResourceId;
        this.mMenuDivider = menuDivider;
        this.mIsSelected = isSelected;
    }

    //endregion

    //region public methods

    /**
     * Provides the name of the drawer navigation menu item.
     *
     * @return The name of the drawer navigation menu item.
     */
    public String getMenuName(){
        return mMenuName;
    }

    /**
     * Provides the bitmap resource identifier for the drawer navigation menu item in the unselected state.
     *
     * @return The bitmap resource identifier for the drawer navigation menu item in the unselected state.
     */
    public int getMenuIconDefaultResourceId(){
        return mMenuIconDefaultResourceId;
    }

    /**
     * Provides the bitmap resource identifier for the drawer navigation menu item in the selected state.
     *
     * @return The bitmap resource identifier for the drawer navigation menu item in the selected state.
     */
    public int getMenuIconSelectedResourceId(){
        return mMenuIconSelectedResourceId;
    }

    /**
     * Provides whether the drawer navigation menu item has a divider.
     *
     * @return Whether the drawer navigation menu item has a divider.
     */
    public boolean hasMenuDivider(){
        return mMenuDivider;
    }

    /**
     * Provides whether the drawer navigation menu item has been selected.
     *
     * @return Whether the drawer navigation menu item has been selected.
     */
    public boolean isSelected(){
        return mIsSelected;
    }

    /**
     * Assigns whether the drawer navigation menu item is selected.
     *
     * @param isSelected Whether the drawer navigation menu item is selected.
     */
    public void setIsSelected(boolean isSelected){
        // This changes only this item. Other items keep their own flags, so callers must update
        // them separately.
        this.mIsSelected = isSelected;
    }

    //endregion
}
