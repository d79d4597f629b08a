/*
 * Holds app-wide constants, grouped by use in nested classes: a log-tag prefix, request codes,
 * intent extra keys, a cache key and developer error messages. The nested classes are inner
 * classes, but their members are compile-time constants and are read through the class name with
 * no instance.
 */
package com.elvimex.mpi.elvimex.utils;

public class Globals {

    /**
     * Prepended to the TAG of FileNameUtil and MediaHelper, giving tags such as ap_MediaHelper.
     */
    public final static String SEARCH_STRING = "ap_";

    public class REQUEST_CODES {
        public static final int SELECT_STICKER = 1023;
        public static final int SELECT_ALBUM = 1013;
        public static final int SELECT_ALBUM_FOR_OFFLINE = 1033;
    }

    public class INTENT_KEYS {
        public final static String KEY_VIN = "keyVin";
        public final static String KEY_REPAIR_ORDER_ID = "keyRepairOrderId";
        public static final String KEY_MULTIPLE_VIN_FOUND = "multipleVINFound";
        public static final String KEY_CANCEL_UPLOAD_MEDIA_SERVICE = "cancelNotification";
        public static final String KEY_IS_SELECTING_FOR_OFFLINE_ALBUM = "isSelectingForOfflineAlbum";
    }

    public class SECURITY {
        public static final String APPLICATION_CACHE_KEY = "YOUR-APPLICATION-CACHE-KEY";
    }

    public class DEV_ERROR_STRINGS {
        public static final String INVALID_DATE_SUPPLIED_FOR_DEFAULT_FORMATTER = "Invalid String Format, if you need custom formatter consider passing the formatter";
        public static final String INVALID_DATE_FORMATTER_SUPPLIED = "The date supplied does not match the date format supplied";
        public static final String HTTP_FAILED_WITH_RESPONSE_CODE = "Failed : HTTP error code : ";
    }

}
