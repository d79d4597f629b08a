/*
 * Extends BaseRepairOrderModel with the detail fields of a repair order: names of technician,
 * advisor and assignee, customer name and email, vehicle data, status strings, promise and close
 * times, a reference tag and cache keys, each mapped by Gson through its SerializedName.
 * mMediaCount is transient and lives only in memory. Every accessor reads or writes its field
 * directly with no conversion, and the inherited fields and getFormattedCreatedAtDate work as in
 * the base class.
 */
package com.elvimex.mpi.elvimex.models;

import com.google.gson.annotations.SerializedName;

public class RepairOrderModel extends BaseRepairOrderModel {

    //region Instance Variables

    @SerializedName("technicianName")
    private String mTechnicianName;

    @SerializedName("advisorName")
    private String mAdvisorName;

    @SerializedName("assignedToName")
    private String mAssignedToName;

    @SerializedName("customerEmail")
    private String mCustomerEmail;

    @SerializedName("customerLastName")
    private String mCustomerLastName;

    @SerializedName("customerFirstName")
    private String mCustomerFirstName;

    /**
     * Year is held as a String, not a number, and is passed through unchanged.
     */
    @SerializedName("vehicleYear")
    private String mVehicleYear;

    /**
     * The JSON keys come from SerializedName, so renaming a field or its accessors leaves
     * deserialization unchanged as long as the annotation value stays the same.
     */
    @SerializedName("vehicleName")
    private String mVehicalName;

    /**
     * Boxed Double, so an absent or null odometer in the JSON stays null instead of 0.0, and
     * getVehicalCurrentOdometer can return null.
     */
    @SerializedName("vehicleCurrentOdometer")
    private Double mVehicalCurrentOdometer;

    @SerializedName("vehicleImage")
    private String mVehicalImage;

    @SerializedName("vehicleColor")
    private String mVehicalColor;

    @SerializedName("vehicleCurrentPlate")
    private String mVehicalCurrentPlate;

    @SerializedName("vehicleEngine")
    private String mVehicalEngine;

    @SerializedName("vehicleModel")
    private String mVehicalModel;

    @SerializedName("vehicleSubModel")
    private String mVehicalSubModel;

    @SerializedName("repairOrderStatus")
    private String mRepairOrderStatus;

    /**
     * Promise and close times are kept as raw strings; no formatting helper like
     * getFormattedCreatedAtDate is applied to them here.
     */
    @SerializedName("promiseTime")
    private String mPromiseTime;

    @SerializedName("inspectionStatus")
    private String mInspectionStatus;

    @SerializedName("advisorCacheKey")
    private String mAdvisorCacheKey;

    /**
     * Gson matches this key exactly as written in the annotation, character for character.
     */
    @SerializedName("technicialCacheKey")
    private String mTechnicialCacheKey;

    @SerializedName("closedAt")
    private String mClosedAtDate;

    @SerializedName("referenceTag")
    private String mReferenceTag;

    /**
     * Transient, so Gson never fills it; it stays 0 after deserialization until setMediaCount is
     * called, and is separate from the inherited imageCount, which does come from JSON.
     */
    private transient int mMediaCount;

    //endregion

    //region constructors

    public RepairOrderModel(){
        // Gson can build this class through its no-argument constructor, so each field keeps its
        // Java default when its key is missing from the JSON.
        super();
    }

    //endregion

    //region public methods

    public String getAdvisorCacheKey() {
        return mAdvisorCacheKey;
    }

    public void setAdvisorCacheKey(String mAdvisorCacheKey) {
        this.mAdvisorCacheKey = mAdvisorCacheKey;
    }

    public String getAdvisorName() {
        return mAdvisorName;
    }

    public void setAdvisorName(String mAdvisorName) {
        this.mAdvisorName = mAdvisorName;
    }

    public String getAssignedToName() {
        return mAssignedToName;
    }

    public void setAssignedToName(String mAssignedToName) {
        this.mAssignedToName = mAssignedToName;
    }

    public String getClosedAtDate() {
        return mClosedAtDate;
    }

    public void setClosedAtDate(String mClosedAtDate) {
        this.mClosedAtDate = mClosedAtDate;
    }

    public String getCustomerEmail() {
        return mCustomerEmail;
    }

    public void setCustomerEmail(String mCustomerEmail) {
        this.mCustomerEmail = mCustomerEmail;
    }

    public String getCustomerFirstName() {
        return mCustomerFirstName;
    }

    public void setCustomerFirstName(String mCustomerFirstName) {
        this.mCustomerFirstName = mCustomerFirstName;
    }

    public String getCustomerLastName() {
        return mCustomerLastName;
    }

    public void setCustomerLastName(String mCustomerLastName) {
        this.mCustomerLastName = mCustomerLastName;
    }

    public String getInspectionStatus() {
        return mInspectionStatus;
    }

    public void setInspectionStatus(String mInspectionStatus) {
        this.mInspectionStatus = mInspectionStatus;
    }

    public String getPromiseTime() {
        return mPromiseTime;
    }

    public void setPromiseTime(String mPromiseTime) {
        this.mPromiseTime = mPromiseTime;
    }

    public String getReferenceTag() {
        return mReferenceTag;
    }

    public void setReferenceTag(String mReferenceTag) {
        this.mReferenceTag = mReferenceTag;
    }

    public String getRepairOrderStatus() {
        return mRepairOrderStatus;
    }

    public void setRepairOrderStatus(String mRepairOrderStatus) {
        this.mRepairOrderStatus = mRepairOrderStatus;
    }

    public String getTechnicialCacheKey() {
        return mTechnicialCacheKey;
    }

    public void setTechnicialCacheKey(String mTechnicialCacheKey) {
        this.mTechnicialCacheKey = mTechnicialCacheKey;
    }

    public String getTechnicianName() {
        return mTechnicianName;
    }

    public void setTechnicianName(String mTechnicianName) {
        this.mTechnicianName = mTechnicianName;
    }

    public String getVehicalColor() {
        return mVehicalColor;
    }

    public void setVehicalColor(String mVehicalColor) {
        this.mVehicalColor = mVehicalColor;
    }

    /**
     * Returns the boxed value as stored; callers that unbox it into a double must handle null
     * first.
     */
    public Double getVehicalCurrentOdometer() {
        return mVehicalCurrentOdometer;
    }

    public void setVehicalCurrentOdometer(Double mVehicalCurrentOdometer) {
        this.mVehicalCurrentOdometer = mVehicalCurrentOdometer;
    }

    public String getVehicalCurrentPlate() {
        return mVehicalCurrentPlate;
    }

    public void setVehicalCurrentPlate(String mVehicalCurrentPlate) {
        this.mVehicalCurrentPlate = mVehicalCurrentPlate;
    }

    public String getVehicalEngine() {
        return mVehicalEngine;
    }

    public void setVehicalEngine(String mVehicalEngine) {
        this.mVehicalEngine = mVehicalEngine;
    }

    public String getVehicalImage() {
        return mVehicalImage;
    }

    public void setVehicalImage(String mVehicalImage) {
        this.mVehicalImage = mVehicalImage;
    }

    public String getVehicalModel() {
        return mVehicalModel;
    }

    public void setVehicalModel(String mVehicalModel) {
        this.mVehicalModel = mVehicalModel;
    }

    public String getVehicalName() {
        return mVehicalName;
    }

    public void setVehicalName(String mVehicalName) {
        this.mVehicalName = mVehicalName;
    }

    public String getVehicalSubModel() {
        return mVehicalSubModel;
    }

    public void setVehicalSubModel(String mVehicalSubModel) {
        this.mVehicalSubModel = mVehicalSubModel;
    }

    public String getVehicleYear() {
        return mVehicleYear;
    }

    public void setVehicleYear(String mVehicleYear) {
        this.mVehicleYear = mVehicleYear;
    }

    public int getMediaCount() {
        return mMediaCount;
    }

    public void setMediaCount(int mMediaCount) {
        this.mMediaCount = mMediaCount;
    }

    //endregion
}
