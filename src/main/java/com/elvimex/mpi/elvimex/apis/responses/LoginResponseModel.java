/*
 * Holds a token-and-user reply that Gson maps onto fields through the @SerializedName keys,
 * keeping every scalar value, timing values included, as a raw String with no parsing. The list of
 * organization units comes from the JSON, but the chosen unit is transient and is picked lazily by
 * getSelectedOrganizationUnit or set by the caller. getFormattedTokenForHeader joins the token
 * type and access token into one string.
 */
package com.elvimex.mpi.elvimex.apis.responses;

import com.elvimex.mpi.elvimex.apis.responses.base.BaseResponseModel;
import com.elvimex.mpi.elvimex.models.OrganizationUnits;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LoginResponseModel extends BaseResponseModel {

    @SerializedName("access_token")
    private String mAccessToken;
    @SerializedName("token_type")
    private String mTokenType;
    /**
     * Kept as a String, so any numeric use needs converting by the caller.
     */
    @SerializedName("expires_in")
    private String mExpiresIn;
    @SerializedName("refresh_token")
    private String mRefreshToken;
    @SerializedName("refresh_token_expires")
    private String mRefreshTokenExpires;
    /**
     * These keys begin with a dot, so they must be matched exactly. Both values are stored as
     * given and are not parsed into dates here.
     */
    @SerializedName(".issued")
    private String mIssuedDateString;
    @SerializedName(".expires")
    private String mExpireDateString;
    @SerializedName("username")
    private String mUsername;
    @SerializedName("user_cache_key")
    private String mUserCacheKey;
    @SerializedName("first_name")
    private String mFirstName;
    @SerializedName("last_name")
    private String mLastName;
    @SerializedName("preferred_language_id")
    private String mPreferredLanguageId;
    @SerializedName("organization_units")
    private ArrayList<OrganizationUnits> mOrganizationUnits;
    /**
     * Gson skips transient fields when reading and writing, so a freshly parsed instance has no
     * selection and a serialized one loses it.
     */
    private transient OrganizationUnits mSelectedOrganizationUnit;

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }

    public String getTokenType() {
        return mTokenType;
    }

    public void setTokenType(String tokenType) {
        this.mTokenType = tokenType;
    }

    public String getExpiresIn() {
        return mExpiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        this.mExpiresIn = expiresIn;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.mRefreshToken = refreshToken;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        this.mUsername = username;
    }

    public String getUserCacheKey() {
        return mUserCacheKey;
    }

    public void setUserCacheKey(String userCacheKey) {
        this.mUserCacheKey = userCacheKey;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        this.mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        this.mLastName = lastName;
    }

    public String getPreferredLanguageId() {
        return mPreferredLanguageId;
    }

    public void setPreferredLanguageId(String preferredLanguageId) {
        this.mPreferredLanguageId = preferredLanguageId;
    }

    public ArrayList<OrganizationUnits> getOrganizationUnits() {
        return mOrganizationUnits;
    }

    public void setOrganizationUnits(ArrayList<OrganizationUnits> organizationUnits) {
        this.mOrganizationUnits = organizationUnits;
    }

    /**
     * Returns the stored choice if there is one. Otherwise it takes the sole unit when the list
     * has exactly one, or else stores a new empty OrganizationUnits, so it never returns null. The
     * result is cached, so later calls return the same object even if the list changes. The list
     * must be non-null while nothing is selected, because size() is called on it.
     */
    public OrganizationUnits getSelectedOrganizationUnit() {
        if (mSelectedOrganizationUnit == null && mOrganizationUnits.size() == 1) {
            mSelectedOrganizationUnit = mOrganizationUnits.get(0);
        }

        // Reached with zero or several units, for example two units and no selection, so the
        // caller gets an empty unit rather than a guess.
        if (mSelectedOrganizationUnit == null) {
            mSelectedOrganizationUnit = new OrganizationUnits();
        }
        return mSelectedOrganizationUnit;
    }

    public void setSelectedOrganizationUnit(OrganizationUnits organizationUnit) {
        this.mSelectedOrganizationUnit = organizationUnit;
    }

    public String getRefreshTokenExpires() {
        return mRefreshTokenExpires;
    }

    public void setRefreshTokenExpires(String refreshTokenExpires) {
        this.mRefreshTokenExpires = refreshTokenExpires;
    }

    public String getIssuedDateString() {
        return mIssuedDateString;
    }

    public void setIssuedDateString(String issuedDateString) {
        this.mIssuedDateString = issuedDateString;
    }

    public String getExpireDateString() {
        return mExpireDateString;
    }

    public void setExpireDateString(String expireDateString) {
        this.mExpireDateString = expireDateString;
    }

    /**
     * For example, type "Bearer" and token "abc" give "Bearer abc". A null part is written as the
     * text "null" by string concatenation.
     */
    public String getFormattedTokenForHeader() {
        return getTokenType() +" "+getAccessToken();
    }
}
