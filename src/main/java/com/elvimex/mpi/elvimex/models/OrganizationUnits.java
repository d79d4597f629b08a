/*
 * Organization unit data mapped by Gson from the JSON keys in each SerializedName: a cache key, a
 * name, and lists of integer role and permission codes.
 */
package com.elvimex.mpi.elvimex.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrganizationUnits {
    @SerializedName("organizationUnitCacheKey")
    private String mOrganizationUnitCacheKey;

    @SerializedName("organizationUnitName")
    private String mOrganizationUnitName;

    /**
     * A key missing from the JSON leaves its list null rather than empty, so code that iterates
     * these lists needs a null check.
     */
    @SerializedName("applicationRoles")
    private ArrayList<Integer> mApplicationRoles;

    @SerializedName("applicationPermissions")
    private ArrayList<Integer> mApplicationPermissions;

    /**
     * The stored list itself is returned, not a copy, so changes a caller makes to it are seen by
     * this object.
     */
    public ArrayList<Integer> getApplicationPermissions() {
        return mApplicationPermissions;
    }

    public void setApplicationPermissions(ArrayList<Integer> mApplicationPermissions) {
        this.mApplicationPermissions = mApplicationPermissions;
    }

    public ArrayList<Integer> getApplicationRoles() {
        return mApplicationRoles;
    }

    /**
     * The list passed in is stored by reference, so later changes the caller makes to it show
     * through getApplicationRoles.
     */
    public void setApplicationRoles(ArrayList<Integer> mApplicationRoles) {
        this.mApplicationRoles = mApplicationRoles;
    }

    public String getOrganizationUnitCacheKey() {
        return mOrganizationUnitCacheKey;
    }

    public void setOrganizationUnitCacheKey(String mOrganizationUnitCacheKey) {
        this.mOrganizationUnitCacheKey = mOrganizationUnitCacheKey;
    }

    public String getOrganizationUnitName() {
        return mOrganizationUnitName;
    }

    public void setOrganizationUnitName(String mOrganizationUnitName) {
        this.mOrganizationUnitName = mOrganizationUnitName;
    }
}
