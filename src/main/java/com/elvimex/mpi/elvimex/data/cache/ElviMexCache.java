/*
 * Holds app-wide state in one lazily created singleton that every static accessor reaches through
 * getInstance: two repair order lists, the login session, Wi-Fi and internet connection flags, and
 * a flag for offline album name fixing. The lists are copied on both read and write, so callers
 * never hold the cached list itself, though the order objects inside are shared.
 */
package com.elvimex.mpi.elvimex.data.cache;

import com.elvimex.mpi.elvimex.apis.responses.LoginResponseModel;
import com.elvimex.mpi.elvimex.models.BaseRepairOrderModel;

import java.util.ArrayList;

public class ElviMexCache {

    /* Init */
    private static ElviMexCache mInstance;
    /**
     * Creates the instance on the first call only; synchronized so two concurrent first calls
     * cannot create two instances.
     */
    private static synchronized ElviMexCache getInstance() {
        if (mInstance == null) {
            mInstance = new ElviMexCache();
        }
        return mInstance;
    }
    private ElviMexCache() {
        mReadyToRequestNameFixingForOfflineAlbum = false;
    }

    /* 주문에 대한 설정값 */
    private ArrayList<BaseRepairOrderModel> mAllRepairOrderModelList;
    /**
     * Returns a new list holding the same order objects, so adding or removing items on it leaves
     * the cache unchanged. Gives an empty list if nothing was ever set.
     */
    public static ArrayList<BaseRepairOrderModel> getAllRepairOrderModelList() {
        if (getInstance().mAllRepairOrderModelList == null) {
            getInstance().mAllRepairOrderModelList = new ArrayList<>();
        }

        ArrayList<BaseRepairOrderModel> list = new ArrayList<>();
        for (BaseRepairOrderModel repairOrderModel : getInstance().mAllRepairOrderModelList) {
            list.add(repairOrderModel);
        }
        return  list;
    }
    /**
     * Clears the cache before copying, so a null argument throws NullPointerException in the loop
     * and leaves the cached list empty.
     */
    public static void setAllRepairOrderModelList(ArrayList<BaseRepairOrderModel> list) {
        if (getInstance().mAllRepairOrderModelList == null) {
            getInstance().mAllRepairOrderModelList = new ArrayList<>();
        }
        getInstance().mAllRepairOrderModelList.clear();
        for (BaseRepairOrderModel repairOrderModel : list) {
            getInstance().mAllRepairOrderModelList.add(repairOrderModel);
        }
    }

    private ArrayList<BaseRepairOrderModel> mMyRepairOrderModelList;
    /**
     * Returns a new list with the same order objects, or an empty one if nothing was ever set.
     */
    public static ArrayList<BaseRepairOrderModel> getMyRepairOrderModelList() {
        if (getInstance().mMyRepairOrderModelList == null) {
            getInstance().mMyRepairOrderModelList = new ArrayList<>();
        }

        ArrayList<BaseRepairOrderModel> list = new ArrayList<>();
        for (BaseRepairOrderModel repairOrderModel : getInstance().mMyRepairOrderModelList) {
            list.add(repairOrderModel);
        }
        return  list;
    }
    /**
     * Clears the cache before copying, so a null argument throws in the loop and leaves the cached
     * list empty.
     */
    public static void setMyRepairOrderModelList(ArrayList<BaseRepairOrderModel> list) {
        if (getInstance().mMyRepairOrderModelList == null) {
            getInstance().mMyRepairOrderModelList = new ArrayList<>();
        }
        getInstance().mMyRepairOrderModelList.clear();
        for (BaseRepairOrderModel repairOrderModel : list) {
            getInstance().mMyRepairOrderModelList.add(repairOrderModel);
        }
    }

    /* 인증정보 */
    private static LoginResponseModel mActiveUserSession;    // from login information
     /**
      * Null until setActiveUserSession is called.
      */
     public static LoginResponseModel getActiveUserSession() { return getInstance().mActiveUserSession; }
    public static void setActiveUserSession(LoginResponseModel repairTechInfor) { getInstance().mActiveUserSession = repairTechInfor; }

    /* 와이파이 설정 */
    private boolean mWifiConnected;
    public static boolean getWifiConnected() { return getInstance().mWifiConnected; }
    public static void setWifiConnected(boolean connected) { getInstance().mWifiConnected = connected; }

    /* 인터넷 연결 설정 */
    private boolean mInternetConnected;
    public static boolean getInternetConnected() { return getInstance().mInternetConnected; }
    public static void setInternetConnected(boolean connected) { getInstance().mInternetConnected = connected; }

    /**
     * Offline checks only the internet flag, while online accepts either flag: with Wi-Fi true and
     * internet false, both getIsOffline and getIsOnline return true.
     */
    public static boolean getIsOffline() { return ! getInternetConnected(); }
    public static boolean getIsOnline() { return getWifiConnected() || getInternetConnected(); }

    // offline -> online updating
    private boolean mReadyToRequestNameFixingForOfflineAlbum;
    /**
     * False until set, because the constructor initialises it that way.
     */
    public static boolean getReadyToRequestNameFixingForOfflineAlbum() { return getInstance().mReadyToRequestNameFixingForOfflineAlbum; }
    public static void setReadyToRequestNameFixingForOfflineAlbum(boolean flag) { getInstance().mReadyToRequestNameFixingForOfflineAlbum = flag; }
}
